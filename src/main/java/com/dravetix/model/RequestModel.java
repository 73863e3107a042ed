/*
 * Pairs a header model with a body of any type T; both stay null until their setters run.
 */
package com.dravetix.model;

public class RequestModel<T> {
    private RequestHeaderModel header;
    private T body;

    public T getBody() {
        return this.body;
    }
    public void setBody(T body) {
        this.body = body;
    }

    public RequestHeaderModel getHeader() {
        return this.header;
    }
    public void setHeader(RequestHeaderModel header) {
        this.header = header;
    }
}
