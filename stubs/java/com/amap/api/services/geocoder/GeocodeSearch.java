/*
 * Stand-in for AMap search's geocoder. Reverse geocoding is the map server's work, which can't be
 * had offline: this resolves a point to the nearest city in a small table of its own, named as in
 * the app's province list, and throws when the point lies far from all of them.
 */
package com.amap.api.services.geocoder;

import android.content.Context;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private static final double MAX_DISTANCE_KM = 50;

    /** province, city, the city centre's latitude and longitude */
    private static final Object[][] PLACES = {
            {"广东省", "广州市", 23.1291, 113.2644},
            {"广东省", "深圳市", 22.5431, 114.0579},
            {"浙江省", "杭州市", 30.2741, 120.1551},
            {"浙江省", "宁波市", 29.8683, 121.5440},
            {"江苏省", "南京市", 32.0603, 118.7969},
            {"江苏省", "苏州市", 31.2990, 120.5853},
            {"湖北省", "武汉市", 30.5928, 114.3055},
            {"四川省", "成都市", 30.5728, 104.0668},
    };

    public GeocodeSearch(Context context) {
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        Object[] nearest = null;
        double nearestKm = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double km = distanceKm(query.point.getLatitude(), query.point.getLongitude(), (Double) place[2], (Double) place[3]);
            if (km < nearestKm) {
                nearestKm = km;
                nearest = place;
            }
        }
        if (nearest == null || nearestKm > MAX_DISTANCE_KM) {
            throw new IllegalArgumentException("no place near " + query.point.getLatitude() + "," + query.point.getLongitude());
        }
        return new RegeocodeAddress((String) nearest[0], (String) nearest[1]);
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
