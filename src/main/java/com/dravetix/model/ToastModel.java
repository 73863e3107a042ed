/*
 * Text and position of a toast, readable through getters only.
 */
package com.dravetix.model;

public class ToastModel {
    private String content;
    private String postion;

    public String getContent() {
        return content;
    }
    public String getPostion() {
        return postion;
    }
}
