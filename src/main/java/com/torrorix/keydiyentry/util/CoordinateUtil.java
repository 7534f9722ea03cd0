/*
 * Applies the GCJ-02 to BD-09 shift as one pure function, then turns its result back into an AMap
 * LatLng.
 */
package com.torrorix.keydiyentry.util;

import com.amap.api.maps2d.model.LatLng;

/**
 * Converts a dealer's GCJ-02 coordinate (AMap) to BD-09 for the map intent.
 */
public class CoordinateUtil {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/** Returns {longitude, latitude} in BD-09. */
	public static double[] convert(double latitude, double longitude) {
		// Longitude is treated as x and latitude as y, so the shift works in polar form on that
		// point.
		double z = Math.sqrt(longitude * longitude + latitude * latitude) + 0.00002 * Math.sin(latitude * X_PI);
		double theta = Math.atan2(latitude, longitude) + 0.000003 * Math.cos(longitude * X_PI);
		return new double[] {z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
	}

	/** Builds a LatLng from {longitude, latitude}. */
	public static LatLng toLatLng(double[] lngLat) {
		// The array holds longitude first, so it is swapped into LatLng's (latitude, longitude)
		// order.
		return new LatLng(lngLat[1], lngLat[0]);
	}
}
