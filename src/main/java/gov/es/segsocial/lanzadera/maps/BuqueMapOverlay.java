/*
 * Shows a list of map points as tappable markers and links each tap to a row of a ship-position
 * list. The constructor stores the points and the positions, then calls populate so the base
 * overlay builds its items through size and createItem; addPoint does the same after appending a
 * point. A tap on a marker reads the position at the same index, finds the first list row with the
 * same reception date, scrolls to that row, marks it selected in the adapter and redraws the rows.
 */
package gov.es.segsocial.lanzadera.maps;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import es.privitor.libraries.maps.AtlMapPoint;
import es.privitor.libraries.maps.AtlMapView;
import es.privitor.seguridadsocial.base.models.PosicionBarcoModel;

import gov.es.segsocial.lanzadera.adapters.AdaptadorBuquesDetalle;

import java.util.List;

public class BuqueMapOverlay<Item extends OverlayItem> extends
		ItemizedOverlay<OverlayItem> {

	public static final int DIALOG_NONE = 0, DIALOG_INFO = 1,
			DIALOG_INFO_GOTO = 2;
	int dialog = DIALOG_NONE;
	private List<AtlMapPoint> mapPoints;
	private boolean shadow;
	private Item currentFocussedItem;
	private MapView mapView;
	final MapController mc;
	private List<PosicionBarcoModel> posiciones;
	private ListView listViewPosiciones;

	public BuqueMapOverlay(Drawable defaultMarker,
			List<AtlMapPoint> mappoints, AtlMapView mapView, boolean shadow,
			List<PosicionBarcoModel> newPosiciones, ListView newListViewPosiciones) {
		super(defaultMarker);
		this.mapPoints = mappoints;
		this.shadow = shadow;
		this.mapView = mapView;
		mc = mapView.getController();
		this.posiciones = newPosiciones;
		this.listViewPosiciones = newListViewPosiciones;
		// populate has to run after mapPoints is assigned, because it calls size and createItem,
		// which both read that list.
		populate();
	}

	@Override
	protected boolean hitTest(OverlayItem item, Drawable marker, int hitX,
			int hitY) {
		RectF hitTestRect = new RectF();
		final int MARKER_WIDTH = 32;
		final int MARKER_HEIGHT = 64;
		// The hit box is 64 wide and 64 tall, with its bottom edge on the item's point: x runs
		// from -32 to 32 and y from -64 to 0, relative to that point, so a tap at (10, -20) hits
		// and one at (10, 5) misses.
		hitTestRect.set(-MARKER_WIDTH, -MARKER_HEIGHT, MARKER_WIDTH,
				0);

		hitTestRect.offset(0, 0);
		return (hitTestRect.contains(hitX, hitY));
	}

	@Override
	protected OverlayItem createItem(int i) {
		AtlMapPoint mp = mapPoints.get(i);
		// GeoPoint takes whole microdegrees, so a latitude of 43.36 becomes 43360000; intValue
		// drops any fractional remainder.
		Double lat = mp.getLatitude() * 1E6;
		Double lon = mp.getLongitude() * 1E6;
		GeoPoint point = new GeoPoint(lat.intValue(), lon.intValue());
		return new OverlayItem(point,
				mapPoints.get(i).getTitulo(), mapPoints.get(i).getInfo());
	}

	@Override
	public int size() {
		return mapPoints.size();
	}

	public void addPoint(AtlMapPoint p) {
		mapPoints.add(p);
		populate();

	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean s) {
		// The shadow pass follows the flag given to the constructor rather than the s argument
		// passed in for each pass.
		super.draw(canvas, mapView, shadow);


	}

	@Override
	protected final boolean onTap(final int index) {

		//Se recorre el listView buscando la fecha de recepcion del punto
		List<PosicionBarcoModel> todasPosiciones = ((AdaptadorBuquesDetalle) listViewPosiciones.getAdapter()).getDatos();
		int i=0;
		// Linear scan that stops at the first row whose reception date equals the tapped
		// position's; if no row matches, i ends equal to the list size.
		while (i < todasPosiciones.size() && !todasPosiciones.get(i).getFchrecepcion().equals(posiciones.get(index).getFchrecepcion()) ){
			i++;
		}

		// When no row matches, the list is left unchanged, but the tap is still reported as
		// handled.
		if (i<todasPosiciones.size()){
				listViewPosiciones.smoothScrollToPosition(i);
				((AdaptadorBuquesDetalle) listViewPosiciones.getAdapter()).seleccionarElemento(i);
				// invalidateViews redraws the visible rows so the new selection appears.
				listViewPosiciones.invalidateViews();
		}


		return (true);

	}

	protected MapView getMapView() {
		return mapView;
	}

	public Item getFocus() {
		return currentFocussedItem;
	}
}
