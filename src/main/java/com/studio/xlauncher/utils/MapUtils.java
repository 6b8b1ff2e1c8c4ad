package com.studio.xlauncher.utils;

import com.amap.api.location.DPoint;

import java.util.List;

/**
 * Distances between map points.
 */
public class MapUtils {
    private static final String tag = "MapUtils";

    /**
     * Mean earth radius in metres.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    /**
     * Length in metres of the path through the points in list order (great-circle legs). Fewer
     * than two points give 0.
     */
    public static double getDistance(List<DPoint> points) {
        double distance = 0;
        if (points == null) {
            return distance;
        }
        for (int i = 1; i < points.size(); i++) {
            distance += getDistance(points.get(i - 1), points.get(i));
        }
        return distance;
    }

    private static double getDistance(DPoint start, DPoint end) {
        double lat1 = Math.toRadians(start.getLatitude());
        double lat2 = Math.toRadians(end.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(end.getLongitude() - start.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
