/*
 * Holds fixed values shared across the app: four environment codes and the one in use, security
 * level labels, a build label, per-operation endpoint tables, identity document labels and a
 * province list. Each endpoint table has exactly four entries ordered to match the environment
 * codes 0 to 3, so one environment code selects the same column in every table.
 */
package es.privitor.seguridadsocial.comun.constants;

public class ComunConstants {
	
	/**
	 * Codes 0 to 3 double as positions in the four-entry endpoint arrays below; a fifth code would
	 * need a fifth entry in every one of those arrays, or indexing with it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int ENTORNO_APP_DESARROLLO = 0;
	public static final int ENTORNO_APP_INTEGRACION = 1;
	public static final int ENTORNO_APP_PRODUCCION = 2;
	public static final int ENTORNO_APP_JUNOS = 3;
	
	/**
	 * Set to 2, so used as an index it picks the third entry of each endpoint array; being a
	 * static final primitive constant, it is inlined into classes that read it, which must be
	 * recompiled after it changes.
	 */
	public static final int ENTORNO_APP = ENTORNO_APP_PRODUCCION;
	
	/**
	 * Plain label strings, so comparisons against them need equals rather than ==.
	 */
	public static final String NIVEL_SEGURIDAD_BAJO = "BAJO";
	public static final String NIVEL_SEGURIDAD_MEDIO = "MEDIO";
	public static final String NIVEL_SEGURIDAD_ALTO = "ALTO";
	
	/**
	 * Fixed text, not computed at build time, so it only changes when edited here.
	 */
	public static final String FECHA_DESARROLLO = "DESARROLLO 2014-09-11 09:00";
	
	
	/**
	 * Entry 0 is a test-server path ending in the operation name, while entries 1 to 3 are the
	 * same in all four registration tables, so outside environment 0 every registration step
	 * reaches the same address and the steps differ only in what is sent.
	 */
	public static final String[] urlRegistro1 = {"http://testserver.example:80/test/seguridadsocial/v4/servicio/TOKEN",
												 "https://w6.dev.seg-social.es:850/ProsaDispMovilA/OnlineAccess", 
												 "https://w6.seg-social.es:443/ProsaDispMovilA/OnlineAccess",
												 "http://prosaint.portal.ss:8013/ProsaDispMovilA/OnlineAccess"  };
	
	public static final String[] urlRegistro2 = {"http://testserver.example:80/test/seguridadsocial/v4/registro/REGISTRO_PASO_2",
		 										 "https://w6.dev.seg-social.es:850/ProsaDispMovilA/OnlineAccess", 
		 										 "https://w6.seg-social.es:443/ProsaDispMovilA/OnlineAccess",
		 										 "http://prosaint.portal.ss:8013/ProsaDispMovilA/OnlineAccess"  };
	
	public static final String[] urlRegistro3 = {"http://testserver.example:80/test/seguridadsocial/v4/registro/REGISTRO_PASO_3",
		 										 "https://w6.dev.seg-social.es:850/ProsaDispMovilA/OnlineAccess", 
		 										 "https://w6.seg-social.es:443/ProsaDispMovilA/OnlineAccess",
		 										 "http://prosaint.portal.ss:8013/ProsaDispMovilA/OnlineAccess"  };
	
	public static final String[] urlRegistro4 = {"http://testserver.example:80/test/seguridadsocial/v4/registro/REGISTRO_PASO_4",
		 										 "https://w6.dev.seg-social.es:850/ProsaDispMovilA/OnlineAccess", 
		 										 "https://w6.seg-social.es:443/ProsaDispMovilA/OnlineAccess",
		 										 "http://prosaint.portal.ss:8013/ProsaDispMovilA/OnlineAccess"  };
	
	/**
	 * The three login tables share entries 1 to 3 and differ only in entry 0; the hint table below
	 * uses the same hosts with a different last path segment.
	 */
	public static final String[] validacionSimple = {"http://testserver.example:80/test/seguridadsocial/v4/login/LOGIN_BASICO",
		 											 "https://w7.dev.seg-social.es:8600/AutenticacionSMSWeb/Identificacion", 
		 											 "https://w7.seg-social.es:443/AutenticacionSMSWeb/Identificacion",				
		 											 "http://prosaint.portal.ss:8013/AutenticacionSMSWeb/Identificacion"  };			
	
	public static final String[] validacionDobleA = {"http://testserver.example:80/test/seguridadsocial/v4/login/LOGIN_DOBLE_A",
		 											 "https://w7.dev.seg-social.es:8600/AutenticacionSMSWeb/Identificacion", 
		 											 "https://w7.seg-social.es:443/AutenticacionSMSWeb/Identificacion",				
		 											 "http://prosaint.portal.ss:8013/AutenticacionSMSWeb/Identificacion"  };		
	
	public static final String[] validacionDobleB = {"http://testserver.example:80/test/seguridadsocial/v4/login/LOGIN_DOBLE_B",
		 											 "https://w7.dev.seg-social.es:8600/AutenticacionSMSWeb/Identificacion", 
		 											 "https://w7.seg-social.es:443/AutenticacionSMSWeb/Identificacion",				
		 											 "http://prosaint.portal.ss:8013/AutenticacionSMSWeb/Identificacion"  };		
	
	public static final String[] pistaRecordatorio = {"http://testserver.example:80/test/seguridadsocial/v4/login/PISTA",
		 											 "https://w7.dev.seg-social.es:8600/AutenticacionSMSWeb/PistaRecordatorio", 
		 											 "https://w7.seg-social.es:443/AutenticacionSMSWeb/PistaRecordatorio",				
		 											 "http://prosaint.portal.ss:8013/AutenticacionSMSWeb/PistaRecordatorio"  };		
	
	/**
	 * Entries 1 to 3 use a different host and path from the registration tables, while entry 0
	 * stays on the same test host.
	 */
	public static final String[] urlCancelarCita = {"http://testserver.example:80/test/seguridadsocial/v4/servicio/CANCELAR_SERVICIO",
													"https://w7.dev.seg-social.es:8600/ProsaDispMovil/OnlineAccess", 
													"https://w7.seg-social.es:443/ProsaDispMovil/OnlineAccess",
													"http://prosaint.portal.ss:8013/ProsaDispMovil/OnlineAccess"  };
	
	/**
	 * Positions here run 0 to 2, which differ from the codes 1, 2 and 6 accepted by
	 * ValidacionesUtils.validarTipoDocumento.
	 */
	public static final String[] tiposDocumento = { "DNI",
													"Pasaporte",
													"NIE" };
	
	/**
	 * Index 0 holds a prompt label rather than a province, so the 52 provinces occupy indexes 1 to
	 * 52 and a selection of 0 must be read as no province; names starting with an article are
	 * filed under their main word.
	 */
	public final static String[] provincias = new String[] 	{	"Provincia",
			"Álava",
			"Albacete",
			"Alicante",
			"Almería",
			"Asturias",
			"Ávila",
			"Badajoz",
			"Barcelona",
			"Burgos",
			"Cáceres",
			"Cádiz",
			"Cantabria",
			"Castellón",
			"Ceuta",
			"Ciudad Real",
			"Córdoba",
			"La Coruña",
			"Cuenca",
			"Gerona",
			"Granada",
			"Guadalajara",
			"Guipúzcoa",
			"Huelva",
			"Huesca",
			"Islas Baleares",
			"Jaén",
			"León",
			"Lérida",
			"Lugo",
			"Madrid",
			"Málaga",
			"Melilla",
			"Murcia",
			"Navarra",
			"Orense",
			"Palencia",
			"Las Palmas",
			"Pontevedra",
			"La Rioja",
			"Salamanca",
			"Segovia",
			"Sevilla",
			"Soria",
			"Tarragona",
			"Santa Cruz de Tenerife",
			"Teruel",
			"Toledo",
			"Valencia",
			"Valladolid",
			"Vizcaya",
			"Zamora",
			"Zaragoza"	};
	
	
	

}
