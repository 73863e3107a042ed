/*
 * Carries one favorite flag; as a Boolean, it stays null until set.
 */
package com.dravetix.model;

public class IsFavorResponseModel {
    private Boolean is_favor;

    public Boolean getIs_favor() {
        return is_favor;
    }
    public void setIs_favor(Boolean is_favor) {
        this.is_favor = is_favor;
    }
}
