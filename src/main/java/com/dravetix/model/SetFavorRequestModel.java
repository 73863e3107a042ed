/*
 * Setters only. is_recommend is text rather than a boolean, and is_cancel stays null until it is
 * set.
 */
package com.dravetix.model;

/**
 * Body of /Master/SetFavor: the place, whether it is a recommendation, and whether the favourite
 * is cancelled rather than set.
 */
public class SetFavorRequestModel {
    private String id;
    private String is_recommend;
    private Boolean is_cancel;

    public void setId(String id) {
        this.id = id;
    }
    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }
    public void setIs_cancel(Boolean is_cancel) {
        this.is_cancel = is_cancel;
    }
}
