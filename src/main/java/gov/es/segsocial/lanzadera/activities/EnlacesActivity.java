package gov.es.segsocial.lanzadera.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import gov.es.segsocial.lanzadera.R;

/**
 * Enlaces: cada boton abre en el navegador una pagina publica de la Seguridad Social. Como en las
 * demas secciones, se desactivan su boton del pie y su acceso directo.
 */
public class EnlacesActivity extends SsAtlActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.enlaces);
		cargarVistasComunes(this);
		// These buttons come from cargarVistasComunes and may be null on a layout without them, so
		// each is checked.
		if (buttonPieEnlaces != null) {
			buttonPieEnlaces.setEnabled(false);
		}
		if (buttonEnlaces != null) {
			buttonEnlaces.setEnabled(false);
		}

		abrirAlPulsar(R.id.buttonEnlaceSegSocial, "http://www.seg-social.es");
		abrirAlPulsar(R.id.buttonEnlaceSede, "https://sede.seg-social.gob.es");
		abrirAlPulsar(R.id.buttonEnlaceRevista, "http://www.revista-seguridadsocial.es");
		abrirAlPulsar(R.id.buttonEnlaceAula, "http://www.seg-social.es/Internet_1/Aula/index.htm");
	}

	/**
	 * El boton con ese id abre la direccion dada en el navegador.
	 */
	private void abrirAlPulsar(int idBoton, final String direccion) {
		// An id that is missing from this layout throws NullPointerException during onCreate.
		findViewById(idBoton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an app able to view the address, startActivity throws
				// ActivityNotFoundException.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(direccion)));
			}
		});
	}
}
