/*
 * Stand-in for the book SDK and its cloud (not to be had here): see VTBaseSDKManagerExt.
 */
package com.visiontalk.basesdk.service.basecloud.entity;

public class CommonConfigEntity {
    private final String imageURL;
    private final String videoURL;

    public CommonConfigEntity(String imageURL, String videoURL) {
        this.imageURL = imageURL;
        this.videoURL = videoURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getVideoURL() {
        return videoURL;
    }
}
