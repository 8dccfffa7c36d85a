package es.privitor.libraries.constants;

/**
 * AtlConstants.java
 *
 * Clase Constantes,
 * Esta clase sirve como contenedora de constantes.
 * 
 */
public class AtlConstants
{

    /**
     * Define la identificación de tipo de almacenamiento TEMPORAL.
     */
    public static final int CONFIG_TEMP = 0;
    
    /**
     * Define la identificación de tipo de almacenamiento PERSISTENTE.
     */
    public static final int CONFIG_PERSIST = 1;
	
	/***************************
	 * Constantes de Localizacion 
	 **************************/
	public static final String TAG_LOCATION = "location";
	/**
	 * Key under which the located state is kept in the global configuration.
	 */
	public static final String TAG_CONFIG_LOCATION = "estaLocalizado";
	
	/********************************
	 * Constantes de Base de Datos
	 ********************************/
	public static final String DB_PREFERENCE_UPDATE_FROM_DB_ONLINE = "DB_UPDATE";
	/**
	 * Keys for the database entries in the SharedPreferences file named by
	 * NAME_SHAREDPREFERENCES_DB.
	 */
	public static final String DB_PREFERENCE_HASHFILE = "DB_HASHFILE";
	public static final String DB_PREFERENCE_LAST_UPDATE_TIME = "DB_LAST_UPDATE_TIME";
	
	/**
	 * Metodos de Generacion de Direcciones
	 */
	public final static int DIRECCION_CORTA = 0;
	/**
	 * Address detail levels, numbered from 0 in increasing order; new levels should keep the
	 * numbers unique.
	 */
	public final static int DIRECCION_MEDIA = 1;
	public final static int DIRECCION_LARGA = 2;
	public final static int DIRECCION_COMPLETA = 3;
	public final static int DIRECCION_LUGAR= 4;
	public final static int DIRECCION_LUGAR_COMPLETA= 5;
	
	/*****************************
	 * Constantes SharedPreferences
	 ****************************/
	public final static String NAME_SHAREDPREFERENCES_DB = "PREFERENCES_DB";
	
	/********************************
	 * FLAGS FILTROS DE TRAZAS
	 ********************************/
	public static final boolean TRAZAS_ERROR = true;
	/**
	 * The log filters are compile-time constants, so checks against a false flag are compiled out.
	 */
	public static final boolean TRAZAS_WARNING = true;
	public static final boolean TRAZAS_INFO = true;
	public static final boolean TRAZAS_DEBUG = true;
	public static final boolean TRAZAS_VERBOSE = true;
	
}
