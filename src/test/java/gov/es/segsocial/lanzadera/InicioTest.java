/*
 * Drives the launcher's start-up, home screen, footer and logout under Robolectric, with preparar
 * calling Apoyo.prepararDispositivo before each test. Navigation is checked by reading the next
 * started intent through siguiente. The splash test first stores credentials, then follows the
 * splash's intent into HomeActivity. The logout test puts the logged-in flag and citizen name into
 * config before the home screen is built, and then checks both the views and the stored flag.
 */
package gov.es.segsocial.lanzadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import es.privitor.libraries.utils.AtlActivityUtil;
import es.privitor.seguridadsocial.comun.bl.LoginBL;
import gov.es.segsocial.lanzadera.activities.BuquesActivity;
import gov.es.segsocial.lanzadera.activities.DirectorioActivity;
import gov.es.segsocial.lanzadera.activities.EnlacesActivity;
import gov.es.segsocial.lanzadera.activities.HomeActivity;
import gov.es.segsocial.lanzadera.activities.LanzaderaActivity;
import gov.es.segsocial.lanzadera.activities.LoginActivity;
import gov.es.segsocial.lanzadera.activities.NovedadesActivity;
import gov.es.segsocial.lanzadera.activities.OficinasActivity;
import gov.es.segsocial.lanzadera.activities.SplashActivity;

/**
 * J1 arranque con auto login, J2 pantalla principal, cabecera y pie, J4 desconexion.
 */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Before
	public void preparar() throws Exception {
		Apoyo.prepararDispositivo();
	}

	/**
	 * Returns the class name of the next activity that the given one started. Robolectric's
	 * getNextStartedActivity removes that intent from the queue, so calls made one after another,
	 * as in the loop below, each read a new launch. If nothing was started, the intent is null and
	 * the call ends in a NullPointerException.
	 */
	private static String siguiente(Activity actividad) {
		return shadowOf(actividad).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashEntraConElLoginGuardadoYAbreLaPrincipalConElNombre() throws Exception {
		// Saves the credentials through a throwaway LoginActivity so the splash finds a remembered
		// login when it starts.
		LoginBL.guardarPass(Robolectric.buildActivity(LoginActivity.class).setup().get(), "12345678Z", "Clave2024");

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash opens the next screen asynchronously, so the test polls with
		// peekNextStartedActivity; it leaves the intent queued for getNextStartedActivity on the
		// next line.
		Apoyo.esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Builds the home screen from the very intent the splash sent, so whatever that intent
		// carries reaches HomeActivity.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		assertEquals("María García López", ((TextView) home.findViewById(R.id.textCiudadanoLogin)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.buttonLogin).getVisibility());
	}

	@Test
	public void laPrincipalAbreCadaSeccionYLaCabeceraElLogin() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// botones and destinos are parallel arrays: the button at index i must open the class at
		// the same index, so a new section has to be added to both at the same position.
		int[] botones = {R.id.buttonLanzadera, R.id.buttonDirectorio, R.id.buttonOficinas, R.id.buttonBuque, R.id.buttonNovedades, R.id.buttonEnlaces};
		Class<?>[] destinos = {LanzaderaActivity.class, DirectorioActivity.class, OficinasActivity.class, BuquesActivity.class, NovedadesActivity.class, EnlacesActivity.class};
		for (int i = 0; i < botones.length; i++) {
			home.findViewById(botones[i]).performClick();
			assertEquals(destinos[i].getName(), siguiente(home));
		}
		home.findViewById(R.id.buttonLogin).performClick();
		assertEquals(LoginActivity.class.getName(), siguiente(home));
	}

	@Test
	public void elPieLlevaALasDemasSeccionesYNoALaPropia() {
		DirectorioActivity directorio = Robolectric.buildActivity(DirectorioActivity.class).setup().get();
		// The footer button for the section already on screen is disabled, so the footer cannot
		// relaunch it.
		assertFalse(directorio.findViewById(R.id.buttonPieDirectorio).isEnabled());
		directorio.findViewById(R.id.buttonPieNovedades).performClick();
		assertEquals(NovedadesActivity.class.getName(), siguiente(directorio));
		directorio.findViewById(R.id.buttonPieBuques).performClick();
		assertEquals(BuquesActivity.class.getName(), siguiente(directorio));
	}

	@Test
	public void desconectarPideConfirmacionYVuelveAlBotonDeLogin() {
		// The logged-in flag and the name are written before the activity is built because the
		// visibility check on the logout layout right after setup depends on them.
		AtlActivityUtil util = new AtlActivityUtil(org.robolectric.RuntimeEnvironment.getApplication(), null);
		util.setBooleanConfigValue("LOGADO", true, 0);
		util.setStringConfigValue("CIUDADANO", "María García López", 0);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutDesconctar).getVisibility());

		home.findViewById(R.id.buttonLogout).performClick();
		AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.desconectar_confirmacion), shadowOf(dialogo).getMessage().toString());
		// Only the positive button of the confirmation performs the logout; after it the login
		// button is shown, the logout layout is hidden and LOGADO is stored as false.
		Apoyo.pulsar(dialogo, AlertDialog.BUTTON_POSITIVE);

		assertEquals(View.VISIBLE, home.findViewById(R.id.buttonLogin).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.layoutDesconctar).getVisibility());
		assertFalse(util.getBooleanConfigValue("LOGADO", 0));
	}
}
