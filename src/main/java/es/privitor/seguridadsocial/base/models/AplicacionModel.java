/*
 * Describes one application entry, as collected in the list held by
 * ResultadoObtenerAplicacionesLanzaderaModel. It is a plain mutable holder: each setter stores the
 * given reference without checks or conversion, so null is accepted and each getter returns
 * exactly what was last set, or null if it was never set. Every value is a String except the
 * Drawable, so dates, versions and states stay in the text form they arrived in.
 */
package es.privitor.seguridadsocial.base.models;

import android.graphics.drawable.Drawable;

public class AplicacionModel
{
    //region Public properties
    public String getDescripcion()
    {
        return descripcion;
    }

    public void setDescripcion(String descripcion)
    {
        this.descripcion = descripcion;
    }

    public String getEstadoAplicacion()
    {
        return estadoAplicacion;
    }

    public void setEstadoAplicacion(String estadoAplicacion)
    {
        this.estadoAplicacion = estadoAplicacion;
    }

    public String getNivelSeguridad()
    {
        return nivelSeguridad;
    }

    public void setNivelSeguridad(String nivelSeguridad)
    {
        this.nivelSeguridad = nivelSeguridad;
    }

    public String getVersionMinimaAplicacionMovil()
    {
        return versionMinimaAplicacionMovil;
    }

    public void setVersionMinimaAplicacionMovil(String versionMinimaAplicacionMovil)
    {
        this.versionMinimaAplicacionMovil = versionMinimaAplicacionMovil;
    }

    public String getIdDistribucion()
    {
        return idDistribucion;
    }

    public void setIdDistribucion(String idDistribucion)
    {
        this.idDistribucion = idDistribucion;
    }

    public String getInformacionCierreMotivo()
    {
        return informacionCierreMotivo;
    }

    public void setInformacionCierreMotivo(String informacionCierreMotivo)
    {
        this.informacionCierreMotivo = informacionCierreMotivo;
    }

    public String getInformacionCierreFechaDia()
    {
        return informacionCierreFechaDia;
    }

    public void setInformacionCierreFechaDia(String informacionCierreFechaDia)
    {
        this.informacionCierreFechaDia = informacionCierreFechaDia;
    }

    public String getInformacionCierreFechaHora()
    {
        return informacionCierreFechaHora;
    }

    public void setInformacionCierreFechaHora(String informacionCierreFechaHora)
    {
        this.informacionCierreFechaHora = informacionCierreFechaHora;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getEstadoMostrar() {
        return estadoMostrar;
    }

    public void setEstadoMostrar(String estadoMostrar) {
        this.estadoMostrar = estadoMostrar;
    }
    //endregion Public properties
    //region Private members
    private String descripcion;
    private String estadoAplicacion;
    private String nivelSeguridad;
    /**
     * Kept as text, so comparing versions as Strings would put "10" before "9"; numeric ordering
     * needs the parts parsed first.
     */
    private String versionMinimaAplicacionMovil;
    private String idDistribucion;
    private String informacionCierreMotivo;
    /**
     * The closure day and the closure time are held in two separate Strings and are never combined
     * or parsed here.
     */
    private String informacionCierreFechaDia;
    private String informacionCierreFechaHora;
    /**
     * The only member that is not text: it holds an Android Drawable object, so this model carries
     * a UI resource alongside its data.
     */
    private Drawable drawable;
    private String estadoMostrar;
    
    //endregion Private members
}
