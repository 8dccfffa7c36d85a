/*
 * Wraps the platform LocationManager and Geocoder for position and address lookups.
 * getSharedInstance creates one shared instance on first use, but the public constructor also
 * allows separate instances. Listeners registered through setLocationListener get updates from
 * both GPS and network providers until removeUpdates is called with the same listener. The address
 * methods geocode with a Spanish locale and ask for at most 10 results. They return null when no
 * location is known or the geocoder throws IOException.
 */
package es.privitor.libraries.maps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AtlLocationManager
{

	Context _context;
	LocationManager _locationManager;
	static AtlLocationManager _sharedInstance = null;

	public static synchronized AtlLocationManager getSharedInstance(Context context)
	{
		// Only the context from the first call is kept; later calls get the same instance whatever
		// context they pass.
		if(_sharedInstance == null)
			_sharedInstance = new AtlLocationManager(context);

		return _sharedInstance;
	}

	public AtlLocationManager(Context context)
	{
		_context = context;

		_locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Registers the listener for updates from both the GPS and the network provider.
	 * 
	 * @param listener
	 */
	public void setLocationListener(LocationListener listener)
	{
		// A minimum time and distance of zero ask the provider for every update it emits.
		_locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 0, listener);
		_locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0, listener);
	}

	public void removeUpdates(LocationListener listener)
	{
		_locationManager.removeUpdates(listener);
	}

	public Location getLastKnownLocation()
	{
		Location myLoc = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		// The GPS fix is preferred, and the network provider's last location is used only when GPS
		// has none. The result can still be null if neither provider has a location.
		if(myLoc == null)
			myLoc = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 	//fallback

		return myLoc;
	}

	public void addGpsStatusListener(GpsStatus.Listener gpsListener)
	{
		_locationManager.addGpsStatusListener(gpsListener);
	}

	public void removeGpsStatusListener(GpsStatus.Listener gpsListener)
	{
		_locationManager.removeGpsStatusListener(gpsListener);
	}

	/**
	 * used to get info of satellites, when it was last fixed etc.
	 * 
	 * @return
	 */
	public GpsStatus getGpsStatus()
	{
		// Passing null makes the platform return a new GpsStatus rather than fill an existing one.
		return _locationManager.getGpsStatus(null);
	}

	public List<Address> getAddress()
	{
		Locale locale=new Locale("es", "ES");
		List<Address> addresses = null;
		Location l = getLastKnownLocation();

		if(l != null)
		{
			double lat = l.getLatitude();
			double lon = l.getLongitude();

			Geocoder gc = new Geocoder(_context, locale);
			try
			{
				// Se obtiene la lista de direcciones
				addresses = gc.getFromLocation(lat, lon, 10);
			}
			catch (IOException e)
			{
			}
		}

		return addresses;
	}

	public List<Address> getAddress(String lugar, String ciudad, String provincia, String pais)
	{
		Locale locale=new Locale("es", "ES");
		List<Address> addresses = null;
		String direccion = "";

		// The query is built as country, province, city, then place, skipping empty parts. For
		// example, pais "España", provincia "Madrid", ciudad "Getafe" and lugar "" give " España,
		// Madrid Getafe". Each argument must be non-null because equals is called on it.
		if(!pais.equals(""))	direccion += " "+pais;
		if(!provincia.equals(""))	direccion += ", "+provincia;
		if(!ciudad.equals(""))	direccion += " "+ciudad;
		if(!lugar.equals(""))	direccion += " "+lugar;

		Log.d("SimpleLocationManager","Direccion de busqueda: "+direccion);

		Geocoder gc = new Geocoder(_context, locale);
		try
		{
			// Se obtiene la lista de direcciones
			addresses = gc.getFromLocationName(direccion, 10);
		}
		catch (IOException e)
		{
			Log.d("ERROR", e.getMessage());
		}

		return addresses;
	}

	public List<Address> getAddress(double lat, double lon)
	{
		Locale locale=new Locale("es", "ES");
		List<Address> addresses = null;

		Geocoder gc = new Geocoder(_context, locale);

		try
		{
			// Se obtiene la lista de direcciones
			addresses = gc.getFromLocation(lat, lon, 10);
		}
		catch (IOException e)
		{
			Log.d("ERROR", e.getMessage());
		}

		return addresses;
	}

	public void finalize() throws Throwable
	{
		// Clearing the static reference lets the next getSharedInstance call create a fresh
		// manager.
		_sharedInstance = null;

		super.finalize();
	}

}
