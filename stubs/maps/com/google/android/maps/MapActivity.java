/*
 * Sustituto (stand-in) de la clase MapActivity del complemento Google Maps v1
 * (com.google.android.maps), escrito para este proyecto porque el complemento no se puede
 * obtener de ningún registro. Sin mosaicos que servir, basta con una Activity normal.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Actividad que aloja un MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Indica si la actividad muestra rutas sobre el mapa.
	 */
	protected abstract boolean isRouteDisplayed();
}
