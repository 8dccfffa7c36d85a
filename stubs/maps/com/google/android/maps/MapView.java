/*
 * Sustituto (stand-in) de la clase MapView del complemento Google Maps v1
 * (com.google.android.maps), escrito para este proyecto porque el complemento no se puede
 * obtener de ningún registro. Hace el trabajo real (centro, zoom, lista de capas, proyección
 * Mercator según el tamaño de la vista, dibujo de las capas, arrastre y toques) salvo dibujar
 * los mosaicos del mapa: en su lugar pinta un fondo liso.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vista de mapa. Es un FrameLayout para poder llevar vistas hijas (por ejemplo un globo) encima
 * de las capas. Se infla desde XML; el atributo apiKey no se usa.
 */
public class MapView extends FrameLayout {

	static final int ZOOM_MIN = 1;
	static final int ZOOM_MAX = 21;

	/** Lado en píxeles de un mosaico: el mundo mide 256 * 2^zoom píxeles de ancho. */
	private static final int LADO_MOSAICO = 256;

	/** Tamaño que se supone a la vista mientras no tiene medidas. */
	private static final int LADO_SIN_MEDIDAS = 256;

	/** Latitud en la que Mercator hace el mundo cuadrado. */
	private static final double LATITUD_MAXIMA = 85.05112878;

	private static final int COLOR_FONDO = 0xFFE5E3DF;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new ProyeccionMercator();

	private GeoPoint centro = new GeoPoint(0, 0);
	private int zoom = ZOOM_MIN;
	private boolean builtInZoomControls;

	private int distanciaArrastre;
	private float toqueX;
	private float toqueY;
	private float ultimoX;
	private float ultimoY;
	private boolean arrastrando;

	public MapView(Context context) {
		super(context);
		iniciar(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciar(context);
	}

	private void iniciar(Context context) {
		setWillNotDraw(false);
		distanciaArrastre = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * Capas del mapa, en orden de dibujo (la última queda encima y es la primera en recibir
	 * los toques).
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return centro;
	}

	/**
	 * Solo se guarda el valor: el sustituto no muestra controles de zoom.
	 */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	/**
	 * Se llama tras cada cambio de centro o de zoom (MapController o arrastre), con los valores
	 * de antes. Ya se puede leer el centro y el zoom nuevos. No hace nada por defecto.
	 */
	protected void onMapChanged(GeoPoint oldCenter, int oldZoom) {
	}

	/**
	 * Único punto por el que cambian el centro y el zoom. El zoom se acota a ZOOM_MIN..ZOOM_MAX.
	 */
	void cambiarEstado(GeoPoint nuevoCentro, int nuevoZoom) {
		GeoPoint centroAnterior = centro;
		int zoomAnterior = zoom;
		if (nuevoCentro != null) {
			centro = nuevoCentro;
		}
		zoom = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, nuevoZoom));
		invalidate();
		onMapChanged(centroAnterior, zoomAnterior);
	}

	int anchoVista() {
		return getWidth() > 0 ? getWidth() : LADO_SIN_MEDIDAS;
	}

	int altoVista() {
		return getHeight() > 0 ? getHeight() : LADO_SIN_MEDIDAS;
	}

	/**
	 * Fondo liso (no hay mosaicos) y, por cada capa, su pasada de sombras y su pasada normal.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(COLOR_FONDO);
		long when = getDrawingTime();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true, when);
			overlay.draw(canvas, this, false, when);
		}
	}

	/**
	 * Un arrastre (más allá de la distancia de arrastre del sistema) mueve el centro. Un ACTION_UP
	 * que no cierra un arrastre es un toque: se pasa a GeoPoint y se ofrece a las capas, de la
	 * última a la primera, hasta que una devuelve true en onTap(GeoPoint, MapView).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				toqueX = x;
				toqueY = y;
				ultimoX = x;
				ultimoY = y;
				arrastrando = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!arrastrando && Math.hypot(x - toqueX, y - toqueY) > distanciaArrastre) {
					arrastrando = true;
				}
				if (arrastrando) {
					double ancho = anchoMundo(zoom);
					cambiarEstado(aGeoPoint(xMundo(centro, ancho) + ultimoX - x,
							yMundo(centro, ancho) + ultimoY - y, ancho), zoom);
					ultimoX = x;
					ultimoY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!arrastrando) {
					tocar(projection.fromPixels(Math.round(x), Math.round(y)));
				}
				arrastrando = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				arrastrando = false;
				break;
			default:
				break;
		}
		return true;
	}

	private void tocar(GeoPoint punto) {
		List<Overlay> copia = new ArrayList<Overlay>(overlays);
		for (int i = copia.size() - 1; i >= 0; i--) {
			if (copia.get(i).onTap(punto, this)) {
				return;
			}
		}
	}

	// --- Mercator: coordenadas "de mundo" en píxeles, de 0 a anchoMundo en cada eje ---

	static double anchoMundo(int zoom) {
		return (double) LADO_MOSAICO * (1L << zoom);
	}

	private static double xMundo(GeoPoint p, double ancho) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * ancho;
	}

	private static double yMundo(GeoPoint p, double ancho) {
		double latitud = Math.max(-LATITUD_MAXIMA, Math.min(LATITUD_MAXIMA, p.getLatitudeE6() / 1E6));
		double seno = Math.sin(Math.toRadians(latitud));
		return (0.5 - Math.log((1 + seno) / (1 - seno)) / (4 * Math.PI)) * ancho;
	}

	private static GeoPoint aGeoPoint(double xm, double ym, double ancho) {
		double longitud = xm / ancho * 360.0 - 180.0;
		longitud -= 360.0 * Math.floor((longitud + 180.0) / 360.0);
		double yAcotada = Math.max(0, Math.min(ancho, ym));
		double latitud = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * yAcotada / ancho))));
		return new GeoPoint((int) Math.round(latitud * 1E6), (int) Math.round(longitud * 1E6));
	}

	/**
	 * Proyección del estado actual: el centro del mapa cae en el centro de la vista.
	 */
	private class ProyeccionMercator implements Projection {

		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double ancho = anchoMundo(zoom);
			double dx = xMundo(in, ancho) - xMundo(centro, ancho);
			// Se toma la copia del mundo más cercana al centro (cruce del antimeridiano).
			dx -= ancho * Math.floor(dx / ancho + 0.5);
			double dy = yMundo(in, ancho) - yMundo(centro, ancho);
			out.x = (int) Math.round(anchoVista() / 2.0 + dx);
			out.y = (int) Math.round(altoVista() / 2.0 + dy);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double ancho = anchoMundo(zoom);
			return aGeoPoint(xMundo(centro, ancho) + x - anchoVista() / 2.0,
					yMundo(centro, ancho) + y - altoVista() / 2.0, ancho);
		}
	}
}
