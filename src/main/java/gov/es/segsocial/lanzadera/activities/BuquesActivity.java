/*
 * Shows recent ship positions on a map and in a list, with a toggle between the two views. Each
 * onStart rebuilds the progress dialog and map manager, then starts a background task that fetches
 * positions for a date window. The task keeps one position per OMI and stores the result in the
 * shared buques list. On the UI thread it then fills the list adapter, draws one pin per ship
 * (plus an own-position pin when known), and shows any server messages in a dialog. Tapping a pin
 * or a list row passes the same set of extras to BuquesDetalleActivity.
 */
package gov.es.segsocial.lanzadera.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.privitor.libraries.maps.AtlMapManager;
import es.privitor.libraries.maps.AtlMapPoint;
import es.privitor.libraries.maps.AtlMapView;
import es.privitor.libraries.utils.AtlProgressDialog;
import es.privitor.seguridadsocial.base.bl.SeguridadsocialBL;
import es.privitor.seguridadsocial.base.constants.SeguridadsocialConstants;
import es.privitor.seguridadsocial.base.models.PosicionBarcoModel;
import es.privitor.seguridadsocial.base.models.ResultadoObtenerPosicionesBarcoModel;
import es.privitor.seguridadsocial.comun.models.MensajeModel;

import gov.es.segsocial.lanzadera.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuquesActivity extends SsAtlActivity {
	
	/**
	 * Recreated on every onStart; the refresh button shows it and the task's onPostExecute hides
	 * it.
	 */
	private AtlProgressDialog atlProgressDialog;
	
	private RelativeLayout layoutMapa;
	private RelativeLayout layoutOficinasNo;
	private ListView listOficinas;
	private AtlMapView vistaMapa;
	private AtlMapManager mapManager;
	private AlertDialog alert;
	private AlertDialog alertDialog;
	
	private Button buttonOficinasPopupOficinasNoCerrar;
	private Button buttonMostrarOficinas;
	private Button buttonMostrarMapa;
	private Button buttonLayoutOficinasNoCancelar;
	private Button buttonOficinasRefresh;
	/**
	 * Read when drawing the own-position pin, filling list destinations and building detail
	 * extras; the first two treat a zero latitude or longitude as unknown.
	 */
	private AtlMapPoint posicionUsuario;
	
	/**
	 * Deduplicated positions from the last successful fetch; the map loop, the adapter and its
	 * click handler all index into this same list.
	 */
	private List<PosicionBarcoModel> buques;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.buques);
		
		// Must run before the two checks below, which only disable those buttons if they are not
		// null.
		cargarVistasComunes(this);
		
		if (buttonPieBuques != null) buttonPieBuques.setEnabled(false);
		if (buttonBuque != null) buttonBuque.setEnabled(false);
		
		layoutMapa = (RelativeLayout) findViewById(R.id.layoutMapa);
		buttonOficinasRefresh = (Button) findViewById(R.id.buttonOficinasRefresh);
		buttonOficinasRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				atlProgressDialog.show();
				// The Location array is empty because doInBackground never reads its parameters.
				new ActualizarBuquesBackground().execute(new Location[] { });
			}
		});
		
		layoutOficinasNo = (RelativeLayout) findViewById(R.id.layoutOficinasNo);
		buttonLayoutOficinasNoCancelar = (Button) findViewById(R.id.buttonLayoutOficinasNoCancelar);
		buttonLayoutOficinasNoCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				layoutOficinasNo.setVisibility(View.GONE);
			}
		});
		
		buttonOficinasPopupOficinasNoCerrar = (Button) findViewById(R.id.buttonOficinasPopupOficinasNoCerrar);
		buttonOficinasPopupOficinasNoCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutOficinasNo.setVisibility(View.GONE);
			}
		});
		
		listOficinas = (ListView) findViewById(R.id.listOficinas);
		
		vistaMapa = (AtlMapView) findViewById(R.id.mapView);
		
		buttonMostrarMapa = (Button) findViewById(R.id.buttonMostrarMapa);
		// This listener touches buttonMostrarOficinas, which is only assigned further down, but it
		// can only run after onCreate has finished.
		buttonMostrarMapa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vistaMapa.setVisibility(View.VISIBLE);
				layoutMapa.setVisibility(View.VISIBLE);
				listOficinas.setVisibility(View.GONE);
				buttonMostrarMapa.setEnabled(false);
				buttonMostrarOficinas.setEnabled(true);
			}
		});
		
		buttonMostrarOficinas = (Button) findViewById(R.id.buttonMostrarOficinas);
		buttonMostrarOficinas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vistaMapa.setVisibility(View.GONE);
				layoutMapa.setVisibility(View.GONE);
				listOficinas.setVisibility(View.VISIBLE);
				buttonMostrarMapa.setEnabled(true);
				buttonMostrarOficinas.setEnabled(false);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Dismisses the dialog from the previous start before replacing it, so a restart leaves no
		// orphaned dialog on screen.
		if (atlProgressDialog != null) {
			atlProgressDialog.hide();
			atlProgressDialog.dismiss();
		}
		if (mapManager != null) {
			mapManager.limpiarMapa();
		}
		
		atlProgressDialog = new AtlProgressDialog(this, getResources().getString(R.string.cargando));
		
		mapManager = new AtlMapManager(vistaMapa, true, false, R.layout.maps_balloon_overlay_buques,
				  R.id.balloon_main_layout, R.id.balloon_item_title, R.id.balloon_item_snippet, R.id.close_img_button, R.id.balloon_inner_layout);
		
		// Unlike the refresh button, this start does not show the progress dialog before fetching.
		new ActualizarBuquesBackground().execute(new Location[] { });
	}
	
	@Override
	protected void onDestroy () {
		// Dialogs are dismissed before super.onDestroy so none stays attached to a window that is
		// going away.
		if (atlProgressDialog != null) {
			atlProgressDialog.hide();
			atlProgressDialog.dismiss();
		}
		if (alert != null && alert.isShowing()) {
			alert.hide();
			alert.dismiss();
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.hide();
			alertDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs the fetch off the UI thread and returns ERROR_NINGUNO or ERROR_EXCEPCION; the fetched
	 * model is kept in a field for onPostExecute.
	 */
	class ActualizarBuquesBackground extends AsyncTask<Location, Float, Integer>{
		private static final int ERROR_EXCEPCION = 1;
		private static final int ERROR_NINGUNO = 0;
		private ResultadoObtenerPosicionesBarcoModel resultadoObtenerPosicionesBarcoModel;
		
		public ActualizarBuquesBackground() {
			super();
			// Starts from an empty model, so onPostExecute has a non-null object even if the fetch
			// throws before assigning one.
			resultadoObtenerPosicionesBarcoModel = new ResultadoObtenerPosicionesBarcoModel();
		}
		
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		protected Integer doInBackground(Location... locationBusqueda) {
			try{
		        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		         
		        Calendar cInicio = Calendar.getInstance();
		        // The window ends now and starts 3 units earlier, on the Calendar field named by
		        // the constant: if that field were DAY_OF_MONTH, the window would cover the last
		        // three days.
		        Calendar cFin = Calendar.getInstance();
		 
		        // Retrasar la fecha de inicio de la consulta de las posiciones
		        cInicio.add(SeguridadsocialConstants.getTiempoPeticionBuques(), -3);
		        
				// Both bounds are sent as dd/MM/yyyy strings, so the time of day is dropped.
				resultadoObtenerPosicionesBarcoModel = SeguridadsocialBL.obtenerPosicionesBarco(BuquesActivity.this,null,null, sdf.format(cInicio.getTime()), sdf.format(cFin.getTime()),null);
			}catch(Exception e){
				// Any exception, including one thrown by the date setup, is reduced to the error
				// code and handled in onPostExecute.
				return ERROR_EXCEPCION;
			}
			
			return ERROR_NINGUNO;
		}
		
		protected void onPostExecute(Integer error){
			super.onPostExecute(error);
			
			// The success path ends with the return further down; only the exception code reaches
			// the toast at the bottom.
			if(error != ERROR_EXCEPCION){			
				if (!resultadoObtenerPosicionesBarcoModel.isExito()) {			
					Toast.makeText(getApplicationContext(), resultadoObtenerPosicionesBarcoModel.getMensajeExcepcion(), Toast.LENGTH_LONG).show();
					// finish() only schedules the close, so the code below still runs with this
					// model.
					finish();
				}
				
				if(resultadoObtenerPosicionesBarcoModel !=null){
					// Keyed by OMI, so each ship keeps a single entry whatever the number of
					// reported positions.
					Map<String, PosicionBarcoModel> posicionesUnicas = new HashMap<String, PosicionBarcoModel>();
					for(int i = 0; i < resultadoObtenerPosicionesBarcoModel.getPosiciones().size(); i++){
						// Si no hemos introducido ya una posicion de ese OMI, lo incrustamos en el map
						if(!posicionesUnicas.containsKey(resultadoObtenerPosicionesBarcoModel.getPosiciones().get(i).getOmi())){
							posicionesUnicas.put(resultadoObtenerPosicionesBarcoModel.getPosiciones().get(i).getOmi(), resultadoObtenerPosicionesBarcoModel.getPosiciones().get(i)); 
						}else{// Si ya existe, obtenemos el mas reciente
							// A stored position is replaced only when compareTo ranks it below the
							// new one: for entries A then B with the same OMI and A.compareTo(B) <
							// 0, B is kept.
							if(posicionesUnicas.get(resultadoObtenerPosicionesBarcoModel.getPosiciones().get(i).getOmi()).compareTo(resultadoObtenerPosicionesBarcoModel.getPosiciones().get(i)) < 0){
								posicionesUnicas.remove(resultadoObtenerPosicionesBarcoModel.getPosiciones().get(i).getOmi());
								posicionesUnicas.put(resultadoObtenerPosicionesBarcoModel.getPosiciones().get(i).getOmi(), resultadoObtenerPosicionesBarcoModel.getPosiciones().get(i));
							}
						}
					}
					
					// HashMap values come back in no fixed order, so the list and pin order do not
					// follow the server's order.
					resultadoObtenerPosicionesBarcoModel.setPosiciones(new ArrayList<PosicionBarcoModel>(posicionesUnicas.values()));
				}
				
				buques = resultadoObtenerPosicionesBarcoModel.getPosiciones();
				
				// The "no results" panel appears only on a clean success with no messages and no
				// positions.
				if((resultadoObtenerPosicionesBarcoModel!=null)&&(resultadoObtenerPosicionesBarcoModel.isExito())&&(resultadoObtenerPosicionesBarcoModel.getMensajes().isEmpty())&&(resultadoObtenerPosicionesBarcoModel.getPosiciones().isEmpty())){
					layoutOficinasNo.setVisibility(View.VISIBLE);
				}
				
				AdaptadorBuques adaptador = new AdaptadorBuques(BuquesActivity.this, buques);
				
				listOficinas.setAdapter(adaptador);
				
				// Clears pins from the previous fetch so refreshes do not pile up overlays.
				mapManager.limpiarMapa();
				
				Drawable myPositionIcon = getResources().getDrawable(R.drawable.pin_propio);
				
				ArrayList<AtlMapPoint> myPosition = new ArrayList<AtlMapPoint>();
				if ((posicionUsuario != null) && (posicionUsuario.getLatitude() != 0) && (posicionUsuario.getLongitude() != 0)) {
					myPosition.add(posicionUsuario);
		        	mapManager.addOverlay(myPositionIcon, myPosition, null, true, true);
	        	}

				for (int i = 0; i < buques.size(); i++){
					List<AtlMapPoint> puntos = new ArrayList<AtlMapPoint>();
					
					// Latitude and longitude arrive as strings and are parsed here; a non-numeric
					// value would throw on the UI thread.
					AtlMapPoint mp = new AtlMapPoint(Double.parseDouble(buques.get(i).getLatitud()), Double.parseDouble(buques.get(i).getLongitud()));
					mp.setTitulo(buques.get(i).getNombre());
					// The balloon text joins receipt time (labelled UTC), location, a
					// hemisphere-formatted position, heading and destination on separate lines.
					mp.setInfo("fecha y hora: "+buques.get(i).getFchrecepcion()+
							" UTC\nlocalizaci"+(char)243+"n: "+buques.get(i).getLocalizacion()+
							"\nposici"+(char)243+"n: "+literalLatitudLongitud(buques.get(i).getLatitud(), buques.get(i).getLongitud())+
							"\nrumbo: "+buques.get(i).getPsdireccion()+" "+(char)186+
							"\ndestino: "+buques.get(i).getDestino());

					puntos.add(mp);
					
					// Each pin gets its own Intent, handed to addOverlay; its extras must stay in
					// step with those in the list row click handler.
					Intent intent = new Intent(BuquesActivity.this, BuquesDetalleActivity.class);
					
					Bundle bundle = new Bundle();
					bundle.putString("NOMBRE", buques.get(i).getNombre());
					if (posicionUsuario != null) {
						bundle.putDouble("LATITUD_ORIGEN", posicionUsuario.getLatitude());
						bundle.putDouble("LONGITUD_ORIGEN", posicionUsuario.getLongitude());
					}
					bundle.putDouble("LATITUD_DESTINO", Double.parseDouble(buques.get(i).getLatitud()));
					bundle.putDouble("LONGITUD_DESTINO", Double.parseDouble(buques.get(i).getLongitud()));
					bundle.putString("OMI", buques.get(i).getOmi());
					intent.putExtras(bundle);
					
					Drawable icon = getResources().getDrawable(R.drawable.pin_buque);
					// One overlay per ship, so each overlay holds exactly one point and its own
					// intent.
					mapManager.addOverlay(icon, puntos, intent, true, false);
				}
				
				// Centrar y ajustar mapa
	        	mapManager.ajustarZoomMapa();
	        	vistaMapa.setVisibility(View.VISIBLE);
				layoutMapa.setVisibility(View.VISIBLE);
				listOficinas.setVisibility(View.GONE);
				buttonMostrarMapa.setEnabled(false);
				buttonMostrarOficinas.setEnabled(true);
				
				atlProgressDialog.hide();
				
				// Ventana de mensajes de la peticion
				if(resultadoObtenerPosicionesBarcoModel!=null&&resultadoObtenerPosicionesBarcoModel.getMensajes()!=null&&!resultadoObtenerPosicionesBarcoModel.getMensajes().isEmpty()){
					// Each message is prefixed with a newline and replaceFirst then removes the
					// first one: ["a","b"] gives "\na\nb", then "a\nb".
					String mensajes = "";
					String tipo=(BuquesActivity.this.getResources().getString(R.string.literal_info));
					for(MensajeModel mensaje:resultadoObtenerPosicionesBarcoModel.getMensajes()){
						mensajes = mensajes+ "\n"+ mensaje.getMensaje();
						// One message of the error type is enough to title the whole dialog as an
						// error.
						if(mensaje.getTipo().equals(BuquesActivity.this.getResources().getString(R.string.error))){
							tipo=(BuquesActivity.this.getResources().getString(R.string.literal_error));
						}
					}

					// Copied to a final local so the anonymous click listener can read it.
					final String finalTipo = tipo;
					
					mensajes=mensajes.replaceFirst("\n", "");
					AlertDialog.Builder dialog = new AlertDialog.Builder(BuquesActivity.this);
		            dialog.setTitle(tipo);
		            dialog.setMessage(mensajes);
		            // Not cancelable, so the only way out is the positive button, which also
		            // closes the screen when the title is the error literal.
		            dialog.setCancelable(false);
		            dialog.setPositiveButton(BuquesActivity.this.getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int buttonId) {
		                	dialog.dismiss();
		                	if(finalTipo.equals(BuquesActivity.this.getResources().getString(R.string.literal_error))){
		                		finish();
		                	}
		                }
		            });
		            alert = dialog.create();
		            alert.show();
				}
				
				return;						
			}
			
			// Reached only when doInBackground caught an exception; the screen is closed.
			Toast.makeText(getApplicationContext(), "Error obteniendo buques", Toast.LENGTH_LONG).show();
 			finish();	
		}
	}
	
	/**
	 * Binds ship names and destinations into rows and opens the detail screen on tap.
	 */
	private class AdaptadorBuques extends ArrayAdapter<PosicionBarcoModel> {
		private List<PosicionBarcoModel> datos;

		public AdaptadorBuques (Activity context, List<PosicionBarcoModel> nuevosDatos) {
			super(context, R.layout.buque_item, nuevosDatos);
			// The same list object as buques, so datos and buques index the same ships.
			datos = nuevosDatos;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Holder holder;

			// A new row inflates the layout once and caches its views in a Holder attached through
			// the tag; recycled rows reuse that holder.
			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.buque_item, null);

				holder = new Holder();
				holder.holderImageView = (ImageView)view.findViewById(R.id.imageOficina);
				holder.holderTextNombre = (TextView)view.findViewById(R.id.textOficinasItemNombre);
				holder.holderTextDestino = (TextView)view.findViewById(R.id.textOficinasItemDistancia);
				view.setTag(holder);

			} else {
				holder = (Holder)view.getTag();
			}

			// posicion starts at -1, so a new holder always binds; a recycled row already bound to
			// this position skips rebinding.
			if (holder.posicion != position) {
				holder.posicion = position;
				
				holder.holderTextNombre.setText(datos.get(position).getNombre());
				
				// The destination is written only when the user's position is known, so otherwise
				// the row keeps the text from its layout or from an earlier bind.
				if ((posicionUsuario != null) && (posicionUsuario.getLatitude() != 0) && (posicionUsuario.getLongitude() != 0)) {
					holder.holderTextDestino.setText(datos.get(position).getDestino());
				}
				
				// Replaces any listener from an earlier position so a recycled row opens the ship
				// it now shows.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BuquesActivity.this, BuquesDetalleActivity.class);
						Bundle bundle = new Bundle();
						// Reads from buques, not datos; both are the same list here.
						bundle.putString("NOMBRE", buques.get(position).getNombre());
						if (posicionUsuario != null) {
							bundle.putDouble("LATITUD_ORIGEN", posicionUsuario.getLatitude());
							bundle.putDouble("LONGITUD_ORIGEN", posicionUsuario.getLongitude());
						}
						bundle.putDouble("LATITUD_DESTINO", Double.parseDouble(buques.get(position).getLatitud()));
						bundle.putDouble("LONGITUD_DESTINO", Double.parseDouble(buques.get(position).getLongitud()));
						bundle.putString("OMI", buques.get(position).getOmi());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}

			return view;
		}

		public class Holder {
			/**
			 * -1 matches no real position, which forces the first bind.
			 */
			public int posicion = -1;
			public ImageView holderImageView;
			public TextView holderTextNombre;
			public TextView holderTextDestino;
		}
	}
	
	/**
	 * Builds a hemisphere label from signed coordinates by printing the absolute value with N/S or
	 * E/W.
	 */
	private String literalLatitudLongitud(String latitud, String longitud){
		String resultado = "";
		double doubleLatitud = Double.parseDouble(latitud);
		double doubleLongitud = Double.parseDouble(longitud);
		
		// DecimalFormat with the default locale pattern, so grouping and the decimal separator
		// follow the device locale and at most three decimals are kept.
		DecimalFormat df = new DecimalFormat();
		
		// Zero counts as north; for example "40.41666" gives "40.417 N, " with a dot as decimal
		// separator.
		if(doubleLatitud >= 0){
			resultado += df.format(doubleLatitud) + " N, ";
		}else{
			resultado += df.format(-doubleLatitud) + " S, ";
		}
		
		// Zero counts as east; for example "-3.7" gives "3.7 W", so the full result reads "40.417
		// N, 3.7 W".
		if(doubleLongitud >= 0){
			resultado += df.format(doubleLongitud) + " E";
		}else{
			resultado += df.format(-doubleLongitud) + " W";
		}
		
		return resultado;
	}
}
