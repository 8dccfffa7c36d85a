package es.privitor.libraries.rss;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Elemento (item) de un canal RSS 2.0: titulo, descripcion y fecha de publicacion.
 */
public class RssItem {

	private String title;
	private String description;
	private String pubDate;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPubDate() {
		return pubDate;
	}

	/**
	 * Lee el canal de la direccion dada y devuelve sus elementos en orden. Si el canal no se puede
	 * leer devuelve una lista vacia.
	 */
	public static ArrayList<RssItem> getRssItems(String url) {
		ArrayList<RssItem> items = new ArrayList<RssItem>();
		try {
			HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
			// A stalled server fails after 15 s into the empty list instead of blocking.
			conexion.setConnectTimeout(15000);
			conexion.setReadTimeout(15000);
			InputStream entrada = conexion.getInputStream();
			try {
				NodeList nodos = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(entrada)
						.getElementsByTagName("item");
				for (int i = 0; i < nodos.getLength(); i++) {
					Element nodo = (Element) nodos.item(i);
					RssItem item = new RssItem();
					item.title = texto(nodo, "title");
					item.description = texto(nodo, "description");
					item.pubDate = texto(nodo, "pubDate");
					items.add(item);
				}
			} finally {
				// Runs even when parsing fails.
				entrada.close();
				conexion.disconnect();
			}
		} catch (Exception e) {
			// A failure partway through gives an empty list, never a partial one.
			items.clear();
		}
		return items;
	}

	/**
	 * Texto del primer hijo con ese nombre, o null si no lo tiene.
	 */
	private static String texto(Element nodo, String nombre) {
		NodeList hijos = nodo.getElementsByTagName(nombre);
		// The search includes deeper descendants, and the text is trimmed.
		return hijos.getLength() > 0 ? hijos.item(0).getTextContent().trim() : null;
	}
}
