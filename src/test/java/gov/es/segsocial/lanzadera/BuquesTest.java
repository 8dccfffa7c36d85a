/*
 * Runs the vessel list and vessel detail screens under Robolectric and checks their rows, map
 * overlays, header texts and the link between list rows and map points. Each test resets the
 * device and locale first, then builds the activity and waits until its list adapter exists, since
 * loading happens in the background. The detail screen is always opened with the intent the list
 * screen itself starts, captured by detalleDe, so both screens see the same vessel data. Helpers
 * turn a position into a map point and read the highlight colour of a row.
 */
package gov.es.segsocial.lanzadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import es.privitor.libraries.maps.AtlMapPoint;
import es.privitor.libraries.maps.AtlMapView;
import es.privitor.seguridadsocial.base.models.PosicionBarcoModel;
import gov.es.segsocial.lanzadera.activities.BuquesActivity;
import gov.es.segsocial.lanzadera.activities.BuquesDetalleActivity;
import gov.es.segsocial.lanzadera.maps.BuqueMapOverlay;
import gov.es.segsocial.lanzadera.maps.BuquesMapManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * J10 buques de los ultimos tres dias (una posicion por buque) y J11 el detalle de uno: tiempo,
 * ruta y posiciones, con la fila y el punto del mapa enlazados.
 */
@RunWith(RobolectricTestRunner.class)
public class BuquesTest {

	/**
	 * Runs before each test: a fresh device id and no leftover location manager singleton, plus a
	 * fixed US locale so locale-dependent formatting such as the decimal point in "1013.25 hPa" is
	 * the same on every machine.
	 */
	@Before
	public void preparar() throws Exception {
		Apoyo.prepararDispositivo();
		Locale.setDefault(Locale.US);
	}

	/**
	 * The adapter items are expected to be PosicionBarcoModel; any other type makes the cast
	 * throw.
	 */
	private static PosicionBarcoModel posicion(ListView lista, int i) {
		return (PosicionBarcoModel) lista.getAdapter().getItem(i);
	}

	/**
	 * Abre el detalle del buque como lo abre la fila de la lista de buques.
	 */
	private static Intent detalleDe(String omi) throws Exception {
		// A separate list activity is built and every row whose OMI matches is clicked through its
		// own row view, so the row view must carry the click listener; with no match the returned
		// intent is null.
		BuquesActivity buques = Robolectric.buildActivity(BuquesActivity.class).setup().get();
		ListView lista = buques.findViewById(R.id.listOficinas);
		Apoyo.esperar(() -> lista.getAdapter() != null);
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			if (posicion(lista, i).getOmi().equals(omi)) {
				lista.getAdapter().getView(i, null, lista).performClick();
			}
		}
		return shadowOf(buques).getNextStartedActivity();
	}

	/**
	 * Same microdegree conversion as the overlay: 43.0 becomes 43000000, and the int cast
	 * truncates toward zero.
	 */
	private static GeoPoint punto(PosicionBarcoModel posicion) {
		return new GeoPoint((int) (Double.parseDouble(posicion.getLatitud()) * 1E6), (int) (Double.parseDouble(posicion.getLongitud()) * 1E6));
	}

	/**
	 * A new row view is built on each call, so this reads the adapter's current highlight state; a
	 * row counts as highlighted only with a ColorDrawable background of exactly that colour.
	 */
	private static boolean resaltada(ListView lista, int fila) {
		View vista = lista.getAdapter().getView(fila, null, lista);
		return vista.getBackground() instanceof ColorDrawable && ((ColorDrawable) vista.getBackground()).getColor() == Color.parseColor("#D1E8EF");
	}

	@Test
	public void listaCadaBuqueUnaVezConSuUltimaPosicionYAbreSuDetalle() throws Exception {
		BuquesActivity buques = Robolectric.buildActivity(BuquesActivity.class).setup().get();
		ListView lista = buques.findViewById(R.id.listOficinas);
		Apoyo.esperar(() -> lista.getAdapter() != null);
		assertEquals(3, lista.getAdapter().getCount());
		assertEquals(3, ((MapView) buques.findViewById(R.id.mapView)).getOverlays().size());
		assertEquals(View.GONE, buques.findViewById(R.id.layoutOficinasNo).getVisibility());

		Intent intent = detalleDe("9234563");
		assertEquals(BuquesDetalleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("ALBORADA DEL NORTE", intent.getStringExtra("NOMBRE"));
		BuquesDetalleActivity detalle = Robolectric.buildActivity(BuquesDetalleActivity.class, intent).setup().get();
		ListView posiciones = detalle.findViewById(R.id.listPosiciones);
		Apoyo.esperar(() -> posiciones.getAdapter() != null);
		// The detail's first row is its newest position, so matching times show the list keeps
		// each vessel's latest position.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			if (posicion(lista, i).getOmi().equals("9234563")) {
				assertEquals(posicion(posiciones, 0).getFchrecepcion(), posicion(lista, i).getFchrecepcion());
			}
		}

		// Pressing this button swaps the map for the list: the list becomes visible and the map
		// layout is gone.
		buques.findViewById(R.id.buttonMostrarOficinas).performClick();
		assertEquals(View.VISIBLE, lista.getVisibility());
		assertEquals(View.GONE, buques.findViewById(R.id.layoutMapa).getVisibility());
	}

	@Test
	public void elDetalleMuestraElTiempoLaRutaYEnlazaFilasYPuntos() throws Exception {
		BuquesDetalleActivity detalle = Robolectric.buildActivity(BuquesDetalleActivity.class, detalleDe("9234563")).setup().get();
		ListView lista = detalle.findViewById(R.id.listPosiciones);
		Apoyo.esperar(() -> lista.getAdapter() != null);
		assertEquals(4, lista.getAdapter().getCount());
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		// Each row must be strictly later than the next, so the four positions are newest first
		// with no equal minutes.
		for (int i = 1; i < 4; i++) {
			assertTrue(formato.parse(posicion(lista, i - 1).getFchrecepcion()).after(formato.parse(posicion(lista, i).getFchrecepcion())));
		}
		View pantalla = detalle.getWindow().getDecorView();
		assertEquals("ALBORADA DEL NORTE", Apoyo.texto(pantalla, R.id.textNombreTitulo));
		assertEquals(posicion(lista, 0).getFchrecepcion() + " UTC", Apoyo.texto(pantalla, R.id.textHora));
		assertEquals("1013.25 hPa", Apoyo.texto(pantalla, R.id.textPresionAtm));
		assertEquals("8.4 m/s", Apoyo.texto(pantalla, R.id.textVientoVelocidad));

		MapView mapa = detalle.findViewById(R.id.mapView);
		// tres tramos de ruta, los puntos grises y la chincheta
		assertEquals(5, mapa.getOverlays().size());
		// Tapping the oldest point highlights row 3; tapping the newest then moves the highlight,
		// so only one row is highlighted at a time.
		Apoyo.tocar(mapa, punto(posicion(lista, 3)));
		assertTrue(resaltada(lista, 3));
		Apoyo.tocar(mapa, punto(posicion(lista, 0)));
		assertTrue(resaltada(lista, 0) && !resaltada(lista, 3));

		// Clicking row 2 zooms to level 12 and centres on its position; the centre is compared in
		// truncated microdegrees, as punto builds them.
		lista.performItemClick(lista.getAdapter().getView(2, null, lista), 2, 2);
		assertEquals(12, mapa.getZoomLevel());
		assertEquals((int) (Double.parseDouble(posicion(lista, 2).getLatitud()) * 1E6), mapa.getMapCenter().getLatitudeE6());
		assertTrue(resaltada(lista, 2) && !resaltada(lista, 0));

		// un punto que se añade a la capa de puntos grises queda en ella
		BuqueMapOverlay<?> grises = (BuqueMapOverlay<?>) mapa.getOverlays().get(3);
		// The new point must become the layer's last item, at 43.0 * 1E6 = 43000000 microdegrees.
		grises.addPoint(new AtlMapPoint(43.0, -8.0));
		assertEquals(43000000, grises.getItem(grises.size() - 1).getPoint().getLatitudeE6());
		// un gestor creado con globos y sin posiciones tambien pone su chincheta
		BuquesMapManager conGlobos = new BuquesMapManager((AtlMapView) mapa, true, false, R.layout.example_maps_balloon_overlay_i,
				R.id.balloon_main_layout, R.id.balloon_item_title, R.id.balloon_item_snippet, R.id.close_img_button, R.id.balloon_inner_layout);
		conGlobos.addOverlay(detalle.getResources().getDrawable(R.drawable.pin_gris), new ArrayList<AtlMapPoint>(Arrays.asList(new AtlMapPoint(43.0, -8.0))),
				null, false, false, true);
		// The extra manager adds exactly one overlay, taking the count from 5 to 6.
		assertEquals(6, mapa.getOverlays().size());
	}

	@Test
	public void elDetalleQueSeCierraMientrasCargaNoSeRellena() throws Exception {
		// The activity is stopped and destroyed before its background load can finish.
		ActivityController<BuquesDetalleActivity> controlador = Robolectric.buildActivity(BuquesDetalleActivity.class, detalleDe("9234563")).create().start();
		controlador.stop().destroy();
		// First the queued background tasks finish without running the main thread, then one idle
		// pass delivers their results after destroy; the list must still have no adapter.
		Apoyo.esperarTareas();
		Apoyo.esperar(() -> true);
		assertEquals(null, ((ListView) controlador.get().findViewById(R.id.listPosiciones)).getAdapter());
	}
}
