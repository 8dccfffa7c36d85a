/*
 * Keeps one process-wide instance and turns place, city, province and country strings into
 * geocoded addresses. getInstance creates the instance on its first call and replaces the static
 * context on every call. getAddress ignores that stored context and uses the context passed to it.
 */
package es.privitor.libraries.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ARLocationManager {
	private static ARLocationManager arLocationManager = null;
    private Location mLocation = null;
    
    public static final int MODE_GPS= 0;
    public static final int MODE_NETWORK= 1;
    public static final int MODE_MANUAL= 2;
    
    public static final int NO_LATLONG= -360;
    
    static Context context;


    /**
     * Starts from a manual location at latitude 0, longitude 0 and altitude -10000.
     */
    private ARLocationManager(Context mContext) {
        mLocation = new Location("Manual");
        mLocation.setLatitude(0);
        mLocation.setLongitude(0);
        mLocation.setAltitude(-10000);
        
        context= mContext;
    }
    
    public static ARLocationManager getInstance(Context mContext) {
    	context= mContext;
        if (arLocationManager == null) {
            arLocationManager= new ARLocationManager(mContext);
        }
        
        return arLocationManager;
    }
    
    /**
     * All four parts must be non-null, and an empty string leaves its part out. Example: ciudad
     * "A", provincia "B", pais "C", lugar "D" builds " A (B)  , C , D". The Geocoder uses a
     * Spanish locale and returns at most 10 matches, and an IOException makes the result null.
     */
    public List<Address> getAddress(String lugar,String ciudad, String provincia, String pais, Context _context){
        Locale locale = new Locale("es", "ES");
        String locationName="";
        
        if (!ciudad.equals(""))
        	locationName+=" "+ciudad;
        
        if (!provincia.equals(""))
        	locationName+=" ("+provincia+") ";
        
        if (!pais.equals(""))
        	locationName+=" , "+pais;
        
        if (!lugar.equals(""))
        	locationName+=" , "+lugar;
       
        List<Address> direccionArray= null;
        
        Geocoder geocoder = new Geocoder(_context, locale);
        try {

            direccionArray = geocoder.getFromLocationName(locationName, 10);
         }catch (IOException e) {
            e.printStackTrace();
         }


         return direccionArray;
    	
    	
    }

}
