/*
 * Plain holder of four strings. WebBroswerActivity's share button fills it from the place's name,
 * intro, image and link, and hands it to ShareJsEvent.
 */
package com.dravetix.model;

public class ShareModel {
    private String title;
    private String content;
    private String imgUrl;
    private String linkUrl;

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
