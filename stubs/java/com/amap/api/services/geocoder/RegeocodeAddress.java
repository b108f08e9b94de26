/*
 * Stand-in for AMap search's reverse-geocoding answer, part of the offline geocoder stand-in.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String mProvince;
    private final String mCity;

    RegeocodeAddress(String province, String city) {
        mProvince = province;
        mCity = city;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }
}
