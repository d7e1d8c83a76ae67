package com.fensavik.app.library.services;

/**
 * A geofence around a property, filled by Gson from the server's "geofence" list.
 */
public class Coordinate {

    private String name;

    private double lat;

    private double lng;

    private float radius;

    public Coordinate(String name, double lat, double lng, float radius) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public float getRadius() {
        return radius;
    }
}
