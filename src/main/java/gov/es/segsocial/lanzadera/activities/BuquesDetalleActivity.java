/*
 * Loads the recorded positions of one ship, chosen by the "OMI" intent extra, and shows them three
 * ways: the readings of the first position in a detail panel, the track on a map, and every
 * position in a list. onCreate only binds views and copies intent texts into them. Each onStart
 * closes any old progress dialog, calls limpiarMapa on an existing map manager and runs a new
 * ActualizarPosicionesBackground, so the data is fetched again whenever the activity starts. The
 * task fills posicionesBarco off the main thread, and onPostExecute builds the map manager, route
 * overlays, list adapter and any message dialog from it. MapRouteOverlay draws one segment of the
 * track between two consecutive positions.
 */
package gov.es.segsocial.lanzadera.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import es.privitor.libraries.maps.AtlMapPoint;
import es.privitor.libraries.maps.AtlMapView;
import es.privitor.libraries.utils.AtlProgressDialog;
import es.privitor.seguridadsocial.base.bl.SeguridadsocialBL;
import es.privitor.seguridadsocial.base.constants.SeguridadsocialConstants;
import es.privitor.seguridadsocial.base.models.PosicionBarcoModel;
import es.privitor.seguridadsocial.base.models.ResultadoObtenerPosicionesBarcoModel;
import es.privitor.seguridadsocial.comun.models.MensajeModel;

import gov.es.segsocial.lanzadera.R;
import gov.es.segsocial.lanzadera.adapters.AdaptadorBuquesDetalle;
import gov.es.segsocial.lanzadera.maps.BuquesMapManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * State shared between the lifecycle methods and the load task: the task writes posicionesBarco,
 * mapManager and alert, and the list listener and onDestroy read them later.
 */
public class BuquesDetalleActivity extends SsAtlActivity {
	
	// Holder para los elementos visuales del detalle
	public TextView holderHora;
	public TextView holderPresionAtm;
	public TextView holderVientoVelocidad;
	public TextView holderViento;
	public TextView holderVientoRafaga;
	public TextView holderTemperaturaAire;
	public TextView holderOlas;
	public TextView holderOlasDireccion;
	public TextView holderOlasPeriodo;
	
	/**
	 * Set by doInBackground and null until the first load returns; index 0 feeds the detail panel
	 * and the pin, and list row positions index into it directly.
	 */
	private List<PosicionBarcoModel> posicionesBarco;
	
	//Componentes para la gestión de la UI
	private TextView textDetalleOficinaDireccion;
	private TextView textDetalleTituloLogo;
	private TextView textDetalleOficinaTelefono;
	private TextView textNombreTitulo;
	private ListView listPosiciones;
	private SlidingDrawer slidingDrawer;
	private AtlProgressDialog atlProgressDialog;
	private AlertDialog alert;
	private AtlMapView vistaMapa;
	private BuquesMapManager mapManager;
	/**
	 * The task started by the latest onStart, kept so onDestroy can cancel it.
	 */
	private ActualizarPosicionesBackground tarea;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_buques);
        
    	// cargarVistasComunes comes from SsAtlActivity; the footer buttons it binds may be null in
    	// this layout, so each is checked before it is disabled on this screen.
    	cargarVistasComunes(BuquesDetalleActivity.this);
    	if (buttonPieBuques != null)
    		buttonPieBuques.setEnabled(false);
		if (buttonBuque != null)
				buttonBuque.setEnabled(false);
		
		textDetalleOficinaDireccion = (TextView) findViewById(R.id.textDetalleOficinaDireccion);
		textDetalleTituloLogo = (TextView) findViewById(R.id.textDetalleTituloLogo);		
		textDetalleOficinaTelefono = (TextView) findViewById(R.id.textDetalleOficinaTelefono);
		if (textDetalleTituloLogo!=null)
			textDetalleTituloLogo.setText("TITULO");
		textNombreTitulo = (TextView) findViewById(R.id.textNombreTitulo);
		// Unlike its neighbours, textNombreTitulo is not null-checked, so the layout must contain
		// it.
		textNombreTitulo.setText(this.getIntent().getStringExtra("NOMBRE"));
		
		// A missing OBSERVACIONES or TELEFONO extra gives null from getStringExtra, which TextView
		// shows as empty text.
		if (textDetalleOficinaDireccion!=null)
			textDetalleOficinaDireccion.setText(this.getIntent().getStringExtra("OBSERVACIONES"));
		if (textDetalleOficinaTelefono!=null)
			textDetalleOficinaTelefono.setText(this.getIntent().getStringExtra("TELEFONO"));
		
		
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		
		if (slidingDrawer!=null)
		{
			// The two listeners swap the handle image between the closed and open drawables so the
			// handle always matches the drawer state.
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
		
		// The holders are filled only in onPostExecute, from posicionesBarco.get(0); until then
		// they keep the layout's own text.
		holderHora = (TextView) findViewById(R.id.textHora);
		holderPresionAtm = (TextView) findViewById(R.id.textPresionAtm);
		holderVientoVelocidad = (TextView) findViewById(R.id.textVientoVelocidad);
		holderViento = (TextView) findViewById(R.id.textViento);
		holderVientoRafaga = (TextView) findViewById(R.id.textVientoRafaga);
		holderTemperaturaAire = (TextView) findViewById(R.id.textTemperaturaAire);
		holderOlas = (TextView) findViewById(R.id.textOlas);
		holderOlasDireccion = (TextView) findViewById(R.id.textOlasDireccion);
		holderOlasPeriodo = (TextView) findViewById(R.id.textOlasPeriodo);
		

		listPosiciones = (ListView) findViewById(R.id.listPosiciones);
		
		vistaMapa = (AtlMapView) findViewById(R.id.mapView);        
    }
    
    
    @Override
	protected void onStart() {
		super.onStart();
		// A dialog left from an earlier start is dismissed before a new one is made, so repeated
		// onStart calls do not stack progress dialogs.
		if (atlProgressDialog != null)
		{
			atlProgressDialog.hide();
			atlProgressDialog.dismiss();
		}
		
		// Loading needs the map view: if the layout has no mapView, nothing is fetched and the
		// screen shows only the intent texts.
		if (vistaMapa != null) {
			// mapManager exists only after a load that returned positions, so the first start
			// skips this.
			if(mapManager!=null)
				mapManager.limpiarMapa();
			atlProgressDialog = new AtlProgressDialog(BuquesDetalleActivity.this, 
			                                  getResources().getString(R.string.cargando));
			// An AsyncTask instance can run only once, so every start creates a fresh task; the
			// argument 0 is not read by doInBackground.
			tarea = new ActualizarPosicionesBackground();
			tarea.execute(0);
		}
	}
    
    @Override
	protected void onDestroy() {
		// Open dialogs are dismissed and a load still running is cancelled before the activity
		// goes, so neither outlives its window.
		if (tarea != null)
			tarea.cancel(true);
		if (atlProgressDialog != null)
		{
			atlProgressDialog.hide();
			atlProgressDialog.dismiss();
		}
		if (alert != null)
		{
			if(alert.isShowing()) {
				alert.hide();
				alert.dismiss();
			}
		}
		super.onDestroy();
	}
    
    @Override
	protected void onResume() {
		super.onResume();
	}

    @Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Fetches positions off the main thread and renders them on it. doInBackground returns
	 * ERROR_NINGUNO (0) when the business call returns and ERROR_EXCEPCION (1) when anything
	 * throws, such as a null extras bundle; a call that returns but reports failure is told apart
	 * later through isExito.
	 */
	class ActualizarPosicionesBackground extends AsyncTask<Integer, Float, Integer> {
		
      //Constante para control de que da error la obtencion de las posiciones
      private static final int ERROR_EXCEPCION = 1;
      
      //Constante para control de que no da error la obtencion de las posiciones
      private static final int ERROR_NINGUNO = 0;
      
      //Representacion del resultado de la operacion
      private ResultadoObtenerPosicionesBarcoModel resultadoObtenerPosicionesBarcoModel;
	
        @Override
      protected void onPreExecute() {
          super.onPreExecute();
          
      }

      /**
       * Metodo que se ejecutara en segundo plano
       * @return un entero con el codigo de error obtenido al pedir las posiciones del buque
       */
    	@Override
      protected Integer doInBackground(Integer... params) {
          try {
        	  // Replaced by the business call's return; if that call throws, onPostExecute takes
        	  // the exception branch before reading this object.
        	  resultadoObtenerPosicionesBarcoModel = new ResultadoObtenerPosicionesBarcoModel();
        	  SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        	  Calendar cInicio = Calendar.getInstance();
        	  Calendar cFin = Calendar.getInstance();
        	  // The window runs from three units back to now, the unit being whichever Calendar
        	  // field getTiempoPeticionBuques returns: if it were the day field, a request made on
        	  // day 10 would ask from day 7 to day 10, both formatted as dd/MM/yyyy.
        	  cInicio.add(SeguridadsocialConstants.getTiempoPeticionBuques(), -3);
        	  resultadoObtenerPosicionesBarcoModel = SeguridadsocialBL.obtenerPosicionesBarco(BuquesDetalleActivity.this, null, null, sdf.format(cInicio.getTime()), sdf.format(cFin.getTime()), BuquesDetalleActivity.this.getIntent().getExtras().getString("OMI"));
        	  
        	  // Written here on the background thread; AsyncTask runs onPostExecute on the main
        	  // thread after doInBackground returns, so the list is complete when it is read
        	  // there.
        	  posicionesBarco = resultadoObtenerPosicionesBarcoModel.getPosiciones();
              
          } catch (Exception e) {
              // Checked and runtime exceptions map to the same code, so the user sees one generic
              // toast whatever the cause.
              return ERROR_EXCEPCION;
          }
            return ERROR_NINGUNO;
      }

      /**
       * Mostramos las posiciones obtenidas en el detalle, el mapa y la lista
       */
      @Override
      protected void onPostExecute(Integer value) {
          super.onPostExecute(value);
          // The progress dialog is closed first, in every branch, including the two that finish
          // the activity.
          atlProgressDialog.hide();
          atlProgressDialog.dismiss();
          //Comprobamos que no ha habido un error en la descarga
          if (value == ERROR_EXCEPCION) {
        	  Toast.makeText(getApplicationContext(), "Error obteniendo buques",
				           Toast.LENGTH_LONG).show();
      		  finish();
          } else if(!resultadoObtenerPosicionesBarcoModel.isExito()) {
        	  // A call that returned but reports no success shows its own exception message
        	  // instead of the fixed text, then also finishes the activity.
        	  Toast.makeText(getApplicationContext(), resultadoObtenerPosicionesBarcoModel.getMensajeExcepcion(),
			           Toast.LENGTH_LONG).show();
      		  finish();
          } else {
        	  // With a successful but empty result, the panel, map and list stay untouched and
        	  // only the messages, if any, are shown.
        	  if (posicionesBarco != null && !posicionesBarco.isEmpty())
        	  {
        		  // The readings arrive with a comma as decimal separator, which is replaced by a
        		  // dot so Double.parseDouble accepts them: "12,5" becomes 12.5. The default
        		  // DecimalFormat follows the device locale and keeps at most three decimals.
        		  DecimalFormat df = new DecimalFormat();
        		  
        		  // Pressure is parsed without the comma replacement and divided by 100: a raw
        		  // "101325" becomes 1013.25 hPa, at most two decimals and no grouping separator.
        		  DecimalFormat dfPresion = new DecimalFormat();
        		  dfPresion.setMaximumFractionDigits(2);
        		  dfPresion.setGroupingUsed(false);
        		  
        		  // Every reading in the panel comes from position 0, the same element that gets
        		  // the pin on the map.
        		  holderHora.setText(posicionesBarco.get(0).getFchrecepcion() + " UTC");
        		  holderPresionAtm.setText(dfPresion.format((Double.parseDouble(posicionesBarco.get(0).getPresionatm())/100)) + " hPa");
        		  holderViento.setText(df.format(Double.parseDouble(posicionesBarco.get(0).getVientodirect().replace(',', '.'))) + " \u00ba");
        		  holderVientoVelocidad.setText(df.format(Double.parseDouble(posicionesBarco.get(0).getVientoveloc().replace(',', '.'))) + " m/s");
        		  holderTemperaturaAire.setText(df.format(Double.parseDouble(posicionesBarco.get(0).getTempaire().replace(',', '.'))) + " \u00baC");
        		  holderVientoRafaga.setText(df.format(Double.parseDouble(posicionesBarco.get(0).getVientorafaga().replace(',', '.'))) + " m/s");
        		  holderOlas.setText(df.format(Double.parseDouble(posicionesBarco.get(0).getOlaaltura().replace(',', '.'))) + " m");
        		  holderOlasDireccion.setText(df.format(Double.parseDouble(posicionesBarco.get(0).getOladireccion().replace(',', '.'))) + " \u00ba");
        		  holderOlasPeriodo.setText(df.format(Double.parseDouble(posicionesBarco.get(0).getOlaperiodo().replace(',', '.'))) + " s");
        		  //Creamos el gestor del mapa con las posiciones
        	      mapManager = new BuquesMapManager(vistaMapa, true, false, posicionesBarco, listPosiciones);
        	      
        	      //Ahora pinto una ruta entre los puntos
        	      for (int i=0; i < posicionesBarco.size() - 1 ; i++)
        	      {
        	    	  //Paso a micro grados la latitud y la longitud
        	    	  int latitud = (int) (Double.parseDouble(posicionesBarco.get(i).getLatitud()) *1E6);
        	    	  // Coordinates become microdegrees for GeoPoint: 43.123456 times 1E6 gives
        	    	  // 43123456, and the int cast drops any further digits.
        	    	  int longitud = (int) (Double.parseDouble(posicionesBarco.get(i).getLongitud()) *1E6);
        	    	  int latitudB = (int) (Double.parseDouble(posicionesBarco.get(i + 1).getLatitud()) *1E6);
        	    	  int longitudB = (int) (Double.parseDouble(posicionesBarco.get(i + 1).getLongitud()) *1E6);
        	    	  
        	    	  //Pinto el tramo entre los dos puntos
        	    	  
        	    	  MapRouteOverlay mapRouteOverlay = new MapRouteOverlay(new GeoPoint(latitud, longitud), new GeoPoint(latitudB, longitudB),2,Color.WHITE);
        	    	  // The loop stops one short of the end so i + 1 stays in range: n positions
        	    	  // give n minus 1 white segments, and a single position gives none. Segments
        	    	  // go straight into the map view's overlay list, not through mapManager.
        	    	  vistaMapa.getOverlays().add(mapRouteOverlay);
        	      }
        	      
        	      
        	      List<AtlMapPoint> puntos = new ArrayList<AtlMapPoint>();
        	      //Identificamos todos los puntos menos el primero, que se pone con la chincheta
        	      for (int i=1; i < posicionesBarco.size(); i++)
        	      {
        	    	  // Title and info of each point are both its reception time.
        	    	  AtlMapPoint mp = new AtlMapPoint(Double.parseDouble(posicionesBarco.get(i).getLatitud()),Double.parseDouble(posicionesBarco.get(i).getLongitud()));
        	          mp.setTitulo(posicionesBarco.get(i).getFchrecepcion());
        	          mp.setInfo(posicionesBarco.get(i).getFchrecepcion());
        	         	puntos.add(mp);
        			}
        	      Intent intent = null;
        	      int pin = R.drawable.punto_gris;
        	      mapManager.addOverlay(getResources().getDrawable(pin), puntos, intent, false, false, false);
        	      
        	      //El primer punto se marca con la chincheta
        	      List<AtlMapPoint> puntos1 = new ArrayList<AtlMapPoint>();
      	    	  AtlMapPoint mp = new AtlMapPoint(Double.parseDouble(posicionesBarco.get(0).getLatitud()),Double.parseDouble(posicionesBarco.get(0).getLongitud()));
      	          mp.setTitulo(posicionesBarco.get(0).getFchrecepcion());
    	          mp.setInfo(posicionesBarco.get(0).getFchrecepcion());
      	         	puntos1.add(mp);
      	         	pin = R.drawable.pin_gris;
      	      	    // The pin overlay is added after the dot overlay and differs from it only in
      	      	    // the drawable and in the last flag being true.
      	      	    mapManager.addOverlay(getResources().getDrawable(pin), puntos1, intent, false, false, true);

        	      
        	      //Cargamos la lista
        	      AdaptadorBuquesDetalle adaptador = new AdaptadorBuquesDetalle(BuquesDetalleActivity.this, posicionesBarco);
        	      // The adapter is built from posicionesBarco, so row positions and list indices
        	      // match.
        	      listPosiciones.setAdapter(adaptador);
        	      listPosiciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	    	  @Override
        	    	  public void onItemClick(AdapterView<?> parent, View view,
        	    			  int position, long id) {
        	    	      // position indexes posicionesBarco directly, which holds because the adapter
        	    	      // is built from this same list.
        	    	      AtlMapPoint p = new AtlMapPoint(Double.parseDouble(posicionesBarco.get(position).getLatitud()), Double.parseDouble(posicionesBarco.get(position).getLongitud()));
        	    	      mapManager.centrarEn(p);
        	    	      // A tap centres the map on that position at zoom level 12, marks the row
        	    	      // selected in the adapter and redraws the visible rows with
        	    	      // invalidateViews so the selection shows.
        	    	      mapManager.zoomMapa(12);
        	    		  //Lo marcamos como seleccionado
        	    	      ((AdaptadorBuquesDetalle)listPosiciones.getAdapter()).seleccionarElemento(position);
        	    	      listPosiciones.invalidateViews();
        	    	  }
        	      });
        	      
        	      // Called once all overlays, the list and its listener are set up.
        	      mapManager.ajustarZoomMapa();
        	      
        	  }
        	  
              // Messages are shown in the success branch even when no positions came back. The
              // title stays as info unless any message's type equals the error string, in which
              // case confirming the dialog also finishes the activity.
              if(resultadoObtenerPosicionesBarcoModel.getMensajes() != null && !resultadoObtenerPosicionesBarcoModel.getMensajes().isEmpty()) {
            	  String mensajes = "";
            	  String tipo = getResources().getString(R.string.literal_info);
  				for(MensajeModel mensaje : resultadoObtenerPosicionesBarcoModel.getMensajes()) {
  					mensajes += "\n" + mensaje.getMensaje(); 
  					if(mensaje.getTipo().equals(getResources().getString(R.string.error)))
  						tipo = getResources().getString(R.string.literal_error);
  				}
  				
  				final String finalTipo = tipo;
  				
				// Each message was prefixed with a newline, so removing the first leaves one per
				// line: "A" and "B" build "\nA\nB", which becomes "A\nB". replaceFirst takes a
				// regex, and the pattern "\n" matches a newline.
				mensajes = mensajes.replaceFirst("\n", "");
			    AlertDialog.Builder builder = new AlertDialog.Builder(BuquesDetalleActivity.this);
			    builder.setTitle(tipo);
			    builder.setMessage(mensajes);
			    // Not cancelable, so the back key cannot close it; only the positive button does,
			    // and that button decides whether to finish.
			    builder.setCancelable(false);
			    builder.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(finalTipo.equals(getResources().getString(R.string.literal_error)))
							BuquesDetalleActivity.this.finish();
					}
				});
              
				// Kept in the field so onDestroy can dismiss it if it is still showing.
				alert = builder.create();
				alert.show();
			}
        	  
          }
      	
      }
	}

	/**
	 * One straight segment of the route between two geographic points. The three-argument
	 * constructor stores 999 as the colour, a value draw checks for.
	 */
	public class MapRouteOverlay extends Overlay {
		private int mode = 0;
		private int defaultColor;
		private GeoPoint gp1;
		private GeoPoint gp2;
		
		/**
		 * mode and the colour are read only in draw; gp2 is projected only when a line is drawn.
		 */
		public MapRouteOverlay(GeoPoint gp1, GeoPoint gp2,int mode) {
			this.gp1 = gp1;
			this.gp2 = gp2;
			this.mode = mode;
			defaultColor = 999;
		}
		
		public MapRouteOverlay(GeoPoint gp1, GeoPoint gp2,int mode,int color) {
			this.gp1 = gp1;
			this.gp2 = gp2;
			this.mode = mode;
			this.defaultColor = color;
		}

		public int getMode() {
			return mode;
		}
		
		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			Projection projection = mapView.getProjection();
			// Only the non-shadow pass paints; the shadow pass goes straight to the superclass.
			if (shadow == false) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setDither(true);
				Point point = new Point();
				projection.toPixels(gp1, point);
				if (mode == 2) {
					if (defaultColor == 999) {
						paint.setColor(Color.RED);
						
					} else {
						paint.setColor(defaultColor);
						Point point2 = new Point();
						projection.toPixels(gp2, point2);
						paint.setStrokeWidth(5);
						// setAlpha after setColor replaces the colour's alpha, so Color.WHITE is
						// drawn at 120 of 255, partly transparent.
						paint.setAlpha(120);
						canvas.drawLine(point.x, point.y, point2.x, point2.y,
								paint);
					}
				}

			}
			return super.draw(canvas, mapView, shadow, when);
		}
	}
}
