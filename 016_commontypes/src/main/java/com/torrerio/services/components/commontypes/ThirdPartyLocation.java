package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The place of a search result of the Google- and Baidu-style map APIs, in degrees of WGS 84:
 * latitude first, then longitude.
 */
public class ThirdPartyLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    public double lat;

    public double lng;

    public ThirdPartyLocation() {
    }

    public ThirdPartyLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
