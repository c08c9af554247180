/*
 * Stand-in for the book SDK and its cloud (not to be had here): see VTBaseSDKManagerExt.
 */
package com.visiontalk.basesdk.service.basecloud.entity;

public class BookInfoEntity {
    private final int bookId;
    private final String name;
    private final String author;
    private final String publisher;
    private final String thumbnailCoverImage;

    public BookInfoEntity(int bookId, String name, String author, String publisher, String thumbnailCoverImage) {
        this.bookId = bookId;
        this.name = name;
        this.author = author;
        this.publisher = publisher;
        this.thumbnailCoverImage = thumbnailCoverImage;
    }

    public int getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getThumbnailCoverImage() {
        return thumbnailCoverImage;
    }
}
