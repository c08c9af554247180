/*
 * Stand-in for the book SDK and its cloud (not to be had here): see VTBaseSDKManagerExt.
 */
package com.visiontalk.basesdk.service.basecloud.entity;

public class BookSaveReasonEntity {
}
