/*
 * Exercises LoginActivity: plain login, a server-side rejection, an unreachable server, the
 * remember option with its legal notice, the information popup, the password hint, registration
 * and the high security level with an SMS code. preparar builds a new activity for each test and
 * keeps its controller, so a test can take the screen through pause, stop and destroy while a
 * request is still running. Fields are filled through escribir and every button is pressed through
 * pulsar. To wait for a dialog, a test counts the dialogs shown before the press and passes that
 * count to Apoyo.esperarDialogo.
 */
package gov.es.segsocial.lanzadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import es.privitor.libraries.utils.AtlActivityUtil;
import es.privitor.seguridadsocial.comun.constants.ComunConstants;
import gov.es.segsocial.lanzadera.activities.LoginActivity;
import gov.es.segsocial.lanzadera.activities.RegistrarActivity;

/**
 * J3: acceso con usuario y contraseña, recordar con el aviso legal, pista, registro y nivel ALTO
 * con el codigo SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Kept next to the activity so a test can drive its lifecycle, for example destroying it
	 * mid-request.
	 */
	private ActivityController<LoginActivity> controlador;
	private LoginActivity login;

	@Before
	public void preparar() throws Exception {
		Apoyo.prepararDispositivo();
		controlador = Robolectric.buildActivity(LoginActivity.class).setup();
		login = controlador.get();
	}

	/**
	 * Pulsa un boton de la pantalla; entre dos pulsaciones deja pasar el segundo que la pantalla exige.
	 */
	private void pulsar(Activity actividad, int id) throws InterruptedException {
		// Sleeps 1100 ms, just over the one second the screen requires between presses, before
		// every press including the first. Each press therefore costs more than a second of test
		// time.
		Thread.sleep(1100);
		actividad.findViewById(id).performClick();
	}

	private void escribir(Activity actividad, int id, String texto) {
		((EditText) actividad.findViewById(id)).setText(texto);
	}

	@Test
	public void accedeConUsuarioYContrasenya() throws Exception {
		// The document letter is typed in lower case, and the login is still expected to succeed.
		escribir(login, R.id.editLoginUsuario, "12345678z");
		escribir(login, R.id.editLoginPass, "Clave2024");
		pulsar(login, R.id.buttonAcceder);
		// Login runs in the background, so the test polls until the activity finishes and only
		// then checks RESULT_OK and the citizen name saved in config.
		Apoyo.esperar(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("María García López", new AtlActivityUtil(login.getApplication(), login).getStringConfigValue("CIUDADANO", 0));
	}

	@Test
	public void unaContrasenyaErroneaMuestraElErrorDelServidor() throws Exception {
		escribir(login, R.id.editLoginUsuario, "12345678Z");
		escribir(login, R.id.editLoginPass, "Otra1234");
		// Taking the dialog count before the press lets esperarDialogo return the dialog this
		// press opens rather than one that was already showing.
		int antes = ShadowDialog.getShownDialogs().size();
		pulsar(login, R.id.buttonAcceder);
		Dialog dialogo = Apoyo.esperarDialogo(antes);
		assertEquals("Error", shadowOf((AlertDialog) dialogo).getTitle().toString());
		// Only requires the lowercased message to mention the password, so the exact server
		// wording can change; the message itself is passed as the assertion text to show on
		// failure.
		assertTrue(Apoyo.mensaje(dialogo), Apoyo.mensaje(dialogo).toLowerCase().contains("contrase"));
		assertTrue(!login.isFinishing());
	}

	@Test
	public void conElServidorCaidoAvisaDelError() throws Exception {
		// validacionSimple is a static array shared by every test, so index 2 is changed only
		// inside try and put back in finally; without that restore, later tests in the same run
		// would also point at port 1.
		String url = ComunConstants.validacionSimple[2];
		// nada escucha en el puerto 1
		ComunConstants.validacionSimple[2] = url.replace(":443/", ":1/");
		try {
			escribir(login, R.id.editLoginUsuario, "12345678Z");
			escribir(login, R.id.editLoginPass, "Clave2024");
			int antes = ShadowDialog.getShownDialogs().size();
			pulsar(login, R.id.buttonAcceder);
			// With no connection, the screen shows its own generic login error instead of a server
			// message.
			assertEquals("Error login. Inténtelo de nuevo.", Apoyo.mensaje(Apoyo.esperarDialogo(antes)));
		} finally {
			ComunConstants.validacionSimple[2] = url;
		}
	}

	@Test
	public void recordarPideElAvisoLegalYLaProximaVezRellenaLaContrasenya() throws Exception {
		escribir(login, R.id.editLoginUsuario, "12345678Z");
		escribir(login, R.id.editLoginPass, "Clave2024");
		((ToggleButton) login.findViewById(R.id.toggleLoginRecordar)).setChecked(true);
		pulsar(login, R.id.buttonAcceder);
		// With remember switched on, the first press opens the legal notice instead of logging in;
		// accepting it is what completes the login and finishes the screen.
		assertEquals(View.VISIBLE, login.findViewById(R.id.layoutLoginPopupLegal).getVisibility());
		((ToggleButton) login.findViewById(R.id.toggleLegalNoVolverAMostrar)).setChecked(true);
		pulsar(login, R.id.buttonAceptarLegal);
		Apoyo.esperar(() -> login.isFinishing());

		// A new LoginActivity must refill both fields from what was remembered.
		LoginActivity otra = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("12345678Z", ((EditText) otra.findViewById(R.id.editLoginUsuario)).getText().toString());
		assertEquals("Clave2024", ((EditText) otra.findViewById(R.id.editLoginPass)).getText().toString());
		// con "no volver a mostrar" guardado, recordar ya no pide el aviso
		((ToggleButton) otra.findViewById(R.id.toggleLoginRecordar)).setChecked(true);
		pulsar(otra, R.id.buttonAcceder);
		assertEquals(View.GONE, otra.findViewById(R.id.layoutLoginPopupLegal).getVisibility());
		Apoyo.esperar(() -> otra.isFinishing());
	}

	@Test
	public void laInformacionSeAbreYSeCierra() throws Exception {
		// The information button shows the popup layout and the close button hides it again.
		pulsar(login, R.id.buttonLoginInformacion);
		assertEquals(View.VISIBLE, login.findViewById(R.id.layoutLoginPopup).getVisibility());
		pulsar(login, R.id.buttonLoginCerrar);
		assertEquals(View.GONE, login.findViewById(R.id.layoutLoginPopup).getVisibility());
	}

	@Test
	public void laPistaPideElUsuarioYSeEnviaPorSms() throws Exception {
		int antes = ShadowDialog.getShownDialogs().size();
		pulsar(login, R.id.buttonEnvioPista);
		// With the user field empty, the hint request is refused on the device with the string
		// resource message, and no server call is made.
		assertEquals(login.getString(R.string.login_pista_no_dni), Apoyo.mensaje(Apoyo.esperarDialogo(antes)));

		escribir(login, R.id.editLoginUsuario, "12345678Z");
		antes = ShadowDialog.getShownDialogs().size();
		pulsar(login, R.id.buttonEnvioPista);
		assertEquals("Envío de pista solicitado con éxito.", Apoyo.mensaje(Apoyo.esperarDialogo(antes)));
		// The hint sent by SMS to the user's phone is read back through Apoyo.codigoSms and must
		// equal the one registered for that user.
		assertEquals("perro", Apoyo.codigoSms("612345678"));

		// An unknown user is expected to produce an error dialog even though the screen is
		// destroyed before the reply arrives.
		escribir(login, R.id.editLoginUsuario, "99999999R");
		antes = ShadowDialog.getShownDialogs().size();
		pulsar(login, R.id.buttonEnvioPista);
		// el usuario sale de la pantalla mientras se pide la pista
		controlador.pause().stop().destroy();
		Dialog error = Apoyo.esperarDialogo(antes);
		assertEquals("Error", shadowOf((AlertDialog) error).getTitle().toString());
	}

	@Test
	public void registrarAbreElRegistro() throws Exception {
		pulsar(login, R.id.buttonRegistrar);
		assertEquals(RegistrarActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nivelAltoPideElTelefonoYDespuesElCodigoSms() throws Exception {
		// NIVEL_SEGURIDAD set to ALTO in the launching intent makes the screen also ask for a
		// phone number.
		Intent intent = new Intent().putExtra("NIVEL_SEGURIDAD", "ALTO");
		ActivityController<LoginActivity> controladorAlto = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		LoginActivity alto = controladorAlto.get();
		assertEquals(View.VISIBLE, alto.findViewById(R.id.layoutLoginTelefono).getVisibility());
		escribir(alto, R.id.editLoginUsuario, "12345678Z");
		escribir(alto, R.id.editLoginPass, "Clave2024");
		escribir(alto, R.id.editLoginTelefono, "612345678");
		pulsar(alto, R.id.buttonAcceder);
		// At this level the login does not finish; a successful first step opens the code popup
		// instead.
		Apoyo.esperar(() -> alto.findViewById(R.id.layoutPopup).getVisibility() == View.VISIBLE);

		// The code is read from the SMS sent to the same number typed above, so the two numbers
		// must match.
		escribir(alto, R.id.editRegistrarCodigo, Apoyo.codigoSms("612345678"));
		int antes = ShadowDialog.getShownDialogs().size();
		pulsar(alto, R.id.buttonRegistrarPopupAceptar);
		// el usuario sale de la pantalla mientras se valida el codigo
		controladorAlto.pause().stop().destroy();
		Dialog ok = Apoyo.esperarDialogo(antes);
		assertEquals("Login OK", Apoyo.mensaje(ok));
		// The activity finishes only once the Login OK dialog is confirmed; the saved security
		// level and name then reflect the high-level login.
		Apoyo.pulsar(ok, AlertDialog.BUTTON_POSITIVE);
		assertTrue(alto.isFinishing());
		AtlActivityUtil util = new AtlActivityUtil(alto.getApplication(), alto);
		assertEquals("ALTO", util.getStringConfigValue("NIVEL_SEGURIDAD", 0));
		assertEquals("María García López", util.getStringConfigValue("CIUDADANO", 0));
	}
}
