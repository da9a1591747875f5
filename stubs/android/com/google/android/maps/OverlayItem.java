// Stand-in for the Google Maps library: a marker's point, title and snippet.
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint punto;
	private final String titulo, snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		punto = point;
		titulo = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return punto;
	}

	public String getTitle() {
		return titulo;
	}

	public String getSnippet() {
		return snippet;
	}
}
