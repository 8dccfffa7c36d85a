package es.privitor.seguridadsocial.comun.models;

/**
 * Login guardado en el terminal: usuario, contraseña y fecha (milisegundos) en que se guardo.
 */
public class LoginModel {

	private String user;
	private String pass;
	/**
	 * Milliseconds kept as a string. Parse it before comparing times.
	 */
	private String date;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
