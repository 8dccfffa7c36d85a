/*
 * Drives four screens under Robolectric: the application launcher, the phone directory, the news
 * list and the links page. Each test builds an activity, clicks rows or buttons, and reads the
 * intent it started through the shadow activity. getNextStartedActivity consumes each intent, so
 * every click is checked against only its own intent. The launcher test first registers packages
 * with the shadow package manager, so the screen can compare what is installed with the service's
 * list. Screens that load in the background are polled with Apoyo.esperar until a condition holds.
 */
package gov.es.segsocial.lanzadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gov.es.segsocial.lanzadera.activities.DirectorioActivity;
import gov.es.segsocial.lanzadera.activities.EnlacesActivity;
import gov.es.segsocial.lanzadera.activities.LanzaderaActivity;
import gov.es.segsocial.lanzadera.activities.NovedadesActivity;

/**
 * J6 lanzadera de aplicaciones, J7 directorio telefonico, J12 novedades y J13 enlaces.
 */
@RunWith(RobolectricTestRunner.class)
public class SeccionesTest {

	@Before
	public void preparar() throws Exception {
		Apoyo.prepararDispositivo();
	}

	/**
	 * The label is set to the package name so the fake package shows a readable name. Registering
	 * it with the shadow package manager makes the app see it as installed at that version.
	 */
	private void instalar(String paquete, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = paquete;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = paquete;
		info.applicationInfo.nonLocalizedLabel = paquete;
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void laLanzaderaMezclaElServicioConLoInstaladoYCadaFilaHaceSuAccion() throws Exception {
		// registro is installed at 1.0 and vidalaboral at 3.0; tuseguridadsocial is not installed
		// at all.
		instalar("gov.es.segsocial.registro", "1.0");
		instalar("gov.es.segsocial.vidalaboral", "3.0");
		// la version instalada se compara por su primera parte: 2.1.0 cumple la minima 2
		instalar("gov.es.segsocial.citaprevia", "2.1.0");
		LanzaderaActivity lanzadera = Robolectric.buildActivity(LanzaderaActivity.class).setup().get();
		ListView lista = lanzadera.findViewById(R.id.listAplicaciones);
		Apoyo.esperar(() -> lista.getAdapter() != null);

		// The expected row order is followed by each row's visible state. The missing package
		// shows Instalar, registro and citaprevia show Abrir, and vidalaboral, installed at 3.0,
		// shows Actualizar.
		String[] paquetes = {"tuseguridadsocial", "registro", "citaprevia", "vidalaboral"};
		int[] estados = {R.id.textInstalar, R.id.textAbrir, R.id.textAbrir, R.id.textActualizar};
		assertEquals(paquetes.length, lista.getAdapter().getCount());
		for (int i = 0; i < paquetes.length; i++) {
			// Passing a null convertView builds a fresh row, so each row's state comes from the
			// adapter alone.
			View fila = lista.getAdapter().getView(i, null, lista);
			assertEquals(View.VISIBLE, fila.findViewById(estados[i]).getVisibility());
			fila.performClick();
			Intent intent = shadowOf(lanzadera).getNextStartedActivity();
			// Open rows launch SplashActivity inside that package, while install and update rows
			// open a market search for it.
			if (estados[i] == R.id.textAbrir) {
				assertEquals("gov.es.segsocial." + paquetes[i] + ".activities.SplashActivity", intent.getComponent().getClassName());
			} else {
				assertEquals("market://search?q=pname:gov.es.segsocial." + paquetes[i], intent.getDataString());
			}
		}
		assertEquals("Tu Seguridad Social", Apoyo.texto(lista.getAdapter().getView(0, null, lista), R.id.textLanzaderaItemNombre));
	}

	@Test
	public void elDirectorioLlamaTrasConfirmar() {
		DirectorioActivity directorio = Robolectric.buildActivity(DirectorioActivity.class).setup().get();
		ListView lista = directorio.findViewById(R.id.listDirectorio);
		// The second of the two entries is the one whose call button is pressed.
		assertEquals(2, lista.getAdapter().getCount());
		View fila = lista.getAdapter().getView(1, null, lista);
		fila.findViewById(R.id.buttonLlamar).performClick();
		AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Teléfono de la oficina: 901502050\n¿Desea continuar?", shadowOf(dialogo).getMessage().toString());
		// peekNextStartedActivity does not consume the intent. Null here proves that nothing was
		// started before the dialog was confirmed.
		assertEquals(null, shadowOf(directorio).peekNextStartedActivity());
		Apoyo.pulsar(dialogo, AlertDialog.BUTTON_POSITIVE);
		Intent llamada = shadowOf(directorio).getNextStartedActivity();
		// ACTION_CALL dials directly, with the number taken from the confirmation message.
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:901502050", llamada.getDataString());
	}

	@Test
	public void lasNovedadesMuestranLasNoticiasDelCanal() throws Exception {
		// Only create is run at first, so the list can be inspected while it is still loading,
		// before start and resume.
		ActivityController<NovedadesActivity> controlador = Robolectric.buildActivity(NovedadesActivity.class).create();
		NovedadesActivity novedades = controlador.get();
		ListView lista = novedades.findViewById(R.id.listNovedades);
		// mientras carga, la lista y su adaptador cuentan lo mismo
		Apoyo.esperarTareas();
		assertEquals(lista.getCount(), lista.getAdapter().getCount());
		controlador.start().resume().visible();
		// After the activity becomes visible the feed loads, and the test waits until all three
		// items are in the adapter.
		Apoyo.esperar(() -> lista.getAdapter().getCount() == 3);
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("La Seguridad Social renueva sus aplicaciones móviles", Apoyo.texto(fila, R.id.tvListaTitulo));
		assertEquals("Las aplicaciones de la Seguridad Social para móviles estrenan versión con acceso por SMS & mejoras de accesibilidad.",
				Apoyo.texto(fila, R.id.tvListaDescripcion));
		// The date must look like a day name, day, month, year and time, with a +0000 offset.
		assertEquals(true, Apoyo.texto(fila, R.id.tvListaFecha).matches("\\w{3}, \\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2} \\+0000"));
		assertEquals("Informe de vida laboral al instante", Apoyo.texto(lista.getAdapter().getView(2, null, lista), R.id.tvListaTitulo));
	}

	@Test
	public void cadaEnlaceAbreSuPagina() {
		EnlacesActivity enlaces = Robolectric.buildActivity(EnlacesActivity.class).setup().get();
		// The footer button for this same section is disabled while the links page is shown.
		assertFalse(enlaces.findViewById(R.id.buttonPieEnlaces).isEnabled());
		int[] botones = {R.id.buttonEnlaceSegSocial, R.id.buttonEnlaceSede, R.id.buttonEnlaceRevista, R.id.buttonEnlaceAula};
		String[] paginas = {"http://www.seg-social.es", "https://sede.seg-social.gob.es", "http://www.revista-seguridadsocial.es",
				"http://www.seg-social.es/Internet_1/Aula/index.htm"};
		// Buttons and pages are paired by index, so the two arrays must stay the same length and
		// in the same order.
		for (int i = 0; i < botones.length; i++) {
			enlaces.findViewById(botones[i]).performClick();
			Intent intent = shadowOf(enlaces).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(paginas[i], intent.getDataString());
		}
	}
}
