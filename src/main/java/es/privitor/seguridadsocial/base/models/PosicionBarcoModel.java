/*
 * Carries one vessel record with every field, including coordinates and dates, kept as an unparsed
 * String, and orders records by the reception date in fchrecepcion. Only compareTo reads a field.
 * It parses that date with the pattern dd/MM/yyyy, so sorting by natural order puts records oldest
 * first, and any record whose date fails to parse comes ahead of all records with a valid date.
 * The remaining members are plain accessors that store and return values unchecked.
 */
package es.privitor.seguridadsocial.base.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PosicionBarcoModel implements Comparable<PosicionBarcoModel>
{
    //region Public properties
    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getOmi() {
        return omi;
    }

    public void setOmi(String omi) {
        this.omi = omi;
    }

    public String getNombre()
    {
        return nombre;
    }

    public void setNombre(String nombre)
    {
        this.nombre = nombre;
    }

    public String getFchrecepcion()
    {
        return fchrecepcion;
    }

    public void setFchrecepcion(String fchrecepcion)
    {
        this.fchrecepcion = fchrecepcion;
    }

    public String getFchalta()
    {
        return fchalta;
    }

    public void setFchalta(String fchalta)
    {
        this.fchalta = fchalta;
    }

    public String getDestino()
    {
        return destino;
    }

    public void setDestino(String destino)
    {
        this.destino = destino;
    }

    public String getFchestimado()
    {
        return fchestimado;
    }

    public void setFchestimado(String fchestimado)
    {
        this.fchestimado = fchestimado;
    }

    public String getPsdireccion()
    {
        return psdireccion;
    }

    public void setPsdireccion(String psdireccion)
    {
        this.psdireccion = psdireccion;
    }

    public String getLocalizacion()
    {
        return localizacion;
    }

    public void setLocalizacion(String localizacion)
    {
        this.localizacion = localizacion;
    }

    public String getMmsi()
    {
        return mmsi;
    }

    public void setMmsi(String mmsi)
    {
        this.mmsi = mmsi;
    }

    public String getEstadonav()
    {
        return estadonav;
    }

    public void setEstadonav(String estadonav)
    {
        this.estadonav = estadonav;
    }

    public String getTipobarco()
    {
        return tipobarco;
    }

    public void setTipobarco(String tipobarco)
    {
        this.tipobarco = tipobarco;
    }

    public String getTempaire()
    {
        return tempaire;
    }

    public void setTempaire(String tempaire)
    {
        this.tempaire = tempaire;
    }

    public String getPresionatm()
    {
        return presionatm;
    }

    public void setPresionatm(String presionatm)
    {
        this.presionatm = presionatm;
    }

    public String getCoberturahielo()
    {
        return coberturahielo;
    }

    public void setCoberturahielo(String coberturahielo)
    {
        this.coberturahielo = coberturahielo;
    }

    public String getVientodirect()
    {
        return vientodirect;
    }

    public void setVientodirect(String vientodirect)
    {
        this.vientodirect = vientodirect;
    }

    public String getVientoveloc()
    {
        return vientoveloc;
    }

    public void setVientoveloc(String vientoveloc)
    {
        this.vientoveloc = vientoveloc;
    }

    public String getVientorafaga()
    {
        return vientorafaga;
    }

    public void setVientorafaga(String vientorafaga)
    {
        this.vientorafaga = vientorafaga;
    }

    public String getOlaaltura()
    {
        return olaaltura;
    }

    public void setOlaaltura(String olaaltura)
    {
        this.olaaltura = olaaltura;
    }

    public String getOladireccion()
    {
        return oladireccion;
    }

    public void setOladireccion(String oladireccion)
    {
        this.oladireccion = oladireccion;
    }

    public String getOlaperiodo()
    {
        return olaperiodo;
    }

    public void setOlaperiodo(String olaperiodo)
    {
        this.olaperiodo = olaperiodo;
    }

    public String getFchmarcavalidez()
    {
        return fchmarcavalidez;
    }

    public void setFchmarcavalidez(String fchmarcavalidez)
    {
        this.fchmarcavalidez = fchmarcavalidez;
    }
    //endregion Public properties

    //region Private members
    private String omi;
    private String nombre;
    private String fchrecepcion;
    private String fchalta;
    private String destino;
    private String fchestimado;
    private String psdireccion;
    private String localizacion;
    private String	mmsi;
    private String	estadonav;
    private String tipobarco;
    private String tempaire;
    private String presionatm;
    private String coberturahielo;
    private String vientodirect;
    private String vientoveloc;
    private String vientorafaga;
    private String olaaltura;
    private String oladireccion;
    private String olaperiodo;
    private String fchmarcavalidez;
    /**
     * Latitude and longitude are stored as the text received; nothing here checks their range or
     * converts them to numbers.
     */
    private String latitud;
    private String longitud;


    //endregion Private members


    @Override
    public int compareTo(PosicionBarcoModel another)
    {
        // Both stay null until their own parse succeeds; the catch block tests date == null to
        // tell whether this record's date or the other record's date was the one that failed.
        Date date = null;
        Date date1 = null;
        // A new formatter is built on each call, because SimpleDateFormat keeps mutable state and
        // is not thread-safe. It is lenient by default, so 32/01/2020 rolls over to 01/02/2020
        // instead of failing, and parse reads only a leading match, so any text after the year is
        // ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // -1 si solo la fecha propia no es válida, 1 si solo la del otro no lo es, 0 si ninguna lo es
        int valor =-1;
        try
        {
            date = sdf.parse(this.fchrecepcion);
            // Set before the other date is parsed: if that parse throws, this 1 is returned, which
            // places a valid date after an invalid one.
            valor=1;
            // With both dates valid the result is the Date comparison, for example 05/03/2021
            // against 01/03/2021 gives a positive value and 01/03/2021 against itself gives 0.
            date1 = sdf.parse(another.fchrecepcion);
            // Result for two valid dates.
            valor= date.compareTo(date1);
        }catch(ParseException pe)
        {
            // The own date failed: it sorts first, or equal when the other one fails too.
            if (date == null)
            {
                try
                {
                    // The parsed value is discarded; this call only tests whether the other date
                    // is valid. If it parses, valor keeps its initial -1, so this record with the
                    // bad date sorts before the other.
                    sdf.parse(another.fchrecepcion);
                }catch(ParseException pe1)
                {
                    // Both dates are invalid, so the two records count as equal, and a stable sort
                    // such as List.sort keeps them in their original relative order.
                    valor = 0;
                }
            }
        }
        // Only ParseException is caught, so the possible results are -1, 1, 0 or the sign given by
        // Date.compareTo.
        return valor;
    }
}
