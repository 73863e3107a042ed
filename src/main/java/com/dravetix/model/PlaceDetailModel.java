/*
 * Serializable holder of one place's fields, passed between activities as the "detail" extra. The
 * browser activity loads place_link, sends place_id as the favourite id and copies deviceId into
 * the request header.
 */
package com.dravetix.model;

import java.io.Serializable;

/**
 * Travels between activities as the "detail" extra, so it is Serializable.
 */
public class PlaceDetailModel implements Serializable {

	/**
	 * Sent as the "id" in the favourite request body built by the browser activity.
	 */
	private String place_id;
	private String place_name;
	private String img;
	/**
	 * Used by the browser activity as the page to load, taking precedence over any "url" extra.
	 */
	private String place_link;
	private String place_intro;
	private String type;
	/**
	 * Copied into the "deviceId" header field of the favourite request.
	 */
	private String deviceId;
	
	public String getPlace_id() {
		return place_id;
	}
	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}
	public String getPlace_name() {
		return place_name;
	}
	public void setPlace_name(String place_name) {
		this.place_name = place_name;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getPlace_link() {
		return place_link;
	}
	public void setPlace_link(String place_link) {
		this.place_link = place_link;
	}
	public String getPlace_intro() {
		return place_intro;
	}
	public void setPlace_intro(String place_intro) {
		this.place_intro = place_intro;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDeviceId() {
		return deviceId;
	}
	
	
}
