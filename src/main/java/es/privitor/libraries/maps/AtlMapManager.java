/*
 * Configures an AtlMapView and manages the point overlays drawn on it. Each addOverlay call
 * records its points in allMapPoints and adds one AtlMapOverlay. Balloons on that overlay are
 * enabled only when the manager was built with balloon ids and at least one point has a non-empty
 * title. limpiarMapa clears both the recorded points and every overlay, so ajustarZoomMapa fits
 * the map to the points added since the last clear. Coordinates become GeoPoint microdegrees by
 * multiplying by 1E6 and truncating.
 */
package es.privitor.libraries.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import es.privitor.libraries.utils.AtlMathUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 
 * Clase Manager para pintar y gestionar mapas.
 * 
 *
 */
public class AtlMapManager{

	private AtlMapView mapView;
	private boolean useShadow;
	private boolean useBallons;
	private int id_layout_ballon;
	private int layout_ballon;
	private int id_title;
	private int id_description;
	private int id_close;
	private int id_balloon_inner;

	private int zoom = 0;
	private List <AtlMapPoint> allMapPoints;

	/**
	 * The private no-argument constructor ensures that every instance is tied to a map view.
	 */
	private AtlMapManager(){}//Impedimos el uso de este constructor

	public AtlMapManager (AtlMapView map,boolean zoomControl,boolean useShadow){

		// Without balloons, the balloon layout and view ids are set to -1 while id_layout_ballon
		// keeps its default 0. They are still passed to each overlay, but balloons stay disabled.
		useBallons=false;
		this.useShadow=useShadow;
		this.layout_ballon=-1;
		this.id_title=-1;
		this.id_description=-1;
		this.id_close=-1;
		this.id_balloon_inner=-1;
		allMapPoints=new ArrayList<AtlMapPoint>();
		mapView=map;

		mapView.setClickable(true);

		mapView.setOnZoomChangeListener(new AtlMapView.OnZoomChangeListener() {

			@Override
			public void onZoomChange(MapView mapView, int newZoom,int oldZoom){}
		});
		mapView.setOnPanChangeListener(new AtlMapView.OnPanChangeListener() {

			@Override
			public void onPanChange(MapView view, GeoPoint newCenter,GeoPoint oldCenter) {}
		});
		mapView.setBuiltInZoomControls(zoomControl);
	}

	public AtlMapManager (AtlMapView map,boolean zoomControl,boolean useShadow,int layout_ballon, int id_layout_ballon, int id_title, int id_description, int id_close, int id_balloon_inner){

		// This constructor enables balloons, using the given layout resource and view ids to build
		// each overlay's popup.
		useBallons=true;
		this.useShadow=useShadow;
		this.layout_ballon=layout_ballon;
		this.id_layout_ballon=id_layout_ballon;
		this.id_title=id_title;
		this.id_description=id_description;
		this.id_close=id_close;
		this.id_balloon_inner=id_balloon_inner;
		allMapPoints=new ArrayList<AtlMapPoint>();
		mapView=map;

		mapView.setClickable(true);

		mapView.setOnZoomChangeListener(new AtlMapView.OnZoomChangeListener() {

			@Override
			public void onZoomChange(MapView mapView, int newZoom,int oldZoom){}
		});
		mapView.setOnPanChangeListener(new AtlMapView.OnPanChangeListener() {

			@Override
			public void onPanChange(MapView view, GeoPoint newCenter,GeoPoint oldCenter) {}
		});
		mapView.setBuiltInZoomControls(zoomControl);
	}

	/**
	 * Agrega una capa con puntos y sus respectivas imágenes al mapa.
	 * @param drawable
	 * @param mappoints
	 * @param intent
	 * @param ballons
	 * @param shadow
	 */
	public void addOverlay(Drawable drawable, List <AtlMapPoint> mappoints, Intent intent, boolean ballons, boolean shadow){

		boolean tieneTexto = false;

		// Points from every overlay accumulate in allMapPoints, so a later ajustarZoomMapa covers
		// all layers, not just this one.
		for(AtlMapPoint point: mappoints){
			allMapPoints.add(point);
			if(point.getTitulo() != null && point.getTitulo().length() > 0)
				tieneTexto = true;
		}
		// Only an exact BitmapDrawable is wrapped so that its bitmap is drawn offset from the
		// point; subclasses and other drawables are used as given.
		if(drawable.getClass().equals(BitmapDrawable.class))
			drawable = getIcon(mapView.getContext(), drawable);

		AtlMapOverlay mapOver = new AtlMapOverlay(drawable,mappoints, mapView,intent, useBallons && tieneTexto,useShadow,layout_ballon,id_layout_ballon,id_title,id_description,id_close,id_balloon_inner);
		// The balloon is lifted by half the icon width using integer division. For example, a 48-
		// or 49-pixel-wide icon both give an offset of 24.
		mapOver.setBalloonBottomOffset(Math.round(drawable.getIntrinsicWidth()/2));
		mapView.getOverlays().add(mapOver);
	}

	/**
	 * Limpiar mapa
	 */
	public void limpiarMapa(){
		if(allMapPoints.size()>0)
			allMapPoints.clear();
		if(mapView.getOverlays().size()>0)
			mapView.getOverlays().clear();
	}

	/**
	 * Centrar mapa a un punto.
	 * @param p Punto.
	 */
	public void centrarEn(AtlMapPoint p){
		// Multiplying by 1E6 and truncating gives microdegrees; for example, latitude 40.5 becomes
		// 40500000.
		Double lat = p.getLocation().getLatitude()*1E6;
		Double lon = p.getLocation().getLongitude()*1E6;
		GeoPoint point = new GeoPoint(lat.intValue(), lon.intValue());
		MapController mc = mapView.getController();
		mc.setCenter(point);
	}

	/**
	 * Establecer el zoom del mapa.
	 * @param nivelZoom Nivel de zoom.
	 */
	public void zoomMapa(int nivelZoom){
		mapView.getController().setZoom(nivelZoom);
	}

	/**
	 * Intenta ajustar el zoom en función de las coordenadas.
	 */
	public void ajustarZoomMapa(){

		List <GeoPoint> pointList = new ArrayList<GeoPoint>();

		for(AtlMapPoint points : allMapPoints){
			Double lat = points.getLocation().getLatitude()*1E6;
			Double lon = points.getLocation().getLongitude()*1E6;

			pointList.add(new GeoPoint(lat.intValue(), lon.intValue()));
		}

		// All recorded points are passed in, together with 0.2 for each of the helper's two extra
		// arguments.
		AtlMapsUtils.setMapBoundsToPois(mapView.getController(),pointList,0.2,0.2);
	}

	/**
	 * Obtener el nivel del mapa actual.
	 * @return
	 */
	public int getZoomMapa() {
		return zoom;
	}
	
	/**
	 * Envuelve el drawable para dibujar su bitmap desplazado respecto al punto
	 * @param context 
	 * @param pos
	 * @return
	 */
	private Drawable getIcon(final Context context, final Drawable pos){
		// The wrapper reports the original width, so the balloon offset set in addOverlay still
		// matches the icon. It ignores alpha and color filters.
		Drawable myPositionIcon = new Drawable() {
			@Override
			public void setColorFilter(ColorFilter cf) {}
			@Override
			public void setAlpha(int alpha) {}
			@Override public int getOpacity() {return 0;}
			@Override public int getIntrinsicWidth() {return pos.getIntrinsicWidth();}
			@Override
			public void draw(Canvas canvas) {
				Paint paintBlack = new Paint();
				// Half of the converted height and width set the draw offset. For example,
				// converted sizes of 48 high and 32 wide give radioAlto 24 and radioAncho 16, so
				// the bitmap is drawn at (16/2 − 16, −24) = (−8, −24).
				float radioAlto = AtlMathUtil.transformPixInDip(context, pos.getIntrinsicHeight()) / 2;
				float radioAncho = AtlMathUtil.transformPixInDip(context, pos.getIntrinsicWidth()) / 2;
				// The cast relies on addOverlay wrapping only BitmapDrawable instances; any
				// failure while drawing is printed and that frame's icon is skipped.
				try {
					canvas.drawBitmap(((BitmapDrawable) pos).getBitmap(),
							radioAncho / 2 - radioAncho, 0 - radioAlto, paintBlack);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		return myPositionIcon;
	}
}
