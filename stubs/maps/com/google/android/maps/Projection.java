/*
 * Sustituto (stand-in) de la interfaz Projection del complemento Google Maps v1
 * (com.google.android.maps), escrito para este proyecto porque el complemento no se puede
 * obtener de ningún registro. MapView la implementa con una proyección Mercator real.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Convierte entre puntos geográficos y píxeles de la vista del mapa.
 */
public interface Projection {

	/**
	 * Píxel de la vista en el que cae el punto. Si out es null se crea un Point nuevo.
	 * @return out (o el Point nuevo) con las coordenadas en píxeles.
	 */
	Point toPixels(GeoPoint in, Point out);

	/**
	 * Punto geográfico que corresponde al píxel (x, y) de la vista.
	 */
	GeoPoint fromPixels(int x, int y);
}
