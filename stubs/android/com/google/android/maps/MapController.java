// Stand-in for the Google Maps library: moves the MapView's centre and zoom (no animation).
package com.google.android.maps;

public class MapController {
	private final MapView mapa;

	MapController(MapView mapa) {
		this.mapa = mapa;
	}

	public void setCenter(GeoPoint point) {
		mapa.centro = point;
		mapa.requestLayout();
		mapa.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		mapa.zoom = Math.max(1, Math.min(21, zoomLevel));
		mapa.requestLayout();
		mapa.invalidate();
		return mapa.zoom;
	}
}
