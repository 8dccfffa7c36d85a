/*
 * Covers the nearby-offices screen and its detail view: the list sorted by distance, map pins and
 * balloons, the type filter, switching between list and map, refreshing after the device moves, a
 * failed refresh, the address search, the no-offices and no-GPS cases, and the detail's call and
 * directions intents. preparar turns the GPS provider on for each test. abrir sets the last known
 * location before building the screen, then waits until the list has an adapter or the no-offices
 * panel is visible. Address lookups go through the GeocoderDelDispositivo shadow, which returns
 * whatever list the search test puts in its static field. detalleDeLaFila turns a row into the
 * detail intent it launches.
 */
package gov.es.segsocial.lanzadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.privitor.libraries.maps.AtlBalloonOverlayView;
import es.privitor.seguridadsocial.comun.constants.ComunConstants;
import gov.es.segsocial.lanzadera.activities.NewOficinasDetalleActivity;
import gov.es.segsocial.lanzadera.activities.OficinasActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * J8 oficinas cercanas (lista por distancia, mapa, filtros, busqueda, avisos) y J9 su detalle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OficinasTest.GeocoderDelDispositivo.class)
public class OficinasTest {

	/**
	 * El geocodificador del dispositivo: da las direcciones que la prueba le pone.
	 */
	@Implements(Geocoder.class)
	public static class GeocoderDelDispositivo {
		/**
		 * Static because Robolectric creates the shadow instance itself; a test assigns the list
		 * before triggering a search, and it is null until then.
		 */
		static List<Address> direcciones;

		/**
		 * Ignores both the name and maximo and returns the whole list as set.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String nombre, int maximo) {
			return direcciones;
		}
	}

	private LocationManager gps;

	@Before
	public void preparar() throws Exception {
		Apoyo.prepararDispositivo();
		// GPS starts enabled for every test; the no-GPS test switches it off again before opening
		// the screen.
		gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private static Location lugar(double latitud, double longitud) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitud);
		location.setLongitude(longitud);
		// Stamped with the current time, as a fresh reading would be.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Abre las oficinas con el dispositivo en ese punto y espera a la primera carga.
	 */
	private OficinasActivity abrir(double latitud, double longitud) throws Exception {
		// The location must already be in place when the activity is built, so it is set before
		// buildActivity.
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, lugar(latitud, longitud));
		OficinasActivity oficinas = Robolectric.buildActivity(OficinasActivity.class).setup().get();
		ListView lista = oficinas.findViewById(R.id.listOficinas);
		// Either result ends the wait: offices were loaded into the list, or none were near and
		// the no-offices panel appeared.
		Apoyo.esperar(() -> lista.getAdapter() != null || oficinas.findViewById(R.id.layoutOficinasNo).getVisibility() == View.VISIBLE);
		return oficinas;
	}

	private static ListView lista(OficinasActivity oficinas) {
		return oficinas.findViewById(R.id.listOficinas);
	}

	/**
	 * Intent de detalle de la fila de la lista cuyo nombre empieza asi.
	 */
	private static Intent detalleDeLaFila(OficinasActivity oficinas, String nombre) {
		ListView lista = lista(oficinas);
		// Each row view is built from the adapter rather than taken from the ListView children, so
		// rows that were never laid out are found too. Clicking the row runs its own listener,
		// which starts the intent returned here. AssertionError is thrown when no name starts with
		// the given prefix.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			if (Apoyo.texto(fila, R.id.textOficinasItemNombre).startsWith(nombre)) {
				fila.performClick();
				return shadowOf(oficinas).getNextStartedActivity();
			}
		}
		throw new AssertionError("Sin fila " + nombre);
	}

	@Test
	public void listaLasCercanasPorDistanciaConSusPinesYAbreElDetalleDesdeLaListaYElGlobo() throws Exception {
		// Locale.US makes the distance text use a dot as the decimal separator, which
		// Double.parseDouble below requires.
		Locale.setDefault(Locale.US);
		OficinasActivity oficinas = abrir(40.4168, -3.7038);
		ListView lista = lista(oficinas);
		assertEquals(5, lista.getAdapter().getCount());
		double anterior = 0;
		for (int i = 0; i < 5; i++) {
			String distancia = Apoyo.texto(lista.getAdapter().getView(i, null, lista), R.id.textOficinasItemDistancia);
			// Converts the text to metres: "1.2 km" becomes 1200 and "850 m" stays 850. The
			// assertion then requires the list to be non-decreasing and the km unit to be used
			// exactly when the value is 1000 m or more.
			double metros = distancia.endsWith(" km") ? Double.parseDouble(distancia.replace(" km", "")) * 1000 : Double.parseDouble(distancia.replace(" m", ""));
			assertTrue(distancia, metros >= anterior && (distancia.endsWith(" km") == metros >= 1000));
			anterior = metros;
		}
		assertEquals("CAISS Madrid Centro", Apoyo.texto(lista.getAdapter().getView(0, null, lista), R.id.textOficinasItemNombre));
		// After the loop, anterior holds the fifth and farthest office, which must be more than 25
		// km away.
		assertTrue(anterior > 25000);

		MapView mapa = oficinas.findViewById(R.id.mapView);
		assertEquals(6, mapa.getOverlays().size());
		Intent desdeLaLista = detalleDeLaFila(oficinas, "CAISS Alcal");
		assertEquals(NewOficinasDetalleActivity.class.getName(), desdeLaLista.getComponent().getClassName());
		assertEquals("I", desdeLaLista.getStringExtra("ORGANISMO"));

		// GeoPoint takes microdegrees, that is degrees times one million, so this tap lands at
		// 40.4818, -3.3643, on the pin whose balloon should open.
		Apoyo.tocar(mapa, new GeoPoint(40481800, -3364300));
		AtlBalloonOverlayView<?> globo = null;
		// Keeps the last visible balloon among the map's children and skips hidden ones.
		for (int i = 0; i < mapa.getChildCount(); i++) {
			if (mapa.getChildAt(i) instanceof AtlBalloonOverlayView && mapa.getChildAt(i).getVisibility() == View.VISIBLE) {
				globo = (AtlBalloonOverlayView<?>) mapa.getChildAt(i);
			}
		}
		assertEquals("CAISS Alcalá de Henares", Apoyo.texto(globo, R.id.balloon_item_snippet));
		// el globo se apoya a media anchura del pin
		assertEquals(oficinas.getResources().getDrawable(R.drawable.pin_i).getIntrinsicWidth() / 2, globo.getPaddingBottom());
		globo.findViewById(R.id.balloon_inner_layout).performClick();
		Intent desdeElGlobo = shadowOf(oficinas).getNextStartedActivity();
		// The list row and the balloon must open the detail of the same office, compared through
		// the NOMBRE extra.
		assertEquals(desdeLaLista.getStringExtra("NOMBRE"), desdeElGlobo.getStringExtra("NOMBRE"));
		assertEquals(NewOficinasDetalleActivity.class.getName(), desdeElGlobo.getComponent().getClassName());
	}

	@Test
	public void losFiltrosLasPestanyasYActualizarCambianLoQueSeVe() throws Exception {
		OficinasActivity oficinas = abrir(40.4168, -3.7038);
		// After this toggle the list must settle at three offices and the map at four overlays.
		oficinas.findViewById(R.id.toggleOficinasFiltroI).performClick();
		// mientras se filtra, la lista y su adaptador cuentan lo mismo
		Apoyo.esperarTareas();
		// Checked as soon as background tasks have run: ListView throws if its adapter's count
		// changes without notification, so both counts must agree here.
		assertEquals(lista(oficinas).getCount(), lista(oficinas).getAdapter().getCount());
		Apoyo.esperar(() -> lista(oficinas).getAdapter().getCount() == 3);
		assertEquals(4, ((MapView) oficinas.findViewById(R.id.mapView)).getOverlays().size());

		oficinas.findViewById(R.id.buttonMostrarOficinas).performClick();
		assertEquals(View.VISIBLE, lista(oficinas).getVisibility());
		assertEquals(View.GONE, oficinas.findViewById(R.id.layoutMapa).getVisibility());

		// el dispositivo se mueve a Barcelona y se actualiza
		shadowOf(gps).simulateLocation(lugar(41.3874, 2.1686));
		// An always-true condition simply lets pending work run once, so the simulated Barcelona
		// fix is taken in before the refresh.
		Apoyo.esperar(() -> true);
		ListView antes = lista(oficinas);
		Object adaptadorAnterior = antes.getAdapter();
		oficinas.findViewById(R.id.buttonOficinasRefresh).performClick();
		// Refresh installs a new adapter, so the wait compares its identity with the one held
		// before the click.
		Apoyo.esperar(() -> antes.getAdapter() != adaptadorAnterior);
		View primera = antes.getAdapter().getView(0, null, antes);
		assertTrue(Apoyo.texto(primera, R.id.textOficinasItemNombre), Apoyo.texto(primera, R.id.textOficinasItemNombre).contains("Barcelona"));
		// After refreshing, the map is visible again even though buttonMostrarOficinas had
		// switched to the list above.
		assertEquals(View.VISIBLE, oficinas.findViewById(R.id.layoutMapa).getVisibility());

		// sin conexion con el servidor, actualizar avisa del error y cierra la pantalla
		org.apache.http.impl.client.DefaultHttpClient cerrado = new org.apache.http.impl.client.DefaultHttpClient();
		// A client whose connection manager is shut down cannot send requests, so the refresh
		// fails; finally passes null to clienteHttp again so later tests do not get this client.
		cerrado.getConnectionManager().shutdown();
		Apoyo.clienteHttp(cerrado);
		try {
			oficinas.findViewById(R.id.buttonOficinasRefresh).performClick();
			Apoyo.esperar(() -> oficinas.isFinishing());
			assertEquals("Error obteniendo oficinas", ShadowToast.getTextOfLatestToast());
		} finally {
			Apoyo.clienteHttp(null);
		}
	}

	@Test
	public void buscaPorProvinciaPoblacionYCalleYMuestraLasOficinasDeLaDireccionElegida() throws Exception {
		OficinasActivity oficinas = abrir(40.4168, -3.7038);
		oficinas.findViewById(R.id.buttonBuscarOficinas).performClick();
		assertEquals(View.VISIBLE, oficinas.findViewById(R.id.layoutDetalleBuscar).getVisibility());
		// With province and town both empty, the search shows both required-field messages, each
		// followed by a newline, including the last.
		oficinas.findViewById(R.id.buttonDetalleBuscar).performClick();
		AlertDialog falta = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(oficinas.getString(R.string.indique_provincia) + "\n" + oficinas.getString(R.string.indique_poblacion) + "\n",
				shadowOf(falta).getMessage().toString());
		Apoyo.pulsar(falta, AlertDialog.BUTTON_POSITIVE);

		Address direccion = new Address(new Locale("es", "ES"));
		direccion.setFeatureName("273");
		direccion.setThoroughfare("Carrer d'Aragó");
		direccion.setLocality("Barcelona");
		direccion.setAddressLine(0, "Carrer d'Aragó, 273");
		direccion.setAddressLine(1, "08007 Barcelona");
		direccion.setLatitude(41.3925);
		direccion.setLongitude(2.1642);
		// From here on, the shadow geocoder answers any lookup with this single address.
		GeocoderDelDispositivo.direcciones = Arrays.asList(direccion);
		((Spinner) oficinas.findViewById(R.id.spinnerDetalleProvincia)).setSelection(Arrays.asList(ComunConstants.provincias).indexOf("Barcelona"));
		((EditText) oficinas.findViewById(R.id.editDetalleCiudad)).setText("Barcelona");
		((EditText) oficinas.findViewById(R.id.editDetalleDireccion)).setText("Aragó 273");
		oficinas.findViewById(R.id.buttonDetalleBuscar).performClick();

		AlertDialog direcciones = (AlertDialog) ShadowDialog.getLatestDialog();
		View fila = direcciones.getListView().getAdapter().getView(0, null, direcciones.getListView());
		// The chooser row joins the first address line with the locality.
		assertEquals("Carrer d'Aragó, 273, Barcelona", Apoyo.texto(fila, R.id.Lugar));
		ListView lista = lista(oficinas);
		Object adaptadorAnterior = lista.getAdapter();
		// Choosing the address reloads the list around its coordinates: all five offices must be
		// near that address and none of them in Madrid.
		shadowOf(direcciones).clickOnItem(0);
		Apoyo.esperar(() -> lista.getAdapter() != adaptadorAnterior);
		assertEquals(5, lista.getAdapter().getCount());
		String nombres = "";
		for (int i = 0; i < 5; i++) {
			nombres += ((es.privitor.seguridadsocial.base.models.OficinaModel) lista.getAdapter().getItem(i)).getDescripcion();
		}
		assertTrue(nombres, nombres.contains("Carrer d'Aragó, 273") && !nombres.contains("Madrid"));
	}

	@Test
	public void sinOficinasCercaOfreceElBuscadorWebYSinGpsLoAvisa() throws Exception {
		// With the provider off and a point with no offices near it, the screen shows the
		// location-provider dialog and the no-offices panel.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		OficinasActivity oficinas = abrir(36.0, -10.0);
		assertEquals(oficinas.getString(R.string.location_provider_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertEquals(View.VISIBLE, oficinas.findViewById(R.id.layoutOficinasNo).getVisibility());
		oficinas.findViewById(R.id.buttonLayoutOficinasNoBuscar).performClick();
		assertEquals("http://www.seg-social.es/Internet_1/Oficinas/Buscador/index.htm", shadowOf(oficinas).getNextStartedActivity().getDataString());
		oficinas.findViewById(R.id.buttonLayoutOficinasNoCancelar).performClick();
		assertEquals(View.GONE, oficinas.findViewById(R.id.layoutOficinasNo).getVisibility());
	}

	@Test
	public void elDetalleNombraLaInstitucionYLlamaYLlevaHastaLaOficina() throws Exception {
		OficinasActivity oficinas = abrir(40.4168, -3.7038);
		String[][] casos = {{"Dirección Provincial del ISM", "INSTITUTO SOCIAL DE LA MARINA"},
				{"Servicio Jurídico", "SERVICIO JURÍDICO DE LA ADMINISTRACIÓN DE LA SEGURIDAD SOCIAL"}};
		for (String[] caso : casos) {
			Intent intent = detalleDeLaFila(oficinas, caso[0]);
			NewOficinasDetalleActivity detalle = Robolectric.buildActivity(NewOficinasDetalleActivity.class, intent).setup().get();
			// The detail is considered loaded once its map holds two overlays.
			Apoyo.esperar(() -> ((MapView) detalle.findViewById(R.id.mapView)).getOverlays().size() == 2);
			// The logo title comes from the office name: each row prefix in casos must give the
			// matching full institution title.
			assertEquals(caso[1], Apoyo.texto(detalle.getWindow().getDecorView(), R.id.textDetalleTituloLogo));
			assertEquals(intent.getStringExtra("TELEFONO"), Apoyo.texto(detalle.getWindow().getDecorView(), R.id.textDetalleOficinaTelefono));
			// The distance text must be digits with dots or commas followed by m or km.
			assertTrue(Apoyo.texto(detalle.getWindow().getDecorView(), R.id.textOficinasItemDistancia).matches("[0-9.,]+ k?m"));

			detalle.findViewById(R.id.buttonDetalleLlamar).performClick();
			assertEquals("tel:" + intent.getStringExtra("TELEFONO"), shadowOf(detalle).getNextStartedActivity().getDataString());
			detalle.findViewById(R.id.buttonNewComoLlegar).performClick();
			// The route URL uses the device position set by abrir as the origin and the office's
			// destination extras as the target, in that order.
			assertEquals("http://maps.google.com/maps?saddr=40.4168,-3.7038&daddr=" + intent.getDoubleExtra("LATITUD_DESTINO", 0) + ","
					+ intent.getDoubleExtra("LONGITUD_DESTINO", 0) + "&view=map", shadowOf(detalle).getNextStartedActivity().getDataString());
		}
	}
}
