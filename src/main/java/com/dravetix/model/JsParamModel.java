/*
 * Plain holder with a getter and a setter for each field; data stays a String and is not parsed
 * here.
 */
package com.dravetix.model;

/**
 * A request from the page: the action's name, and its parameters as JSON text.
 */
public class JsParamModel {
    private String action;
    private String data;

    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }
}
