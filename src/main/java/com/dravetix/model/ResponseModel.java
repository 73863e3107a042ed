/*
 * Getters only; isSuccess is boxed, so an answer that lacks it gives null rather than false.
 */
package com.dravetix.model;

/**
 * Envelope of a server's answer: whether it succeeded, and a body of type T.
 */
public class ResponseModel<T> {
    private Boolean isSuccess;
    private T body;

    public Boolean getIsSuccess() {
        return isSuccess;
    }
    public T getBody() {
        return body;
    }
}
