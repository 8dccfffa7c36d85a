/*
 * Binds a list of PosicionBarcoModel readings into rows of buques_detalle_item, one row per
 * reading, and can tint one chosen row. getView reuses rows through a HolderBuque stored in the
 * view tag, writes each reading's values with their unit suffixes, and colours the row picked
 * through seleccionarElemento.
 */
package gov.es.segsocial.lanzadera.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.privitor.seguridadsocial.base.models.PosicionBarcoModel;

import gov.es.segsocial.lanzadera.R;

import java.util.List;

public class AdaptadorBuquesDetalle extends ArrayAdapter<PosicionBarcoModel> {
	
	/**
	 * Index of the highlighted row; -1 means none, and then getView leaves row backgrounds as they
	 * are.
	 */
	private int elementoSeleccionado;
	
	/**
	 * The same list handed to ArrayAdapter, so getDatos returns the list the adapter displays.
	 */
	private List<PosicionBarcoModel> datos;
	
	public AdaptadorBuquesDetalle(Activity context, List<PosicionBarcoModel> nuevosDatos) {
		super(context, R.layout.buques_detalle_item, nuevosDatos);
		
		this.datos = nuevosDatos;
		elementoSeleccionado = -1;
	}
	
	public class HolderBuque {
		/**
		 * -1 matches no row index, so a freshly made holder is always filled on its first bind.
		 */
		public int posicion = -1;

		public TextView holderHora;
		public TextView holderRumbo;
		public TextView holderPresionAtm;
		public TextView holderViento;
		public TextView holderVientoVelocidad;
		public TextView holderVientoRafaga;
		public TextView holderTemperaturaAire;
		public TextView holderOlas;
		public TextView holderOlasDireccion;
		public TextView holderOlasPeriodo;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		HolderBuque holder;
		
		if (item == null) {
			// Inflated with a null parent; the cast holds because the constructor only accepts an
			// Activity as context.
			item = ((Activity)this.getContext()).getLayoutInflater().inflate(R.layout.buques_detalle_item, null);
			
			holder = new HolderBuque();

			holder.holderHora = (TextView) item.findViewById(R.id.textHora);
			holder.holderPresionAtm = (TextView) item.findViewById(R.id.textPresionAtm);
			holder.holderVientoVelocidad = (TextView) item.findViewById(R.id.textVientoVelocidad);
			holder.holderViento = (TextView) item.findViewById(R.id.textViento);
			holder.holderVientoRafaga = (TextView) item.findViewById(R.id.textVientoRafaga);
			holder.holderTemperaturaAire = (TextView) item.findViewById(R.id.textTemperaturaAire);
			holder.holderOlas = (TextView) item.findViewById(R.id.textOlas);
			holder.holderOlasDireccion = (TextView) item.findViewById(R.id.textOlasDireccion);
			holder.holderOlasPeriodo = (TextView) item.findViewById(R.id.textOlasPeriodo);

			item.setTag(holder);

		}
		else {
			holder = (HolderBuque) item.getTag();
		}
				
		// Texts are rewritten only when this row last showed a different position, so a row
		// recycled into the same position keeps its current texts.
		if (holder.posicion != position) {
			holder.posicion = position;
			holder.holderHora.setText(datos.get(position).getFchrecepcion());
			holder.holderPresionAtm.setText(datos.get(position).getPresionatm());
			// Each value gets its unit appended as text, e.g. a wind speed of 5.2 is shown as "5.2
			// m/s".
			holder.holderViento.setText(datos.get(position).getVientodirect() + " º");
			holder.holderVientoVelocidad.setText(datos.get(position).getVientoveloc() + " m/s");
			holder.holderTemperaturaAire.setText(datos.get(position).getTempaire() + " ºC");
			holder.holderVientoRafaga.setText(datos.get(position).getVientorafaga() + " m/s");
			holder.holderOlas.setText(datos.get(position).getOlaaltura() + " m");
			holder.holderOlasDireccion.setText(datos.get(position).getOladireccion() + " º");
			holder.holderOlasPeriodo.setText(datos.get(position).getOlaperiodo() + " s");
		}
		
		// Example: after seleccionarElemento(2), row 2 turns light blue and every other row white.
		if (elementoSeleccionado > -1) {
			if (holder.posicion == elementoSeleccionado)
				item.setBackgroundColor(Color.parseColor("#D1E8EF"));
			else
				item.setBackgroundColor(Color.WHITE);
		}
		
		return item;
	}
	
	public List<PosicionBarcoModel> getDatos() {
		return datos;
	}
	
	/**
	 * Only stores the index; the list shows the change once its rows are redrawn, for example
	 * after notifyDataSetChanged.
	 */
	public void seleccionarElemento(int elemento) {
		elementoSeleccionado = elemento;
	}
}
