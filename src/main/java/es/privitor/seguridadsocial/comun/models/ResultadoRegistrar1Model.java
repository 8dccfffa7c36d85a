package es.privitor.seguridadsocial.comun.models;

/**
 * Resultado del paso 1 del registro: ticket y sesion con los que sigue el registro.
 */
public class ResultadoRegistrar1Model extends AbstractResultadoBaseModel {

	/**
	 * The step 2 and step 3 results inherit these fields, so changes here affect all three.
	 */
	private String ticket;
	private String session;

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}
}
