package es.privitor.libraries.utils;

import android.content.Context;

/**
 * Conversiones de medidas de pantalla.
 */
public class AtlMathUtil {

	/**
	 * Pasa una medida en pixeles a dip segun la densidad de la pantalla (160 dpi es 1 a 1).
	 */
	public static float transformPixInDip(Context context, int pixeles) {
		// Example: 48 px at density 1.5 gives 32 dip.
		return pixeles / context.getResources().getDisplayMetrics().density;
	}
}
