package es.privitor.seguridadsocial.comun.models;

/**
 * Resultado del paso 3 del registro: como el del paso 1, el ticket y la sesion con los que sigue.
 */
public class ResultadoRegistrar3Model extends ResultadoRegistrar1Model {

}
