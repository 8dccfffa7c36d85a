/*
 * Holds the outcome of a login validation: whether the user was validated and the name and two
 * surnames set on it, alongside the success flag and messages of the base result.
 */
package es.privitor.seguridadsocial.comun.models;

/**
 * Resultado de una validacion de login.
 */
public class ResultadoValidacionModel extends AbstractResultadoBaseModel {

	private boolean validado;
	private String nombre;
	private String apellido1;
	private String apellido2;

	public boolean isValidado() {
		return validado;
	}

	public void setValidado(boolean validado) {
		this.validado = validado;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setApellido1(String apellido1) {
		this.apellido1 = apellido1;
	}

	public void setApellido2(String apellido2) {
		this.apellido2 = apellido2;
	}
}
