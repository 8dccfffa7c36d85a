/*
 * Runs a four-step sign-up against a remote service, with each step sent as one HTTP GET through
 * HttpUtil and answered in JSON. registrar1 opens an anonymous service session and returns a
 * ticket and session id. registrar2, registrar3 and registrar4 take that session id (appended to
 * the URL path) and the ticket (sent as a query parameter), and they send identity data, a
 * password and an SMS code. Those three steps first run ValidacionesUtils checks that add messages
 * to the result object, and they contact the server only when no message was added. Every response
 * is scanned for an "EXCEPTION_DATA" marker; otherwise the ProsaXMLData.SPM.ARQ object is read to
 * decide success.
 */
package es.privitor.seguridadsocial.comun.bl;

import android.os.Build;

import es.privitor.libraries.activities.AtlActivity;
import es.privitor.libraries.utils.HttpUtil;
import es.privitor.seguridadsocial.R;
import es.privitor.seguridadsocial.comun.constants.ComunConstants;
import es.privitor.seguridadsocial.comun.models.MensajeModel;
import es.privitor.seguridadsocial.comun.models.ResultadoGetModel;
import es.privitor.seguridadsocial.comun.models.ResultadoRegistrar1Model;
import es.privitor.seguridadsocial.comun.models.ResultadoRegistrar2Model;
import es.privitor.seguridadsocial.comun.models.ResultadoRegistrar3Model;
import es.privitor.seguridadsocial.comun.models.ResultadoRegistrar4Model;
import es.privitor.seguridadsocial.comun.utils.ValidacionesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so no state is shared between steps beyond what callers
 * pass back in; every call builds its own HttpUtil.
 */
public class RegistroBL {

    /**
     * Percent-encodes a query value in ISO-8859-1 rather than UTF-8; for example a space becomes
     * "+". A null value passes through as null.
     */
    private static String codificarParametro(final String valor) throws UnsupportedEncodingException {
        return valor == null ? null : URLEncoder.encode(valor, "ISO-8859-1");
    }


    /**
     * Unlike the later steps, this one checks connectivity and retries, and it returns a result
     * instead of throwing when the device is offline.
     */
    public static ResultadoRegistrar1Model registrar1(final AtlActivity activity)
            throws Exception {


        ResultadoRegistrar1Model resultado = new ResultadoRegistrar1Model();
        // Starting at false means every path that does not reach the success check reports
        // failure.
        resultado.setExito(false);
        // The app's versionCode comes from PackageManager; if the package lookup fails, that
        // exception escapes through the throws clause before any request is made.
        String url = ComunConstants.urlRegistro1[ComunConstants.ENTORNO_APP] + "?ARQ.SPM.ACTION=LOGIN" + "&ARQ.SPM.APPTYPE=SERVICE" + "&ARQ.IDAPP="
                + "SEGP0001" + "&ARQ.SPM.ID_DISTRIBUCION_APP=" + "gov.es.segsocial.registro"
                + "&ARQ.SPM.SO=ANDROID"
                + "&ARQ.SPM.VERSION_SO="
                + Build.VERSION.SDK_INT
                + "&ARQ.SPM.VERSION_APP="
                + activity.getPackageManager().getPackageInfo(
                activity.getPackageName(), 0).versionCode;

        HttpUtil httpUtil = new HttpUtil();
        boolean conectadoInternet = false;
        StringBuilder respuesta = null;
        ResultadoGetModel resultadoGetModel = null;
        // Counts only failed requests, not loop passes.
        int intentos = 0;
        // Retry the request while there is connectivity, up to 3 tries; give up when the connection
        // is lost, or throw the third failure
        while (!conectadoInternet) {
            // Connectivity is checked again on every pass, so losing the connection between two
            // failures ends with the offline message rather than an exception.
            if (activity.atlActivityUtil.isConectadoInternet()) {
                try {


                    resultadoGetModel = httpUtil.getS(url, activity);
                    conectadoInternet = true;

                } catch (Exception ex) {
                    ComunBL.escribirLog(ex.getMessage(), "ERROR LOGIN");
                    // Pre-increment makes the third failure throw: the failures bring it to 1, 2
                    // and then 3, and the third one is rethrown. Each failure is logged first.
                    if (++intentos == 3) {
                        throw ex;
                    }
                }
            } else {
                // Sets both the localized resource text and a fixed Spanish ERROR message, and
                // sends no request.
                resultado.setMensajeExcepcion(activity.getResources().getString(R.string.comun_reviseconexion));

                List<MensajeModel> mensajes = new ArrayList<>();
                MensajeModel mensajeError = new MensajeModel();
                mensajeError.setMensaje("Revise su conexión a Internet");
                mensajeError.setTipo("ERROR");
                mensajes.add(mensajeError);
                resultado.setMensajes(mensajes);
                return resultado;
            }
        }
        // The loop ends only after getS returned without throwing, so resultadoGetModel has been
        // assigned here.
        respuesta = resultadoGetModel.getRespuesta();


        ComunBL.escribirLog(respuesta.toString(), "registrar1");
        // A plain substring test on the raw text, so any body that contains that quoted key takes
        // the exception path and is never parsed as JSON.
        Boolean tieneExcepcion = respuesta.toString().contains("\"EXCEPTION_DATA\"");
        JSONObject objetoJson = null;
        if (tieneExcepcion) {
            resultado.setExito(false);
            resultado.setMensajeExcepcion(ComunBL.obtenerExcepcion(respuesta.toString()));
        } else {
            objetoJson = new JSONObject(respuesta.toString());

            // getJSONObject and getString throw JSONException when a key is missing, so a response
            // without this structure escapes the method instead of returning a failed result.
            objetoJson = objetoJson.getJSONObject("ProsaXMLData");
            objetoJson = objetoJson.getJSONObject("SPM");
            objetoJson = objetoJson.getJSONObject("ARQ");
            String SRVPRES = objetoJson.getString("SPM.SRV_PRES");
            String ticket = objetoJson.getString("SPM.TICKET");
            String sesion = objetoJson.getString("SPM.IDSESSION");

            resultado.setSession(sesion);
            resultado.setTicket(ticket);
            // Session and ticket are stored even when this check fails. Success needs a non-empty
            // ticket.
            if (ticket != null && !ticket.equals("") && SRVPRES != null) {
                resultado.setExito(true);
            }
            // The server's messages replace whatever the result held.
            resultado.setMensajes(ComunBL.obtenerMensajes(respuesta.toString()));


        }
        return resultado;
    }


    /**
     * The ticket and session from the previous step are only forwarded. Only the document and
     * other inputs go through local validation.
     */
    public static ResultadoRegistrar2Model registrar2(String spmarqTicket, final String jsessionid,
                                                      final int tipoDoc, final String doc, final String txtNAF,
                                                      final String txtNacimiento, final String txtTelefono,
                                                      final AtlActivity activity)
            throws Exception {
        ResultadoRegistrar2Model resultado = new ResultadoRegistrar2Model();
        resultado.setExito(false);
        // Starts with an empty list so the validators can append to it; an empty list later means
        // the input passed.
        resultado.setMensajes(new ArrayList<MensajeModel>());




        // Each validator takes the result and returns one; the cast throws ClassCastException if
        // the returned object is not a ResultadoRegistrar2Model.
        resultado = (ResultadoRegistrar2Model) ValidacionesUtils.validarTipoDocumento(activity, tipoDoc, resultado);
        // The NIF format is checked only for document types 1, 2 and 6; other types get only the
        // type check.
        switch (tipoDoc) {
            case 1:
            case 2:
            case 6:
                resultado = (ResultadoRegistrar2Model) ValidacionesUtils.validarNif(activity, doc, resultado);
                break;
            default:
                break;
        }


        resultado = (ResultadoRegistrar2Model) ValidacionesUtils.validarNaf(activity, txtNAF, resultado);

        resultado = (ResultadoRegistrar2Model) ValidacionesUtils.validarNacimiento(activity, txtNacimiento, resultado);


        resultado = (ResultadoRegistrar2Model) ValidacionesUtils.validarTlf(activity, txtTelefono, resultado);

        // The null test also covers a validator that left the list null, and treats that as
        // passing.
        if (resultado.getMensajes() == null || resultado.getMensajes().isEmpty()) {
            // Only the document is upper-cased; the NAF, birth date and phone are inserted as
            // given, without codificarParametro.
            String url = ComunConstants.urlRegistro2[ComunConstants.ENTORNO_APP] + jsessionid + "?ARQ.SPM.TICKET=" + spmarqTicket
                    + "&SPM.CONTEXT=dispMovilAnonimo"
                    + "&PAUC.TIPO_DOC_IDENT="
                    + String.valueOf(tipoDoc)
                    + "&PAUC.DOC_IDENT="
                    + doc.toUpperCase() + "&PAUC.NAF=" + txtNAF
                    + "&PAUC.FECHA_NAC="
                    + txtNacimiento
                    + "&PAUC.MOVIL="
                    + txtTelefono
                    + "&SPM.ACC.VERIFICARDATOS=Verificar%20datos";

            HttpUtil httpUtil = new HttpUtil();

            // There is no connectivity check or retry here, so any HttpUtil exception goes to the
            // caller.
            ResultadoGetModel resultadoGetModel = httpUtil.getS(url, activity);
            StringBuilder respuesta = resultadoGetModel.getRespuesta();

            ComunBL.escribirLog(respuesta.toString(), "registrar2");
            Boolean tieneExcepcion = respuesta.toString().contains("\"EXCEPTION_DATA\"");
            JSONObject objetoJson = null;
            if (tieneExcepcion) {
                resultado.setExito(false);
                resultado.setMensajeExcepcion(ComunBL.obtenerExcepcion(respuesta.toString()));
            } else {
                objetoJson = new JSONObject(respuesta.toString());
                objetoJson = objetoJson.getJSONObject("ProsaXMLData");
                objetoJson = objetoJson.getJSONObject("SPM");
                objetoJson = objetoJson.getJSONObject("ARQ");
                String SRVPRES = objetoJson.getString("SPM.SRV_PRES");
                String ticket = objetoJson.getString("SPM.TICKET");
                String sesion = objetoJson.getString("SPM.IDSESSION");
                resultado.setTicket(ticket);
                resultado.setSession(sesion);
                resultado.setMensajes(ComunBL.obtenerMensajes(respuesta.toString()));

                if (ticket != null && !ticket.equals("") && SRVPRES != null) {
                    resultado.setExito(true);
                }

            }
        } else {
            // After a validation failure the incoming session and ticket are echoed back, so the
            // caller can resubmit with corrected data.
            resultado.setSession(jsessionid);
            resultado.setTicket(spmarqTicket);
        }

        return resultado;
    }


    /**
     * The session id and ticket are used as given. Both password fields are validated locally
     * before sending.
     */
    public static ResultadoRegistrar3Model registrar3(final String jsessionid, final String passwd,
                                                      final String spmarqTicket, final String passwdConfirm,
                                                      final String passwrdClue, final AtlActivity activity)
            throws Exception {


        ResultadoRegistrar3Model resultado = new ResultadoRegistrar3Model();
        resultado.setExito(false);
        resultado.setMensajes(new ArrayList<MensajeModel>());


        // The password clue gets no local validation and is only encoded.
        resultado = (ResultadoRegistrar3Model) ValidacionesUtils.validarPass(activity, passwd, resultado);
        resultado = (ResultadoRegistrar3Model) ValidacionesUtils.validarPassConf(activity, passwdConfirm, resultado);


        if (resultado.getMensajes() == null || resultado.getMensajes().isEmpty()) {
            // The password, its confirmation and the clue go through codificarParametro; the
            // action value is already percent-encoded, so it is appended as is.
            String url = ComunConstants.urlRegistro3[ComunConstants.ENTORNO_APP] + jsessionid + "?PAUC.PASSWORD=" + codificarParametro(passwd)
                    + "&ARQ.SPM.TICKET="
                    + spmarqTicket + "&SPM.CONTEXT=dispMovilAnonimo"
                    + "&PAUC.PASSWORD_CONF="
                    + codificarParametro(passwdConfirm)
                    + "&PAUC.PISTA="
                    + codificarParametro(passwrdClue)
                    + "&SPM.ACC.ESTABLECERPASSWORD=Establecer%20contrase%F1a";

            HttpUtil httpUtil = new HttpUtil();

            ResultadoGetModel resultadoGetModel = httpUtil.getS(url, activity);
            StringBuilder respuesta = resultadoGetModel.getRespuesta();

            ComunBL.escribirLog(respuesta.toString(), "registrar3");
            Boolean tieneExcepcion = respuesta.toString().contains("\"EXCEPTION_DATA\"");
            JSONObject objetoJson = null;
            if (tieneExcepcion) {
                resultado.setExito(false);
                resultado.setMensajeExcepcion(ComunBL.obtenerExcepcion(respuesta.toString()));
            } else {

                objetoJson = new JSONObject(respuesta.toString());
                objetoJson = objetoJson.getJSONObject("ProsaXMLData");
                objetoJson = objetoJson.getJSONObject("SPM");
                objetoJson = objetoJson.getJSONObject("ARQ");
                String SRVPRES = objetoJson.getString("SPM.SRV_PRES");
                String ticket = objetoJson.getString("SPM.TICKET");
                String sesion = objetoJson.getString("SPM.IDSESSION");
                resultado.setTicket(ticket);
                resultado.setSession(sesion);
                resultado.setMensajes(ComunBL.obtenerMensajes(respuesta.toString()));

                if (ticket != null && !ticket.equals("") && SRVPRES != null) {
                    resultado.setExito(true);
                }


            }
        } else {
            // Same echo as in registrar2, so a failed validation keeps the session usable for a
            // retry.
            resultado.setSession(jsessionid);
            resultado.setTicket(spmarqTicket);
        }

        return resultado;
    }

    /**
     * Success is decided by the service presentation value and not by a ticket.
     */
    public static ResultadoRegistrar4Model registrar4(final String jsession, final String spmarqTicket,
                                                      final String smspassword, final AtlActivity activity)
            throws Exception {


        ResultadoRegistrar4Model resultado = new ResultadoRegistrar4Model();
        resultado.setExito(false);
        resultado.setMensajes(new ArrayList<MensajeModel>());


        // Only the SMS code is validated; the session and ticket are not checked.
        resultado = (ResultadoRegistrar4Model) ValidacionesUtils.validarPassSMS(activity, smspassword, resultado);


        if (resultado.getMensajes() == null || resultado.getMensajes().isEmpty()) {

            // Only the SMS code is percent-encoded; the ticket and session id are inserted
            // directly.
            String url = ComunConstants.urlRegistro4[ComunConstants.ENTORNO_APP] + jsession + "?ARQ.SPM.TICKET=" + spmarqTicket
                    + "&SPM.CONTEXT=dispMovilAnonimo" + "&PAUC.PASSWORD_SMS="
                    + codificarParametro(smspassword) + "&SPM.ACC.CONFIRMAROPERACION=Confirmar%20el%20alta%20del%20usuario";


            HttpUtil httpUtil = new HttpUtil();

            ResultadoGetModel resultadoGetModel = httpUtil.getS(url, activity);
            StringBuilder respuesta = resultadoGetModel.getRespuesta();

            ComunBL.escribirLog(respuesta.toString(), "registrar4");
            Boolean tieneExcepcion = respuesta.toString().contains("\"EXCEPTION_DATA\"");
            JSONObject objetoJson = null;
            if (tieneExcepcion) {
                resultado.setExito(false);
                resultado.setMensajeExcepcion(ComunBL.obtenerExcepcion(respuesta.toString()));
            } else {

                objetoJson = new JSONObject(respuesta.toString());
                objetoJson = objetoJson.getJSONObject("ProsaXMLData");
                objetoJson = objetoJson.getJSONObject("SPM");
                objetoJson = objetoJson.getJSONObject("ARQ");
                // No ticket or session is read from this response, so the result carries neither.
                String SRVPRES = objetoJson.getString("SPM.SRV_PRES");

                resultado.setMensajes(ComunBL.obtenerMensajes(respuesta.toString()));

                // Success needs this exact SRV_PRES value; any other value fails even when the
                // body has no exception marker.
                if (SRVPRES != null && SRVPRES.equals("ARQD/ParqXsFinServicioInternet")) {
                    resultado.setExito(true);
                }

            }
        }

        // After a validation failure the result holds only the validation messages, with no
        // session or ticket echoed back.
        return resultado;
    }

}
