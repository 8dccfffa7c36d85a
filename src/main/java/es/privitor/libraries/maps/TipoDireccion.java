package es.privitor.libraries.maps;

/**
 * Niveles de detalle de una direccion, en el orden en que los numera AtlConstants (DIRECCION_CORTA = 0
 * ... DIRECCION_LUGAR_COMPLETA = 5).
 */
public enum TipoDireccion {
	/**
	 * Keep this order, because it matches the AtlConstants numbering.
	 */
	DIRECCION_CORTA,
	DIRECCION_MEDIA,
	DIRECCION_LARGA,
	DIRECCION_COMPLETA,
	DIRECCION_LUGAR,
	DIRECCION_LUGAR_COMPLETA
}
