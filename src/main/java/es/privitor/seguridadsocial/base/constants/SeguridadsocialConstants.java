package es.privitor.seguridadsocial.base.constants;

import es.privitor.seguridadsocial.comun.constants.ComunConstants;

import java.util.Calendar;

/**
 * Holds the endpoint URLs and timing settings. Each getter selects a value with a switch on
 * ComunConstants.ENTORNO_APP, so changing that constant switches the environment for all of them
 * together.
 */
public class SeguridadsocialConstants
{

    //region URIs
    // obtener aplicaciones de la LANZADERA
    public static String getUrlListaappAndroid()
    {
        String url;
        // Entorno fijado en compilación
        switch (ComunConstants.ENTORNO_APP)
        {
            case ComunConstants.ENTORNO_APP_DESARROLLO:
                url = "http://entorno-test.example:80/test/seguridadsocial/v4/lanzadera/LISTAAPP_ANDROID";
                break;
            case ComunConstants.ENTORNO_APP_INTEGRACION:
                url = "https://desarrollo.example:850/ProsaDispMovilA/OnlineAccess";
                break;
            case ComunConstants.ENTORNO_APP_JUNOS:
                url = "http://preprod.example:8013/ProsaDispMovilA/OnlineAccess";
                break;

            default:
                url = "https://w6.seg-social.es:443/ProsaDispMovilA/OnlineAccess";
                break;

        }
        return url;
    }

    /**
     * Unlike the getters, this URL has no per-environment switch and does not change when the
     * selector changes.
     */
    public static String URL_RSS ="http://www.seg-social.es/InternetRSS/Internet&nodo=34975";

    // obtener oficinas
    public static String getUrlOficinas()
    {
        String url;

        // Same selector as the other getters, so every endpoint points at the same environment.
        switch (ComunConstants.ENTORNO_APP)
        {
            case ComunConstants.ENTORNO_APP_DESARROLLO:
                url = "http://entorno-test.example:80/test/seguridadsocial/v4/lanzadera/OFICINAS";
                break;
            case ComunConstants.ENTORNO_APP_INTEGRACION:
                url = "https://desarrollo.example:850/ProsaDispMovilA/OnlineAccess";
                break;
            case ComunConstants.ENTORNO_APP_JUNOS:
                url = "http://preprod.example:8013/ProsaDispMovilA/OnlineAccess";
                break;

            default:
                url = "https://w6.seg-social.es:443/ProsaDispMovilA/OnlineAccess";
                break;

        }
        return url;
    }

    // obtener buques en incidencia
    public static String getUrlBuques()
    {
        String url;
        // Unlike the other methods, the INTEGRACION and JUNOS cases here point to different hosts
        // and paths. Default uses the same shared endpoint as the others.
        switch (ComunConstants.ENTORNO_APP)
        {
            case ComunConstants.ENTORNO_APP_DESARROLLO:
                url = "http://entorno-test.example:80/test/seguridadsocial/v4/lanzadera/BUQUES_INCIDENCIA";
                break;
            case ComunConstants.ENTORNO_APP_INTEGRACION:
                url = "http://10.99.41.34:9080/ProsaCommon/DispMovilAnonimoAccess";
                break;
            case ComunConstants.ENTORNO_APP_JUNOS:
                url = "http://entorno-test.example:80/test/seguridadsocial/v4/lanzadera/datos_geograficos";
                break;

            default:
                url = "https://w6.seg-social.es:443/ProsaDispMovilA/OnlineAccess";
                break;

        }

        return url;
    }

    public static String getUrlBuquesDetalle()
    {
        String url;
        // In the JUNOS case this differs from getUrlBuques only by path. Default shares the endpoint used
        // by the list request.
        switch (ComunConstants.ENTORNO_APP)
        {
            case ComunConstants.ENTORNO_APP_DESARROLLO:
                url = "http://entorno-test.example:80/test/seguridadsocial/v4/lanzadera/BUQUES_INCIDENCIA";
                break;
            case ComunConstants.ENTORNO_APP_INTEGRACION:
                url = "http://10.99.41.34:9080/ProsaCommon/DispMovilAnonimoAccess";
                break;
            case ComunConstants.ENTORNO_APP_JUNOS:
                url = "http://entorno-test.example:80/test/seguridadsocial/v4/lanzadera/detalle_buque";
                break;

            default:
                url = "https://w6.seg-social.es:443/ProsaDispMovilA/OnlineAccess";
                break;

        }

        return url;
    }

    public static int getTiempoPeticionBuques()
    {
        // The result is the Calendar field that the vessel queries step back: days in production,
        // years in the other environments. The initial value is always overwritten by the switch.
        int tiempo =Calendar.DATE;
        switch (ComunConstants.ENTORNO_APP)
        {
            case ComunConstants.ENTORNO_APP_DESARROLLO:
            case ComunConstants.ENTORNO_APP_INTEGRACION:
            case ComunConstants.ENTORNO_APP_JUNOS:
                tiempo = Calendar.YEAR;
                break;

            default:
                tiempo = Calendar.DATE;
                break;

        }

        return tiempo;
    }
    //endregion URIs
}
