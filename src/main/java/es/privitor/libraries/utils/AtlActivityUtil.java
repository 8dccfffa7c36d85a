package es.privitor.libraries.utils;

import android.R;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import es.privitor.libraries.application.AtlApplication;
import es.privitor.libraries.constants.AtlConstants;
import es.privitor.libraries.maps.AtlLocationManager;
import es.privitor.libraries.maps.AtlMapsUtils;
import es.privitor.libraries.maps.TipoDireccion;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Per-activity helper. TIPO_CONFIG AtlConstants.CONFIG_TEMP keeps a value in the AtlApplication
 * object, and any other value uses the "GENERAL_PREFERENCES" SharedPreferences. The class also
 * covers connectivity, location and fonts.
 */
public class AtlActivityUtil implements LocationListener {
	
	private boolean conexionMob = false;
	private boolean conexionWifi = false;
	private boolean conectadoInternet = false;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Static, so each new instance replaces the application reference seen by every other
	 * instance.
	 */
	private static AtlApplication appState;
	
	Location location= null;
	
	protected boolean estaLocalizado=false;	
	protected AtlLocationManager locationManager;
	private Context contextLocation;
	
	private Context activityContext;

	public AtlActivityUtil(Context applicationContext, Context activityContext) {
		
		preferences = applicationContext.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE );	
	    editor = preferences.edit();
	    
		this.activityContext = activityContext;		
		// applicationContext must be an AtlApplication, or this cast throws ClassCastException.
		appState = ((AtlApplication)applicationContext);
	}
	
	/**
	 * Looks at the mobile and Wi-Fi networks. A missing network, or any exception, counts as not
	 * connected.
	 */
	public void onResume (ConnectivityManager con) {

		try {
		// Solo se conecta si hay conectividad
		NetworkInfo nInfoMob = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo nInfoWifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if (nInfoMob != null)
			conexionMob = nInfoMob.isConnectedOrConnecting();
		else
			conexionMob = false;
		
		if (nInfoWifi != null)
			conexionWifi = nInfoWifi.isConnectedOrConnecting();
		else
			conexionWifi = false;
		
		if (conexionMob || conexionWifi) {
			conectadoInternet = true;
		} else {
			conectadoInternet = false;
		}
		} catch (Exception e) {
			conectadoInternet = false;
		}
	}
	
	/**
	 * Guarda un configValue de tipo int mediante el Tag indicado. El configValue se puede guardar
	 * localmente en la clase, o en las SharedPreferences dependiendo del TIPO_CONFIG.
	 * @param tagReference
	 * @param integer
	 */
	public void setIntConfigValue(String tagReference, int integer, int TIPO_CONFIG) {
		// Any TIPO_CONFIG but CONFIG_TEMP writes with commit(), which blocks until the value is
		// stored.
		if(TIPO_CONFIG == AtlConstants.CONFIG_TEMP) {
			appState.setIntConfigValue(tagReference, integer);
		} else {
			editor.putInt(tagReference, integer);
			editor.commit();	
		}
		
	}
	
	/**
	 * Devuelve un configValue de tipo int mediante el Tag indicado 
	 * @param tagReference
	 * @return
	 */
	public int getIntConfigValue(String tagReference, int TIPO_CONFIG) {
		if(TIPO_CONFIG == AtlConstants.CONFIG_TEMP) {
			return appState.getIntConfigValue(tagReference);
		} else {
			// A missing key reads as -1, the same as a stored -1.
			return preferences.getInt(tagReference, -1 );	
		}
	}
	
	/**
	 * Guarda un configValue de tipo long mediante el Tag indicado. 
	 * @param tagReference
	 * @param l
	 */
	public void setLongConfigValue(String tagReference, long l, int TIPO_CONFIG) {
		if(TIPO_CONFIG == AtlConstants.CONFIG_TEMP) {
			appState.setLongConfigValue(tagReference, l);
		} else {
			editor.putLong(tagReference, l);
			editor.commit();	
		}
	}
	
	/**
	 * Devuelve un configValue de tipo long mediante el Tag indicado 
	 * @param tagReference
	 * @return
	 */
	public long getLongConfigValue(String tagReference, int TIPO_CONFIG) {
		if(TIPO_CONFIG == AtlConstants.CONFIG_TEMP) {
			return appState.getLongConfigValue(tagReference);
		} else {
			// A missing key reads as -1, the same as a stored -1.
			return preferences.getLong(tagReference, -1 );	
		}
	}
	
	/**
	 * Guarda un configValue de tipo String mediante el Tag indicado. 
	 * @param tagReference
	 * @param string
	 */
	public void setStringConfigValue(String tagReference, String string, int TIPO_CONFIG) {
		if(TIPO_CONFIG == AtlConstants.CONFIG_TEMP) {
			appState.setStringConfigValue(tagReference, string);
		} else {
			editor.putString(tagReference, string);
			editor.commit();	
		}
		
	}
	
	/**
	 * Devuelve un configValue de tipo String mediante el Tag indicado 
	 * @param tagReference
	 * @return
	 */
	public String getStringConfigValue(String tagReference, int TIPO_CONFIG) {
		if(TIPO_CONFIG == AtlConstants.CONFIG_TEMP) {
			return appState.getStringConfigValue(tagReference);
		} else {
			return preferences.getString(tagReference, "");	
		}
		
	}
	
	/**
	 * Guarda un configValue de tipo boolean mediante el Tag indicado. 
	 * @param tagReference
	 * @param bool
	 */
	public void setBooleanConfigValue(String tagReference, boolean bool, int TIPO_CONFIG) {
		if(TIPO_CONFIG == AtlConstants.CONFIG_TEMP) {
			appState.setBooleanConfigValue(tagReference, bool);
		} else {
			editor.putBoolean(tagReference, bool);
			editor.commit();	
		}
	}
	
	/**
	 * Devuelve un configValue de tipo boolean mediante el Tag indicado 
	 * @param tagReference
	 * @return
	 */
	public boolean getBooleanConfigValue(String tagReference, int TIPO_CONFIG )  {
		if(TIPO_CONFIG == AtlConstants.CONFIG_TEMP) {
			return appState.getBooleanConfigValue(tagReference);
		} else {
			return preferences.getBoolean(tagReference, false );
		}
	}
	
	/**
	 * Guarda un configValue de tipo Object/Objeto mediante el Tag indicado. 
	 * @param tagReference
	 * @param object
	 */
	public void setObjectConfigValue(String tagReference, Object object) {
		appState.setObjectConfigValue(tagReference, object);
	}
	
	/**
	 * Devuelve un configValue de tipo Object/Objeto mediante el Tag indicado 
	 * @param tagReference
	 * @return
	 */
	public Object getObjectConfigValue(String tagReference) {
		return appState.getObjectConfigValue(tagReference);
	}
	
	/**
	 * Queries the system on every call and refreshes the cached flags as a side effect.
	 */
	public boolean isConectadoInternet () {
		try {
		ConnectivityManager con = (ConnectivityManager) appState.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Solo se conecta si hay conectividad
		NetworkInfo nInfoMob = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo nInfoWifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if (nInfoMob != null)
			conexionMob = nInfoMob.isConnectedOrConnecting();
		else
			conexionMob = false;
		
		if (nInfoWifi != null)
			conexionWifi = nInfoWifi.isConnectedOrConnecting();
		else
			conexionWifi = false;
		
		if (conexionMob || conexionWifi)
			conectadoInternet = true;
		else
			conectadoInternet = false;
		} catch (Exception e) {
			Log.e("Util", "Error isConectado", e);
			conectadoInternet = false;
		}
		return conectadoInternet;
	}
	
	//GPS
	public void useLocation(Context c) {
		
	    contextLocation= c;
	    
	   // Read from the application store (CONFIG_TEMP), so a fix recorded by any instance stops a new
	   // search.
	   estaLocalizado = getBooleanConfigValue(AtlConstants.TAG_CONFIG_LOCATION, AtlConstants.CONFIG_TEMP);	
	    
	    // A search only starts when no fix is recorded yet.
	    if (!estaLocalizado) {
	    	buscarPosicion();
	    }
	}

	@Override
	public void onLocationChanged(Location location) {				
		Log.d(getClass().getName(),"Localización cambiada a "+location.getLatitude() +", "+ location.getLongitude());
		
		this.location = location;
		
		estaLocalizado = true;
		// Both values go to the shared application store, so getLastLocation on any instance sees
		// this fix.
		setBooleanConfigValue(AtlConstants.TAG_CONFIG_LOCATION, estaLocalizado, AtlConstants.CONFIG_TEMP);
		setObjectConfigValue(AtlConstants.TAG_LOCATION,location);	
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {		
	}
	
    /**
     * Precondition: useLocation has set contextLocation. The last known location only seeds an
     * empty TAG_LOCATION entry, so it never overwrites a fix from onLocationChanged.
     */
    public void buscarPosicion () {		
		locationManager= AtlLocationManager.getSharedInstance(contextLocation);
		
		locationManager.setLocationListener(this);
		
		if(appState.getObjectConfigValue(AtlConstants.TAG_LOCATION) == null) {		
			appState.setObjectConfigValue(AtlConstants.TAG_LOCATION, locationManager.getLastKnownLocation());
		}
    }
    
    /**
     * Without a previous buscarPosicion nothing was registered, so there is nothing to stop.
     */
    public void detenerBuscarPosicion () {    	
		if (locationManager != null)
			locationManager.removeUpdates(this);
    }
    
    public Location getLastLocation() {
    	return (Location) appState.getObjectConfigValue(AtlConstants.TAG_LOCATION);
    }
    
    /**
     * Geocodes only when online and uses the first address, through the shared location manager.
     */
    public String getDireccion(TipoDireccion tipoDireccion, String valueSinConexion, String valueDesconocida) {
		String direccion;
    	if (! isConectadoInternet()) {
    		direccion = valueSinConexion;
        } else {
        	List<Address> addresses = AtlLocationManager.getSharedInstance(appState).getAddress();
			if (addresses != null && addresses.size()>0) {
				Address a = addresses.get(0);
				direccion = AtlMapsUtils.convert(a, tipoDireccion);
			} else {
				direccion = valueDesconocida;
			}					
		}
    	Log.i(getClass().getName(),"Direccion encontrada: "+direccion);
    	
    	return direccion;
    }
    
    public void onStop () {
    	detenerBuscarPosicion();
    }
    
    
    // FUENTE
    
	public void setFontFromAssets(String font) {

		// A null or blank font name leaves all views unchanged.
		if (font != null && !font.trim().equals("")) {

			Typeface typeface = Typeface.createFromAsset(
					activityContext.getAssets(), font);

			// activityContext must be an Activity for findViewById.
			Activity actividad = (Activity) activityContext;
			// Walks the framework android.R.id fields, so only views using framework ids are
			// reached. Classes are matched exactly, so subclasses of TextView, EditText or Button
			// are skipped.
			for (Field field : R.id.class.getDeclaredFields()) {

				int id = 0;
				try {
					// The fields are static, so the argument to getInt is ignored.
					id = field.getInt(id);
					
					View objectLayout = actividad.findViewById(id);

					if (objectLayout != null) {
						if (objectLayout.getClass().equals(TextView.class)) {
							TextView item = (TextView) objectLayout;
							item.setTypeface(typeface);
						} else if (objectLayout.getClass()
								.equals(EditText.class)) {
							EditText item = (EditText) objectLayout;
							item.setTypeface(typeface);
						} else if (objectLayout.getClass().equals(Button.class)) {
							Button item = (Button) objectLayout;
							item.setTypeface(typeface);
						} 
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

		}
	}
    

	/**
	 * Same exact-class matching as setFontFromAssets, but for a single view id.
	 */
	public void setFontFromAssetsToResourceId(String font, int id) {

		if (font != null && !font.trim().equals("")) {

			Typeface typeface = Typeface.createFromAsset(
					activityContext.getAssets(), font);

			Activity actividad = (Activity) activityContext;

			try {

				View objectLayout = actividad.findViewById(id);

				if (objectLayout != null) {
					if (objectLayout.getClass().equals(TextView.class)) {
						TextView item = (TextView) objectLayout;
						item.setTypeface(typeface);
					} else if (objectLayout.getClass().equals(EditText.class)) {
						EditText item = (EditText) objectLayout;
						item.setTypeface(typeface);
					} else if (objectLayout.getClass().equals(Button.class)) {
						Button item = (Button) objectLayout;
						item.setTypeface(typeface);
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

		}
	}  
	

}
