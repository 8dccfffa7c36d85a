/*
 * Adds no members; it only gives AbstractResultadoBaseModel a further distinct subtype.
 */
package es.privitor.seguridadsocial.comun.models;

public class ResultadoRegistrar4Model extends AbstractResultadoBaseModel {

	
}
