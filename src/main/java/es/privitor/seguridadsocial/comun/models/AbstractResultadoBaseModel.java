package es.privitor.seguridadsocial.comun.models;

import java.util.List;

/**
 * Base de todos los resultados: indicador de exito, mensajes y mensaje de excepcion del servidor.
 */
public abstract class AbstractResultadoBaseModel {

	/**
	 * False by default, so a result that never had this field set counts as a failure.
	 */
	private boolean exito;
	/**
	 * Null until set, so callers check it before iterating.
	 */
	private List<MensajeModel> mensajes;
	private String mensajeExcepcion;

	public boolean isExito() {
		return exito;
	}

	public void setExito(boolean exito) {
		this.exito = exito;
	}

	public List<MensajeModel> getMensajes() {
		return mensajes;
	}

	public void setMensajes(List<MensajeModel> mensajes) {
		this.mensajes = mensajes;
	}

	public String getMensajeExcepcion() {
		return mensajeExcepcion;
	}

	public void setMensajeExcepcion(String mensajeExcepcion) {
		this.mensajeExcepcion = mensajeExcepcion;
	}
}
