/*
 * Sustituto (stand-in) de la clase Overlay del complemento Google Maps v1
 * (com.google.android.maps), escrito para este proyecto porque el complemento no se puede
 * obtener de ningún registro. MapView la dibuja y le pasa los toques de verdad.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Capa que se dibuja sobre el mapa y puede atender toques.
 */
public abstract class Overlay {

	public Overlay() {
	}

	/**
	 * Dibuja la capa. MapView la llama dos veces por fotograma: primero con shadow a true
	 * (pasada de sombras) y después con shadow a false. No hace nada por defecto.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Versión con la hora del dibujo; llama a la de tres argumentos.
	 * @return false (no hace falta volver a dibujar).
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/**
	 * Toque en el punto p del mapa.
	 * @return true si la capa atiende el toque; false por defecto.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
