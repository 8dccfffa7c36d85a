/*
 * Shows the latest items of the RSS feed at SeguridadsocialConstants.URL_RSS in a list. The
 * adapter is built over the novedades list. CargarDatosBackground fetches the feed on a worker
 * thread, then on the UI thread replaces the contents of novedades with the fetched items and
 * notifies the adapter. The progress dialog shows while it runs.
 */
package gov.es.segsocial.lanzadera.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.privitor.libraries.rss.RssItem;
import es.privitor.libraries.utils.AtlProgressDialog;
import es.privitor.seguridadsocial.base.constants.SeguridadsocialConstants;

import gov.es.segsocial.lanzadera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Actividad de novedades que leerá de un RSS para mostrar las últimas novedades.
 *
 */
public class NovedadesActivity extends SsAtlActivity {
	private ListView listNovedades;
	private ArrayList<RssItem> novedades = new ArrayList<RssItem>();
	private RSSListAdapter m_adapter = null;
	private AtlProgressDialog atlProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.novedades);
		cargarVistasComunes(this);
		if (buttonPieNovedades != null) { buttonPieNovedades.setEnabled(false); }
		if (buttonNovedades != null) { buttonNovedades.setEnabled(false); }
		
		listNovedades = (ListView) findViewById(R.id.listNovedades);
		
		// The adapter must be built after this assignment: it keeps this list, and onPostExecute
		// fills the same list, so assigning novedades again later would cut it off from the
		// adapter.
		novedades = new ArrayList<RssItem>();
		m_adapter = new RSSListAdapter(this, R.layout.novedad_item, novedades,
				(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		listNovedades.setAdapter(m_adapter);
		
		// Hidden at once and shown by onPreExecute, which runs on this thread inside execute
		// below.
		atlProgressDialog = new AtlProgressDialog(this, "Cargando...");
		atlProgressDialog.hide();
		new CargarDatosBackground().execute("");
	}
	
	@Override
	protected void onDestroy() {
		if (atlProgressDialog!= null) {
			atlProgressDialog.hide();
			atlProgressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Background para leer datos de RSS y rellenar el adapter.
	 *
	 */
	class CargarDatosBackground extends AsyncTask<String, Float, Integer> {
		/**
		 * doInBackground never returns anything else, and onPostExecute does not read the code.
		 */
		private static final int ERROR_NINGUNO	= 0;
		private ArrayList<RssItem> items;
		
		@Override
		protected void onPreExecute() {
			atlProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... parametros) {
			Integer error = ERROR_NINGUNO;
			
			// Only the feed is read on the worker thread; the adapter's backing list is changed
			// and the adapter notified together in onPostExecute.
			items = RssItem.getRssItems(SeguridadsocialConstants.URL_RSS);
			
			return error;
		}
		
		@Override
		protected void onPostExecute(Integer error) {
			super.onPostExecute(error);
			
			novedades.clear();
			// The list is cleared first, so a null or empty feed leaves an empty list rather than
			// the previous items.
			if (items != null && !items.isEmpty()) {
				novedades.addAll(items);
			}
			m_adapter.notifyDataSetChanged();
			atlProgressDialog.hide();
		}
	}
	
	/**
	 * Adapter RSSListAdapter
	 *
	 */
	private class RSSListAdapter extends ArrayAdapter<RssItem> {
		
		/**
		 * The same list instance as novedades, so rows read whatever onPostExecute placed there.
		 */
		private List<RssItem> items;
		private int modelLayoutID;
		private LayoutInflater vi;
		
		public RSSListAdapter(Context context, int textViewResourceId,
				List<RssItem> items, LayoutInflater inflater) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.modelLayoutID = textViewResourceId;
			vi = inflater;
		}
		
		/*(non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// Recycled rows are reused as they are; an item without a date clears the date.
			if (v == null) v = vi.inflate(modelLayoutID, null);
			
			// The row layout must contain tvListaTitulo, tvListaDescripcion and tvListaFecha, or
			// these lookups return null and setText throws.
			TextView textTitulo = (TextView) v.findViewById(R.id.tvListaTitulo);
			textTitulo.setText(items.get(position).getTitle());
			
			TextView textDescripcion = (TextView) v.findViewById(R.id.tvListaDescripcion);
			textDescripcion.setText(items.get(position).getDescription());
			
			TextView textFecha = (TextView) v.findViewById(R.id.tvListaFecha);
			if (items.get(position).getPubDate() != null) {
				textFecha.setText(items.get(position).getPubDate());
			} else {
				textFecha.setText("");
			}
			
			return v;
		}
	}
}
