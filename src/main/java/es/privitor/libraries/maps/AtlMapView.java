package es.privitor.libraries.maps;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/***
 * 
 * MapView que avisa de los cambios de zoom y de centro.
 * 
 *
 */
public class AtlMapView extends MapView{

	/**
	 * Aviso de cambio de zoom.
	 */
	public interface OnZoomChangeListener{
		void onZoomChange(MapView view, int newZoom, int oldZoom);
	}

	/**
	 * Aviso de cambio de centro.
	 */
	public interface OnPanChangeListener{
		void onPanChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter);
	}

	private OnZoomChangeListener zoomListener;
	private OnPanChangeListener panListener;

	public AtlMapView(Context context){
		super(context);
	}

	public AtlMapView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void setOnZoomChangeListener(OnZoomChangeListener listener){
		this.zoomListener=listener;
	}

	public void setOnPanChangeListener(OnPanChangeListener listener){
		this.panListener=listener;
	}

	/**
	 * Tras cada cambio del mapa se avisa a cada listener solo si cambió lo suyo.
	 * @param oldCenter Centro anterior.
	 * @param oldZoom Zoom anterior.
	 */
	@Override
	protected void onMapChanged(GeoPoint oldCenter, int oldZoom){
		// The map's own handling runs before any listener is called.
		super.onMapChanged(oldCenter, oldZoom);
		int nuevoZoom = getZoomLevel();
		GeoPoint nuevoCentro = getMapCenter();
		// A pure pan reaches only the pan listener, and a zoom about the same centre reaches only
		// the zoom listener. When both change, the zoom listener is called first.
		if(zoomListener != null && nuevoZoom != oldZoom)
			zoomListener.onZoomChange(this, nuevoZoom, oldZoom);
		if(panListener != null && !nuevoCentro.equals(oldCenter))
			panListener.onPanChange(this, nuevoCentro, oldCenter);
	}
}
