/*
 * Runs the citizen login flows against remote validation services: a single-step check with NIF
 * and password, a two-step check that sends NIF, password and phone and then confirms with an SMS
 * code, and a password-hint request. Each flow checks its input through ValidacionesUtils, builds
 * a GET URL from the ComunConstants array for ComunConstants.ENTORNO_APP, calls HttpUtil.getS and
 * reads a JSON reply whose values sit under "#contenido" keys. Session flags (LOGADO, CIUDADANO,
 * NIVEL_SEGURIDAD, TICKET, SESION) live in the activity's temporary config store and logout clears
 * part of them. Passwords can be saved AES-encrypted under a device-derived key, and
 * obtenerLoginGuardado reads back the newest saved login from installed packages whose name
 * matches a prefix.
 */
package es.privitor.seguridadsocial.comun.bl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import es.privitor.libraries.activities.AtlActivity;
import es.privitor.libraries.constants.AtlConstants;
import es.privitor.libraries.utils.AtlActivityUtil;
import es.privitor.libraries.utils.HttpUtil;
import es.privitor.seguridadsocial.R;
import es.privitor.seguridadsocial.comun.constants.ComunConstants;
import es.privitor.seguridadsocial.comun.models.LoginModel;
import es.privitor.seguridadsocial.comun.models.MensajeModel;
import es.privitor.seguridadsocial.comun.models.ResultadoGetModel;
import es.privitor.seguridadsocial.comun.models.ResultadoPistaRecordatorioModel;
import es.privitor.seguridadsocial.comun.models.ResultadoValidacionModel;
import es.privitor.seguridadsocial.comun.utils.EncodeDecodeAES;
import es.privitor.seguridadsocial.comun.utils.ValidacionesUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so every piece of state is passed in through the
 * activity or kept in its config store and shared preferences.
 */
public class LoginBL {

	/**
	 * Metodo que realiza la validacion simple del Login
	 * 
	 * @param pantallaActual
	 * @param nif
	 * @param pass
	 * @param guardarPass
	 * @return resultado de la validacion
	 */
	public static ResultadoValidacionModel validacionSimple(
			AtlActivity pantallaActual, String nif, String pass,
			boolean guardarPass) throws Exception {

		// The result starts as a failure with an empty message list. The validators get the model
		// and return it, and any message they leave in that list blocks the remote call.
		ResultadoValidacionModel resultado = new ResultadoValidacionModel();
		resultado.setExito(false);
		List<MensajeModel> mensajes = new ArrayList<MensajeModel>();
		resultado.setMensajes(mensajes);

		resultado = (ResultadoValidacionModel) ValidacionesUtils.validarNif(pantallaActual, nif,
				resultado);
		resultado = (ResultadoValidacionModel) ValidacionesUtils.validarPass(pantallaActual, pass,
				resultado);

		// If local validation adds any message, the remote call is skipped. The result is then
		// returned with exito false and the validation messages.
		if (resultado.getMensajes() == null || resultado.getMensajes().isEmpty()) {

			// The NIF is upper-cased and then URL-encoded, and the password is URL-encoded. The
			// single-argument URLEncoder.encode uses the platform default charset. SDK level,
			// versionCode and package name travel as ARQ.SPM parameters.
			String url = ComunConstants.validacionSimple[ComunConstants.ENTORNO_APP]
					+ "?PAUC.TIPO_VALIDACION=1"
					+ "&PAUC.CANAL=MOVILIDAD"
					+ "&ARQ.SPM.SO=ANDROID"
					+ "&ARQ.SPM.VERSION_SO="
					+ Build.VERSION.SDK_INT
					+ "&ARQ.SPM.VERSION_APP="
					+ pantallaActual.getPackageManager().getPackageInfo(
							pantallaActual.getPackageName(), 0).versionCode
					+ "&ARQ.SPM.ID_DISTRIBUCION_APP="
					+ pantallaActual.getPackageName() + "&PAUC.USUARIO="
					+ URLEncoder.encode(nif.toUpperCase()) + "&PAUC.PASSWORD="
					+ URLEncoder.encode(pass);

			HttpUtil httpUtil = new HttpUtil();
			HttpUtil.shutdown();
			
			// cada vez que el usuario intente loguearse se borra el ticket:
			pantallaActual.atlActivityUtil.setStringConfigValue(
					"TICKET", null, AtlConstants.CONFIG_TEMP);
			// TICKET and SESION are both cleared before the request, so a failed or abandoned
			// attempt leaves neither value from an earlier session.
			pantallaActual.atlActivityUtil.setStringConfigValue(
					"SESION", null, AtlConstants.CONFIG_TEMP);
			
			boolean continuar = false;
			ResultadoGetModel resultadoGet = null;

			// Trace: if two calls throw and the third succeeds, intentos ends at 2 and the loop
			// exits. If three calls throw, the third exception is rethrown to the caller.
			// Connectivity is checked again before each attempt, so losing the network between
			// retries returns a message instead of throwing.
			int intentos = 0;
			// se reintenta la llamada mientras haya conexion, hasta 3 intentos; el tercer fallo se lanza
			while (continuar == false) {

				// When offline, the connection text is stored both as mensajeExcepcion and as one
				// ERROR message in a new list. The method then returns without throwing, with
				// exito still false.
				if(!pantallaActual.atlActivityUtil.isConectadoInternet()){
					resultado.setMensajeExcepcion(pantallaActual.getResources().getString(R.string.comun_reviseconexion));
					
					mensajes = new ArrayList<MensajeModel>();
					MensajeModel mensaje = new MensajeModel();
					mensaje.setMensaje(pantallaActual.getString(R.string.comun_reviseconexion));
					mensaje.setTipo("ERROR");
					mensajes.add(mensaje);
					resultado.setMensajes(mensajes);
					
					return resultado;
				}
				
				try {
					// The loop only ends through this success path or the return or throw below.
					// So resultadoGet is non-null once the loop exits.
					resultadoGet = httpUtil.getS(url, pantallaActual);

					continuar = true;

				} catch (Exception e) {
					ComunBL.escribirLog(e.getMessage(), "ERROR LOGIN");
					// The pre-increment counts failures 1, 2 and 3, so exactly three failed calls
					// end the loop by rethrowing.
					if (++intentos == 3) {
						throw e;
					}
				}

			}

			StringBuilder respuesta = resultadoGet.getRespuesta();

			ComunBL.escribirLog(respuesta.toString(), "validacionSimple");

			// Procesamos la respuesta del servicio REST si la hay.
			if (respuesta.toString().contains("\"EXCEPTION_DATA\"")) {
				// This is a substring test on the raw text, done before any JSON parsing, so a
				// service error reply never reaches the VALIDACION_BASICA lookup. It returns
				// without touching LOGADO.
				resultado.setExito(false);
				String excepcion = ComunBL.obtenerExcepcion(respuesta.toString());
				resultado.setMensajeExcepcion(excepcion);
				return resultado;
			}

			// Procesamos el login exitoso con los datos que esten presentes.
			JSONObject jsonObject = new JSONObject(respuesta.toString());
			// The expected shape is {"VALIDACION_BASICA":{"RESULTADO":{"#contenido":"1"},...}}. A
			// missing key makes getJSONObject or getString throw JSONException, which propagates
			// because the method declares Exception.
			JSONObject validacion = jsonObject.getJSONObject("VALIDACION_BASICA");
			JSONObject resultadoJSON = validacion.getJSONObject("RESULTADO");
			String codigoResultado = resultadoJSON.getString("#contenido");

			// Only the exact string "1" counts as success. Any other code is read as failure and
			// needs DESCRIPCION_ERROR to be present.
			if (codigoResultado.equals("1")) {
				// validacion correcta
				pantallaActual.atlActivityUtil.setBooleanConfigValue(
						"LOGADO", true, AtlConstants.CONFIG_TEMP);

				// The password is saved only after the server accepts it, so a stored password is
				// always one that passed validation here.
				if (guardarPass) {
					guardarPass(pantallaActual, nif, pass);
				}

				resultado.setValidado(true);
				JSONObject nombreJSON = validacion.getJSONObject("NOMBRE");
				String nombre = nombreJSON.getString("#contenido");
				resultado.setNombre(nombre);

				JSONObject apellido1JSON = validacion.getJSONObject("APELLIDO1");
				String apellido1 = apellido1JSON.getString("#contenido");
				resultado.setApellido1(apellido1);

				JSONObject apellido2JSON = validacion.getJSONObject("APELLIDO2");
				String apellido2 = apellido2JSON.getString("#contenido");
				resultado.setApellido2(apellido2);

				// CIUDADANO joins the three name parts with single spaces. For example, "ANA",
				// "LOPEZ" and "RUIZ" give "ANA LOPEZ RUIZ".
				pantallaActual.atlActivityUtil.setStringConfigValue(
						"CIUDADANO", nombre + " " + apellido1
								+ " " + apellido2, AtlConstants.CONFIG_TEMP);

				resultado.setExito(true);
				// On success, the message list is replaced by whatever ComunBL.obtenerMensajes
				// extracts from the reply.
				resultado.setMensajes(ComunBL.obtenerMensajes(respuesta.toString()));

			} else {
				// LOGADO is written as false on rejection, so a flag from an earlier login does
				// not survive a failed attempt.
				pantallaActual.atlActivityUtil.setBooleanConfigValue(
						"LOGADO", false, AtlConstants.CONFIG_TEMP);

				JSONObject errorJSON = validacion.getJSONObject("DESCRIPCION_ERROR");
				String desError = errorJSON.getString("#contenido");
				
				// The rejection text becomes one ERROR message in a new list that replaces the
				// empty validation list.
				MensajeModel mensaje = new MensajeModel();
				mensaje.setTipo("ERROR");
				mensaje.setMensaje(desError);
				mensajes = new ArrayList<MensajeModel>();
				mensajes.add(mensaje);
				resultado.setMensajes(mensajes);

				resultado.setValidado(false);
				resultado.setExito(false);

			}
		}

		return resultado;
	}

	/**
	 * Metodo que realiza la validacion doble nivel A
	 * 
	 * @param pantallaActual
	 * @param nif
	 * @param pass
	 * @param tlf
	 * @param guardarPass
	 * @return resultado de la validacion
	 */
	public static ResultadoValidacionModel validacionDobleA(
			AtlActivity pantallaActual, String nif, String pass, String tlf,
			boolean guardarPass) throws Exception {

		// Runs the same steps as validacionSimple, with an extra phone check and the reply read
		// under VALIDACION_DOBLE.
		ResultadoValidacionModel resultado = new ResultadoValidacionModel();
		resultado.setExito(false);
		List<MensajeModel> mensajes = new ArrayList<MensajeModel>();
		resultado.setMensajes(mensajes);

		resultado = (ResultadoValidacionModel) ValidacionesUtils.validarNif(pantallaActual, nif,
				resultado);
		resultado = (ResultadoValidacionModel) ValidacionesUtils.validarPass(pantallaActual, pass,
				resultado);
		resultado = (ResultadoValidacionModel) ValidacionesUtils.validarTlf(pantallaActual, tlf,
				resultado);

		if (resultado.getMensajes() == null || resultado.getMensajes().isEmpty()) {
			// Differs from the single-step URL in TIPO_VALIDACION=2 and in PAUC.MOVIL, which is
			// appended as given without URL encoding.
			String url = ComunConstants.validacionDobleA[ComunConstants.ENTORNO_APP]
					+ "?PAUC.TIPO_VALIDACION=2"
					+ "&PAUC.CANAL=MOVILIDAD"
					+ "&ARQ.SPM.SO=ANDROID"
					+ "&ARQ.SPM.VERSION_SO="
					+ Build.VERSION.SDK_INT
					+ "&ARQ.SPM.VERSION_APP="
					+ pantallaActual.getPackageManager().getPackageInfo(
							pantallaActual.getPackageName(), 0).versionCode
					+ "&ARQ.SPM.ID_DISTRIBUCION_APP="
					+ pantallaActual.getPackageName() + "&PAUC.USUARIO="
					+ URLEncoder.encode(nif.toUpperCase()) + "&PAUC.PASSWORD="
					+ URLEncoder.encode(pass) + "&PAUC.MOVIL=" + tlf;

			HttpUtil httpUtil = new HttpUtil();
			HttpUtil.shutdown();
			
			// cada vez que el usuario intente loguearse se borra el ticket:
			pantallaActual.atlActivityUtil.setStringConfigValue(
					"TICKET", null, AtlConstants.CONFIG_TEMP);
			pantallaActual.atlActivityUtil.setStringConfigValue(
					"SESION", null, AtlConstants.CONFIG_TEMP);
			
			
			
			// Same retry rule as validacionSimple: the connection is checked before each attempt,
			// and the third consecutive exception is rethrown.
			boolean continuar = false;
			ResultadoGetModel resultadoGet = null;

			int intentos = 0;
			// se reintenta la llamada mientras haya conexion, hasta 3 intentos; el tercer fallo se lanza
			while (continuar == false) {

				if(!pantallaActual.atlActivityUtil.isConectadoInternet()){
					resultado.setMensajeExcepcion(pantallaActual.getResources().getString(R.string.comun_reviseconexion));
					
					mensajes = new ArrayList<MensajeModel>();
					MensajeModel mensaje = new MensajeModel();
					mensaje.setMensaje(pantallaActual.getString(R.string.comun_reviseconexion));
					mensaje.setTipo("ERROR");
					mensajes.add(mensaje);
					resultado.setMensajes(mensajes);
					
					return resultado;
				}
				
				try {
					resultadoGet = httpUtil.getS(url, pantallaActual);

					continuar = true;

				} catch (Exception e) {
					ComunBL.escribirLog(e.getMessage(), "ERROR LOGIN");
					if (++intentos == 3) {
						throw e;
					}
				}

			}

			StringBuilder respuesta = resultadoGet.getRespuesta();
			ComunBL.escribirLog(respuesta.toString(), "validacionDobleA");
			

			// Procesamos la respuesta del servicio REST si la hay.
			if (respuesta.toString().contains("\"EXCEPTION_DATA\"")) {
				resultado.setExito(false);
				String excepcion = ComunBL.obtenerExcepcion(respuesta.toString());
				resultado.setMensajeExcepcion(excepcion);
				return resultado;
			}

			// Procesamos el login exitoso con los datos que esten presentes.
			JSONObject jsonObject = new JSONObject(respuesta.toString());
			JSONObject validacion = jsonObject.getJSONObject("VALIDACION_DOBLE");
			JSONObject resultadoJSON = validacion.getJSONObject("RESULTADO");
			String codigoResultado = resultadoJSON.getString("#contenido");

			// Success in this first step sets no LOGADO, CIUDADANO or name fields. Rejection also
			// leaves LOGADO untouched. Those values are written only when validacionDobleB
			// succeeds.
			if (codigoResultado.equals("1")) {
				if (guardarPass) {
					guardarPass(pantallaActual, nif, pass);
				}
				resultado.setValidado(true);

				resultado.setExito(true);
				resultado.setMensajes(ComunBL.obtenerMensajes(respuesta.toString()));

			} else {

				JSONObject errorJSON = validacion.getJSONObject("DESCRIPCION_ERROR");
				String desError = errorJSON.getString("#contenido");

				MensajeModel mensaje = new MensajeModel();
				mensaje.setTipo("ERROR");
				mensaje.setMensaje(desError);
				mensajes = new ArrayList<MensajeModel>();
				mensajes.add(mensaje);
				resultado.setMensajes(mensajes);

				resultado.setValidado(false);
				resultado.setExito(false);

			}
		}

		return resultado;

	}

	/**
	 * Metodo que realiza la validacion doble nivel B
	 * 
	 * @param passwordSMS
	 * @param pantallaActual
	 * @return resultado de la validacion
	 * @throws Exception
	 */
	public static ResultadoValidacionModel validacionDobleB(
			String passwordSMS, AtlActivity pantallaActual)
			throws Exception {

		// Second step of the two-step login. Only the SMS code is sent, so any link to the first
		// step has to come from the HTTP layer or the server.
		ResultadoValidacionModel resultado = new ResultadoValidacionModel();
		resultado.setExito(false);
		List<MensajeModel> mensajes = new ArrayList<MensajeModel>();
		resultado.setMensajes(mensajes);

		resultado = (ResultadoValidacionModel) ValidacionesUtils.validarPassSMS(pantallaActual,
				passwordSMS, resultado);

		if (resultado.getMensajes() == null || resultado.getMensajes().isEmpty()) {

			// The SMS code is appended without encoding. There is no retry loop or connectivity
			// check here, so any exception from getS reaches the caller directly.
			String url = ComunConstants.validacionDobleB[ComunConstants.ENTORNO_APP]
					+ "?PAUC.PASSWORD_DOBLE=" + passwordSMS;

			HttpUtil httpUtil = new HttpUtil();
			ResultadoGetModel resultadoGet = httpUtil.getS(url, pantallaActual);

			StringBuilder respuesta = resultadoGet.getRespuesta();

			ComunBL.escribirLog(respuesta.toString(), "validacionDobleB");

			// Procesamos la respuesta del servicio REST si la hay.
			if (respuesta.toString().contains("\"EXCEPTION_DATA\"")) {
				// Unlike the first steps, there is no early return. The if/else keeps the
				// exception reply and the JSON parsing apart, and both branches reach the single
				// return.
				resultado.setExito(false);
				String excepcion = ComunBL.obtenerExcepcion(respuesta.toString());
				resultado.setMensajeExcepcion(excepcion);
			} else {

				// Procesamos el login exitoso con los datos que esten
				// presentes.
				JSONObject jsonObject = new JSONObject(respuesta.toString());
				JSONObject validacion = jsonObject
						.getJSONObject("VALIDACION_DOBLE");
				JSONObject resultadoJSON = validacion.getJSONObject("RESULTADO");
				String codigoResultado = resultadoJSON.getString("#contenido");

				// This is the only place in this class that sets NIVEL_SEGURIDAD to "ALTO".
				// Together with LOGADO and CIUDADANO, it marks a completed two-step login.
				if (codigoResultado.equals("1")) {
					pantallaActual.atlActivityUtil.setBooleanConfigValue(
							"LOGADO", true, AtlConstants.CONFIG_TEMP);

					resultado.setValidado(true);
					resultado.setExito(true);

					JSONObject nombreJSON = validacion.getJSONObject("NOMBRE");
					String nombre = nombreJSON.getString("#contenido");
					resultado.setNombre(nombre);

					JSONObject apellido1JSON = validacion
							.getJSONObject("APELLIDO1");
					String apellido1 = apellido1JSON.getString("#contenido");
					resultado.setApellido1(apellido1);

					JSONObject apellido2JSON = validacion
							.getJSONObject("APELLIDO2");
					String apellido2 = apellido2JSON.getString("#contenido");
					resultado.setApellido2(apellido2);

					pantallaActual.atlActivityUtil
							.setStringConfigValue("CIUDADANO",
									nombre + " " + apellido1 + " " + apellido2, AtlConstants.CONFIG_TEMP);

					pantallaActual.atlActivityUtil.setStringConfigValue(
							"NIVEL_SEGURIDAD", "ALTO", AtlConstants.CONFIG_TEMP);

					resultado.setMensajes(ComunBL.obtenerMensajes(respuesta.toString()));

				} else {

					JSONObject errorJSON = validacion
							.getJSONObject("DESCRIPCION_ERROR");
					String desError = errorJSON.getString("#contenido");

					MensajeModel mensaje = new MensajeModel();
					mensaje.setTipo("ERROR");
					mensaje.setMensaje(desError);
					mensajes = new ArrayList<MensajeModel>();
					mensajes.add(mensaje);
					resultado.setMensajes(mensajes);

					resultado.setValidado(false);
					resultado.setExito(false);

				}
			}
		}

		return resultado;
	}


	/**
	 * Metodo que guarda la contraseña del Login AES encriptada.
	 * @param pantallaActual
	 * @param usuario
	 * @param pass
	 */
	public static void guardarPass(AtlActivity pantallaActual, String usuario, String pass) throws Exception {
				
		// The encryption key is the telephony device ID, falling back to
		// Settings.Secure.ANDROID_ID when it is null. getDeviceId needs the READ_PHONE_STATE
		// permission. obtenerLoginGuardado derives the key the same way, and the two must match
		// for decryption to succeed.
		TelephonyManager telephony =(TelephonyManager) pantallaActual.getSystemService(Context.TELEPHONY_SERVICE);
		String androidId = telephony.getDeviceId();
		if(androidId == null){
			androidId = Settings.Secure.getString(pantallaActual.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
		}
		String enryptxt = EncodeDecodeAES.encrypt(androidId, pass);
		System.out.println("returned encrypt txt");

		// The preferences file is named after the app's own package. This is the name
		// obtenerLoginGuardado opens inside each matching package.
		SharedPreferences settings = pantallaActual.getSharedPreferences(
				pantallaActual.getApplicationContext().getPackageName(),
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString("USUARIO", usuario);
		editor.putString("PASSWORD", enryptxt);
		// FECHA holds epoch milliseconds as text, and obtenerLoginGuardado compares these values
		// to choose the newest login.
		editor.putString("FECHA", String.valueOf(new Date().getTime()));

		// commit writes synchronously and returns a boolean, which is ignored here.
		editor.commit();
	}
	
	/**
	 * Elimina los datos de sesion del ciudadano/a.
	 * @param context
	 */
	public static void logout(Context context) {
		// OBTENGO SOLO UNA INSTANCIA DE LA UTILIDAD
		AtlActivityUtil atlActivityUtil = new AtlActivityUtil(
				context.getApplicationContext(), context);

		// ELIMINO LOS DATOS DE SESION
		atlActivityUtil.setStringConfigValue("CIUDADANO", null, AtlConstants.CONFIG_TEMP);
		// Works from any Context by building its own AtlActivityUtil. TICKET and SESION are left
		// as they are here; only the login methods clear them.
		atlActivityUtil.setBooleanConfigValue("LOGADO", false, AtlConstants.CONFIG_TEMP);
		atlActivityUtil.setStringConfigValue("NIVEL_SEGURIDAD", null, AtlConstants.CONFIG_TEMP);
		
	}


	/**
	 * Metodo que realiza la llamada al servicio de pista recordatorio
	 * @param pantallaActual
	 * @param nif
	 * @return resultado de la llamada
	 * @throws Exception
	 */
	public static ResultadoPistaRecordatorioModel pistaRecordatorio(
			AtlActivity pantallaActual, String nif)
			throws Exception {


		// exito is preset to false, so only a reply carrying code "1" turns it true.
		ResultadoPistaRecordatorioModel resultado = new ResultadoPistaRecordatorioModel();
		resultado.setExito(false);
		
		// The NIF is upper-cased but, unlike in the login URLs, not URL-encoded.
		String url = ComunConstants.pistaRecordatorio[ComunConstants.ENTORNO_APP]
				+ "?PAUC.CANAL=MOVILIDAD"
				+ "&PAUC.USUARIO="
				+ nif.toUpperCase();

		HttpUtil httpUtil = new HttpUtil();
		ResultadoGetModel resultadoGet = httpUtil.getS(url, pantallaActual);

		StringBuilder respuesta = resultadoGet.getRespuesta();

		ComunBL.escribirLog(respuesta.toString(), "pistaRecordatorio");

		// Procesamos la respuesta del servicio REST si la hay.
		if (respuesta.toString().contains("\"EXCEPTION_DATA\"")) {
			resultado.setExito(false);
			String excepcion = ComunBL.obtenerExcepcion(respuesta.toString());
			resultado
					.setMensajeExcepcion(excepcion);
		}else{
			// Procesamos el resultado del envio con los datos que esten
			// presentes.
			JSONObject jsonObject = new JSONObject(respuesta.toString());
			// The hint service answers under ENVIO rather than a VALIDACION_* key.
			JSONObject envio = jsonObject.getJSONObject("ENVIO");
			JSONObject resultadoJSON = envio.getJSONObject("RESULTADO");
			String codigoResultado = resultadoJSON.getString("#contenido");

			// Messages are parsed before the code check. On failure, the DESCRIPCION_ERROR message
			// is appended to this list with add instead of replacing it.
			resultado.setMensajes(ComunBL.obtenerMensajes(respuesta.toString()));

			if (codigoResultado.equals("1")) {
				resultado.setExito(true);

			} else {
				resultado.setExito(false);
				
				JSONObject errorJSON = envio
						.getJSONObject("DESCRIPCION_ERROR");
				String desError = errorJSON.getString("#contenido");
				
				MensajeModel mensaje = new MensajeModel();
				mensaje.setTipo("ERROR");
				mensaje.setMensaje(desError);
				resultado.getMensajes().add(mensaje);
			}
		}

		return resultado;
	}

	
	/**
	 * Metodo que se encarga de obtener del terminal el ultimo login con 
	 * contraseña guardada en un app de nueva versiones ss
	 * @param pantallaActual
	 * @return login mas reciente o null si no hay ninguno
	 */
	public static LoginModel obtenerLoginGuardado(AtlActivity pantallaActual) {
		
		// Obtenemos las aplicaciones instaladas:
		List<String> aplicaciones = obtenerAplicacionesInstaladas(pantallaActual);
		
		// Obtenemos todos los logins de todas las aplicaciones de ss:
		List<LoginModel> logins = new ArrayList<LoginModel>();
		// A package whose context cannot be created is skipped. For the rest, preferences are read
		// from a file named after that package. Missing keys come back as null, and the login is
		// still added.
		for (String aplicacion : aplicaciones) {
			LoginModel login = new LoginModel();
			Context context = null;
			try {
				context = pantallaActual.createPackageContext(aplicacion, 0);
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
			SharedPreferences preferencias = context
					.getSharedPreferences(aplicacion,
							Context.MODE_PRIVATE);
			login.setUser(preferencias.getString("USUARIO", null));
			login.setPass(preferencias.getString("PASSWORD", null));
			login.setDate(preferencias.getString("FECHA", null));
			
			logins.add(login);
		}
		
		// Buscamos el login mas reciente:
		Long fecha = 0l;
		// Trace: with dates "1000", null and "2000", index 2 wins. On equal dates the earlier
		// entry is kept. A date of 0 or below is never chosen because fecha starts at 0. A
		// non-numeric FECHA throws NumberFormatException, which is not caught here.
		int indiceMasReciente = -1;
		for (int i = 0; i < logins.size(); i++) {
			if(logins.get(i).getDate() != null){
				if(Long.parseLong(logins.get(i).getDate()) > fecha){
					indiceMasReciente = i;
					fecha = Long.parseLong(logins.get(i).getDate());
				}
			}
		}
		
		LoginModel loginDesencriptado = null;
		if(indiceMasReciente >= 0){
			// The key is derived exactly as in guardarPass, so it only matches passwords stored on
			// this same device.
			TelephonyManager telephony =(TelephonyManager) pantallaActual.getSystemService(Context.TELEPHONY_SERVICE);
			String androidId = telephony.getDeviceId();
			if(androidId == null){
				androidId = Settings.Secure.getString(pantallaActual.getApplicationContext().getContentResolver(),
	                Settings.Secure.ANDROID_ID);
			}
			
			// If decryption throws, the exception is swallowed and loginDesencriptado stays null,
			// so the caller sees no saved login. An entry whose password is null is returned with
			// user and date only.
			try{
				if(logins.get(indiceMasReciente).getPass() != null){
					String origtxt = EncodeDecodeAES.decrypt(androidId, logins.get(indiceMasReciente).getPass());
					Log.d(ComunBL.class.getName(), "returned orig txt");
					
					logins.get(indiceMasReciente).setPass(origtxt);
				}
				
				loginDesencriptado = logins.get(indiceMasReciente);
				
			}catch(Exception e){
			}
			
		}else{
			loginDesencriptado = null;
		}
		
		return loginDesencriptado;
	}


	/**
	 * Obtiene todas las aplicaciones instalaas en el terminal
	 * que en su id contengan gov.es.segsocial
	 * @param pantallaActual
	 * @return nombres de paquete de las aplicaciones encontradas
	 */
	private static List<String> obtenerAplicacionesInstaladas(AtlActivity pantallaActual) {
		// Keeps non-system packages whose name contains "gov.es.segsocial." anywhere, not only as
		// a prefix. The running app appears only if its own package name matches.
		List<String> aplicaciones = new ArrayList<String>();
		List<ApplicationInfo> applications = pantallaActual
				.getPackageManager().getInstalledApplications(0);
		
		for(int n = 0; n < applications.size(); n++){			
		    if(((applications.get(n).flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) && applications.get(n).packageName.contains("gov.es.segsocial.")){
		    	
		    	String aplicacion = applications.get(n).packageName;
		    	aplicaciones.add(aplicacion);
		    }
		}
		
		return aplicaciones;
	}

	

	
}
