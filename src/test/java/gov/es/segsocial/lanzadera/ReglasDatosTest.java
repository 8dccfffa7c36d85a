package gov.es.segsocial.lanzadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import es.privitor.seguridadsocial.base.models.OficinaModel;
import es.privitor.seguridadsocial.base.models.PosicionBarcoModel;
import es.privitor.seguridadsocial.comun.bl.ComunBL;
import es.privitor.seguridadsocial.comun.models.MensajeModel;
import es.privitor.seguridadsocial.comun.utils.ComunUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reglas sin Android: lectura de las respuestas del servidor (excepcion y mensajes), orden de las
 * posiciones de un buque y de las oficinas, y distancia entre dos puntos.
 */
public class ReglasDatosTest {

	/**
	 * This is the fixed text obtenerExcepcion returns whenever it cannot reach INFO_DESCRIPCION.
	 */
	private static final String FALLO = "Error parseando mensaje excepcion";

	@Test
	public void excepcionDelServidor() {
		assertEquals("Las fechas no son validas", ComunBL.obtenerExcepcion(
				"{\"ProsaXMLData\":{\"SPM\":{\"EXCEPTION_DATA\":{\"INFO_DESCRIPCION\":\"Las fechas no son validas\"}}}}"));
		// Sin JSON, sin la descripcion o sin EXCEPTION_DATA: el texto fijo, nunca una excepcion
		assertEquals(FALLO, ComunBL.obtenerExcepcion("<html>Error 500</html>"));
		assertEquals(FALLO, ComunBL.obtenerExcepcion("{\"ProsaXMLData\":{\"SPM\":{\"EXCEPTION_DATA\":{}}}}"));
		assertEquals(FALLO, ComunBL.obtenerExcepcion("{\"ProsaXMLData\":{\"SPM\":{\"ARQ\":{}}}}"));
	}

	@Test
	public void mensajesDelServidor() {
		List<MensajeModel> mensajes = ComunBL.obtenerMensajes("{\"ProsaXMLData\":{\"SPM\":{\"ARQ\":{\"MESSAGES\":["
				+ "{\"MESSAGE\":{\"TEXTO\":\"Primero\",\"TIPO\":\"ERROR\"}},"
				+ "{\"MESSAGE\":{\"TEXTO\":\"Segundo\",\"TIPO\":\"INFO\"}},"
				+ "{\"MESSAGE\":{\"TEXTO\":\"Sin tipo\"}},"
				+ "{\"MESSAGE\":{\"TEXTO\":\"Tras el roto\",\"TIPO\":\"INFO\"}}]}}}}");
		// Se para en la entrada mal formada y conserva las anteriores, en orden
		assertEquals(2, mensajes.size());
		assertEquals("Primero", mensajes.get(0).getMensaje());
		assertEquals("ERROR", mensajes.get(0).getTipo());
		assertEquals("Segundo", mensajes.get(1).getMensaje());
		assertEquals("INFO", mensajes.get(1).getTipo());

		// Sin la ruta o sin JSON: lista vacia, no null
		assertTrue(ComunBL.obtenerMensajes("{\"ProsaXMLData\":{\"SPM\":{\"ARQ\":{}}}}").isEmpty());
		assertTrue(ComunBL.obtenerMensajes("no es JSON").isEmpty());
	}

	@Test
	public void ordenDePosiciones() {
		// Se compara el dia (dd/MM/yyyy); la hora no cuenta
		assertTrue(posicion("01/02/2020 08:00").compareTo(posicion("31/01/2020 23:00")) > 0);
		assertTrue(posicion("31/01/2020 23:00").compareTo(posicion("01/02/2020 08:00")) < 0);
		assertEquals(0, posicion("05/03/2021 01:00").compareTo(posicion("05/03/2021 22:00")));
		// -1 si solo falla la fecha propia; 1 si solo falla la otra; 0 si fallan las dos
		assertEquals(-1, posicion("2021-03-05").compareTo(posicion("05/03/2021")));
		// An empty date and free text both fail to parse, so they compare as equal.
		assertEquals(0, posicion("").compareTo(posicion("sin fecha")));
		assertEquals(1, posicion("05/03/2021").compareTo(posicion("2021-03-05")));
	}

	@Test
	public void oficinasPorDistancia() {
		// Puerta del Sol (Madrid) a Placa de Catalunya (Barcelona): unos 505 km
		double metros = ComunUtils.gps2m(40.4168, -3.7038, 41.3874, 2.1686);
		// The tolerance is 2 km either way around 505 km.
		assertEquals(505000, metros, 2000);
		assertEquals(0, ComunUtils.gps2m(40.4168, -3.7038, 40.4168, -3.7038), 1e-6);

		// La mas cercana primero, tambien si difieren en menos de un metro
		List<OficinaModel> oficinas = new ArrayList<OficinaModel>();
		// 1200.2 and 1200.5 differ by 0.3 m. They only sort correctly if distances are not cut to
		// whole metres.
		for (double d : new double[] { 5000, 1200.5, 300, 1200.2 }) {
			OficinaModel oficina = new OficinaModel();
			oficina.setDistancia(d);
			oficinas.add(oficina);
		}
		Collections.sort(oficinas);
		List<Double> orden = new ArrayList<Double>();
		for (OficinaModel oficina : oficinas) {
			orden.add(oficina.getDistancia());
		}
		// Offices are sorted by distance in ascending order.
		assertEquals(Arrays.asList(300.0, 1200.2, 1200.5, 5000.0), orden);
	}

	/**
	 * Only fchrecepcion is set, so compareTo is driven by that field alone.
	 */
	private static PosicionBarcoModel posicion(String fecha) {
		PosicionBarcoModel posicion = new PosicionBarcoModel();
		posicion.setFchrecepcion(fecha);
		return posicion;
	}
}
