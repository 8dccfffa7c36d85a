/*
 * Adds no members; it only gives AbstractResultadoBaseModel a distinct subtype.
 */
package es.privitor.seguridadsocial.comun.models;

public class ResultadoCancelarServicioModel extends AbstractResultadoBaseModel {

}
