package gov.es.segsocial.lanzadera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import es.privitor.libraries.maps.AtlLocationManager;
import es.privitor.libraries.utils.HttpUtil;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Apoyo de las pruebas y del arranque: esperas a las tareas en segundo plano, el dispositivo y los SMS
 * que deja el servidor sustituto.
 */
public class Apoyo {

	/**
	 * Deja el dispositivo como uno recien encendido: con su identificador y sin el gestor de
	 * localizacion que una prueba anterior dejo en el singleton.
	 */
	public static void prepararDispositivo() throws Exception {
		// A fixed identifier, so anything derived from it is the same in every run.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// Reflection on a private static field. Renaming the field breaks every test with
		// NoSuchFieldException.
		Field instancia = AtlLocationManager.class.getDeclaredField("_sharedInstance");
		instancia.setAccessible(true);
		// The target is null because the field is static.
		instancia.set(null, null);
	}

	/**
	 * Pone el cliente HTTP compartido de HttpUtil (null: la proxima peticion crea uno nuevo).
	 */
	public static void clienteHttp(org.apache.http.impl.client.DefaultHttpClient cliente) throws Exception {
		Field campo = HttpUtil.class.getDeclaredField("httpclient");
		campo.setAccessible(true);
		campo.set(null, cliente);
	}

	/**
	 * Procesa el hilo principal hasta que se cumple la condicion (las tareas en segundo plano van
	 * por hilos reales); falla pasados 30 s.
	 */
	public static void esperar(BooleanSupplier condicion) throws InterruptedException {
		long fin = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs pending main-thread work before each check, so results posted by background
			// tasks are seen.
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition that holds at the deadline still passes.
			if (System.currentTimeMillis() > fin) {
				fail("La condicion no se cumplio a tiempo");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Espera a que acaben las tareas en segundo plano ya lanzadas (van en serie) sin procesar el
	 * hilo principal: sus resultados quedan pendientes en el.
	 */
	public static void esperarTareas() throws InterruptedException {
		CountDownLatch hecho = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this marker runs only after the tasks
		// already queued. await returns after 30 s even if they have not finished.
		AsyncTask.SERIAL_EXECUTOR.execute(hecho::countDown);
		hecho.await(30, TimeUnit.SECONDS);
	}

	/**
	 * Espera a que se muestre un dialogo distinto del de progreso y lo devuelve.
	 */
	public static Dialog esperarDialogo(int mostradosAntes) throws InterruptedException {
		// mostradosAntes is the count of dialogs shown before the action. Progress dialogs are
		// ignored.
		esperar(() -> ShadowDialog.getShownDialogs().size() > mostradosAntes
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Pulsa un boton del dialogo (BUTTON_POSITIVE...) y procesa lo que eso encola.
	 */
	public static void pulsar(Dialog dialogo, int boton) {
		((android.app.AlertDialog) dialogo).getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Codigo del ultimo SMS enviado a ese movil (la ultima palabra de su linea).
	 */
	public static String codigoSms(String movil) throws Exception {
		// The file path comes from the SMS_FICHERO environment variable.
		List<String> lineas = Files.readAllLines(Paths.get(System.getenv("SMS_FICHERO")), StandardCharsets.UTF_8);
		// Searches from the end, so the latest SMS for that number wins.
		for (int i = lineas.size() - 1; i >= 0; i--) {
			// The trailing space stops one number from matching a longer number that starts with
			// it.
			if (lineas.get(i).startsWith(movil + " ")) {
				return lineas.get(i).substring(lineas.get(i).lastIndexOf(' ') + 1);
			}
		}
		fail("Sin SMS para " + movil);
		// Not reached after fail, but needed to compile.
		return null;
	}

	/**
	 * Texto de la vista con ese id dentro de la vista dada.
	 */
	public static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	/**
	 * Mensaje de un dialogo de alerta.
	 */
	public static String mensaje(Dialog dialogo) {
		return shadowOf((android.app.AlertDialog) dialogo).getMessage().toString();
	}

	/**
	 * Toca el mapa (abajo y arriba) 5 px por encima del pixel del punto.
	 */
	public static void tocar(com.google.android.maps.MapView mapa, com.google.android.maps.GeoPoint punto) {
		android.graphics.Point pixel = mapa.getProjection().toPixels(punto, null);
		long ahora = android.os.SystemClock.uptimeMillis();
		// 5 px above the point, because the overlay's hit box lies above it (hitY at most 0).
		mapa.onTouchEvent(android.view.MotionEvent.obtain(ahora, ahora, android.view.MotionEvent.ACTION_DOWN, pixel.x, pixel.y - 5, 0));
		mapa.onTouchEvent(android.view.MotionEvent.obtain(ahora, ahora + 50, android.view.MotionEvent.ACTION_UP, pixel.x, pixel.y - 5, 0));
	}

	/**
	 * Textos de las vistas visibles de la pantalla, en orden.
	 */
	public static StringBuilder textos(View vista, StringBuilder textos) {
		// Views that are not VISIBLE are skipped together with all their children.
		if (vista.getVisibility() != View.VISIBLE) {
			return textos;
		}
		// Empty texts add no line.
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
			textos.append(((TextView) vista).getText()).append('\n');
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				textos(((ViewGroup) vista).getChildAt(i), textos);
			}
		}
		return textos;
	}

	public static String textos(Activity actividad) {
		return textos(actividad.getWindow().getDecorView(), new StringBuilder()).toString();
	}
}
