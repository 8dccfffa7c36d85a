package es.privitor.seguridadsocial.base.models;

/**
 * Oficina de la Seguridad Social devuelta por el servicio de oficinas, con todos los campos como
 * cadenas salvo la distancia al usuario en metros. Las oficinas se ordenan por esa distancia, de la
 * mas cercana a la mas lejana.
 */
public class OficinaModel implements Comparable<OficinaModel>
{
    //region Public properties
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getDescripcion()
    {
        return descripcion;
    }

    public void setDescripcion(String descripcion)
    {
        this.descripcion = descripcion;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public String getOrganismo()
    {
        return organismo;
    }

    public void setOrganismo(String organismo)
    {
        this.organismo = organismo;
    }

    public String getLatitud()
    {
        return latitud;
    }

    public void setLatitud(String latitud)
    {
        this.latitud = latitud;
    }

    public String getLongitud()
    {
        return longitud;
    }

    public void setLongitud(String longitud)
    {
        this.longitud = longitud;
    }

    public String getObservaciones()
    {
        return observaciones;
    }

    public void setObservaciones(String observaciones)
    {
        this.observaciones = observaciones;
    }

    public String getCentro()
    {
        return centro;
    }

    public void setCentro(String centro)
    {
        this.centro = centro;
    }

    public String getTelefono()
    {
        return telefono;
    }

    public void setTelefono(String telefono)
    {
        this.telefono = telefono;
    }

    public void setUnidad(String unidad)
    {
        this.unidad = unidad;
    }

    public double getDistancia()
    {
        return distancia;
    }

    public void setDistancia(double distancia)
    {
        this.distancia = distancia;
    }
    //endregion Public properties

    //region Private members
    private String id;
    private String descripcion;
    private String info;
    private String organismo;
    /**
     * Coordinates are kept as text and must be parsed before any calculation.
     */
    private String latitud;
    private String longitud;
    private String observaciones;
    private String centro;
    private String telefono;
    private String unidad;
    /**
     * Stays 0 if never set, so such offices sort first.
     */
    private double distancia;
    //endregion Private members

    @Override
    public int compareTo(OficinaModel another)
    {
        // Only distancia is compared. Equal distances give 0, which does not agree with equals.
        // Double.compare puts NaN after every number.
        return Double.compare(distancia, another.distancia);
    }
}
