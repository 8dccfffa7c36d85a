/*
 * Sustituto (stand-in) de la clase GeoPoint del complemento Google Maps v1
 * (com.google.android.maps), escrito para este proyecto porque el complemento no se puede
 * obtener de ningún registro. Hace el trabajo real: guarda un punto en microgrados.
 */
package com.google.android.maps;

/**
 * Punto geográfico inmutable en microgrados (grados * 1E6).
 */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoPoint)) {
			return false;
		}
		GeoPoint otro = (GeoPoint) o;
		return latitudeE6 == otro.latitudeE6 && longitudeE6 == otro.longitudeE6;
	}

	@Override
	public int hashCode() {
		return 31 * latitudeE6 + longitudeE6;
	}

	@Override
	public String toString() {
		return latitudeE6 + "," + longitudeE6;
	}
}
