package es.privitor.libraries.maps;

import android.location.Location;

/***
 * 
 * Punto del mapa en grados, con un título y una información opcionales.
 * 
 *
 */
public class AtlMapPoint{

	/**
	 * Stored in degrees. AtlMapOverlay converts them to microdegrees.
	 */
	private double latitud;
	private double longitud;
	private String titulo;
	private String info;

	/**
	 * Crea un punto.
	 * @param lat Latitud en grados.
	 * @param lon Longitud en grados.
	 */
	public AtlMapPoint(double lat, double lon){
		this.latitud=lat;
		this.longitud=lon;
	}

	public double getLatitude(){
		return latitud;
	}

	public double getLongitude(){
		return longitud;
	}

	/**
	 * Obtener el punto como Location (una nueva en cada llamada).
	 * @return Location con la latitud y la longitud del punto.
	 */
	public Location getLocation(){
		// The provider name is only a label. Changing the returned Location does not change this
		// point.
		Location location = new Location("AtlMapPoint");
		location.setLatitude(latitud);
		location.setLongitude(longitud);
		return location;
	}

	public String getTitulo(){
		return titulo;
	}

	public void setTitulo(String titulo){
		this.titulo=titulo;
	}

	public String getInfo(){
		return info;
	}

	public void setInfo(String info){
		this.info=info;
	}
}
