/*
 * Sustituto (stand-in) de la clase OverlayItem del complemento Google Maps v1
 * (com.google.android.maps), escrito para este proyecto porque el complemento no se puede
 * obtener de ningún registro. Hace el trabajo real: un punto del mapa con título y texto.
 */
package com.google.android.maps;

/**
 * Elemento de una ItemizedOverlay: un punto con su título y su texto (snippet).
 */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
