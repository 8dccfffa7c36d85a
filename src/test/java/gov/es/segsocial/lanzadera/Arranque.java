package gov.es.segsocial.lanzadera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import gov.es.segsocial.lanzadera.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Arranque de la aplicacion bajo Robolectric, que hace de terminal: inicia SplashActivity como el
 * lanzador, la deja esperar y hacer su auto login, inicia la actividad que pide y muestra su nombre,
 * sus textos y una captura. Se lanza con -Dtest=Arranque (vease el README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Apoyo.prepararDispositivo();
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Building with the MAIN/LAUNCHER intent starts the splash the way the home screen would,
		// and setup() takes it through create, start and resume.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, lanzador).setup().get();
		// The splash starts its next activity only after its wait and auto login, so poll until
		// one is queued. Peeking leaves it in the queue for the next step.
		Apoyo.esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);

		Intent siguiente = shadowOf(splash).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(siguiente.getComponent().getClassName());
		ActivityController<? extends Activity> controlador = Robolectric.buildActivity(clase, siguiente).setup();
		Apoyo.esperar(() -> true);
		Activity actividad = controlador.get();

		View pantalla = actividad.getWindow().getDecorView();
		// The size comes from the laid-out decor view, and createBitmap throws if the width or
		// height is 0.
		Bitmap captura = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(captura));
		// Relative to the working directory; made absolute so the printed path can be opened
		// directly.
		File fichero = new File("target/arranque.png").getAbsoluteFile();
		try (FileOutputStream salida = new FileOutputStream(fichero)) {
			// PNG is lossless, so the quality of 100 has no effect.
			captura.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}

		System.out.println("Actividad: " + clase.getName());
		System.out.println("Textos:\n" + Apoyo.textos(actividad));
		System.out.println("Captura: " + fichero);
	}
}
