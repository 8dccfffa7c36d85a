/*
 * Loads offices near a point from SeguridadsocialBL, filters them by the four organismo codes I,
 * J, M and T through toggle buttons, and shows them as a list and as pins on a map. A search form
 * can also geocode a typed place and search around it. ActualizarOficinasBackground fetches
 * offices for the device location or a chosen address and keeps the raw result in
 * oficinasSinFiltros, while AplicarFiltrosBackground re-filters that stored list without a new
 * request. Both tasks compute distances and sort, then in onPostExecute rebuild the list adapter
 * and clear and refill four map layers, one per code, with each pin carrying an Intent for
 * NewOficinasDetalleActivity. The lists and posicionUsuario are activity fields shared by the UI
 * thread and the tasks' background steps, so a filter pass needs an earlier load to have filled
 * oficinasSinFiltros.
 */
package gov.es.segsocial.lanzadera.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import es.privitor.libraries.constants.AtlConstants;
import es.privitor.libraries.maps.AtlMapManager;
import es.privitor.libraries.maps.AtlMapPoint;
import es.privitor.libraries.maps.AtlMapView;
import es.privitor.libraries.utils.ARLocationManager;
import es.privitor.libraries.utils.AtlProgressDialog;
import es.privitor.libraries.maps.AtlMapsUtils;
import es.privitor.seguridadsocial.base.bl.SeguridadsocialBL;
import es.privitor.seguridadsocial.base.models.OficinaModel;
import es.privitor.seguridadsocial.base.models.ResultadoObtenerOficinasModel;
import es.privitor.seguridadsocial.comun.constants.ComunConstants;
import es.privitor.seguridadsocial.comun.models.MensajeModel;
import es.privitor.seguridadsocial.comun.utils.ComunUtils;

import gov.es.segsocial.lanzadera.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen with three tab-like views over the same data: a map, a list and a search form. Only one
 * is visible at a time, and the button for the visible one is disabled.
 */
public class OficinasActivity extends SsAtlActivity {
	
	/**
	 * Shown by refresh, by the filter toggles and by choosing an address, and hidden at the end of
	 * each task's onPostExecute; dismissed in onDestroy.
	 */
	private AtlProgressDialog atlProgressDialog;	
	
	private ListView listOficinas;
	private AtlMapView vistaMapa;
	/**
	 * All four managers draw on the same vistaMapa, one layer per organismo code, each with its
	 * own balloon layout. The user's own pin and the zoom fitting always go through mapManagerI.
	 */
	private AtlMapManager mapManagerI;
	private AtlMapManager mapManagerJ;
	private AtlMapManager mapManagerM;
	private AtlMapManager mapManagerT;
	private Button buttonMostrarMapa;
	private Button buttonMostrarOficinas;
	private Button buttonBuscarOficinas;
	private Button buttonDetalleBuscar;
	private SlidingDrawer slidingDrawer;
	private Button buttonOficinasInfoCerrar;
	private Button buttonOficinasFiltroInformacion;
	private RelativeLayout layoutOficinasInfo;
	private RelativeLayout layoutOficinasNo;
	private RelativeLayout layoutMapa;
	private Button buttonLayoutOficinasNoBuscar;
	private Button buttonLayoutOficinasNoCancelar;
	private Button buttonOficinasPopupOficinasNoCerrar;
	private LinearLayout layoutDetalleBuscar;
	private Spinner spinnerDetalleProvincia;
	private EditText editDetalleCiudad;
	private EditText editDetalleDireccion;
	/**
	 * alert holds whichever of the address dialog or the GPS dialog was created last, so onDestroy
	 * can reach only that one; alertDialog holds the search-form validation dialog.
	 */
	private AlertDialog alert;
	private AlertDialog alertDialog;
	
	private ToggleButton toggleOficinasFiltroI;
	private ToggleButton toggleOficinasFiltroJ;
	private ToggleButton toggleOficinasFiltroM;
	private ToggleButton toggleOficinasFiltroT;
	private Button buttonOficinasRefresh;
	
	/**
	 * oficinasSinFiltros is the full office list from the last service call. oficinasConFiltros is
	 * the sorted subset whose organismo toggle is checked, and both the adapter and the map pins
	 * are built from it.
	 */
	private List<OficinaModel> oficinasSinFiltros;
	private List<OficinaModel> oficinasConFiltros;
	/**
	 * Device position read at the start of a load or at the end of a filter pass. It is null when
	 * there is no fix, or when the fix has a latitude or longitude of exactly 0. Distances and the
	 * LATITUD_ORIGEN/LONGITUD_ORIGEN extras come from it.
	 */
	private AtlMapPoint posicionUsuario;
	/**
	 * Geocoder result for the search form: null means the lookup failed, and empty means nothing
	 * matched. It is read by dialogoDirecciones and by the click on a listed address.
	 */
	private List<Address> addresses;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.oficinas);
		
		cargarVistasComunes(this);
		
		// The inherited footer and menu buttons may be absent from this layout, hence the null
		// checks; both are disabled while this screen is open.
		if (buttonPieOficinas != null)
			buttonPieOficinas.setEnabled(false);
		
		if (buttonOficinas != null)
			buttonOficinas.setEnabled(false);
		
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);		
		// The drawer handle's background is swapped on each open and close so the handle shows the
		// drawer's current state.
		if (slidingDrawer != null) {

			slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {				
					slidingDrawer.findViewById(R.id.handle).setBackgroundDrawable(getResources().getDrawable(R.drawable.handler_cerrado));
				}
			});
			slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {			
					slidingDrawer.findViewById(R.id.handle).setBackgroundDrawable(getResources().getDrawable(R.drawable.handler_abierto));
				}
			});
		}
		
		layoutMapa = (RelativeLayout) findViewById(R.id.layoutMapa);				
		
		// Refresh re-runs the full load with no search location, so offices are requested around
		// the device position again rather than around any address chosen earlier.
		buttonOficinasRefresh = (Button) findViewById(R.id.buttonOficinasRefresh);
		buttonOficinasRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {							
				atlProgressDialog.show();
				new ActualizarOficinasBackground().execute();
			}			
		});
		
		buttonOficinasInfoCerrar = (Button) findViewById(R.id.buttonOficinasInfoCerrar);
		if (buttonOficinasInfoCerrar != null) {
			// This listener and the next use layoutOficinasInfo, which is only looked up further
			// down. That works because a click can only arrive after onCreate has returned.
			buttonOficinasInfoCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					layoutOficinasInfo.setVisibility(View.GONE);
				}
			});
		}
		
		buttonOficinasFiltroInformacion = (Button) findViewById(R.id.buttonOficinasFiltroInformacion);
		if (buttonOficinasFiltroInformacion != null) {
			buttonOficinasFiltroInformacion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					layoutOficinasInfo.setVisibility(View.VISIBLE);
				}
			});
		}
		
		layoutOficinasInfo = (RelativeLayout) findViewById(R.id.layoutOficinasInfo);
		layoutOficinasNo = (RelativeLayout) findViewById(R.id.layoutOficinasNo);
		buttonLayoutOficinasNoBuscar = (Button) findViewById(R.id.buttonLayoutOficinasNoBuscar);
		// The no-results overlay offers to open an external web search in the browser through
		// ACTION_VIEW; both of its other buttons only hide the overlay.
		buttonLayoutOficinasNoBuscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.seg-social.es/Internet_1/Oficinas/Buscador/index.htm"));
				startActivity(i);
			}
		});
		
		buttonLayoutOficinasNoCancelar = (Button) findViewById(R.id.buttonLayoutOficinasNoCancelar);
		buttonLayoutOficinasNoCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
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
		
		toggleOficinasFiltroI = (ToggleButton) findViewById(R.id.toggleOficinasFiltroI);				
		// All four toggles trigger the same re-filter pass over the stored list. The task ignores
		// the 0 argument and reads all four toggle states itself, so one pass serves every
		// combination.
		toggleOficinasFiltroI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				atlProgressDialog.show();
				new AplicarFiltrosBackground().execute(0);
			}
		});
		
		toggleOficinasFiltroJ = (ToggleButton) findViewById(R.id.toggleOficinasFiltroJ);
		toggleOficinasFiltroJ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				atlProgressDialog.show();
				new AplicarFiltrosBackground().execute(0);
			}
		});
		
		toggleOficinasFiltroM = (ToggleButton) findViewById(R.id.toggleOficinasFiltroM);
		toggleOficinasFiltroM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				atlProgressDialog.show();
				new AplicarFiltrosBackground().execute(0);
			}
		});
		
		toggleOficinasFiltroT = (ToggleButton) findViewById(R.id.toggleOficinasFiltroT);
		toggleOficinasFiltroT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				atlProgressDialog.show();
				new AplicarFiltrosBackground().execute(0);
			}
		});

		listOficinas = (ListView)findViewById(R.id.listOficinas);
		vistaMapa = (AtlMapView)findViewById(R.id.mapView);		
		// The progress dialog must exist before the first load starts just below, because that
		// task's onPostExecute hides it.
		atlProgressDialog = new AtlProgressDialog(OficinasActivity.this, getResources().getString(R.string.cargando));				
		
		// One layer per organismo code with its own balloon layout, all sharing vistaMapa so that
		// clearing and refilling one layer leaves the others untouched.
		mapManagerI = new AtlMapManager(vistaMapa, true, false, R.layout.example_maps_balloon_overlay_i, 
				R.id.balloon_main_layout, R.id.balloon_item_title, R.id.balloon_item_snippet, R.id.close_img_button, R.id.balloon_inner_layout);
		mapManagerJ = new AtlMapManager(vistaMapa, true, false, R.layout.example_maps_balloon_overlay_j, 
				R.id.balloon_main_layout, R.id.balloon_item_title, R.id.balloon_item_snippet, R.id.close_img_button, R.id.balloon_inner_layout);
		mapManagerM = new AtlMapManager(vistaMapa, true, false, R.layout.example_maps_balloon_overlay_m, 
				R.id.balloon_main_layout, R.id.balloon_item_title, R.id.balloon_item_snippet, R.id.close_img_button, R.id.balloon_inner_layout);
		mapManagerT = new AtlMapManager(vistaMapa, true, false, R.layout.example_maps_balloon_overlay_t, 
				R.id.balloon_main_layout, R.id.balloon_item_title, R.id.balloon_item_snippet, R.id.close_img_button, R.id.balloon_inner_layout);
		
		// Ejecutamos la tarea.
		new ActualizarOficinasBackground().execute();
		
		// The first load was started just above, before these buttons and layoutDetalleBuscar are
		// looked up. Its onPostExecute is posted to this UI thread, so it runs only after onCreate
		// returns, and by then every field it touches is set.
		buttonMostrarMapa = (Button)findViewById(R.id.buttonMostrarMapa);
		// Map tab: shows the map and its layout, hides the list and the search form, and disables
		// only its own button.
		buttonMostrarMapa.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				vistaMapa.setVisibility(View.VISIBLE);
				layoutMapa.setVisibility(View.VISIBLE);
				listOficinas.setVisibility(View.GONE);
				layoutDetalleBuscar.setVisibility(View.GONE);		
				
				buttonMostrarMapa.setEnabled(false);
				buttonMostrarOficinas.setEnabled(true);
				buttonBuscarOficinas.setEnabled(true);
			}
		});
		
		buttonMostrarOficinas = (Button)findViewById(R.id.buttonMostrarOficinas);
		buttonMostrarOficinas.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				vistaMapa.setVisibility(View.GONE);
				layoutMapa.setVisibility(View.GONE);
				listOficinas.setVisibility(View.VISIBLE);
				layoutDetalleBuscar.setVisibility(View.GONE);		
				
				buttonMostrarMapa.setEnabled(true);
				buttonMostrarOficinas.setEnabled(false);
				buttonBuscarOficinas.setEnabled(true);
			}
		});
		
		buttonBuscarOficinas = (Button)findViewById(R.id.buttonBuscarOficinas);
		buttonBuscarOficinas.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				vistaMapa.setVisibility(View.GONE);
				layoutMapa.setVisibility(View.GONE);
				listOficinas.setVisibility(View.GONE);
				layoutDetalleBuscar.setVisibility(View.VISIBLE);		
				
				buttonMostrarMapa.setEnabled(true);
				buttonMostrarOficinas.setEnabled(true);
				buttonBuscarOficinas.setEnabled(false);				
			}
		});		
		
		layoutDetalleBuscar = (LinearLayout) findViewById(R.id.layoutDetalleBuscar);
		spinnerDetalleProvincia = (Spinner) findViewById(R.id.spinnerDetalleProvincia);
				
		// The spinner is filled from ComunConstants.provincias, and the same array is indexed by
		// the selected position below. Position 0 is treated as no province chosen.
		ArrayAdapter<String> adapterProvincias = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ComunConstants.provincias);
		adapterProvincias.setDropDownViewResource(R.layout.item_spinner);		
		spinnerDetalleProvincia.setAdapter(adapterProvincias);
		
		editDetalleCiudad = (EditText) findViewById(R.id.editDetalleCiudad);
		editDetalleDireccion = (EditText) findViewById(R.id.editDetalleDireccion);
		
		buttonDetalleBuscar = (Button) findViewById(R.id.buttonDetalleBuscar);
		buttonDetalleBuscar.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {			
				
				// The country is fixed, the city and province are required, and the street text in
				// lugar may be left empty.
				String lugar = null;
				String localidad = null;
				String provincia = null;
				String pais = "España";
				String mensajeError = "";
				
				localidad = editDetalleCiudad.getText().toString();
				lugar = editDetalleDireccion.getText().toString();
				
				// Both checks add to one message. For example, with the spinner at position 0 and
				// an empty city, the dialog text is indique_provincia + "\n" + indique_poblacion +
				// "\n".
				if (spinnerDetalleProvincia.getSelectedItemPosition() <= 0 || localidad == null || localidad.equals("")) {
					if (spinnerDetalleProvincia.getSelectedItemPosition() <= 0)
						mensajeError += getResources().getString(R.string.indique_provincia) + "\n";
					if (localidad == null || localidad.equals("")) {
						mensajeError += getResources().getString(R.string.indique_poblacion) + "\n";
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(OficinasActivity.this);
					builder.setMessage(mensajeError);
					builder.setCancelable(false);
					builder.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					
					alertDialog = builder.create();
					alertDialog.show();
				} else {
					// The geocoding call is made here on the UI thread, and its result is stored
					// in addresses before dialogoDirecciones reads it.
					provincia = ComunConstants.provincias[spinnerDetalleProvincia.getSelectedItemPosition()];				
					
					addresses = ARLocationManager.getInstance(OficinasActivity.this).getAddress(lugar, localidad, provincia, pais, OficinasActivity.this);
					
					dialogoDirecciones();
				}							
			}
		});
		
		// When the GPS provider is off, the user is offered the location settings. The load
		// already started works with whatever location atlActivityUtil holds.
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	    if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
	         createGpsDisabledAlert();
	    }
	}
	
	/**
	 * Builds and shows the dialog for the last geocoding result. A null result shows a connection
	 * error, an empty one shows that nothing was found, and otherwise it lists the addresses so
	 * one can be picked as the new search centre.
	 */
	private void dialogoDirecciones() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (addresses == null || addresses.size() <= 0) {
			String comentario = "";
			if (addresses == null)
				comentario = "Error de conexión a Internet";
			else if (addresses.isEmpty())
				comentario = "No se han encontrado direcciones ";
			builder.setMessage(comentario)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});
			alert = builder.create();

		} else {
			// Choosing row "which" passes that address's latitude and longitude to
			// accionSeleccionarDireccion, which starts a load around it.
			ListAdapter listAdapter = null;
			if (addresses != null) {
				listAdapter = new DireccionesAdapter(
						getBaseContext(), addresses);
			}
			builder.setAdapter(listAdapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// accion al seleccionar una direccion de la lista						
							accionSeleccionarDireccion(addresses.get(which).getLatitude(),addresses.get(which).getLongitude());
						}
					});
			builder.setTitle("Seleccione dirección");
			alert = builder.create();
		}
		alert.show();
	}

	@Override
	protected void onDestroy() {
		// Each dialog is hidden and dismissed before super.onDestroy so that no dialog window
		// outlives the activity.
		if(atlProgressDialog!=null){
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
	 * Obtención de las oficinas de la seg. social.
	 */
	private ResultadoObtenerOficinasModel obtenerOficinas(String idServicio, String latitud, String longitud) {
		// Starts from an empty model, so a null idServicio or an exception still returns a model
		// instead of null. If the service call itself throws, the empty model is what comes back.
		ResultadoObtenerOficinasModel resultadoObtenerOficinas = new ResultadoObtenerOficinasModel();
		
		if (idServicio == null)
			return resultadoObtenerOficinas;
		
		try {
			resultadoObtenerOficinas = SeguridadsocialBL.obtenerOficinas(this, null, null, idServicio, latitud, longitud);	
			// On a service failure the error is shown and the activity is finished. This runs
			// inside the background task, so avisar shows each toast on the UI thread.
			if (!resultadoObtenerOficinas.isExito()) {
				avisar(resultadoObtenerOficinas.getMensajeExcepcion());
				finish();
			} else {
				// On success, each message the service sent is shown as its own long toast.
				if (resultadoObtenerOficinas.getMensajes() != null && !resultadoObtenerOficinas.getMensajes().isEmpty()) {
					for (MensajeModel mensaje : resultadoObtenerOficinas.getMensajes()) {
						avisar(mensaje.getMensaje());
					}
				}
			}
		} catch (Exception e) {
			avisar("Error obteniendo oficinas");
		}
		
		return resultadoObtenerOficinas;
	}	
	
	/**
	 * Muestra el aviso en el hilo de la interfaz, desde cualquier hilo.
	 */
	private void avisar(final String texto) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), texto, Toast.LENGTH_LONG).show();
			}
		});
	}
		
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// On return to the screen, the stored list is re-filtered so the current toggles and
		// position are applied again, without a new service request.
		new AplicarFiltrosBackground().execute();
	}
		
	private void createGpsDisabledAlert() {
			// This dialog cannot be dismissed with back. Its positive button opens the location
			// settings and its negative button cancels it, and it is stored in alert so onDestroy
			// can dismiss it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.location_provider_title)
	               .setMessage(R.string.location_provider_message)
	               .setCancelable(false)
	               .setPositiveButton(R.string.location_provider_enable,
	                       new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int id) {
	                                OficinasActivity.this.showGpsOptions();
	                           }
	                       });         
	                         
	        
	        builder.setNegativeButton(R.string.comun_no,
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int id) {
	                                dialog.cancel();
	                            }
	                        });
	        
	        alert = builder.create();
	        
	        alert.setOnCancelListener(new DialogInterface.OnCancelListener(){
	                public void onCancel(DialogInterface dialog) {                         
	                }           
	            });
	        alert.show();
		}
	
	/**
	 * The coordinates are wrapped in a one-item Location array because the task takes varargs.
	 */
	private void accionSeleccionarDireccion(double latitud, double longitud){
		// The progress dialog shown here is hidden by the task's onPostExecute, except on the path
		// where that method finishes the activity.
		atlProgressDialog.show();
		List<Location> locations = new ArrayList<Location>();
		// Only the latitude and longitude are set, and doInBackground reads nothing else from this
		// Location.
		Location location = new Location("");
		location.setLatitude(latitud);
		location.setLongitude(longitud);
		locations.add(location);
		new ActualizarOficinasBackground().execute(locations.toArray(new Location[0]));
	}
	
	private void showGpsOptions(){
		// Opens the system location source settings; GPS state is not checked again here when the
		// user comes back.
		Intent gpsOptionsIntent = new Intent(
	                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	        startActivity(gpsOptionsIntent);
	}
	
	/**
	 * Implementación de la actualización de datos en un hilo independiente.
	 */
	class ActualizarOficinasBackground extends AsyncTask<Location, Float, String> {
		
		/**
		 * The result is kept in a field so that onPostExecute, on the UI thread, can check success
		 * and show the service messages.
		 */
		private ResultadoObtenerOficinasModel resultadoObtenerOficinas;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground. It asks for a position update and then
			// reads the stored location into posicionUsuario. A fix with latitude 40.4 and
			// longitude 0.0 is treated as no fix, so no own pin and no distances.
			atlActivityUtil.useLocation(OficinasActivity.this);
			atlActivityUtil.buscarPosicion();
			Location location = (Location)atlActivityUtil.getObjectConfigValue(AtlConstants.TAG_LOCATION);
			posicionUsuario = null;
			if(location!=null && location.getLatitude()!=0 && location.getLongitude()!=0){					
				posicionUsuario = new AtlMapPoint(location.getLatitude(), location.getLongitude());	
			}					
		}

		@Override
		protected String doInBackground(Location... locationBusqueda) {
			try {				
				// A search location from a chosen address takes priority. Otherwise the stored
				// device location is used, and with no usable fix a successful result with no
				// offices is made without calling the service.
				if(locationBusqueda!=null && locationBusqueda.length>0){
					resultadoObtenerOficinas = obtenerOficinas("-1", String.valueOf(locationBusqueda[0].getLatitude()), String.valueOf(locationBusqueda[0].getLongitude()));			
				}else{
					Location location = (Location)atlActivityUtil.getObjectConfigValue(AtlConstants.TAG_LOCATION);
					if(location!=null && location.getLatitude()!=0 && location.getLongitude()!=0){					
						// This local variable shadows the field and only supplies the request
						// coordinates. Distances below use the field set in onPreExecute, so after
						// an address search they are still measured from the device.
						AtlMapPoint posicionUsuario = new AtlMapPoint(location.getLatitude(), location.getLongitude());	
						resultadoObtenerOficinas = obtenerOficinas("-1", String.valueOf(posicionUsuario.getLatitude()), String.valueOf(posicionUsuario.getLongitude()));	
					}else{
						resultadoObtenerOficinas = new ResultadoObtenerOficinasModel();
						resultadoObtenerOficinas.setExito(true);
					}				
				}
				oficinasSinFiltros = resultadoObtenerOficinas.getOficinas();
				oficinasConFiltros = new ArrayList<OficinaModel>();				
				
				for (int i=0; i<oficinasSinFiltros.size(); i++) {
					if ((oficinasSinFiltros.get(i).getOrganismo().equals("I") && toggleOficinasFiltroI.isChecked()) 
							|| (oficinasSinFiltros.get(i).getOrganismo().equals("J") && toggleOficinasFiltroJ.isChecked())
							|| (oficinasSinFiltros.get(i).getOrganismo().equals("M") && toggleOficinasFiltroM.isChecked()) 
							|| (oficinasSinFiltros.get(i).getOrganismo().equals("T") && toggleOficinasFiltroT.isChecked())) {
						double distancia;
						
						if (posicionUsuario != null) {
							// Office coordinates are parsed as float for gps2m. The distance is
							// stored on the shared OficinaModel object, so it is also visible
							// through oficinasSinFiltros. A coordinate that fails to parse throws,
							// and the catch below handles it.
							distancia = ComunUtils.gps2m(posicionUsuario.getLatitude(), posicionUsuario.getLongitude(), 
									Float.parseFloat(oficinasSinFiltros.get(i).getLatitud()), Float.parseFloat(oficinasSinFiltros.get(i).getLongitud()));
							oficinasSinFiltros.get(i).setDistancia(distancia);
						}
						
						oficinasConFiltros.add(oficinasSinFiltros.get(i));
					}
				}				
				
				if (!oficinasConFiltros.isEmpty()) {
					// Sorted by OficinaModel's natural ordering.
					Collections.sort(oficinasConFiltros);
				}
				return null;
	        } catch (Exception e) {
	        	return null;
	        }
		}			
		
		@Override
        protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			
			// Case one, a successful call with no offices and no messages, shows the no-results
			// overlay and goes on to clear the map. Otherwise a null or empty raw list, such as
			// after a failed call, shows an error toast and finishes the activity, and the return
			// skips the rest of the UI update.
			if (resultadoObtenerOficinas != null && resultadoObtenerOficinas.isExito() && resultadoObtenerOficinas.getMensajes().isEmpty() && resultadoObtenerOficinas.getOficinas().isEmpty()) {
				// Si no hay ninguna oficina con el filtro seleccionado, mostramos el mensaje.
				layoutOficinasNo.setVisibility(View.VISIBLE);
				
			} else if (oficinasSinFiltros == null || oficinasSinFiltros.isEmpty()) {						
				Toast.makeText(getApplicationContext(), "Error obteniendo oficinas", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			
			// Si no hay ninguna oficina con el filtro seleccionado, mostramos el mensaje.
			if (oficinasConFiltros.isEmpty()) {
				layoutOficinasNo.setVisibility(View.VISIBLE);
			}
			
			// The adapter is rebuilt over the oficinasConFiltros list object, and all four layers
			// are cleared before the refill so pins from the previous load do not stay on the map.
			AdaptadorOficinas adaptador = new AdaptadorOficinas(OficinasActivity.this, oficinasConFiltros);				
			listOficinas.setAdapter(adaptador);
			
			//Reiniciando el Mapa a los Layers Principales
        	mapManagerI.limpiarMapa();
    		mapManagerJ.limpiarMapa();
    		mapManagerM.limpiarMapa();
    		mapManagerT.limpiarMapa();
			
			Drawable myPositionIcon = getResources().getDrawable(R.drawable.pin_propio);
    	
			ArrayList<AtlMapPoint> myPosition = new ArrayList<AtlMapPoint>();     	
			if(posicionUsuario!=null && posicionUsuario.getLatitude()!=0 && posicionUsuario.getLongitude()!=0){					
				myPosition.add(posicionUsuario);			
				
				mapManagerI.addOverlay(myPositionIcon, myPosition, null, true, true);
			}
			
			// Each office gets its own one-point overlay with its own Intent, so a tap opens the
			// detail screen for that office only.
			for (int i=0; i<oficinasConFiltros.size(); i++) {
				List<AtlMapPoint> puntos = new ArrayList<AtlMapPoint>();
				
				AtlMapPoint mp = new AtlMapPoint(Double.parseDouble(oficinasConFiltros.get(i).getLatitud()), 
						Double.parseDouble(oficinasConFiltros.get(i).getLongitud()));								
				String organismo = "";
				// The balloon title matches codes with contains, checked in the order I, M, J, T.
				// The layer choice below uses exact equality, checked in the order I, J, M, T.
				if (oficinasConFiltros.get(i).getOrganismo().contains("I")) {
					organismo = "INSTITUTO NACIONAL DE LA SEGURIDAD SOCIAL";
				} else if (oficinasConFiltros.get(i).getOrganismo().contains("M")) {
					organismo = "INSTITUTO SOCIAL DE LA MARINA";
				} else if (oficinasConFiltros.get(i).getOrganismo().contains("J")) {
					organismo = "SERVICIO JURÍDICO DE LA ADMINISTRACIÓN DE LA SEGURIDAD SOCIAL";
				} else if (oficinasConFiltros.get(i).getOrganismo().contains("T")) {
					organismo = "TESORERÍA GENERAL DE LA SEGURIDAD SOCIAL";
				}				
				mp.setTitulo(organismo + "\n" + oficinasConFiltros.get(i).getCentro());				
				mp.setInfo(oficinasConFiltros.get(i).getInfo());
				puntos.add(mp);		
				
				// Le pasamos el Intent al Overlay del punto con los datos necesarios para la Actividad de detalle.
				Intent intent = new Intent(OficinasActivity.this, NewOficinasDetalleActivity.class);
				// The detail screen reads these keys. The origin coordinates are added only when
				// the user's position is known.
				Bundle bundle = new Bundle();
				bundle.putString("NOMBRE",oficinasConFiltros.get(i).getInfo());
				bundle.putString("DIRECCION",oficinasConFiltros.get(i).getDescripcion());
				bundle.putString("TELEFONO",oficinasConFiltros.get(i).getTelefono());
				if(posicionUsuario!=null){		
					bundle.putDouble("LATITUD_ORIGEN",posicionUsuario.getLatitude());
					bundle.putDouble("LONGITUD_ORIGEN",posicionUsuario.getLongitude());
				}
				bundle.putDouble("LATITUD_DESTINO",Double.parseDouble(oficinasConFiltros.get(i).getLatitud()));
				bundle.putDouble("LONGITUD_DESTINO",Double.parseDouble(oficinasConFiltros.get(i).getLongitud()));
				bundle.putString("ORGANISMO",oficinasConFiltros.get(i).getOrganismo());
				bundle.putString("OBSERVACIONES",oficinasConFiltros.get(i).getObservaciones());
				bundle.putString("CENTRO",oficinasConFiltros.get(i).getCentro());
				bundle.putString("ID_OFICINA",oficinasConFiltros.get(i).getId());
				
				String labelParaCategoria = "";
				if (oficinasConFiltros.get(i).getOrganismo().equals("I")) {
					labelParaCategoria = "INSTITUTO NACIONAL DE LA SEGURIDAD SOCIAL"; 
				} else if (oficinasConFiltros.get(i).getOrganismo().equals("J")) {
					labelParaCategoria = "SERVICIO JURÍDICO DE LA ADMINISTRACIÓN DE LA SEGURIDAD SOCIAL";
				} else if (oficinasConFiltros.get(i).getOrganismo().equals("M")) {
					labelParaCategoria = "INSTITUTO SOCIAL DE LA MARINA";
				} else if (oficinasConFiltros.get(i).getOrganismo().equals("T")) {
					labelParaCategoria = "TESORERÍA GENERAL DE LA SEGURIDAD SOCIAL";
				}
				bundle.putString("LABEL_CATEGORIA",labelParaCategoria);
				
				intent.putExtras(bundle);
				
				// Añadimos el punto al Layer correspondiente con la RE-asignación del Intent.
				if (oficinasConFiltros.get(i).getOrganismo().equals("I")) {
					// Each code goes to its own layer and pin icon. The filter above only keeps
					// offices whose code equals one of the four, so every kept office lands on
					// exactly one layer.
					mapManagerI.addOverlay(getResources().getDrawable(R.drawable.pin_i), puntos, intent, true, false);
				} else if (oficinasConFiltros.get(i).getOrganismo().equals("J")) {
					mapManagerJ.addOverlay(getResources().getDrawable(R.drawable.pin_j), puntos, intent, true, false);
				} else if (oficinasConFiltros.get(i).getOrganismo().equals("M")) {
					mapManagerM.addOverlay(getResources().getDrawable(R.drawable.pin_m), puntos, intent, true, false);
				} else if (oficinasConFiltros.get(i).getOrganismo().equals("T")) {
					mapManagerT.addOverlay(getResources().getDrawable(R.drawable.pin_t), puntos, intent, true, false);
				}
			}
    		
			// Zoom fitting is requested only through the manager for layer I.
			mapManagerI.ajustarZoomMapa();
			
			// After every full load the map tab is selected, whichever tab was showing before.
			vistaMapa.setVisibility(View.VISIBLE);
			layoutMapa.setVisibility(View.VISIBLE);
			listOficinas.setVisibility(View.GONE);
			layoutDetalleBuscar.setVisibility(View.GONE);		
			
			buttonMostrarMapa.setEnabled(false);
			buttonMostrarOficinas.setEnabled(true);
			buttonBuscarOficinas.setEnabled(true);
			
			atlProgressDialog.hide();
			
			// Mostramos los mensajes que puede generar el servicio.
			if (resultadoObtenerOficinas.getMensajes() != null && !resultadoObtenerOficinas.getMensajes().isEmpty()) {
				for (MensajeModel mensaje : resultadoObtenerOficinas.getMensajes()) {
					Toast.makeText(getApplicationContext(), mensaje.getMensaje(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Implementación del Adaptador del listado de oficinas.
	 */
	private class AdaptadorOficinas extends ArrayAdapter<OficinaModel> {
		
		/**
		 * Keeps the same list reference the adapter was built with, which is the
		 * oficinasConFiltros object at construction time.
		 */
		private List<OficinaModel> datos;
		
		public AdaptadorOficinas(Activity context, List<OficinaModel> nuevosDatos) {
			super(context, R.layout.oficina_item, nuevosDatos);
			datos = nuevosDatos;
		}		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			Holder holder = null;
	        // View-holder reuse: a new row is inflated once and its child views are cached in the
	        // tag, and a recycled row takes its holder back from the tag.
	        if(convertView == null) {		        	
	        	convertView = getLayoutInflater().inflate(R.layout.oficina_item, null);            
	            
	            holder = new Holder();
	            holder.holderImageView = (ImageView)convertView.findViewById(R.id.imageOficina);
	            holder.holderTextNombre = (TextView)convertView.findViewById(R.id.textOficinasItemNombre);
	            holder.holderTextDistancia = (TextView)convertView.findViewById(R.id.textOficinasItemDistancia);		            
	            convertView.setTag(holder);
	        } else {
	        	holder = (Holder)convertView.getTag();
	        }	        
	        
	        // posicion starts at -1, so a freshly inflated row is always filled. A recycled row
	        // skips rebinding only when it is asked for the same position it last showed.
	        if (holder.posicion != position) {		        
		        holder.posicion = position;		        	
	        	holder.holderTextNombre.setText(datos.get(position).getInfo());
	        	
	        	// The distance is shown only with a known position. For example, 1534.7 m gives
	        	// "1.5 km" with the "#.#" format, and 845.6 m rounds to "846 m".
	        	if(posicionUsuario!=null && posicionUsuario.getLatitude()!=0 && posicionUsuario.getLongitude()!=0){					
	        		if(datos.get(position).getDistancia()>=1000){
	        			holder.holderTextDistancia.setText(new DecimalFormat("#.#").format(datos.get(position).getDistancia()/1000)+" km");
	        		}else{
	        			holder.holderTextDistancia.setText(String.valueOf(Math.round(datos.get(position).getDistancia()))+" m");
	        		}
	        	}	        	
	        	
	        	// The icon is picked by contains, checked in the order I, J, M, T.
	        	if (datos.get(position).getOrganismo().contains("I")) {
	        		holder.holderImageView.setImageDrawable(getResources().getDrawable(R.drawable.organismo_i));
	        	} else if (datos.get(position).getOrganismo().contains("J")) {
	        		holder.holderImageView.setImageDrawable(getResources().getDrawable(R.drawable.organismo_j));
	        	} else if (datos.get(position).getOrganismo().contains("M")) {
	        		holder.holderImageView.setImageDrawable(getResources().getDrawable(R.drawable.organismo_m));
	        	} else if (datos.get(position).getOrganismo().contains("T")) {
	        		holder.holderImageView.setImageDrawable(getResources().getDrawable(R.drawable.organismo_t));
	        	}
	        	
	        	// Asignamos el click del objeto correspondiente.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {				
						
						// At click time the listener reads the activity's current
						// oficinasConFiltros by position, not datos.
						Intent intent = new Intent(OficinasActivity.this, NewOficinasDetalleActivity.class);					
						Bundle bundle = new Bundle();
						
						bundle.putString("NOMBRE",oficinasConFiltros.get(position).getInfo());
						bundle.putString("DIRECCION",oficinasConFiltros.get(position).getDescripcion());
						bundle.putString("TELEFONO",oficinasConFiltros.get(position).getTelefono());								
						if(posicionUsuario!=null){		
							bundle.putDouble("LATITUD_ORIGEN",posicionUsuario.getLatitude());
							bundle.putDouble("LONGITUD_ORIGEN",posicionUsuario.getLongitude());
						}
						bundle.putDouble("LATITUD_DESTINO",Double.parseDouble(oficinasConFiltros.get(position).getLatitud()));
						bundle.putDouble("LONGITUD_DESTINO",Double.parseDouble(oficinasConFiltros.get(position).getLongitud()));
						bundle.putString("ORGANISMO",oficinasConFiltros.get(position).getOrganismo());
						bundle.putString("OBSERVACIONES",oficinasConFiltros.get(position).getObservaciones());
						bundle.putString("CENTRO",oficinasConFiltros.get(position).getCentro());
						
						intent.putExtras(bundle);
						
						startActivity(intent);
					}
				});
	        }		       		        
	        
	        return convertView;		        	
		}

		
	    /**
	     * Per-row cache of the child views, plus the position the row last showed.
	     */
	    public class Holder {
	    	
	        public int posicion = -1;	
	        
	        public ImageView holderImageView;
	        public TextView holderTextNombre;
	        public TextView holderTextDistancia;	        
	    }
	}
	
	
	/**
	 * Aplicación de los filtros de organismo en un hilo independiente.
	 */
	class AplicarFiltrosBackground extends AsyncTask<Integer, Float, String> {
		
		private List<OficinaModel> filtradas = new ArrayList<OficinaModel>();
		
		@Override		
		protected String doInBackground(Integer... unused) {
			
			// This reuses the lists from the last load; it does not call the service again, so it
			// only works after ActualizarOficinasBackground has filled oficinasSinFiltros. The
			// filtered list is built apart and replaces the shown one in onPostExecute.
			Location location = (Location)atlActivityUtil.getObjectConfigValue(AtlConstants.TAG_LOCATION);
			// A local position used only for distances. It reads the stored location without
			// asking for a new fix; the fix is refreshed later in onPostExecute.
			AtlMapPoint posicionUsuario = null;
			if(location!=null && location.getLatitude()!=0 && location.getLongitude()!=0){					
				posicionUsuario = new AtlMapPoint(location.getLatitude(), location.getLongitude());	
			}
			// The same rule as the full load: keep offices whose organismo equals a checked code,
			// and store each distance on the shared model.
			for (int i=0; i<oficinasSinFiltros.size(); i++) {
				if ((oficinasSinFiltros.get(i).getOrganismo().equals("I") && toggleOficinasFiltroI.isChecked()) || 
					(oficinasSinFiltros.get(i).getOrganismo().equals("J") && toggleOficinasFiltroJ.isChecked()) || 
					(oficinasSinFiltros.get(i).getOrganismo().equals("M") && toggleOficinasFiltroM.isChecked()) || 
					(oficinasSinFiltros.get(i).getOrganismo().equals("T") && toggleOficinasFiltroT.isChecked())) {
					
					double distancia;
					
					if (posicionUsuario != null) {
						distancia = ComunUtils.gps2m(posicionUsuario.getLatitude(), posicionUsuario.getLongitude(), 
							Float.parseFloat(oficinasSinFiltros.get(i).getLatitud()), Float.parseFloat(oficinasSinFiltros.get(i).getLongitud()));
						oficinasSinFiltros.get(i).setDistancia(distancia);
					}
											
					filtradas.add(oficinasSinFiltros.get(i));
				}
			}				
			
			if (!filtradas.isEmpty()) {
				Collections.sort(filtradas);
			}
			
			return null;
		}			
		
		@Override
        protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			
			// The list built off the UI thread is swapped in here, and the adapter and map are
			// rebuilt from it.
			oficinasConFiltros = filtradas;
			if (oficinasConFiltros.isEmpty()) {
				// Si no hay ninguna oficina con el filtro seleccionado, mostramos el mensaje.
				layoutOficinasNo.setVisibility(View.VISIBLE);				
			}
			
			AdaptadorOficinas adaptador = new AdaptadorOficinas(OficinasActivity.this, oficinasConFiltros);				
			listOficinas.setAdapter(adaptador);
			
			//Reiniciando el Mapa a los Layers Principales
        	mapManagerI.limpiarMapa();
    		mapManagerJ.limpiarMapa();
    		mapManagerM.limpiarMapa();
    		mapManagerT.limpiarMapa();
			
			Drawable myPositionIcon = getResources().getDrawable(R.drawable.pin_propio);
    	
			ArrayList<AtlMapPoint> myPosition = new ArrayList<AtlMapPoint>();   
			// The position is refreshed here on the UI thread after the distances were computed
			// from the earlier stored location. The updated field feeds the own pin and the origin
			// extras below.
			atlActivityUtil.useLocation(OficinasActivity.this);
			atlActivityUtil.buscarPosicion();
			Location location = (Location)atlActivityUtil.getObjectConfigValue(AtlConstants.TAG_LOCATION);
			posicionUsuario = null;
			if(location!=null && location.getLatitude()!=0 && location.getLongitude()!=0){					
				posicionUsuario = new AtlMapPoint(location.getLatitude(), location.getLongitude());				
				myPosition.add(posicionUsuario);
				
				mapManagerI.addOverlay(myPositionIcon, myPosition, null, true, true);
			}			
			
			// Pins are built for each office exactly as in the full load, with the title from
			// contains and the layer chosen by an exact code.
			for (int i=0; i<oficinasConFiltros.size(); i++) {
				List<AtlMapPoint> puntos = new ArrayList<AtlMapPoint>();
				
				AtlMapPoint mp = new AtlMapPoint(Double.parseDouble(oficinasConFiltros.get(i).getLatitud()), 
						Double.parseDouble(oficinasConFiltros.get(i).getLongitud()));				
				String organismo = "";
				if (oficinasConFiltros.get(i).getOrganismo().contains("I")) {
					organismo = "INSTITUTO NACIONAL DE LA SEGURIDAD SOCIAL";
				} else if (oficinasConFiltros.get(i).getOrganismo().contains("M")) {
					organismo = "INSTITUTO SOCIAL DE LA MARINA";
				} else if (oficinasConFiltros.get(i).getOrganismo().contains("J")) {
					organismo = "SERVICIO JURÍDICO DE LA ADMINISTRACIÓN DE LA SEGURIDAD SOCIAL";
				} else if (oficinasConFiltros.get(i).getOrganismo().contains("T")) {
					organismo = "TESORERÍA GENERAL DE LA SEGURIDAD SOCIAL";
				}
				mp.setTitulo(organismo + "\n" + oficinasConFiltros.get(i).getCentro());
				mp.setInfo(oficinasConFiltros.get(i).getInfo());
				puntos.add(mp);		
				
				// Le pasamos el Intent al Overlay del punto con los datos necesarios para la Actividad de detalle.
				Intent intent = new Intent(OficinasActivity.this, NewOficinasDetalleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("NOMBRE",oficinasConFiltros.get(i).getInfo());
				bundle.putString("DIRECCION",oficinasConFiltros.get(i).getDescripcion());
				bundle.putString("TELEFONO",oficinasConFiltros.get(i).getTelefono());
				if(posicionUsuario!=null){		
					bundle.putDouble("LATITUD_ORIGEN",posicionUsuario.getLatitude());
					bundle.putDouble("LONGITUD_ORIGEN",posicionUsuario.getLongitude());
				}
				bundle.putDouble("LATITUD_DESTINO",Double.parseDouble(oficinasConFiltros.get(i).getLatitud()));
				bundle.putDouble("LONGITUD_DESTINO",Double.parseDouble(oficinasConFiltros.get(i).getLongitud()));
				bundle.putString("ORGANISMO",oficinasConFiltros.get(i).getOrganismo());
				bundle.putString("OBSERVACIONES",oficinasConFiltros.get(i).getObservaciones());
				bundle.putString("CENTRO",oficinasConFiltros.get(i).getCentro());
				
				intent.putExtras(bundle);
				
				// Añadimos el punto al Layer correspondiente con la RE-asignación del Intent.
				if (oficinasConFiltros.get(i).getOrganismo().equals("I")) {
					mapManagerI.addOverlay(getResources().getDrawable(R.drawable.pin_i), puntos, intent, true, false);
				} else if (oficinasConFiltros.get(i).getOrganismo().equals("J")) {
					mapManagerJ.addOverlay(getResources().getDrawable(R.drawable.pin_j), puntos, intent, true, false);
				} else if (oficinasConFiltros.get(i).getOrganismo().equals("M")) {
					mapManagerM.addOverlay(getResources().getDrawable(R.drawable.pin_m), puntos, intent, true, false);
				} else if (oficinasConFiltros.get(i).getOrganismo().equals("T")) {
					mapManagerT.addOverlay(getResources().getDrawable(R.drawable.pin_t), puntos, intent, true, false);
				}
			}
			
			// Unlike the full load, the visible tab is left as it was; only the zoom is fitted and
			// the progress dialog hidden.
			mapManagerI.ajustarZoomMapa();
			atlProgressDialog.hide();
		}
	}
	
	/**
	 * A plain ListAdapter over the geocoded addresses for the choice dialog, built once and never
	 * changed while the dialog is shown.
	 */
	private class DireccionesAdapter implements ListAdapter {

		// El contexto para usar cuando inflamos las vistas
		private Context context;
		// Los datos
		private List<Address> direcciones;

		// El constructor
		public DireccionesAdapter(Context context, List<Address> direcciones) {
			// The context is used only to get the layout inflater in getView.
			this.context = context;
			this.direcciones = direcciones;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return direcciones.size();
		}

		@Override
		public Address getItem(int position) {
			return direcciones.get(position);
		}

		public String getDatos(int position) {
			String ciudadPais = "";
			if (direcciones.get(position).getAddressLine(1) != null) {
				ciudadPais += direcciones.get(position).getAddressLine(1) + " ";
			}

			if (direcciones.get(position).getAddressLine(2) != null) {
				ciudadPais += "("
						+ direcciones.get(position).getAddressLine(2) + ")";
			}
			return ciudadPais;
		}

		/**
		 * The full one-line text of an address comes from AtlMapsUtils.convert.
		 */
		public String getDireccionCompleta(int position) {
			return AtlMapsUtils.convert(direcciones.get(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflamos solo si no hay una vista ya "recicl"-ada
			if (convertView == null) {
				// A row is inflated only when there is no recycled view; both texts are then set
				// each time.
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.direccion, null);
			}

			TextView direccion = (TextView) convertView
					.findViewById(R.id.Lugar);
			direccion.setText(getDireccionCompleta(position));

			TextView datos = (TextView) convertView.findViewById(R.id.Datos);
			datos.setText(getDatos(position));
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return direcciones.isEmpty();
		}

		/**
		 * Observers are not kept, so the dialog is never told of changes. The address list stays
		 * the same for the dialog's life.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver arg0) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver arg0) {
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getItemViewType(int arg0) {
			return 0;
		}

	}
}
