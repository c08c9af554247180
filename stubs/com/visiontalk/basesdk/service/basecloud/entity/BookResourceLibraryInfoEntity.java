/*
 * Stand-in for the book SDK and its cloud (not to be had here): see VTBaseSDKManagerExt.
 */
package com.visiontalk.basesdk.service.basecloud.entity;

public class BookResourceLibraryInfoEntity {
    private final int id;
    private final String name;

    public BookResourceLibraryInfoEntity(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
