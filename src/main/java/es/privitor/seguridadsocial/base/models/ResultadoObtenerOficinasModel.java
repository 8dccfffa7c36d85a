/*
 * Result of the offices request: it extends AbstractResultadoBaseModel with a list of OficinaModel
 * entries plus ticket and session Strings.
 */
package es.privitor.seguridadsocial.base.models;

import es.privitor.seguridadsocial.comun.models.AbstractResultadoBaseModel;

import java.util.ArrayList;
import java.util.List;

public class ResultadoObtenerOficinasModel extends AbstractResultadoBaseModel
{
    //region Constructors
    public ResultadoObtenerOficinasModel()
    {
        // Both lists get an empty ArrayList, so on a fresh object the messages list and
        // getOficinas start empty rather than null and can be appended to at once.
        this.setMensajes(new ArrayList<>());
        this.oficinas = new ArrayList<>();
    }

    //endregion Constructors

    //region Public properties
    public List<OficinaModel> getOficinas() {
        return  oficinas;
    }

    /**
     * Replaces the list reference itself; passing null undoes the empty default set by the
     * constructor.
     */
    public void setOficinas(List<OficinaModel> oficinas) {
        this.oficinas = oficinas;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) { this.ticket = ticket; }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    //endregion Public properties

    //region Private members
    private List<OficinaModel> oficinas;
    private String ticket;
    private String session;

    //endregion Private members
}
