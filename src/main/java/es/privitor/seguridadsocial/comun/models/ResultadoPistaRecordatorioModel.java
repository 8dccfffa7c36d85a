/*
 * Adds no members; it only gives AbstractResultadoBaseModel another distinct subtype.
 */
package es.privitor.seguridadsocial.comun.models;

public class ResultadoPistaRecordatorioModel extends AbstractResultadoBaseModel {
	
}
