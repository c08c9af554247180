/*
 * Stand-in for the book SDK and its cloud (not to be had here): see VTBaseSDKManagerExt.
 */
package com.visiontalk.vtbrsdk.model;

import com.visiontalk.basesdk.service.basecloud.entity.BookInfoEntity;

/**
 * A recognised book.
 */
public class VTBRBookDataModel {
    public int bookId;
    public BookInfo bookInfo;

    public static class BookInfo extends BookInfoEntity {
        public BookInfo(String bookName, String author, String publisher, String thumbnailCoverImage) {
            super(0, bookName, author, publisher, thumbnailCoverImage);
        }

        public String getBookName() {
            return getName();
        }
    }
}
