/*
 * Title and content of a confirmation, exposed through getters only.
 */
package com.dravetix.model;

public class ConfirmModel {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }
    public String getContent() {
        return content;
    }
}
