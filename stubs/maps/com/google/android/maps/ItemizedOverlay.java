/*
 * Sustituto (stand-in) de la clase ItemizedOverlay del complemento Google Maps v1
 * (com.google.android.maps), escrito para este proyecto porque el complemento no se puede
 * obtener de ningún registro. Hace el trabajo real: guarda los elementos, dibuja su marcador
 * en su punto y resuelve qué elemento se ha tocado.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Capa con una lista de elementos (OverlayItem), cada uno dibujado con el marcador por defecto.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	/** Opacidad (0..255) de la sombra de los marcadores. */
	private static final int ALFA_SOMBRA = 80;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Crea el elemento de la posición i. Lo llama populate para i de 0 a size()-1.
	 */
	protected abstract Item createItem(int i);

	/**
	 * Número de elementos que populate debe crear.
	 */
	public abstract int size();

	/**
	 * (Re)construye la lista de elementos con createItem(i) para cada i menor que size().
	 */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	/**
	 * Elemento creado en la última llamada a populate.
	 */
	public final Item getItem(int position) {
		return items.get(position);
	}

	/**
	 * Fija los límites del marcador para que su borde inferior quede centrado en el punto.
	 * Si el marcador no tiene tamaño propio se deja como está.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int ancho = marker.getIntrinsicWidth();
		int alto = marker.getIntrinsicHeight();
		if (ancho > 0 && alto > 0) {
			marker.setBounds(-ancho / 2, -alto, ancho - ancho / 2, 0);
		}
		return marker;
	}

	/**
	 * Dibuja el marcador de cada elemento trasladado a su punto. En la pasada de sombras lo
	 * dibuja inclinado, aplastado y translúcido.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (defaultMarker == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point p = new Point();
		for (int i = 0; i < items.size(); i++) {
			projection.toPixels(items.get(i).getPoint(), p);
			int guardado = canvas.save();
			canvas.translate(p.x, p.y);
			if (shadow) {
				canvas.skew(-0.9f, 0f);
				canvas.scale(1f, 0.5f);
				canvas.saveLayerAlpha(null, ALFA_SOMBRA);
			}
			defaultMarker.draw(canvas);
			canvas.restoreToCount(guardado);
		}
	}

	/**
	 * Busca el elemento tocado, empezando por el último (el que se dibuja encima): proyecta cada
	 * elemento, llama a hitTest con el toque relativo a su punto y, si acierta, a onTap(index).
	 * @return true si algún onTap(index) atiende el toque.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point toque = projection.toPixels(p, null);
		Point punto = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			projection.toPixels(item.getPoint(), punto);
			if (hitTest(item, defaultMarker, toque.x - punto.x, toque.y - punto.y) && onTap(i)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Indica si el toque (hitX, hitY), relativo al punto del elemento, cae en su marcador.
	 * Por defecto usa los límites del marcador.
	 */
	protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
		return marker != null && marker.getBounds().contains(hitX, hitY);
	}

	/**
	 * Se ha tocado el elemento index.
	 * @return true si se atiende el toque; false por defecto.
	 */
	protected boolean onTap(int index) {
		return false;
	}
}
