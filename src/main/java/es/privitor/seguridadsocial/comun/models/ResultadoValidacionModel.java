package es.privitor.seguridadsocial.comun.models;

/**
 * Resultado de una validacion de login.
 */
public class ResultadoValidacionModel extends AbstractResultadoBaseModel {

	private boolean validado;
	private String nombre;

	public boolean isValidado() {
		return validado;
	}

	public void setValidado(boolean validado) {
		this.validado = validado;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
