package es.privitor.libraries.maps;

import android.location.Address;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for geocoder addresses and for fitting the map to a set of points.
 */
public class AtlMapsUtils {

	/**
	 * Example: "Gran Vía", "12", "Madrid" gives "Gran Vía, 12, Madrid". Feature names of 10 or
	 * more characters are left out. Null parts are skipped, but a null locality leaves a trailing
	 * ", ".
	 */
	public static String convert (Address a) {
		String dir = "";
		
		List<String> dirTemp = new ArrayList<String>();
		dirTemp.add(a.getThoroughfare());
		// A feature name of exactly 10 characters is already left out.
		if(a.getFeatureName() != null && a.getFeatureName().length()<10) {
			dirTemp.add(a.getFeatureName());
		}
		dirTemp.add(a.getLocality());
		
		for(Iterator<String> it = dirTemp.iterator(); it.hasNext();) {
			String temp = it.next();
			if(temp != null) {
				dir+=temp;
				if(it.hasNext()) {
					dir+=", ";
				}
			}			
		} 
		
		// sin calle ni localidad se usa la primera línea de la dirección
		if(dir == null || dir.trim().equals("") ) {
			dir = a.getAddressLine(0)+" ";
		}		
		return (dir);
	}
	
	/**
	 * Una cadena por cada nivel de detalle de AtlConstants (DIRECCION_CORTA ... DIRECCION_LUGAR_COMPLETA):
	 * calle; calle y numero; la de convert(Address); calle, numero, codigo postal, localidad,
	 * provincia y pais; localidad; localidad, provincia y pais. Las partes nulas se omiten y, sin
	 * ninguna, se usa la primera linea de la direccion.
	 */
	public static String convert (Address a, TipoDireccion tipo) {
		String[] partes;
		// A null tipo throws NullPointerException at the switch.
		switch (tipo) {
			case DIRECCION_CORTA: partes = new String[] {a.getThoroughfare()}; break;
			case DIRECCION_MEDIA: partes = new String[] {a.getThoroughfare(), a.getSubThoroughfare()}; break;
			case DIRECCION_LARGA: return convert(a);
			case DIRECCION_COMPLETA: partes = new String[] {a.getThoroughfare(), a.getSubThoroughfare(), a.getPostalCode(), a.getLocality(), a.getAdminArea(), a.getCountryName()}; break;
			case DIRECCION_LUGAR: partes = new String[] {a.getLocality()}; break;
			// The default branch covers DIRECCION_LUGAR_COMPLETA.
			default: partes = new String[] {a.getLocality(), a.getAdminArea(), a.getCountryName()}; break;
		}
		String dir = "";
		for (String parte : partes) {
			if (parte != null) {
				// Example: {"Gran Vía", null, "Madrid"} gives "Gran Vía, Madrid". Unlike
				// convert(Address), no separator is left at the end.
				dir += (dir.equals("") ? "" : ", ") + parte;
			}
		}
		if (dir.equals("")) {
			dir = a.getAddressLine(0);
		}
		return dir;
	}
	
	/**
	 * hpadding widens latitude and vpadding widens longitude. Each minimum is computed from the
	 * already widened maximum. Example: latE6 10..20 with hpadding 0.1 gives max 21 and min
	 * 10-(int)(11*0.1)=9. An empty list leaves the map as it is.
	 */
	public static void setMapBoundsToPois(MapController mapController, List<GeoPoint> items, double hpadding, double vpadding) {
		// If all points are equal, the span is zero and zoomToSpan receives (0,0).
		if (items.size() > 1) {
			
			int minLatitude = Integer.MAX_VALUE;
			int maxLatitude = Integer.MIN_VALUE;
			int minLongitude = Integer.MAX_VALUE;
			int maxLongitude = Integer.MIN_VALUE; 
					
			 for (GeoPoint item : items) {
				int lat = item.getLatitudeE6();
				int lon = item.getLongitudeE6();
				
				maxLatitude = Math.max(lat, maxLatitude);
				minLatitude = Math.min(lat, minLatitude);
				maxLongitude = Math.max(lon, maxLongitude);
				minLongitude = Math.min(lon, minLongitude);
			}
			
			//ahora aplicamos padding segun lo necesitemos
			maxLatitude = maxLatitude + (int)((maxLatitude - minLatitude)*hpadding);
			minLatitude = minLatitude - (int)((maxLatitude - minLatitude)*hpadding);
			
			maxLongitude = maxLongitude + (int)((maxLongitude - minLongitude)*vpadding);
			minLongitude = minLongitude - (int)((maxLongitude - minLongitude)*vpadding);
			
			
			
			 // calculamos los centros y el span para posicionar el mapa
			mapController.zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
			 
			// The centre is the midpoint of the padded box. Integer division truncates toward
			// zero.
			mapController.animateTo(new GeoPoint(
				(maxLatitude + minLatitude) / 2,
				(maxLongitude + minLongitude) / 2));
				
		} else if (items.size() == 1) { //si solo tenemos un punto
				
			// A single point only recentres the map and keeps the current zoom.
			mapController.animateTo(items.get(0)); //nos posicionamos en el punto unico			
		}
	}
	
	

}
