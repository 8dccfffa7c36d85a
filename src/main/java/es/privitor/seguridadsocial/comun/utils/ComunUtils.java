package es.privitor.seguridadsocial.comun.utils;

/**
 * Utilidades comunes de la aplicacion.
 */
public class ComunUtils {

	/**
	 * Radio medio de la Tierra en metros.
	 */
	private static final double RADIO_TIERRA = 6371000d;

	/**
	 * Distancia en metros entre dos puntos dados en grados (formula del haversine).
	 */
	public static double gps2m(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Example: one degree of latitude gives about 111,195 m.
		return RADIO_TIERRA * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
