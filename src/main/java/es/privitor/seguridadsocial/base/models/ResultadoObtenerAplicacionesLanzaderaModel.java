/*
 * Result of the application list request: it extends AbstractResultadoBaseModel with a list of
 * AplicacionModel entries plus ticket and session Strings. Unlike the offices and vessel results
 * it has no constructor, so getAplicaciones returns null until setAplicaciones is called.
 */
package es.privitor.seguridadsocial.base.models;

import es.privitor.seguridadsocial.comun.models.AbstractResultadoBaseModel;

import java.util.List;

public class ResultadoObtenerAplicacionesLanzaderaModel extends AbstractResultadoBaseModel
{
    //region Public properties
    public List<AplicacionModel> getAplicaciones() {
        return aplicaciones;
    }

    public void setAplicaciones(List<AplicacionModel> aplicaciones) {
        this.aplicaciones = aplicaciones;
    }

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

    //endregion Public properties
    //region Private members
    private List<AplicacionModel> aplicaciones;
    private String ticket;
    private String session;
    
    //endregion Private members
}
