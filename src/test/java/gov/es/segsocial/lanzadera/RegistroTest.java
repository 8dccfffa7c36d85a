/*
 * Walks RegistrarActivity through its three steps (document data, password with hint, SMS code)
 * and then checks that the new account can log in. escribir, datos and clave fill each step's
 * fields. pulsarYEsperar presses a button and waits for a given layout to appear.
 * pulsarYEsperarDialogo presses a button and waits for the new dialog. Other tests cover server
 * rejections at each step, an unreachable server, the local validation messages, and the back key
 * cancelling the open service on the server.
 */
package gov.es.segsocial.lanzadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import es.privitor.seguridadsocial.comun.bl.ComunBL;
import es.privitor.seguridadsocial.comun.bl.LoginBL;
import es.privitor.seguridadsocial.comun.constants.ComunConstants;
import es.privitor.seguridadsocial.comun.models.ResultadoValidacionModel;
import gov.es.segsocial.lanzadera.activities.RegistrarActivity;

/**
 * J5: registro en tres pasos (datos, contraseña y pista, codigo SMS), mensajes de validacion y del
 * servidor, y la tecla atras que cancela el servicio.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistroTest {

	private RegistrarActivity registro;

	@Before
	public void preparar() throws Exception {
		Apoyo.prepararDispositivo();
		registro = Robolectric.buildActivity(RegistrarActivity.class).setup().get();
	}

	private void escribir(int id, String texto) {
		((EditText) registro.findViewById(id)).setText(texto);
	}

	private void datos(String documento, String naf, String nacimiento, String movil) {
		escribir(R.id.editRegistrarDocumento, documento);
		escribir(R.id.editRegistrarNAF, naf);
		escribir(R.id.editRegistrarNacimiento, nacimiento);
		escribir(R.id.editRegistrarTelefono, movil);
	}

	private void clave(String clave, String repetida, String pista) {
		escribir(R.id.editRegistrarPassword, clave);
		escribir(R.id.editRegistrarPasswordConf, repetida);
		escribir(R.id.editRegistrarPista, pista);
	}

	/**
	 * Pulsa el boton y devuelve el dialogo que muestra la respuesta.
	 */
	private Dialog pulsarYEsperarDialogo(int id) throws InterruptedException {
		// Counting the dialogs before the click means the wait returns only the dialog this click
		// opens.
		int antes = ShadowDialog.getShownDialogs().size();
		registro.findViewById(id).performClick();
		return Apoyo.esperarDialogo(antes);
	}

	private void pulsarYEsperar(int id, int vista) throws InterruptedException {
		registro.findViewById(id).performClick();
		// A step counts as passed when the target layout becomes visible; there is no sleep
		// between presses here.
		Apoyo.esperar(() -> registro.findViewById(vista).getVisibility() == View.VISIBLE);
	}

	@Test
	public void registraEnTresPasosYDespuesPuedeAcceder() throws Exception {
		// The document letter is typed in lower case, while the later login uses upper case.
		datos("87654321x", "282345678992", "02/11/1982", "623456789");
		pulsarYEsperar(R.id.buttonRegistrarSiguiente, R.id.layoutFormulario2);
		assertEquals(View.GONE, registro.findViewById(R.id.layoutFormulario1).getVisibility());
		clave("Juan2024", "Juan2024", "mi ciudad");
		pulsarYEsperar(R.id.buttonRegistrarSiguiente, R.id.layoutPopup);
		escribir(R.id.editRegistrarCodigo, Apoyo.codigoSms("623456789"));
		Dialog ok = pulsarYEsperarDialogo(R.id.buttonRegistrarPopupAceptar);
		assertEquals("Registro OK", Apoyo.mensaje(ok));
		Apoyo.pulsar(ok, AlertDialog.BUTTON_POSITIVE);
		assertTrue(registro.isFinishing());

		// Logs in through LoginBL directly, without the screen: the new password must validate,
		// and the registered name must be stored in config.
		ResultadoValidacionModel acceso = LoginBL.validacionSimple(registro, "87654321X", "Juan2024", false);
		assertTrue(acceso.isValidado());
		assertEquals("Juan Martínez Sánchez", registro.atlActivityUtil.getStringConfigValue("CIUDADANO", 0));
	}

	@Test
	public void losDatosOLaClaveQueNoCoincidenMuestranElMensajeDelServidor() throws Exception {
		datos("45678912S", "083456789066", "01/01/1990", "634567890");
		// The server rejects the first step's data: an error dialog appears and step one stays on
		// screen.
		Dialog error = pulsarYEsperarDialogo(R.id.buttonRegistrarSiguiente);
		assertEquals("Error", shadowOf((AlertDialog) error).getTitle().toString());
		assertEquals(View.VISIBLE, registro.findViewById(R.id.layoutFormulario1).getVisibility());
		Apoyo.pulsar(error, AlertDialog.BUTTON_POSITIVE);

		// corregida la fecha, el mismo servicio sigue
		escribir(R.id.editRegistrarNacimiento, "28/07/1990");
		pulsarYEsperar(R.id.buttonRegistrarSiguiente, R.id.layoutFormulario2);

		clave("Laura2024", "Laura2025", "mi calle");
		// A confirmation that does not match the password produces an error, and the code popup
		// stays hidden.
		error = pulsarYEsperarDialogo(R.id.buttonRegistrarSiguiente);
		assertEquals("Error", shadowOf((AlertDialog) error).getTitle().toString());
		assertEquals(View.GONE, registro.findViewById(R.id.layoutPopup).getVisibility());

		// sin pista tambien sigue
		clave("Laura2024", "Laura2024", "");
		pulsarYEsperar(R.id.buttonRegistrarSiguiente, R.id.layoutPopup);
		// Sends a code that is sure to differ from the SMS one: ones if the real code is all
		// zeros, zeros otherwise, so the server must reject it.
		escribir(R.id.editRegistrarCodigo, "00000000".equals(Apoyo.codigoSms("634567890")) ? "11111111" : "00000000");
		error = pulsarYEsperarDialogo(R.id.buttonRegistrarPopupAceptar);
		assertEquals("Error", shadowOf((AlertDialog) error).getTitle().toString());
		assertTrue(!registro.isFinishing());
	}

	@Test
	public void conElServidorCaidoAvisaDelError() throws Exception {
		// urlRegistro1 is a shared static array, so the changed URL is put back in finally to keep
		// it from affecting later tests.
		String url = ComunConstants.urlRegistro1[2];
		// nada escucha en el puerto 1
		ComunConstants.urlRegistro1[2] = url.replace(":443/", ":1/");
		try {
			datos("87654321X", "282345678992", "02/11/1982", "623456789");
			assertEquals("Error registrando", Apoyo.mensaje(pulsarYEsperarDialogo(R.id.buttonRegistrarSiguiente)));
		} finally {
			ComunConstants.urlRegistro1[2] = url;
		}
	}

	@Test
	public void validaLosCamposYAtrasCancelaElServicio() throws Exception {
		// With every field empty, the first step is refused on the device with four required-field
		// messages joined by newlines, with no newline after the last.
		Dialog validacion = pulsarYEsperarDialogo(R.id.buttonRegistrarSiguiente);
		String esperado = registro.getString(R.string.registro1_validacion_documento_obligatorio) + "\n"
				+ registro.getString(R.string.registro1_validacion_afiliacion_obligatorio) + "\n"
				+ registro.getString(R.string.registro1_validacion_nacimiento_obligatorio) + "\n"
				+ registro.getString(R.string.registro1_validacion_movil_obligatorio);
		assertEquals(esperado, Apoyo.mensaje(validacion));
		Apoyo.pulsar(validacion, AlertDialog.BUTTON_POSITIVE);

		// The ticket and session are read before pressing back because the cancellation check
		// below still needs them after the activity finishes.
		String ticket = registro.atlActivityUtil.getStringConfigValue("TICKET", 0);
		String sesion = registro.atlActivityUtil.getStringConfigValue("SESION", 0);
		registro.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Apoyo.esperar(() -> registro.isFinishing());
		try {
			// Cancelling the same session again must fail with the server's error; reaching fail
			// means back did not cancel the service.
			ComunBL.cancelarServicio(registro, sesion, ticket);
			fail("El servicio seguia abierto");
		} catch (Exception e) {
			assertEquals("Error en el servidor", e.getMessage());
		}
	}
}
