/*
 * Stand-in for the book SDK and its cloud (not to be had here): see VTBaseSDKManagerExt.
 */
package com.visiontalk.vtbrsdk.model;

/**
 * A recognised book.
 */
public class VTBRBookDataModel {
    public int bookId;
    public BookInfo bookInfo;

    public static class BookInfo {
        private final String bookName;
        private final String author;
        private final String publisher;
        private final String thumbnailCoverImage;

        public BookInfo(String bookName, String author, String publisher, String thumbnailCoverImage) {
            this.bookName = bookName;
            this.author = author;
            this.publisher = publisher;
            this.thumbnailCoverImage = thumbnailCoverImage;
        }

        public String getBookName() {
            return bookName;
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
}
