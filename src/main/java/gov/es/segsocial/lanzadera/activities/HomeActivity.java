package gov.es.segsocial.lanzadera.activities;

import android.os.Bundle;

import gov.es.segsocial.lanzadera.R;

/**
 * Pantalla principal: la cabecera de login y los seis accesos directos a las secciones, que
 * conecta cargarVistasComunes.
 */
public class HomeActivity extends SsAtlActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set first, because cargarVistasComunes works on the views of this
		// screen.
		setContentView(R.layout.home);
		cargarVistasComunes(this);
	}
}
