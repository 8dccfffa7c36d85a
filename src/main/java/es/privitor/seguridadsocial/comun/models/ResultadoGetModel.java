/*
 * Wraps one StringBuilder response, null until set; the getter and setter hand over the same
 * instance, not a copy.
 */
package es.privitor.seguridadsocial.comun.models;

public class ResultadoGetModel {
	
	private StringBuilder respuesta = null;
	
	public ResultadoGetModel(){
		
	}

	public StringBuilder getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(StringBuilder respuesta) {
		this.respuesta = respuesta;
	}

}
