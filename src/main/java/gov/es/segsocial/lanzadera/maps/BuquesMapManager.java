/*
 * Sets up a map view and adds marker overlays for ship positions that are linked to a list. Both
 * constructors make the view clickable, install empty zoom and pan listeners and set the built-in
 * zoom controls; the second also keeps the position list and the ListView that overlays use on
 * tap. addOverlay records its points in allMapPoints, which ajustarZoomMapa later uses to fit the
 * view, and adds one BuqueMapOverlay for each call. limpiarMapa empties both of these.
 */
package gov.es.segsocial.lanzadera.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import es.privitor.libraries.maps.AtlMapPoint;
import es.privitor.libraries.maps.AtlMapView;
import es.privitor.libraries.maps.AtlMapsUtils;
import es.privitor.libraries.utils.AtlMathUtil;
import es.privitor.seguridadsocial.base.models.PosicionBarcoModel;

import java.util.ArrayList;
import java.util.List;

public class BuquesMapManager {

	private List<AtlMapPoint> allMapPoints;
	private AtlMapView mapView;
	private List<PosicionBarcoModel> posiciones;
	private ListView listView;
	private boolean useShadow;
	/**
	 * Read by getZoomMapa; no shown code changes it from 0.
	 */
	private int zoom = 0;


	private BuquesMapManager() {
	}

	/**
	 * With this constructor, posiciones starts empty and listView stays null, so overlays added
	 * afterwards get an empty position list.
	 */
	public BuquesMapManager(AtlMapView map, boolean zoomControl,
			boolean useShadow, final int layout_ballon,
			final int id_layout_ballon, final int id_title,
			final int id_description, final int id_close,
			final int id_balloon_inner) {
		this.useShadow = useShadow;
		this.allMapPoints = new ArrayList<AtlMapPoint>();
		this.mapView = map;
		this.mapView.setClickable(true);
		this.posiciones = new ArrayList<PosicionBarcoModel>();


		this.mapView.setOnZoomChangeListener(new AtlMapView.OnZoomChangeListener() {

			@Override
			public void onZoomChange(MapView view, int newZoom, int oldZoom) {
			}
		});

		this.mapView.setOnPanChangeListener(new AtlMapView.OnPanChangeListener() {

			@Override
			public void onPanChange(MapView view, GeoPoint newCenter,
					GeoPoint oldCenter) {
			}
		});

		this.mapView.setBuiltInZoomControls(zoomControl);
	}

	public BuquesMapManager(AtlMapView map, boolean zoomControl,
			boolean useShadow, List<PosicionBarcoModel> newPosiciones, ListView newListView) {
		this.useShadow = useShadow;
		this.allMapPoints = new ArrayList<AtlMapPoint>();
		this.mapView = map;
		this.mapView.setClickable(true);
		// The caller's list is kept by reference and read at each addOverlay call, so changes the
		// caller makes before that call are seen.
		this.posiciones = newPosiciones;
		this.listView = newListView;
		this.mapView.setOnZoomChangeListener(new AtlMapView.OnZoomChangeListener() {

			@Override
			public void onZoomChange(MapView view, int newZoom, int oldZoom) {


			}
		});

		this.mapView.setOnPanChangeListener(new AtlMapView.OnPanChangeListener() {

			@Override
			public void onPanChange(MapView view, GeoPoint newCenter,
					GeoPoint oldCenter) {
			}
		});

		this.mapView.setBuiltInZoomControls(zoomControl);
	}

	public void addOverlay(Drawable defaultIcon, List<AtlMapPoint> mappoints,
			Intent intent,boolean ballons, boolean shadow, boolean isLast) {
		// Every point is recorded for zoom fitting, titled or not.
		for (AtlMapPoint point : mappoints) {
			this.allMapPoints.add(point);
			if (point.getTitulo() != null && point.getTitulo().length() > 0) {
			}
		}

		// Only an icon whose class is exactly BitmapDrawable is wrapped by getIcon; subclasses and
		// other drawables are used unchanged.
		if (defaultIcon.getClass().equals(BitmapDrawable.class)) {
			defaultIcon = getIcon(this.mapView.getContext(), defaultIcon);
		}

		// For positions [A, B, C], isLast gives [A] and otherwise [B, C].
		List <PosicionBarcoModel> buques = new ArrayList<PosicionBarcoModel>();
		if(isLast){
			// With isLast only the first position is kept; otherwise every position except the
			// first. An empty posiciones list leaves buques empty.
			if (!posiciones.isEmpty())
				buques.add(posiciones.get(0));
		} else {
			buques.addAll(posiciones);
			if (!buques.isEmpty())
				buques.remove(0);
		}

		// The overlay receives only this call's mappoints, not allMapPoints, and its tap handling
		// indexes buques by marker index.
		BuqueMapOverlay mapOver = new BuqueMapOverlay(defaultIcon, mappoints,
				this.mapView, useShadow,buques,listView);
		this.mapView.getOverlays().add(mapOver);
	}

	public void limpiarMapa() {
		if (this.allMapPoints.size() > 0) {
			this.allMapPoints.clear();
		}
		// This removes every overlay on the view, including any not added by this class.
		if (this.mapView.getOverlays().size() > 0) {
			this.mapView.getOverlays().clear();
		}
	}

	public void centrarEn(AtlMapPoint p) {
		// Converts to microdegrees as createItem does; for example, -3.7 becomes -3700000.
		Double lat = p.getLocation().getLatitude() * 1E6;
		Double lon = p.getLocation().getLongitude() * 1E6;
		GeoPoint point = new GeoPoint(lat.intValue(), lon.intValue());
		this.mapView.getController().setCenter(point);

	}

	public void zoomMapa(int nivelZoom) {
		this.mapView.getController().setZoom(nivelZoom);

	}

	public void ajustarZoomMapa() {
		List<GeoPoint> pointList = new ArrayList<GeoPoint>();
		for (AtlMapPoint points : this.allMapPoints) {
			Double lat = points.getLocation().getLatitude() * 1E6;
			Double lon = points.getLocation().getLongitude() * 1E6;
			pointList.add(new GeoPoint(lat.intValue(), lon.intValue()));
		}
		// Fits the view to the points from every addOverlay call since the last limpiarMapa.
		AtlMapsUtils.setMapBoundsToPois(this.mapView.getController(), pointList,
				.2, .2);
	}

	public int getZoomMapa() {

		return zoom;
	}

	/**
	 * Returns a drawable that paints the bitmap shifted left by a quarter of its converted width
	 * and up by half its converted height. For example, a converted size of 40 wide and 60 tall
	 * gives radioAncho 20 and x = 10 - 20 = -10, and radioAlto 30 and y = -30. Opacity is 0, and
	 * color-filter and alpha changes are ignored.
	 */
	private Drawable getIcon(final Context context, final Drawable pos) {
		Drawable myPositionIcon = new Drawable() {

			@Override
			public void setColorFilter(ColorFilter arg0) {
			}

			@Override
			public void setAlpha(int arg0) {
			}

			@Override
			public int getOpacity() {
				return 0;
			}

			@Override
			public void draw(Canvas canvas) {

				Paint paintBlack = new Paint();

				float radioAlto = AtlMathUtil.transformPixInDip(
						context, pos.getIntrinsicHeight()) / 2;
				float radioAncho = AtlMathUtil.transformPixInDip(
						context, pos.getIntrinsicWidth()) / 2;
				try {

					canvas.drawBitmap(((BitmapDrawable) pos).getBitmap(),
							radioAncho / 2 - radioAncho, 0 - radioAlto,
							paintBlack);
				} catch (Exception e) {
					// If drawing throws, for instance when the bitmap cannot be painted, the stack
					// trace is printed and nothing is drawn for that marker.
					e.printStackTrace();
				}
			}
		};
		return myPositionIcon;

	}

}
