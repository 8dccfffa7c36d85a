/*
 * Sustituto (stand-in) de la clase MapController del complemento Google Maps v1
 * (com.google.android.maps), escrito para este proyecto porque el complemento no se puede
 * obtener de ningún registro. Hace el trabajo real sobre el centro y el zoom del MapView
 * (sin animaciones: animateTo centra al momento).
 */
package com.google.android.maps;

/**
 * Cambia el centro y el zoom de su MapView. Cada cambio pasa por MapView.onMapChanged.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Centra el mapa en el punto.
	 */
	public void setCenter(GeoPoint point) {
		mapView.cambiarEstado(point, mapView.getZoomLevel());
	}

	/**
	 * Igual que setCenter: no hay animación.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/**
	 * Fija el zoom, acotado entre MapView.ZOOM_MIN (1) y MapView.ZOOM_MAX (21).
	 * @return el zoom que queda.
	 */
	public int setZoom(int zoomLevel) {
		mapView.cambiarEstado(mapView.getMapCenter(), zoomLevel);
		return mapView.getZoomLevel();
	}

	/**
	 * Pone el mayor zoom en el que un tramo de latSpanE6 por lonSpanE6 microgrados cabe en el
	 * alto y el ancho de la vista (256x256 si aún no tiene tamaño). Los grados se pasan a
	 * píxeles con la escala del ecuador (el tramo no dice en qué latitud está).
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		double ancho = mapView.anchoVista();
		double alto = mapView.altoVista();
		int zoom = MapView.ZOOM_MAX;
		while (zoom > MapView.ZOOM_MIN) {
			double pixelesPorMicrogrado = MapView.anchoMundo(zoom) / 360E6;
			if (Math.abs((double) lonSpanE6) * pixelesPorMicrogrado <= ancho
					&& Math.abs((double) latSpanE6) * pixelesPorMicrogrado <= alto) {
				break;
			}
			zoom--;
		}
		setZoom(zoom);
	}
}
