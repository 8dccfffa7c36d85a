package es.privitor.seguridadsocial.comun.models;

/**
 * Mensaje devuelto por el servidor o por las validaciones: texto y tipo (ERROR o INFO).
 */
public class MensajeModel {

	private String mensaje;
	/**
	 * Plain text, compared by value: "ERROR" or "INFO".
	 */
	private String tipo;

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
