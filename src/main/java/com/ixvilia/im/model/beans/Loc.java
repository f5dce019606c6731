/*
 * Mutable holder for a position and its place names, filled in field by field through setters.
 */
package com.ixvilia.im.model.beans;

/**
 * 设备当前位置。
 */
public class Loc {

    /**
     * Reads 0.0 until it is set, so an unset position reads as 0, 0.
     */
    private double lat;
    private double lon;
    private String city;
    private String district;
    /** city + district */
    private String location;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

}
