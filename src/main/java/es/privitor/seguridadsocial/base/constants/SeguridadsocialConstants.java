package es.privitor.seguridadsocial.base.constants;

/**
 * Holds the endpoint URLs and timing settings. Each getter selects a value with a switch on a
 * fixed constant, so changing that constant in every method switches the environment for all of
 * them together.
 */
public class SeguridadsocialConstants
{

    //region URIs
    // obtener aplicaciones de la LANZADERA
    public static String getUrlListaappAndroid()
    {
        String url;
        // Entorno fijado en compilación
        switch (2)
        {
            case 0:
                url = "http://entorno-test.example:80/test/seguridadsocial/v4/lanzadera/LISTAAPP_ANDROID";
                break;
            case 1:
                url = "https://desarrollo.example:850/ProsaDispMovilA/OnlineAccess";
                break;
            case 3:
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

        // Same selector as the other getters. Keep it in step with them so that every endpoint
        // points at the same environment.
        switch (2)
        {
            case 0:
                url = "http://entorno-test.example:80/test/seguridadsocial/v4/lanzadera/OFICINAS";
                break;
            case 1:
                url = "https://desarrollo.example:850/ProsaDispMovilA/OnlineAccess";
                break;
            case 3:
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
        // Unlike the other methods, cases 1 and 3 here point to different hosts and paths. Default
        // uses the same shared endpoint as the others.
        switch (2)
        {
            case 0:
                url = "http://entorno-test.example:80/test/seguridadsocial/v4/lanzadera/BUQUES_INCIDENCIA";
                break;
            case 1:
                url = "http://10.99.41.34:9080/ProsaCommon/DispMovilAnonimoAccess";
                break;
            case 3:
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
        // In case 3 this differs from getUrlBuques only by path. Default shares the endpoint used
        // by the list request.
        switch (2)
        {
            case 0:
                url = "http://entorno-test.example:80/test/seguridadsocial/v4/lanzadera/BUQUES_INCIDENCIA";
                break;
            case 1:
                url = "http://10.99.41.34:9080/ProsaCommon/DispMovilAnonimoAccess";
                break;
            case 3:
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
        // Under selector 2 the result is 5. Cases 0, 1 and 3 would give 1. The initial value is
        // always overwritten by the switch.
        int tiempo =5;
        switch (2)
        {
            case 0:
            case 1:
            case 3:
                tiempo = 1;
                break;

            default:
                tiempo = 5;
                break;

        }

        return tiempo;
    }
    //endregion URIs
}
