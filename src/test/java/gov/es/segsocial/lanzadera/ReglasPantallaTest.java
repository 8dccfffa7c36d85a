/*
 * Runs under Robolectric so the rules can use real Android resources, shared preferences, a
 * laid-out map view and Address objects. The validation test feeds many ValidacionesUtils calls
 * into one ResultadoValidacionModel and compares the ERROR messages that build up, in call order.
 * The configuration test writes through one AtlActivityUtil and reads through a second one to show
 * where each storage type puts a value. The map test works out the expected center by hand from
 * the widening rule, and uses cabe to turn a microdegree span into pixels at a zoom level.
 */
package gov.es.segsocial.lanzadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.privitor.libraries.activities.AtlActivity;
import es.privitor.libraries.application.AtlApplication;
import es.privitor.libraries.maps.AtlMapView;
import es.privitor.libraries.maps.AtlMapsUtils;
import es.privitor.libraries.maps.TipoDireccion;
import es.privitor.libraries.utils.AtlActivityUtil;
import es.privitor.seguridadsocial.R;
import es.privitor.seguridadsocial.comun.models.MensajeModel;
import es.privitor.seguridadsocial.comun.models.ResultadoValidacionModel;
import es.privitor.seguridadsocial.comun.utils.EncodeDecodeAES;
import es.privitor.seguridadsocial.comun.utils.ValidacionesUtils;
import gov.es.segsocial.lanzadera.activities.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reglas que necesitan Android: validaciones de los formularios, configuracion de AtlActivityUtil,
 * cifrado de la clave guardada, encuadre del mapa y texto de una direccion.
 */
@RunWith(RobolectricTestRunner.class)
public class ReglasPantallaTest {

	/**
	 * The expected texts come from the same LoginActivity's string resources, so the test does not
	 * depend on how those texts are worded.
	 */
	@Test
	public void validacionesEnOrden() throws Exception {
		Apoyo.prepararDispositivo();
		AtlActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ResultadoValidacionModel r = new ResultadoValidacionModel();
		// The message list starts empty and is shared by every call below, so the isEmpty check
		// proves that the valid inputs add nothing.
		r.setMensajes(new ArrayList<MensajeModel>());

		// Validos: no anaden nada
		for (int tipo : new int[] { 1, 2, 6 }) {
			// Types 1, 2 and 6 are accepted here, while 0 and 3 are rejected further down.
			ValidacionesUtils.validarTipoDocumento(a, tipo, r);
		}
		// The valid lengths are a 9-character NIF, a 12-digit NAF, a 6-character password and an
		// 8-digit SMS key. The failing cases below are each one short: 8, 11, 5 and 7 characters.
		ValidacionesUtils.validarNif(a, "12345678Z", r);
		ValidacionesUtils.validarNaf(a, "281234567840", r);
		ValidacionesUtils.validarPass(a, "123456", r);
		ValidacionesUtils.validarPassConf(a, "123456", r);
		ValidacionesUtils.validarPassSMS(a, "12345678", r);
		ValidacionesUtils.validarNacimiento(a, "15/03/1975", r);
		ValidacionesUtils.validarTlf(a, "612345678", r);
		assertTrue(r.getMensajes().isEmpty());

		// Cada fallo anade un ERROR, en el orden de las llamadas, sobre el mismo resultado
		ValidacionesUtils.validarTipoDocumento(a, 0, r);
		// Two different invalid types each add the same obligatorio text, which is why the
		// expected list repeats it.
		ValidacionesUtils.validarTipoDocumento(a, 3, r);
		// An empty value gives the obligatorio text. A wrong length gives the longitud text
		// followed by a space and the rejected value.
		ValidacionesUtils.validarNif(a, "", r);
		ValidacionesUtils.validarNif(a, "12345678", r);
		// A null value is reported like an empty one, with the obligatorio text.
		ValidacionesUtils.validarNaf(a, null, r);
		ValidacionesUtils.validarNaf(a, "28123456784", r);
		ValidacionesUtils.validarPass(a, "", r);
		// This length failure adds its text with no value appended, unlike the NIF, NAF and SMS
		// key ones.
		ValidacionesUtils.validarPass(a, "12345", r);
		ValidacionesUtils.validarPassConf(a, null, r);
		ValidacionesUtils.validarPassConf(a, "12345", r);
		ValidacionesUtils.validarPassSMS(a, "", r);
		// The validator returns the same result object it was given, so the caller can keep using
		// that return value.
		assertTrue(ValidacionesUtils.validarPassSMS(a, "1234567", r) == r);
		ValidacionesUtils.validarNacimiento(a, "", r);
		ValidacionesUtils.validarTlf(a, null, r);

		// The list must hold one entry per failing call above, in the same order.
		List<String> esperados = Arrays.asList(
				a.getString(R.string.registro1_validacion_tipo_obligatorio),
				a.getString(R.string.registro1_validacion_tipo_obligatorio),
				a.getString(R.string.registro1_validacion_documento_obligatorio),
				a.getString(R.string.registro1_validacion_documento_longitud) + " 12345678",
				a.getString(R.string.registro1_validacion_afiliacion_obligatorio),
				a.getString(R.string.registro1_validacion_afiliacion_longitud) + " 28123456784",
				a.getString(R.string.registro2_validacion_pass_obligatorio),
				// la contraseña no se muestra
				a.getString(R.string.registro2_validacion_pass_longitud),
				a.getString(R.string.registro2_validacion_repita_obligatorio),
				a.getString(R.string.registro2_validacion_repita_longitud),
				a.getString(R.string.registro3_validacion_clave_obligatorio),
				a.getString(R.string.registro3_validacion_clave_longitud) + " 1234567",
				a.getString(R.string.registro1_validacion_nacimiento_obligatorio),
				a.getString(R.string.registro1_validacion_movil_obligatorio));
		List<String> textos = new ArrayList<String>();
		for (MensajeModel m : r.getMensajes()) {
			assertEquals("ERROR", m.getTipo());
			textos.add(m.getMensaje());
		}
		// Comparing whole lists checks the count and the order as well as the texts.
		assertEquals(esperados, textos);
	}

	/**
	 * The last argument picks the storage. Type 0 keeps the value in the application object; every
	 * other type tried here (1, 2, 3) writes to the GENERAL_PREFERENCES shared preferences.
	 */
	@Test
	public void configuracionSegunTipo() {
		Context app = RuntimeEnvironment.getApplication();
		AtlActivityUtil uno = new AtlActivityUtil(app, app);
		// A second instance over the same application shows that stored values are not held per
		// instance.
		AtlActivityUtil otro = new AtlActivityUtil(app, app);
		SharedPreferences preferencias = app.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE);

		// Tipo 0: en la aplicacion, visible desde otra instancia y fuera de las preferencias
		uno.setIntConfigValue("entero", 7, 0);
		uno.setLongConfigValue("largo", 8L, 0);
		uno.setStringConfigValue("texto", "memoria", 0);
		uno.setBooleanConfigValue("marca", true, 0);
		assertEquals(7, otro.getIntConfigValue("entero", 0));
		assertEquals(8L, otro.getLongConfigValue("largo", 0));
		assertEquals("memoria", otro.getStringConfigValue("texto", 0));
		assertTrue(otro.getBooleanConfigValue("marca", 0));
		// The cast works because the application under test is an AtlApplication, and the type-0
		// value can be read straight from it.
		assertEquals("memoria", ((AtlApplication) app).getStringConfigValue("texto"));
		for (String clave : new String[] { "entero", "largo", "texto", "marca" }) {
			assertFalse(preferencias.contains(clave));
		}
		// Reading with type 1 looks in the preferences, where these keys are absent, so the
		// defaults come back: -1, -1L, "" and false.
		assertEquals(-1, otro.getIntConfigValue("entero", 1));
		assertEquals(-1L, otro.getLongConfigValue("largo", 1));
		assertEquals("", otro.getStringConfigValue("texto", 1));
		assertFalse(otro.getBooleanConfigValue("marca", 1));

		// Cualquier otro tipo: en las preferencias GENERAL_PREFERENCES, no en la aplicacion
		uno.setIntConfigValue("pEntero", 9, 2);
		uno.setLongConfigValue("pLargo", 10L, 2);
		// Types 2, 3 and 1 all land in the preferences in the same way.
		uno.setStringConfigValue("pTexto", "disco", 3);
		uno.setBooleanConfigValue("pMarca", true, 1);
		assertEquals(9, preferencias.getInt("pEntero", 0));
		assertEquals(10L, preferencias.getLong("pLargo", 0));
		assertEquals("disco", preferencias.getString("pTexto", null));
		assertTrue(preferencias.getBoolean("pMarca", false));
		assertEquals("disco", otro.getStringConfigValue("pTexto", 1));
		// The reverse case: keys stored in the preferences are not visible through type 0, which
		// again gives the defaults.
		assertEquals(-1, otro.getIntConfigValue("pEntero", 0));
		assertEquals(-1L, otro.getLongConfigValue("pLargo", 0));
		assertEquals("", otro.getStringConfigValue("pTexto", 0));
		assertFalse(otro.getBooleanConfigValue("pMarca", 0));
	}

	@Test
	public void localizacionSinBusquedaPropia() throws Exception {
		Apoyo.prepararDispositivo();
		Context app = RuntimeEnvironment.getApplication();
		AtlActivityUtil util = new AtlActivityUtil(app, app);
		// Con una posicion ya guardada no se busca: parar no falla
		util.setBooleanConfigValue("estaLocalizado", true, 0);
		util.useLocation(app);
		util.onStop();
		// En linea y sin posicion conocida, la direccion es la desconocida
		assertEquals("desconocida", new AtlActivityUtil(app, app).getDireccion(TipoDireccion.DIRECCION_CORTA, "sin conexion", "desconocida"));
	}

	@Test
	public void cifradoDeLaClave() throws Exception {
		// The text includes non-ASCII characters, so the round trip also checks that the character
		// encoding survives encrypt and decrypt.
		String texto = "Clave2024 ñandú";
		String cifrado = EncodeDecodeAES.encrypt("a1b2c3d4e5f60718", texto);
		assertEquals(texto, EncodeDecodeAES.decrypt("a1b2c3d4e5f60718", cifrado));
		// Vector inicial aleatorio: el mismo texto no da el mismo cifrado
		assertNotEquals(cifrado, EncodeDecodeAES.encrypt("a1b2c3d4e5f60718", texto));
		// Otra semilla (otro dispositivo) no lo recupera
		String otro;
		try {
			otro = EncodeDecodeAES.decrypt("0000000000000000", cifrado);
		} catch (Exception e) {
			otro = null;
		}
		assertNotEquals(texto, otro);
	}

	@Test
	public void encuadreDelMapa() {
		AtlMapView mapa = new AtlMapView(RuntimeEnvironment.getApplication());
		// The 320x480 layout gives the view the size that the zoom choice is measured against.
		mapa.layout(0, 0, 320, 480);
		MapController control = mapa.getController();
		// The starting zoom is 7, so the single-point case can show that the zoom is left
		// unchanged.
		control.setZoom(7);

		// Un solo punto: se centra en el y no cambia el zoom
		GeoPoint sol = new GeoPoint(40416800, -3703800);
		// 0.1 and 0.2 are the widening fractions for latitude and longitude.
		AtlMapsUtils.setMapBoundsToPois(control, Arrays.asList(sol), 0.1, 0.2);
		assertEquals(sol, mapa.getMapCenter());
		assertEquals(7, mapa.getZoomLevel());

		// Varios: centro de los limites ensanchados (cada minimo con el maximo ya ensanchado)
		List<GeoPoint> puntos = Arrays.asList(sol, new GeoPoint(41387400, 2168600), new GeoPoint(39469700, -373000));
		AtlMapsUtils.setMapBoundsToPois(control, puntos, 0.1, 0.2);
		// Worked numbers: the latitude span is 1917700, so maxLat becomes 41579170. minLat is then
		// widened from maxLat, by about 210947 rather than 191770. On longitude, maxLon becomes
		// 3343080 and minLon about -5113176.
		int maxLat = 41387400 + (int) ((41387400 - 39469700) * 0.1);
		int minLat = 39469700 - (int) ((maxLat - 39469700) * 0.1);
		int maxLon = 2168600 + (int) ((2168600 + 3703800) * 0.2);
		int minLon = -3703800 - (int) ((maxLon + 3703800) * 0.2);
		assertEquals(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2), mapa.getMapCenter());
		// El mayor zoom en el que cabe ese tramo en 320x480 (escala del ecuador)
		int zoom = mapa.getZoomLevel();
		// The longitude span is about 8456256 microdegrees, which is about 192 px at zoom 5 and
		// 385 px at zoom 6. So the pair of checks passes only if the map chose zoom 5.
		assertTrue(cabe(maxLat - minLat, maxLon - minLon, zoom));
		assertFalse(cabe(maxLat - minLat, maxLon - minLon, zoom + 1));

		// Sin puntos: el mapa no cambia
		GeoPoint centro = mapa.getMapCenter();
		// An empty list must leave both the center and the zoom as they were.
		AtlMapsUtils.setMapBoundsToPois(control, new ArrayList<GeoPoint>(), 0.1, 0.2);
		assertEquals(centro, mapa.getMapCenter());
		assertEquals(zoom, mapa.getZoomLevel());
	}

	@Test
	public void direccionPorNivel() {
		Address a = new Address(new Locale("es", "ES"));
		a.setThoroughfare("Gran Vía");
		a.setSubThoroughfare("12");
		a.setFeatureName("12");
		a.setPostalCode("28013");
		a.setLocality("Madrid");
		a.setAdminArea("Comunidad de Madrid");
		a.setCountryName("España");
		a.setAddressLine(0, "Gran Vía, 12, 28013 Madrid");
		String[] esperadas = { "Gran Vía", "Gran Vía, 12", "Gran Vía, 12, Madrid",
				"Gran Vía, 12, 28013, Madrid, Comunidad de Madrid, España", "Madrid", "Madrid, Comunidad de Madrid, España" };
		// The expected array is indexed by ordinal, so it must hold one entry per TipoDireccion
		// constant, in declaration order.
		for (TipoDireccion tipo : TipoDireccion.values()) {
			assertEquals(esperadas[tipo.ordinal()], AtlMapsUtils.convert(a, tipo));
		}

		// Sin ninguna parte: la primera linea (DIRECCION_LARGA, la de convert(Address), con un espacio detras)
		Address vacia = new Address(new Locale("es", "ES"));
		// Only the address line is set, so convert has no parts to join and falls back to that
		// line.
		vacia.setAddressLine(0, "Muelle de Poniente, s/n");
		for (TipoDireccion tipo : TipoDireccion.values()) {
			assertEquals(tipo == TipoDireccion.DIRECCION_LARGA ? "Muelle de Poniente, s/n " : "Muelle de Poniente, s/n", AtlMapsUtils.convert(vacia, tipo));
		}
	}

	/**
	 * At zoom 0 one 256-pixel tile spans 360 degrees (360E6 microdegrees), and each zoom level
	 * doubles the pixels. The same equator scale is applied to latitude, with no stretch toward
	 * the poles.
	 */
	private static boolean cabe(int latE6, int lonE6, int zoom) {
		double pixelesPorMicrogrado = 256.0 * (1L << zoom) / 360E6;
		return lonE6 * pixelesPorMicrogrado <= 320 && latE6 * pixelesPorMicrogrado <= 480;
	}
}
