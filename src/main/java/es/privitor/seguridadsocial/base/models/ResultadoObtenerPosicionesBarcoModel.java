/*
 * Result of a vessel position request: it extends AbstractResultadoBaseModel with a list of
 * PosicionBarcoModel records plus ticket and session Strings. Since PosicionBarcoModel is
 * Comparable on its reception date, the posiciones list can be sorted in natural order.
 */
package es.privitor.seguridadsocial.base.models;

import es.privitor.seguridadsocial.comun.models.AbstractResultadoBaseModel;

import java.util.ArrayList;
import java.util.List;

public class ResultadoObtenerPosicionesBarcoModel extends AbstractResultadoBaseModel
{
    //region Constructors
    public ResultadoObtenerPosicionesBarcoModel()
    {
        // Both lists start as empty ArrayLists, so a result with no positions yields an empty list
        // rather than null.
        this.setMensajes(new ArrayList<>());
        this.posiciones = new ArrayList<>();
    }
    //endregion Constructors

    //region Public properties
    public List<PosicionBarcoModel> getPosiciones() {
        return  posiciones;
    }

    /**
     * Replaces the list reference itself; passing null undoes the empty default set by the
     * constructor.
     */
    public void setPosiciones(List<PosicionBarcoModel> posiciones) {
        this.posiciones = posiciones;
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
    private List<PosicionBarcoModel> posiciones;
    private String ticket;
    private String session;
    
    //endregion Private members
}
