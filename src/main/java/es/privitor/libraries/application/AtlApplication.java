package es.privitor.libraries.application;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * AtlApplication
 *
 * Clase que hereda de Application. Contiene configuraciones globales.
 *
 *
 */
public class AtlApplication extends Application {
	
	/**
	 * Each type has its own map, so one tag can hold an int and a String at the same time without
	 * clashing.
	 */
	private Map<String, Integer> intValues;
	private Map<String, Long> longValues;
	private Map<String, String> stringValues;
	private Map<String, Boolean> booleanValues;
	private Map<String, Object> objectValues;
	
	/**
	 * The maps live in memory for the life of the process only and are not persisted.
	 */
	public AtlApplication()	{
        super();
        
        // Inicializacion de configuraciones
        intValues = new HashMap<String, Integer>();
        longValues = new HashMap<String, Long>();
        stringValues = new HashMap<String, String>();
        booleanValues = new HashMap<String, Boolean>();
        objectValues = new HashMap<String, Object>();
    }
	
	/*################
	 *# INT SETTINGS #
	 *################
	 */
    /**
     * Valor entero (int) para ser almacenado en la configuración global.
     *
     * @param tagReference String Tag de referencia del valor.
     * @param value int Valor.
     */
	public void setIntConfigValue(String tagReference, int value){
		// Writing an existing tag replaces its old value.
		intValues.put(tagReference, value);
	}
	
	/**
	 * Obtiene un valor entero (int) desde la clase Config global.
	 * 
	 * @param tagReference String Tag de referencia del valor que se desea obtener.
	 * @return int Valor.
	 */
	public int getIntConfigValue(String tagReference){
		// A missing tag gives -1, so a stored -1 cannot be told apart from no value.
		if(intValues.containsKey(tagReference))
			return intValues.get(tagReference);
		else
			return -1;
	}
	
	/*#################
	 *# LONG SETTINGS #
	 *#################
	 */
	/**
     * Valor entero largo (long) para ser almacenado en la configuración global.
     *
     * @param tagReference String Tag de referencia del valor.
     * @param value long Valor.
     */
	public void setLongConfigValue(String tagReference, long value){
		longValues.put(tagReference, value);
	}
	
	/**
	 * Obtiene un valor entero largo (long) desde la clase Config global.
	 * 
	 * @param tagReference String Tag de referencia del valor que se desea obtener.
	 * @return long Valor.
	 */
	public long getLongConfigValue(String tagReference){
		// A missing tag gives -1L, so a stored -1 looks the same as an absent one.
		if(longValues.containsKey(tagReference))
			return longValues.get(tagReference);
		else
			return -1;
	}	
	
	/*###################
	 *# STRING SETTINGS #
	 *###################
	 */
	/**
     * Cadena de caracteres (String) para ser almacenado en la configuración global.
     *
     * @param tagReference String Tag de referencia del valor.
     * @param value String Cadena de caracteres.
     */
	public void setStringConfigValue(String tagReference, String value){
		stringValues.put(tagReference, value);
	}
	
	/**
	 * Obtiene una cadena de caracteres (String) desde la clase Config global.
	 * 
	 * @param tagReference String Tag de referencia del valor que se desea obtener.
	 * @return String Cadena de caracteres.
	 */
	public String getStringConfigValue(String tagReference){
		// A missing tag gives an empty string, but a tag explicitly stored as null still returns
		// null.
		if(stringValues.containsKey(tagReference))
			return stringValues.get(tagReference);
		else
			return "";
	}
	
	/*####################
	 *# BOOLEAN SETTINGS #
	 *####################
	 */
	/**
     * Valor booleano (boolean) para ser almacenado en la configuración global.
     *
     * @param tagReference String Tag de referencia del valor.
     * @param value boolean Valor.
     */
	public void setBooleanConfigValue(String tagReference, boolean value){
		booleanValues.put(tagReference, value);
	}
	
	/**
	 * Obtiene un valor booleano (boolean) desde la clase Config global.
	 * 
	 * @param tagReference String Tag de referencia del valor que se desea obtener.
	 * @return boolean Valor
	 */
	public boolean getBooleanConfigValue(String tagReference){
		// A missing tag reads as false, the same as a stored false.
		if(booleanValues.containsKey(tagReference))
			return booleanValues.get(tagReference);
		else
			return false;
	}
	
	/*###################
	 *# OBJECT SETTINGS #
	 *###################
	 */
	/**
     * Objeto (object) para ser almacenado en la configuración global
     *
     * @param tagReference String Tag de referencia del valor.
     * @param value Object Valor.
     */
	public void setObjectConfigValue(String tagReference, Object value){
		objectValues.put(tagReference, value);
	}
	
	/**
	 * Obtiene un objeto (object) desde la clase Config global.
	 * 
	 * @param tagReference String Tag de referencia del valor que se desea obtener.
	 * @return Object Valor
	 */
	public Object getObjectConfigValue(String tagReference){
		// A missing tag and a tag stored with null both return null.
		if(objectValues.containsKey(tagReference))
			return objectValues.get(tagReference);
		else
			return null;
	}
}
