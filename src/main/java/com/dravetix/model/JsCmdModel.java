/*
 * Built either whole through the three-value constructor, or empty and then filled by setters. The
 * class has no getters.
 */
package com.dravetix.model;

/**
 * An answer to the page: the event's name, whether it succeeded, and its data.
 */
public class JsCmdModel<T> {
    private String event;
    private boolean success;
    private T data;

    public JsCmdModel() {
    }

    public JsCmdModel(String event, boolean success, T data) {
        this.event = event;
        this.success = success;
        this.data = data;
    }

    public void setEvent(String event) {
        this.event = event;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
    public void setData(T data) {
        this.data = data;
    }
}
