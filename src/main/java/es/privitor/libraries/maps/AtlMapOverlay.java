package es.privitor.libraries.maps;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.List;

/***
 * 
 * Capa de puntos del mapa. Al tocar un punto muestra su globo (si hay globos) o lanza el intent.
 * 
 *
 */
public class AtlMapOverlay extends ItemizedOverlay<OverlayItem>{

	/**
	 * Zona de toque cuando el marcador no tiene tamaño propio (por ejemplo el envoltorio de
	 * AtlMapManager.getIcon): 32 px a cada lado del punto y 64 px hacia arriba.
	 */
	private static final int MEDIO_ANCHO_TOQUE = 32;
	private static final int ALTO_TOQUE = 64;

	/**
	 * The overlay builds its items from this list only through the populate call in the
	 * constructor.
	 */
	private List<AtlMapPoint> mapPoints;
	private AtlMapView mapView;
	private Intent intent;
	private boolean balloons;
	private boolean shadow;
	private int layout_ballon;
	private int id_layout_ballon;
	private int id_title;
	private int id_description;
	private int id_close;
	private int id_balloon_inner;
	private int balloonBottomOffset;

	/**
	 * Globo de esta capa: se crea en el primer toque y se reutiliza.
	 */
	private AtlBalloonOverlayView<OverlayItem> balloonView;
	/**
	 * The item the balloon follows. It stays null until the first tap, so colocarGlobo does
	 * nothing before then.
	 */
	private OverlayItem itemGlobo;

	/**
	 * Crea la capa con un elemento por cada punto.
	 * @param defaultMarker Imagen de los puntos.
	 * @param mappoints Puntos.
	 * @param mapView Mapa en el que se pone el globo.
	 * @param intent Actividad que se lanza al pulsar el globo o el punto (puede ser null).
	 * @param balloons Si se muestra un globo al tocar un punto.
	 * @param shadow Valor fijo de sombra con el que se dibuja la capa.
	 * @param layout_ballon Layout del globo.
	 * @param id_layout_ballon Id de la vista principal del globo.
	 * @param id_title Id del texto del título.
	 * @param id_description Id del texto de la información.
	 * @param id_close Id de la imagen que cierra el globo.
	 * @param id_balloon_inner Id de la parte pulsable del globo.
	 */
	public AtlMapOverlay(Drawable defaultMarker, List<AtlMapPoint> mappoints, AtlMapView mapView, Intent intent, boolean balloons, boolean shadow, int layout_ballon, int id_layout_ballon, int id_title, int id_description, int id_close, int id_balloon_inner){
		// Static because it has to run inside the super call, before any field of this overlay is
		// set.
		super(ajustarMarcador(defaultMarker));
		this.mapPoints=mappoints;
		this.mapView=mapView;
		this.intent=intent;
		this.balloons=balloons;
		this.shadow=shadow;
		this.layout_ballon=layout_ballon;
		this.id_layout_ballon=id_layout_ballon;
		this.id_title=id_title;
		this.id_description=id_description;
		this.id_close=id_close;
		this.id_balloon_inner=id_balloon_inner;
		// populate llama a size y a createItem, así que va después de guardar los puntos.
		populate();
	}

	/**
	 * Un marcador con tamaño propio y sin límites se apoya por su borde inferior centrado en el
	 * punto; el resto se deja como viene.
	 */
	private static Drawable ajustarMarcador(Drawable marcador){
		// A null marker is passed through unchanged. Only a marker whose bounds are still empty is
		// given bottom-centre bounds.
		if(marcador != null && marcador.getBounds().isEmpty())
			return boundCenterBottom(marcador);
		return marcador;
	}

	/**
	 * Establecer la separación entre el punto y el pie del globo.
	 * @param bottomOffset Separación en píxeles.
	 */
	public void setBalloonBottomOffset(int bottomOffset){
		// This value is read only when the balloon is first created on a tap, so it must be set
		// before that tap.
		this.balloonBottomOffset=bottomOffset;
	}

	@Override
	protected OverlayItem createItem(int i){
		AtlMapPoint mp = mapPoints.get(i);
		// GeoPoint va en microgrados: 40.4168 pasa a 40416800.
		Double lat = mp.getLatitude()*1E6;
		Double lon = mp.getLongitude()*1E6;
		GeoPoint point = new GeoPoint(lat.intValue(), lon.intValue());
		return new OverlayItem(point, mp.getTitulo(), mp.getInfo());
	}

	@Override
	public int size(){
		return mapPoints.size();
	}

	/**
	 * Acierta dentro de los límites del marcador o, como estos pueden faltar, dentro de una caja
	 * que se apoya en el punto: del tamaño propio del marcador si lo tiene o, si no, 32 px a cada
	 * lado y 64 px hacia arriba.
	 */
	@Override
	protected boolean hitTest(OverlayItem item, Drawable marker, int hitX, int hitY){
		// Hit coordinates are relative to the item's point, with y growing downward.
		if(super.hitTest(item, marker, hitX, hitY))
			return true;
		int medioAncho = MEDIO_ANCHO_TOQUE;
		int alto = ALTO_TOQUE;
		// Example: a 20x34 marker accepts x from -10 to 10 and y from -34 to 0. A marker with no
		// intrinsic size uses the 32/64 box.
		if(marker != null && marker.getIntrinsicWidth() > 0 && marker.getIntrinsicHeight() > 0){
			medioAncho = marker.getIntrinsicWidth()/2;
			alto = marker.getIntrinsicHeight();
		}
		// The edges count as hits, and the whole box lies above the point.
		return hitX >= -medioAncho && hitX <= medioAncho && hitY >= -alto && hitY <= 0;
	}

	/**
	 * Toque en un punto: con globos se muestra el globo del punto; sin globos se lanza el intent
	 * si lo hay.
	 */
	@Override
	protected boolean onTap(int index){
		OverlayItem item = getItem(index);
		if(balloons)
			mostrarGlobo(item);
		else if(intent != null)
			mapView.getContext().startActivity(intent);
		// The tap is consumed even when nothing happens, that is, with no balloons and no intent.
		return true;
	}

	/**
	 * The map calls draw twice per frame, first with shadow true and then false. The balloon is
	 * placed on the second pass only, going by the map's flag and not this.shadow.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		// Se pasa la sombra fijada al crear la capa, no la que pide el mapa.
		super.draw(canvas, mapView, this.shadow);
		// El globo sigue a su punto cuando el mapa se mueve o cambia de zoom.
		if(!shadow)
			colocarGlobo();
	}

	/**
	 * Muestra el globo con los datos del elemento, encima de su punto, y oculta los demás globos
	 * del mapa.
	 */
	private void mostrarGlobo(OverlayItem item){
		// Created once per overlay and added to the map as a child view. Later taps only change
		// its data.
		if(balloonView == null){
			balloonView = new AtlBalloonOverlayView<OverlayItem>(mapView.getContext(), balloonBottomOffset, layout_ballon, id_title, id_description, id_close);
			// Se pulsa la parte interior del globo; si no se encuentra, la principal o el globo entero.
			View pulsable = balloonView.findViewById(id_balloon_inner);
			if(pulsable == null)
				pulsable = balloonView.findViewById(id_layout_ballon);
			if(pulsable == null)
				pulsable = balloonView;
			pulsable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v){
					if(intent != null)
						mapView.getContext().startActivity(intent);
				}
			});
			mapView.addView(balloonView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		// Balloons of other overlays are children of the same map, so only one balloon is visible
		// across all overlays.
		for(int i = 0; i < mapView.getChildCount(); i++){
			View hijo = mapView.getChildAt(i);
			if(hijo != balloonView && hijo instanceof AtlBalloonOverlayView)
				hijo.setVisibility(View.GONE);
		}
		// itemGlobo must be set before colocarGlobo, which returns early while it is null.
		itemGlobo = item;
		balloonView.setData(item);
		balloonView.setVisibility(View.VISIBLE);
		colocarGlobo();
	}

	/**
	 * Coloca el globo visible con el pie centrado sobre el punto de su elemento.
	 */
	private void colocarGlobo(){
		if(balloonView == null || itemGlobo == null || balloonView.getVisibility() != View.VISIBLE)
			return;
		// Se mide como lo haría el mapa (WRAP_CONTENT dentro de su tamaño) para conocer ya el
		// tamaño con los datos nuevos.
		balloonView.measure(especificacion(mapView.getWidth()), especificacion(mapView.getHeight()));
		Point punto = mapView.getProjection().toPixels(itemGlobo.getPoint(), null);
		// Example: point (300,500) and balloon 200x120 give a translation of (200,380), which puts
		// the foot centred on the point.
		balloonView.setTranslationX(punto.x - balloonView.getMeasuredWidth()/2f);
		balloonView.setTranslationY(punto.y - balloonView.getMeasuredHeight());
	}

	private static int especificacion(int tamanoMapa){
		// Before layout the map size is 0. UNSPECIFIED then lets the balloon take its natural size
		// instead of shrinking to 0.
		if(tamanoMapa > 0)
			return View.MeasureSpec.makeMeasureSpec(tamanoMapa, View.MeasureSpec.AT_MOST);
		return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}
}
