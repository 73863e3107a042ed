/*
 * Five text fields set one at a time and never read here; any field left unset stays null.
 */
package com.dravetix.model;

/**
 * Header of a request envelope.
 */
public class RequestHeaderModel {
    private String auth;
    private String deviceId;
    private String ver;
    private String source;
    private String act;

    public void setAuth(String auth) {
        this.auth = auth;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setVer(String ver) {
        this.ver = ver;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public void setAct(String act) {
        this.act = act;
    }
}
