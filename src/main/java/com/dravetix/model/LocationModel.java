/*
 * Latitude and longitude, fixed at construction, with no accessors.
 */
package com.dravetix.model;

public class LocationModel {
    private double lat;
    private double lng;

    public LocationModel(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
