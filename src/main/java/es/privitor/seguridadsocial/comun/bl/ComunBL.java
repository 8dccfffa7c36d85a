/*
 * Parses JSON responses wrapped under ProsaXMLData.SPM and sends a service-cancellation request.
 * cancelarServicio builds a GET URL and fetches it through HttpUtil. It treats a response
 * containing an EXCEPTION_DATA key as a failure, and otherwise turns ARQ.MESSAGES into
 * MensajeModel objects via obtenerMensajes. All methods are static and share no state.
 */
package es.privitor.seguridadsocial.comun.bl;

import android.content.Context;

import es.privitor.libraries.utils.HttpUtil;
import es.privitor.seguridadsocial.comun.constants.ComunConstants;
import es.privitor.seguridadsocial.comun.models.MensajeModel;
import es.privitor.seguridadsocial.comun.models.ResultadoCancelarServicioModel;
import es.privitor.seguridadsocial.comun.models.ResultadoGetModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComunBL {

    /**
     * Reads INFO_DESCRIPCION under ProsaXMLData.SPM.EXCEPTION_DATA; invalid JSON or any missing
     * key on that path is swallowed and the fixed fallback text is returned.
     */
    public static String obtenerExcepcion(String mensaje) {
        String descripcion = "Error parseando mensaje excepcion";

        try {
            JSONObject jsonObject = new JSONObject(mensaje);
            jsonObject = jsonObject.getJSONObject("ProsaXMLData").getJSONObject("SPM")
                    .getJSONObject("EXCEPTION_DATA");
            descripcion = jsonObject.getString("INFO_DESCRIPCION");
        } catch (
                JSONException e) {

        }

        return descripcion;
    }
    /**
     * Takes TEXTO and TIPO from each element's MESSAGE object. A JSONException stops parsing but
     * keeps what was already added: if element 2 lacks TIPO, elements 0 and 1 are returned. A
     * missing path or invalid JSON yields an empty list.
     */
    public static List<MensajeModel> obtenerMensajes(String mensaje) {
        List<MensajeModel> mensajes = new ArrayList<MensajeModel>();

        try {
            JSONObject jsonObject = new JSONObject(mensaje);
            JSONArray jsonArrayMessages = jsonObject.getJSONObject("ProsaXMLData").getJSONObject("SPM")
                    .getJSONObject("ARQ").getJSONArray("MESSAGES");

            if (jsonArrayMessages != null && jsonArrayMessages.length() > 0) {
                for (int i = 0; i < jsonArrayMessages.length(); i++) {
                    MensajeModel mensajeModel = new MensajeModel();
                    mensajeModel.setMensaje(jsonArrayMessages.
                            getJSONObject(i).getJSONObject("MESSAGE").getString("TEXTO"));
                    mensajeModel.setTipo(jsonArrayMessages.
                            getJSONObject(i).getJSONObject("MESSAGE").getString("TIPO"));
                    mensajes.add(mensajeModel);
                }
            }
        } catch (
                JSONException e) {
        }

        return mensajes;
    }


    public static void escribirLog(String mensaje, String origen) {
    }

    public static ResultadoCancelarServicioModel cancelarServicio(Context context,String jsessionId, String ticket) throws
            Exception {
        ResultadoCancelarServicioModel resultadoCancelarServicioModel = new ResultadoCancelarServicioModel();

        // Session id ABC and ticket T1 give the environment's base URL followed by
        // "ABC?ARQ.SPM.TICKET=T1&ARQ.SPM.ACTION=CANCELAPP".
        String url = new StringBuilder(ComunConstants.urlCancelarCita[ComunConstants.ENTORNO_APP])
                .
                        append(jsessionId).
                        append("?ARQ.SPM.TICKET=").
                        append(ticket).
                        append("&ARQ.SPM.ACTION=CANCELAPP").
                        toString();

        HttpUtil httpUtil = new HttpUtil();
        ResultadoGetModel resultadoGetModel =  httpUtil.getS(url,context);
        StringBuilder respuesta = resultadoGetModel.getRespuesta();
        escribirLog(respuesta.toString(),"cancelarServicio");

        // Plain substring test on the raw body, run before message parsing, so the quoted key
        // anywhere raises a generic exception and no messages are returned.
        if (respuesta.toString().contains("\"EXCEPTION_DATA\"")) {
            throw new Exception("Error en el servidor");
        }

        resultadoCancelarServicioModel.setMensajes(obtenerMensajes(respuesta.toString()));

        return resultadoCancelarServicioModel;
    }


}
