/*
 * Builds GET request URLs for three remote queries and one cancel action, sends them through
 * HttpUtil.getS, logs each raw reply with ComunBL.escribirLog, and turns the JSON reply into
 * result models. Each query method starts with a result whose exito flag is false and sets it true
 * only after parsing finishes. A reply whose text contains "EXCEPTION_DATA" counts as a server
 * error: obtenerAplicacionesLanzadera returns it as a message, and the other methods throw. Data
 * is read from the ProsaXMLData.SPM object of the reply, and messages come from the same raw text
 * through ComunBL.obtenerMensajes. The methods are static, keep no shared state and each builds
 * its own HttpUtil.
 */
package es.privitor.seguridadsocial.base.bl;

import android.content.Context;
import android.os.Build;

import es.privitor.libraries.activities.AtlMapActivity;
import es.privitor.libraries.utils.HttpUtil;
import es.privitor.seguridadsocial.base.constants.SeguridadsocialConstants;
import es.privitor.seguridadsocial.base.models.AplicacionModel;
import es.privitor.seguridadsocial.base.models.OficinaModel;
import es.privitor.seguridadsocial.base.models.PosicionBarcoModel;
import es.privitor.seguridadsocial.base.models.ResultadoObtenerAplicacionesLanzaderaModel;
import es.privitor.seguridadsocial.base.models.ResultadoObtenerOficinasModel;
import es.privitor.seguridadsocial.base.models.ResultadoObtenerPosicionesBarcoModel;
import es.privitor.seguridadsocial.comun.bl.ComunBL;
import es.privitor.seguridadsocial.comun.models.ResultadoGetModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase con las llamadas comunes dentro de la aplicación
 * 
 */
public class SeguridadsocialBL
{
    /**
     * Realiza una llamada para consultar las aplicaciones Lanzadera que aparecerán en el menú general
     * 
     * @param atlActivity contexto desde el que se realiza la llamada
     * @return Devuelve un objeto de tipo ResultadoObtenerAplicacionesLanzaderaModel con el resultado de la
     *         llamada o el resultado de la excepción en caso de error
     */
    public static ResultadoObtenerAplicacionesLanzaderaModel obtenerAplicacionesLanzadera(Context atlActivity) throws Exception
    {
        // The flag stays false until the whole reply has been parsed; if any step below throws,
        // the exception leaves the method and this object is never returned.
        ResultadoObtenerAplicacionesLanzaderaModel resultado = new ResultadoObtenerAplicacionesLanzaderaModel();
        resultado.setExito(false);
        HttpUtil peticionHTTP = new HttpUtil();
        // getPackageInfo can throw if the package is not found, and the declared throws Exception
        // passes that on. For example, on SDK level 30 with versionCode 12 the URL ends in
        // "&ARQ.SPM.VERSION_SO=30&ARQ.SPM.VERSION_APP=12&ARQ.SPM.ID_DISTRIBUCION_APP=" followed by
        // the package name.
        String urlApp = SeguridadsocialConstants.getUrlListaappAndroid() + "?ARQ.SPM.ACTION=LOGIN" + "&ARQ.SPM.APPTYPE=SERVICE" + "&ARQ.IDAPP=BSERCASV"
                + "&ARQ.SPM.SO=ANDROID" + "&ARQ.SPM.VERSION_SO=" + Build.VERSION.SDK_INT + "&ARQ.SPM.VERSION_APP="
                + atlActivity.getPackageManager().getPackageInfo(atlActivity.getPackageName(), 0).versionCode + "&ARQ.SPM.ID_DISTRIBUCION_APP="
                + atlActivity.getPackageManager().getPackageInfo(atlActivity.getPackageName(), 0).packageName;
        ResultadoGetModel resultadoExecute = peticionHTTP.getS(urlApp, atlActivity);
        // The reply is a StringBuilder that is turned into a String several times below, and each
        // toString call builds a separate copy of the text.
        StringBuilder respuestaStringBuilder = resultadoExecute.getRespuesta();
        // Respuesta
        List<AplicacionModel> aplicacionesResultado = new ArrayList<AplicacionModel>();

        // Escribimos el log
        ComunBL.escribirLog(respuestaStringBuilder.toString(), "obtenerAplicacionesLanzadera");

        // Si hay error
        if (respuestaStringBuilder.toString().contains("\"EXCEPTION_DATA\""))
        {
            // On a server error the result goes back with exito false and the server's exception
            // text taken from ComunBL.obtenerExcepcion, so callers must check the flag rather than
            // catch an exception.
            resultado.setExito(false);
            resultado.setMensajeExcepcion(ComunBL.obtenerExcepcion(respuestaStringBuilder.toString()));
            return resultado;
        }

        // En caso de que no haya error se tratará la respuesta
        // Parseamos la respuesta en un JSONObject
        JSONObject respuesta = new JSONObject(respuestaStringBuilder.toString());

        // Accedemos al JSON con el objeto que contiene todos los datos que se han passado de la respuesta
        JSONObject xmlData = respuesta.getJSONObject("ProsaXMLData");
        // ProsaXMLData, SPM and APLICACIONES_MOVILES are read outside any try, so if one is
        // missing the JSONException ends the whole call.
        JSONObject spm = xmlData.getJSONObject("SPM");
        JSONArray aplicaciones = spm.getJSONArray("APLICACIONES_MOVILES");
        for (int i = 0; i < aplicaciones.length(); i++)
        {
            JSONObject servicio = (JSONObject) aplicaciones.get(i);
            // The per-entry try means an entry without aplicacionMovil, or without descripcion,
            // idDistribucion, estadoAplicacion, versionMinimaAplicacionMovil or nivelSeguridad, is
            // skipped while the loop goes on with the next entry.
            try
            {
                JSONObject datos = servicio.getJSONObject("aplicacionMovil");
                if (datos != null)
                {
                    AplicacionModel aplicacion = new AplicacionModel();
                    aplicacion.setDescripcion(datos.getString("descripcion"));
                    aplicacion.setIdDistribucion(datos.getString("idDistribucion"));
                    aplicacion.setEstadoAplicacion(datos.getString("estadoAplicacion"));
                    aplicacion.setVersionMinimaAplicacionMovil(datos.getString("versionMinimaAplicacionMovil"));
                    aplicacion.setNivelSeguridad(datos.getString("nivelSeguridad"));
                    // informacionCierre is optional. If it or one of its keys is missing, the
                    // closure fields read before the failure keep their values, the later ones
                    // stay unset, and the application is still kept.
                    try
                    {
                        aplicacion.setInformacionCierreMotivo(datos.getJSONObject("informacionCierre").getString("motivo"));
                        aplicacion.setInformacionCierreFechaDia(datos.getJSONObject("informacionCierre").getString("fecha_dia"));
                        aplicacion.setInformacionCierreFechaHora(datos.getJSONObject("informacionCierre").getString("fecha_hora"));
                    }
                    catch (JSONException e)
                    {
                    }

                    // Only an exact, case-sensitive "A" keeps the entry. Any other value,
                    // including "a", drops it after it has been fully parsed.
                    if (aplicacion.getEstadoAplicacion().equals("A"))
                    {
                        aplicacionesResultado.add(aplicacion);
                    }
                }

            }
            catch (JSONException e)
            {
            }
        }
        // The list can be empty, because the array was empty or every entry was skipped or
        // filtered, and the call still counts as a success.
        resultado.setAplicaciones(aplicacionesResultado);

        // Obtenemos los mensajes
        resultado.setMensajes(ComunBL.obtenerMensajes(respuestaStringBuilder.toString()));
        resultado.setExito(true);
        return resultado;

    }

    /**
     * Realiza una llamada al servidor para cancelar un servicio
     * 
     * @param atlActivity activity que realiza la llamada
     * @param jsessionid cadena con el JSESSIONID
     * @param ticket cadena con el ticket
     * @throws Exception Lanza una excepción en el caso de que se produzca un error en el acceso al servidor
     */
    public static void cancelarServicio(AtlMapActivity atlActivity, String jsessionid, String ticket) throws Exception
    {
        // jsessionid is appended straight after the path and ticket becomes a query parameter,
        // both inserted as given, with no encoding.
        String urlApp = "Protocolo://servidor:puerto/ProsaInternet/OnlineAccess" + jsessionid + "?ARQ.SPM.TICKET=" + ticket + "&ARQ.SPM.ACTION=CANCELAPP";
        HttpUtil peticionHTTP = new HttpUtil();
        ResultadoGetModel resultadoExecute = peticionHTTP.getS(urlApp, atlActivity, null);
        String respuesta = resultadoExecute.getRespuesta().toString();
        ComunBL.escribirLog(respuesta, "cancelarServicio");
        // Si el servidor devuelve un error se lanza una excepción
        if (respuesta.contains("\"EXCEPTION_DATA\""))
        {
            // Unlike obtenerAplicacionesLanzadera, the server's exception text is not passed on;
            // the caller gets a fixed message. Returning normally is the only sign that the cancel
            // succeeded.
            throw new Exception("Error en el servidor");
        }
    }

    /**
     * Queries offices around a position. Before sending, the decimal point in each coordinate is
     * replaced by a comma, so latitud "40.4168" goes out as "40,4168". latitud and longitud must
     * not be null, since replace is called on them while the URL is built.
     */
    public static ResultadoObtenerOficinasModel obtenerOficinas(AtlMapActivity atlActivity, String jsessionid, String ticket, String idServicio, String latitud,
            String longitud) throws Exception
    {
        ResultadoObtenerOficinasModel resultado = new ResultadoObtenerOficinasModel();
        resultado.setExito(false);
        List<OficinaModel> oficinas = new ArrayList<OficinaModel>();
        // Las coordenadas se envían con coma decimal
        String urlApp = SeguridadsocialConstants.getUrlOficinas() + "?ARQ.SPM.ACTION=LOGIN" + "&ARQ.SPM.APPTYPE=SERVICE" + "&ARQ.IDAPP=COFIMOVI"
                + "&ARQ.SPM.SO=ANDROID" + "&ARQ.SPM.VERSION_SO=" + Build.VERSION.SDK_INT + "&ARQ.SPM.VERSION_APP="
                + atlActivity.getPackageManager().getPackageInfo(atlActivity.getPackageName(), 0).versionCode + "&ARQ.SPM.ID_DISTRIBUCION_APP="
                + atlActivity.getPackageManager().getPackageInfo(atlActivity.getPackageName(), 0).packageName + "&latitud="+latitud.replace(".", ",")+"&longitud="+longitud.replace(".", ",");
        HttpUtil peticionHTTP = new HttpUtil();
        ResultadoGetModel resultadoExecute = peticionHTTP.getS(urlApp, atlActivity, null);
        StringBuilder respuestaStringBuilder = resultadoExecute.getRespuesta();

        // Escribimos el log
        ComunBL.escribirLog(respuestaStringBuilder.toString(), "obtenerOficinas");
        // Si el servidor devuelve un error se lanza una excepción
        if (respuestaStringBuilder.toString().contains("\"EXCEPTION_DATA\""))
        {
            resultado.setExito(false);
            // The caller receives only a generic exception, and the server's error text is lost
            // here.
            throw new Exception("Error en el servidor");
        }
        // Parseamos la respuesta en un JSONObject
        JSONObject respuesta = new JSONObject(respuestaStringBuilder.toString());

        // Accedemos al JSON con el objeto que contiene todos los datos que se han passado de la respuesta
        JSONObject xmlData = respuesta.getJSONObject("ProsaXMLData");
        JSONObject spm = xmlData.getJSONObject("SPM");
        // A reply without OFICINAS is treated as an empty array, so the call succeeds with no
        // offices. ProsaXMLData and SPM are still required.
        JSONArray serviciosArray;
        try
        {
            serviciosArray = spm.getJSONArray("OFICINAS");
        }
        catch (JSONException e)
        {
            serviciosArray = new JSONArray();
        }
        for (int i = 0; i < serviciosArray.length(); i++)
        {

            // There is no per-entry try here, so a missing ID, DESCRIPCION, INFO, ORGANISMO,
            // LONGITUD, LATITUD, CENTRO or TELEFONO throws out of the method and discards every
            // office parsed so far.
            JSONObject servicio = (JSONObject) serviciosArray.get(i);
            OficinaModel oficina = new OficinaModel();
            oficina.setId(servicio.getJSONObject("OFICINA").getString("ID"));
            oficina.setDescripcion(servicio.getJSONObject("OFICINA").getString("DESCRIPCION"));
            oficina.setInfo(servicio.getJSONObject("OFICINA").getString("INFO"));
            oficina.setOrganismo(servicio.getJSONObject("OFICINA").getString("ORGANISMO"));
            oficina.setLongitud(servicio.getJSONObject("OFICINA").getString("LONGITUD"));
            // OBSERVACIONES is optional. This handler catches any Exception, while the UNIDAD
            // handler below catches only JSONException.
            try
            {
                oficina.setObservaciones(servicio.getJSONObject("OFICINA").getString("OBSERVACIONES"));
            }
            catch (Exception e)
            {
            }
            // Office coordinates are stored exactly as the server sends them, without the
            // comma-to-point change that ship positions get.
            oficina.setLatitud(servicio.getJSONObject("OFICINA").getString("LATITUD"));
            try
            {
                oficina.setUnidad(servicio.getJSONObject("OFICINA").getString("UNIDAD"));
            }
            catch (JSONException e)
            {
            }
            oficina.setCentro(servicio.getJSONObject("OFICINA").getString("CENTRO"));
            oficina.setTelefono(servicio.getJSONObject("OFICINA").getString("TELEFONO"));
            // Offices keep the order in which the reply lists them.
            oficinas.add(oficina);
        }
        resultado.setOficinas(oficinas);
        // Obtenemos los mensajes
        resultado.setMensajes(ComunBL.obtenerMensajes(respuestaStringBuilder.toString()));
        // Success is set only after the loop has finished without an exception and the messages
        // have been extracted.
        resultado.setExito(true);
        return resultado;
    }

    /**
     * Queries ship positions with optional date and OMI filters, asking for JSON output through
     * ARQ.SPM.OUT. Like obtenerOficinas, it throws on a server error, and a missing result array
     * yields an empty list.
     */
    public static ResultadoObtenerPosicionesBarcoModel obtenerPosicionesBarco(AtlMapActivity atlActivity, String jsessionid, String ticket, String fchini,
            String fchfin, String omi) throws Exception
    {
        ResultadoObtenerPosicionesBarcoModel resultado = new ResultadoObtenerPosicionesBarcoModel();
        resultado.setExito(false);
        List<PosicionBarcoModel> posiciones = new ArrayList<PosicionBarcoModel>();
        String urlApp = SeguridadsocialConstants.getUrlBuques() + "?ARQ.IDAPP=SANIFLET" + "&submitInternetAnonimo=entrar" + "&ARQ.SPM.ACTION=LOGIN"
                + "&ARQ.SPM.APPTYPE=SERVICE" + "&ARQ.SPM.OUT=JSON" + "&ARQ.SPM.SO=ANDROID" + "&ARQ.SPM.VERSION_SO=" + Build.VERSION.SDK_INT
                + "&ARQ.SPM.VERSION_APP=" + atlActivity.getPackageManager().getPackageInfo(atlActivity.getPackageName(), 0).versionCode
                + "&ARQ.SPM.ID_DISTRIBUCION_APP=" + atlActivity.getPackageManager().getPackageInfo(atlActivity.getPackageName(), 0).packageName;

        // Each filter is added only when it is non-null and non-empty. For example, with fchini
        // set, fchfin null and omi "", only "&FCHINI=" followed by fchini is appended.
        if (fchini != null && !fchini.equals(""))
        {
            urlApp += "&FCHINI=" + fchini;
        }
        if (fchfin != null && !fchfin.equals(""))
        {
            urlApp += "&FCHFIN=" + fchfin;
        }
        if (omi != null && !omi.equals(""))
        {
            urlApp += "&OMI=" + omi;
        }
        HttpUtil peticionHTTP = new HttpUtil();
        ResultadoGetModel resultadoExecute = peticionHTTP.getS(urlApp, atlActivity, null);

        StringBuilder respuestaStringBuilder = resultadoExecute.getRespuesta();

        // Escribimos el log
        ComunBL.escribirLog(respuestaStringBuilder.toString(), "obtenerPosicionesBarco");
        // Si el servidor devuelve un error se lanza una excepción
        if (respuestaStringBuilder.toString().contains("\"EXCEPTION_DATA\""))
        {
            resultado.setExito(false);
            throw new Exception("Error en el servidor");
        }
        // Parseamos la respuesta en un JSONObject
        JSONObject respuesta = new JSONObject(respuestaStringBuilder.toString());

        // Accedemos al JSON con el objeto que contiene todos los datos que se han passado de la respuesta
        JSONObject spm = respuesta.getJSONObject("ProsaXMLData").getJSONObject("SPM");
        // A missing RESULTADO key becomes an empty array. Because the loop starts at index 1, an
        // array of n elements yields n−1 positions: 3 entries give 2, and 0 or 1 entry gives none.
        JSONArray serviciosArray;
        try
        {
            serviciosArray = spm.getJSONArray("RESULTADO");
        }
        catch (JSONException e)
        {
            serviciosArray = new JSONArray();
        }
        // Se omite el primer elemento del array
        for (int i = 1; i < serviciosArray.length(); i++)
        {

            JSONObject servicio = (JSONObject) serviciosArray.get(i);
            PosicionBarcoModel posicion = new PosicionBarcoModel();
            // Every POSMETEO field except FCHMARCAVALIDEZ is required. A missing one throws a
            // JSONException out of the method and drops all positions gathered so far.
            posicion.setOmi(servicio.getJSONObject("POSMETEO").getString("OMI"));
            posicion.setNombre(servicio.getJSONObject("POSMETEO").getString("NOMBRE"));
            posicion.setFchrecepcion(servicio.getJSONObject("POSMETEO").getString("FCHRECEPCION"));
            posicion.setFchalta(servicio.getJSONObject("POSMETEO").getString("FCHALTA"));
            posicion.setDestino(servicio.getJSONObject("POSMETEO").getString("DESTINO"));
            posicion.setFchestimado(servicio.getJSONObject("POSMETEO").getString("FCHESTIMADO"));
            posicion.setPsdireccion(servicio.getJSONObject("POSMETEO").getString("PSDIRECCION"));
            // Coordinates come back with a decimal comma and are normalised to a point, so "43,36"
            // is stored as "43.36". This is the reverse of the conversion obtenerOficinas applies
            // to its request.
            posicion.setLatitud(servicio.getJSONObject("POSMETEO").getString("LATITUD").replace(',', '.'));
            posicion.setLongitud(servicio.getJSONObject("POSMETEO").getString("LONGITUD").replace(',', '.'));
            posicion.setLocalizacion(servicio.getJSONObject("POSMETEO").getString("LOCALIZACION"));
            posicion.setMmsi(servicio.getJSONObject("POSMETEO").getString("MMSI"));
            posicion.setEstadonav(servicio.getJSONObject("POSMETEO").getString("ESTADONAV"));
            posicion.setTipobarco(servicio.getJSONObject("POSMETEO").getString("TIPOBARCO"));
            posicion.setTempaire(servicio.getJSONObject("POSMETEO").getString("TEMPAIRE"));
            posicion.setPresionatm(servicio.getJSONObject("POSMETEO").getString("PRESIONATM"));
            posicion.setCoberturahielo(servicio.getJSONObject("POSMETEO").getString("COBERTURAHIELO"));
            posicion.setVientodirect(servicio.getJSONObject("POSMETEO").getString("VIENTODIRECT"));
            posicion.setVientoveloc(servicio.getJSONObject("POSMETEO").getString("VIENTOVELOC"));
            posicion.setVientorafaga(servicio.getJSONObject("POSMETEO").getString("VIENTORAFAGA"));
            posicion.setOlaaltura(servicio.getJSONObject("POSMETEO").getString("OLAALTURA"));
            posicion.setOladireccion(servicio.getJSONObject("POSMETEO").getString("OLADIRECCION"));
            posicion.setOlaperiodo(servicio.getJSONObject("POSMETEO").getString("OLAPERIODO"));
            try
            {
                // FCHMARCAVALIDEZ is optional. When it is missing, the position is still added
                // with that field left unset.
                posicion.setFchmarcavalidez(servicio.getJSONObject("POSMETEO").getString("FCHMARCAVALIDEZ"));
            }
            catch (JSONException e)
            {
            }
            posiciones.add(posicion);
        }
        // The list keeps the reply's order from the second element on and may be empty.
        resultado.setPosiciones(posiciones);
        // Obtenemos los mensajes
        resultado.setMensajes(ComunBL.obtenerMensajes(respuestaStringBuilder.toString()));
        // As in the other query methods, exito becomes true only once every position has been
        // parsed and the messages have been read.
        resultado.setExito(true);
        return resultado;
    }
}
