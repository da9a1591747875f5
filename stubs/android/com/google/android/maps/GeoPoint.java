// Stand-in for the Google Maps library: a point in microdegrees.
package com.google.android.maps;

public class GeoPoint {
	private final int latitudE6, longitudE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		latitudE6 = latitudeE6;
		longitudE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudE6;
	}

	public int getLongitudeE6() {
		return longitudE6;
	}
}
