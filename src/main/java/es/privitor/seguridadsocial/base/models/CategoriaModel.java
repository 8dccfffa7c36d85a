/*
 * Holds one grouping as a pair of Strings, the identifier idAgrupacion and its description
 * descripcionAgrupacion, with plain getters and setters that store and return values unchecked,
 * null included.
 */
package es.privitor.seguridadsocial.base.models;

public class CategoriaModel
{

    //region public properties
    public String getIdAgrupacion()
    {
        return idAgrupacion;
    }

    public void setIdAgrupacion(String idAgrupacion)
    {
        this.idAgrupacion = idAgrupacion;
    }

    public String getDescripcionAgrupacion()
    {
        return descripcionAgrupacion;
    }

    public void setDescripcionAgrupacion(String descripcionAgrupacion)
    {
        this.descripcionAgrupacion = descripcionAgrupacion;
    }
    //endregion public properties

    //region private members
    private String idAgrupacion;
    private String descripcionAgrupacion;
    //endregion private members

}
