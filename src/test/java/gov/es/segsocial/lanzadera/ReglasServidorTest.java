/*
 * Checks how SeguridadsocialBL reads the server's responses for launcher applications, vessel
 * positions, offices and errors. Expectations are built from the semicolon-separated data files
 * via datos, not from fixed values, so the tests follow the files. A DirectorioActivity is rebuilt
 * before each test and passed as the context to every call. The last test sends one raw HttpUtil
 * request to a URL with no explicit port.
 */
package gov.es.segsocial.lanzadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.privitor.libraries.utils.HttpUtil;
import es.privitor.seguridadsocial.base.bl.SeguridadsocialBL;
import es.privitor.seguridadsocial.base.models.AplicacionModel;
import es.privitor.seguridadsocial.base.models.PosicionBarcoModel;
import es.privitor.seguridadsocial.base.models.ResultadoObtenerAplicacionesLanzaderaModel;
import es.privitor.seguridadsocial.base.models.ResultadoObtenerOficinasModel;
import gov.es.segsocial.lanzadera.activities.DirectorioActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lectura de las respuestas del servidor sustituto (en marcha) por SeguridadsocialBL, comparadas
 * con sus datos (stubs/servidor/datos).
 */
@RunWith(RobolectricTestRunner.class)
public class ReglasServidorTest {

	private DirectorioActivity actividad;

	@Before
	public void preparar() throws Exception {
		Apoyo.prepararDispositivo();
		// Each test gets its own activity, built after the shared preparation step has run.
		actividad = Robolectric.buildActivity(DirectorioActivity.class).setup().get();
	}

	@Test
	public void soloAplicacionesActivas() throws Exception {
		ResultadoObtenerAplicacionesLanzaderaModel resultado = SeguridadsocialBL.obtenerAplicacionesLanzadera(actividad);
		assertTrue(resultado.isExito());
		// Las de estado A de los datos, en su orden (gov.es.segsocial.buzon esta en B)
		List<String> esperadas = new ArrayList<String>();
		// Column 1 holds the distribution id and column 2 the state. Only rows in state A are
		// expected, in file order.
		for (String[] a : datos("aplicaciones.txt")) {
			if (a[2].equals("A")) {
				esperadas.add(a[1]);
			}
		}
		// This guard makes sure the filter really excludes an application, so returning every row
		// would fail the test.
		assertTrue(!esperadas.contains("gov.es.segsocial.buzon"));
		List<String> leidas = new ArrayList<String>();
		for (AplicacionModel aplicacion : resultado.getAplicaciones()) {
			leidas.add(aplicacion.getIdDistribucion());
			// Only citaprevia carries closure data. Its day is checked only for the dd/MM/yyyy
			// shape, while the reason and hour are checked exactly.
			if (aplicacion.getIdDistribucion().equals("gov.es.segsocial.citaprevia")) {
				assertEquals("Parada por mantenimiento programado", aplicacion.getInformacionCierreMotivo());
				assertTrue(aplicacion.getInformacionCierreFechaDia().matches("\\d\\d/\\d\\d/\\d{4}"));
				assertEquals("22:00", aplicacion.getInformacionCierreFechaHora());
			} else {
				assertNull(aplicacion.getInformacionCierreMotivo());
			}
		}
		// List equality also checks order, not just membership.
		assertEquals(esperadas, leidas);
	}

	@Test
	public void posicionesDeUnBuque() throws Exception {
		String omi = "9234563";
		// The date range is wide enough that no position is dropped by date; the null arguments
		// leave the other filters unset.
		List<PosicionBarcoModel> posiciones = SeguridadsocialBL.obtenerPosicionesBarco(actividad, null, null,
				"01/01/2000", "31/12/2099", omi).getPosiciones();
		// Sin el primer elemento (el resumen): tantas como en los datos, con punto decimal
		Set<String> esperadas = new HashSet<String>();
		// Columns 0, 2 and 3 are the OMI, latitude and longitude. Their text must match what the
		// models return, so the decimal separator matters.
		for (String[] p : datos("posiciones.txt")) {
			if (p[0].equals(omi)) {
				esperadas.add(p[2] + " " + p[3]);
			}
		}
		String nombre = null;
		for (String[] b : datos("barcos.txt")) {
			if (b[0].equals(omi)) {
				// If the OMI is missing from barcos.txt, nombre stays null. If it appears more
				// than once, the last row wins.
				nombre = b[1];
			}
		}
		Set<String> leidas = new HashSet<String>();
		for (PosicionBarcoModel posicion : posiciones) {
			assertEquals(omi, posicion.getOmi());
			assertEquals(nombre, posicion.getNombre());
			leidas.add(posicion.getLatitud() + " " + posicion.getLongitud());
		}
		// The size is checked separately because the sets would hide duplicate positions.
		assertEquals(esperadas.size(), posiciones.size());
		assertEquals(esperadas, leidas);
	}

	@Test
	public void erroresDelServidor() throws Exception {
		// EXCEPTION_DATA (fecha que no es dd/MM/yyyy, coordenadas ilegibles): excepcion
		try {
			SeguridadsocialBL.obtenerPosicionesBarco(actividad, null, null, "2026-12-01", null, null);
			fail("Sin excepcion con una fecha mal escrita");
		} catch (Exception e) {
			assertEquals("Error en el servidor", e.getMessage());
		}
		try {
			// The latitude "abc" cannot be read, so the server answers with EXCEPTION_DATA, which
			// the call turns into an exception.
			SeguridadsocialBL.obtenerOficinas(actividad, null, null, null, "abc", "-3.7");
			fail("Sin excepcion con coordenadas ilegibles");
		} catch (Exception e) {
			assertEquals("Error en el servidor", e.getMessage());
		}
		// En alta mar no hay oficinas: lista vacia y exito
		ResultadoObtenerOficinasModel mar = SeguridadsocialBL.obtenerOficinas(actividad, null, null, null, "36.0", "-10.0");
		assertTrue(mar.isExito());
		assertTrue(mar.getOficinas().isEmpty());
	}

	@Test
	public void laPrimeraPeticionSinPuertoUsaElDelProtocolo() throws Exception {
		// The same call runs in finally, so the next test starts from that state even if the
		// request throws.
		Apoyo.clienteHttp(null);
		try {
			String respuesta = new HttpUtil().getS("https://w6.seg-social.es/ProsaDispMovilA/OnlineAccess?ARQ.IDAPP=BSERCASV&ARQ.SPM.SO=ANDROID",
					actividad).getRespuesta().toString();
			// The response is passed as the assertion message, so a failure prints what actually
			// came back.
			assertTrue(respuesta, respuesta.contains("APLICACIONES_MOVILES"));
		} finally {
			Apoyo.clienteHttp(null);
		}
	}

	/** Filas de un fichero de datos del servidor (campos separados por ';'). */
	private static List<String[]> datos(String nombre) throws Exception {
		List<String[]> filas = new ArrayList<String[]>();
		// The path is relative to the working directory of the test run.
		for (String linea : Files.readAllLines(Paths.get("stubs/servidor/datos", nombre), StandardCharsets.UTF_8)) {
			if (!linea.isBlank() && !linea.startsWith("#")) {
				// The limit of -1 keeps trailing empty fields, so column positions stay fixed even
				// when the last fields are blank.
				filas.add(linea.split(";", -1));
			}
		}
		return filas;
	}
}
