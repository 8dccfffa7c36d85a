/*
 * Checks single form fields and, when one fails, appends an ERROR MensajeModel with localized text
 * from the activity's resources to the result object passed in. Every method returns that same
 * object, so a caller can run several checks against one result and then inspect its message list.
 * None of them clears earlier messages or stops the caller at the first failure, and each check
 * adds at most one message.
 */
package es.privitor.seguridadsocial.comun.utils;

import es.privitor.libraries.activities.AtlActivity;
import es.privitor.seguridadsocial.R;
import es.privitor.seguridadsocial.comun.models.AbstractResultadoBaseModel;
import es.privitor.seguridadsocial.comun.models.MensajeModel;

public class ValidacionesUtils {

	public static AbstractResultadoBaseModel validarTipoDocumento(AtlActivity activity, int tipoDocumento, AbstractResultadoBaseModel resultadoValidacionModel){
		
		// Only codes 1, 2 and 6 pass; any other value, for example 3, adds the required-type
		// message.
		if ((tipoDocumento != 1) && (tipoDocumento != 2) && (tipoDocumento != 6)) {
			
			MensajeModel mensaje = new MensajeModel();
			mensaje.setTipo("ERROR");
			mensaje.setMensaje(activity.getResources().getString(R.string.registro1_validacion_tipo_obligatorio));
			resultadoValidacionModel.getMensajes().add(mensaje);
		} 
		
		return resultadoValidacionModel;
	}
	
	public static AbstractResultadoBaseModel validarNacimiento(AtlActivity activity, String nacimiento, AbstractResultadoBaseModel resultadoValidacionModel){
		
		// The null test has to come first: || short-circuits, so equals is never called on a null
		// reference.
		if ((nacimiento == null) || (nacimiento.equals(""))) {
			
			MensajeModel mensaje = new MensajeModel();
			mensaje.setTipo("ERROR");
			mensaje.setMensaje(activity.getResources().getString(R.string.registro1_validacion_nacimiento_obligatorio));
			resultadoValidacionModel.getMensajes().add(mensaje);
		} 
		
		return resultadoValidacionModel;
	}	

	public static AbstractResultadoBaseModel validarPassSMS(AtlActivity activity, String passwordSMS, AbstractResultadoBaseModel resultadoValidacionModel){
		
		// Null or empty adds the required message and skips the length test; otherwise a value of
		// 7 characters adds the length message with the entered value appended after a space,
		// while 8 or more adds nothing, since only length is checked.
		if ((passwordSMS == null) || (passwordSMS.equals(""))) {
			MensajeModel mensaje = new MensajeModel();
			mensaje.setTipo("ERROR");
			mensaje.setMensaje(activity.getResources().getString(
					R.string.registro3_validacion_clave_obligatorio));
			resultadoValidacionModel.getMensajes().add(mensaje);
		} else if (passwordSMS.length() < 8) {
				MensajeModel mensaje = new MensajeModel();
			mensaje.setTipo("ERROR");
			mensaje.setMensaje(activity.getResources().getString(
					R.string.registro3_validacion_clave_longitud)
					+ " " + passwordSMS);
			resultadoValidacionModel.getMensajes().add(mensaje);
		} 
		
		return resultadoValidacionModel;
	}
	
	public static AbstractResultadoBaseModel validarNaf(AtlActivity activity, String naf, AbstractResultadoBaseModel resultadoValidacionModel){
		
		// Minimum is 12 characters: an 11-character value gets the length message followed by the
		// value, and 12 or more passes with no upper limit or digit check.
		if ((naf == null) || (naf.equals(""))) {
			MensajeModel mensaje = new MensajeModel();
			mensaje.setTipo("ERROR");
			mensaje.setMensaje(activity.getResources().getString(
					R.string.registro1_validacion_afiliacion_obligatorio));
			resultadoValidacionModel.getMensajes().add(mensaje);
		} else if (naf.length() < 12) {
			
				MensajeModel mensaje = new MensajeModel();
			mensaje.setTipo("ERROR");
			mensaje.setMensaje(activity.getResources().getString(
					R.string.registro1_validacion_afiliacion_longitud)
					+ " " + naf);
			resultadoValidacionModel.getMensajes().add(mensaje);
		} 
		
		return resultadoValidacionModel;
	}
	
	public static AbstractResultadoBaseModel validarNif(AtlActivity activity, String nif, AbstractResultadoBaseModel resultadoValidacionModel){
		
		// Same pattern with a minimum of 9 characters: 8 fails with the value appended, and 9 or
		// more passes whatever the characters are.
		if ((nif == null) || (nif.equals(""))) {
			MensajeModel mensaje = new MensajeModel();
			mensaje.setTipo("ERROR");
			mensaje.setMensaje(activity.getResources().getString(
					R.string.registro1_validacion_documento_obligatorio));
			resultadoValidacionModel.getMensajes().add(mensaje);
		} else if (nif.length() < 9) {
				MensajeModel mensaje = new MensajeModel();
			mensaje.setTipo("ERROR");
			mensaje.setMensaje(activity.getResources().getString(
					R.string.registro1_validacion_documento_longitud)
					+ " " + nif);
			resultadoValidacionModel.getMensajes().add(mensaje);
		} 
		
		return resultadoValidacionModel;
	}	
	
	public static AbstractResultadoBaseModel validarPass(AtlActivity activity, String pass, AbstractResultadoBaseModel resultadoValidacionModel){
		
		// Minimum is 6 characters; unlike the NAF, NIF and SMS checks, the length message here
		// does not include the entered value.
		if ((pass == null) || (pass.equals(""))) {
			MensajeModel mensaje = new MensajeModel();
			mensaje.setTipo("ERROR");
			mensaje.setMensaje(activity.getResources().getString(
					R.string.registro2_validacion_pass_obligatorio));
			resultadoValidacionModel.getMensajes().add(mensaje);
		} else if (pass.length() < 6) {
				MensajeModel mensaje = new MensajeModel();
			mensaje.setTipo("ERROR");
			mensaje.setMensaje(activity.getResources().getString(
					R.string.registro2_validacion_pass_longitud));
			resultadoValidacionModel.getMensajes().add(mensaje);
		} 
		
		return resultadoValidacionModel;
	}	

	public static AbstractResultadoBaseModel validarPassConf(AtlActivity activity, String passConf, AbstractResultadoBaseModel resultadoValidacionModel){
		
		// Tests only presence and length of the repeated password; whether it equals the first
		// password is not checked in this method.
		if ((passConf == null) || (passConf.equals(""))) {
			MensajeModel mensaje = new MensajeModel();
			mensaje.setTipo("ERROR");
			mensaje.setMensaje(activity.getResources().getString(
					R.string.registro2_validacion_repita_obligatorio));
			resultadoValidacionModel.getMensajes().add(mensaje);
		} else if (passConf.length() < 6) {
				MensajeModel mensaje = new MensajeModel();
			mensaje.setTipo("ERROR");
			mensaje.setMensaje(activity.getResources().getString(
					R.string.registro2_validacion_repita_longitud));
			resultadoValidacionModel.getMensajes().add(mensaje);
		} 
		
		return resultadoValidacionModel;
	}	

	public static AbstractResultadoBaseModel validarTlf(AtlActivity activity, String tlf, AbstractResultadoBaseModel resultadoValidacionModel){
		
		// Only presence is tested, so any non-empty text passes; no format check such as
		// PhoneValidator's pattern is applied here.
		if ((tlf == null) || (tlf.equals(""))) {
			MensajeModel mensaje = new MensajeModel();
			mensaje.setTipo("ERROR");
			mensaje.setMensaje(activity.getResources().getString(
					R.string.registro1_validacion_movil_obligatorio));
			resultadoValidacionModel.getMensajes().add(mensaje);
		} 
		
		return resultadoValidacionModel;
	}
	
}
