/*
 * Shows one Social Security office from Intent extras: name, centre, organism code, phone,
 * observations, destination and optional origin coordinates. It offers call and directions buttons
 * and, when the layout has a map, draws the office and the user on it. onCreate fills the views
 * and starts ActualizarOficinasBackground. That task captures the user position in onPreExecute,
 * builds the oficinas list in doInBackground and draws the pins in onPostExecute. The progress
 * dialog and GPS alert are kept in fields so onDestroy can dismiss them.
 */
package gov.es.segsocial.lanzadera.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import es.privitor.libraries.constants.AtlConstants;
import es.privitor.libraries.maps.AtlMapManager;
import es.privitor.libraries.maps.AtlMapPoint;
import es.privitor.libraries.maps.AtlMapView;
import es.privitor.libraries.utils.AtlProgressDialog;
import es.privitor.seguridadsocial.base.models.OficinaModel;
import es.privitor.seguridadsocial.comun.utils.ComunUtils;

import gov.es.segsocial.lanzadera.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NewOficinasDetalleActivity extends SsAtlActivity  {
	private AtlProgressDialog atlProgressDialog;
	
	private ImageView imageDetalleOficinaLogo;
	private TextView textCentro;
	private TextView textOficinasItemDistancia;
	private TextView textTitulo;
	private TextView textDetalleOficinaDireccion;
	private TextView textDetalleOficinaTelefono;
	
	private Button buttonNewComoLlegar;
	private Button buttonDetalleLlamar;
	private TextView textDetalleTituloLogo;
	private AlertDialog alert;
	
	private SlidingDrawer slidingDrawer;
	private AtlMapManager mapManager;
	private AtlMapView vistaMapa;
	
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
	 * it stays null if building the office model throws, which makes onPostExecute close the
	 * activity.
	 */
	private List<OficinaModel> oficinas;
	
	/**
	 * Reset and set in onPreExecute, read in onPostExecute; null when no location is stored or
	 * either coordinate is exactly 0.
	 */
	private AtlMapPoint posicionUsuario;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalle_oficina);
		
		cargarVistasComunes(this);
		// Both buttons come from the common views and may be absent from this layout, hence the
		// null checks.
		if (buttonPieOficinas != null) { buttonPieOficinas.setEnabled(false); }
		if (buttonOficinas != null) { buttonOficinas.setEnabled(false); }
		
		// llamar
		buttonDetalleLlamar = (Button)findViewById(R.id.buttonDetalleLlamar);
		if (buttonDetalleLlamar != null) {       
			buttonDetalleLlamar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly rather than opening the dialer, and
					// needs the CALL_PHONE permission; a missing TELEFONO extra yields the URI
					// "tel:null".
					Intent callIntent = new Intent(Intent.ACTION_CALL); 
					callIntent.setData(Uri.parse("tel:" + getIntent().getStringExtra("TELEFONO")));   
                    startActivity(callIntent);
				}
			});
		}
		
		textCentro = (TextView) findViewById(R.id.textCentro);
		textOficinasItemDistancia = (TextView) findViewById(R.id.textOficinasItemDistancia);
		textTitulo = (TextView) findViewById(R.id.textTitulo);
		textDetalleOficinaDireccion = (TextView) findViewById(R.id.textDetalleOficinaDireccion);
		buttonNewComoLlegar = (Button) findViewById(R.id.buttonNewComoLlegar);
		// The call button is looked up again, and the listener set on it below replaces the
		// identical one set above.
		buttonDetalleLlamar = (Button) findViewById(R.id.buttonDetalleLlamar);
		
		textDetalleTituloLogo = (TextView) findViewById(R.id.textDetalleTituloLogo);
		imageDetalleOficinaLogo = (ImageView) findViewById(R.id.imageDetalleOficinaLogo);
		textDetalleOficinaTelefono = (TextView) findViewById(R.id.textDetalleOficinaTelefono);
		String organismo = "";
		// The intent must carry extras with an ORGANISMO string, or this line throws a
		// NullPointerException. Codes are matched by substring in the order I, J, M, T, so the
		// first match wins: "IJ" gives the INSS name and logo. With no match the name stays empty
		// and the layout's own logo is kept.
		if (getIntent().getExtras().getString("ORGANISMO").contains("I")) {
			organismo = "INSTITUTO NACIONAL DE LA SEGURIDAD SOCIAL";
			imageDetalleOficinaLogo.setImageResource(R.drawable.organismo_i);
		} else if (getIntent().getExtras().getString("ORGANISMO").contains("J")) {
			organismo = "SERVICIO JUR\u00cdDICO DE LA ADMINISTRACI\u00d3N DE LA SEGURIDAD SOCIAL";
			imageDetalleOficinaLogo.setImageResource(R.drawable.organismo_j);
		} else if (getIntent().getExtras().getString("ORGANISMO").contains("M")) {
			organismo = "INSTITUTO SOCIAL DE LA MARINA";
			imageDetalleOficinaLogo.setImageResource(R.drawable.organismo_m);
		} else if (getIntent().getExtras().getString("ORGANISMO").contains("T")) {
			organismo = "TESORER\u00cdA GENERAL DE LA SEGURIDAD SOCIAL";
			imageDetalleOficinaLogo.setImageResource(R.drawable.organismo_t);
		}
			
		if (textDetalleTituloLogo != null) {
			textDetalleTituloLogo.setText(organismo);
		}
		
		String stringCentro;
		if (isTablet()) {
			stringCentro = organismo + "\n" + getIntent().getExtras().getString("CENTRO");
		} else {
			stringCentro = getIntent().getStringExtra("CENTRO");
		}
		textCentro.setText(stringCentro);

		String titulo = getIntent().getStringExtra("NOMBRE");
		if (isTablet()) {
			// On tablets line breaks in the name become spaces, so "Oficina\nCentro" shows as
			// "Oficina Centro"; a missing NOMBRE extra makes this throw.
			titulo = titulo.replace("\n", " ");
		}
		textTitulo.setText(titulo);
		
		if (textDetalleOficinaDireccion != null) {
			textDetalleOficinaDireccion.setText(getIntent().getStringExtra("OBSERVACIONES"));
		}
		
		if (textDetalleOficinaTelefono != null) {
			textDetalleOficinaTelefono.setText(getIntent().getStringExtra("TELEFONO"));
		}
		
		buttonNewComoLlegar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comoLlegar();
			}
		});
		
		if (buttonDetalleLlamar != null) {       
			buttonDetalleLlamar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent callIntent = new Intent(Intent.ACTION_CALL); 
					callIntent.setData(Uri.parse("tel:" + getIntent().getStringExtra("TELEFONO")));   
                    startActivity(callIntent);
				}
			});
		}
		
		// calculo de la distancia entre la posicion del usuario y la posicion de la oficina
		double latitudOrigen = getIntent().getExtras().getDouble("LATITUD_ORIGEN");
		double longitudOrigen = getIntent().getExtras().getDouble("LONGITUD_ORIGEN");
		
		// 0 stands for "no origin": the distance is computed only when both origin coordinates are
		// non-zero, otherwise the distance view keeps its layout text.
		if (latitudOrigen != 0d && longitudOrigen != 0d) {
			double distanciaInMetros = ComunUtils.gps2m(
					latitudOrigen,
					longitudOrigen,
					getIntent().getExtras().getDouble("LATITUD_DESTINO"),
					getIntent().getExtras().getDouble("LONGITUD_DESTINO"));
			textOficinasItemDistancia = (TextView) findViewById(R.id.textOficinasItemDistancia);
			if (textOficinasItemDistancia != null) {
				// From 1000 up the value is shown in kilometres with at most one decimal and the
				// default locale's separator: 1534 gives "1.5 km" or "1,5 km", 2000 gives "2 km".
				// Below that the metres are rounded, so 999.6 shows as "1000 m".
				if (distanciaInMetros >= 1000) {
					textOficinasItemDistancia.setText(
							new DecimalFormat("#.#").format(distanciaInMetros / 1000) + " km");
				} else {
					textOficinasItemDistancia.setText(
							String.valueOf(Math.round(distanciaInMetros)) + " m");
				}
			}
		}
		
		// configuracion del slidingDrawer
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		if (slidingDrawer != null) {
			// The two listeners swap the handle's background between the closed and open images,
			// so the handle always reflects the drawer state.
			slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onDrawerClosed() {
					slidingDrawer.findViewById(R.id.handle).setBackgroundDrawable(getResources().getDrawable(R.drawable.handler_cerrado));
				}
			});
			slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onDrawerOpened() {
					slidingDrawer.findViewById(R.id.handle).setBackgroundDrawable(getResources().getDrawable(R.drawable.handler_abierto));
				}
			});    
		}
		
		// configuracion de la vista del mapa
		vistaMapa = (AtlMapView) findViewById(R.id.mapView);
		// The progress dialog, background load and GPS prompt exist only when the layout has a map
		// view; otherwise atlProgressDialog stays null and onDestroy skips it.
		if (vistaMapa != null) {
			//mostrar aviso de si no hay GPS activado y mostrar "Cargando.."
			atlProgressDialog = new AtlProgressDialog(this, getResources().getString(R.string.cargando));
			
			mapManager = new AtlMapManager(vistaMapa, true, false);
			
			// mapManager and atlProgressDialog must be set before this call, because onPostExecute
			// uses both.
			new ActualizarOficinasBackground().execute(0);
			
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only the GPS provider is checked; if it is off the user is offered the location
			// settings, while the map load started above continues either way.
			if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){ 
				createGpsDisabledAlert();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// A dialog still attached when the activity is destroyed leaks its window, so both are
		// dismissed before super.onDestroy.
		if (atlProgressDialog!= null) {
			atlProgressDialog.hide();
			atlProgressDialog.dismiss();
		}
		if(alert!=null && alert.isShowing()){
			alert.hide();
			alert.dismiss();
		}
		super.onDestroy();
	}
		
	/**
	 * Como llegar al destino
	 */
	private void comoLlegar() {
		// Opens a Google Maps URL with ACTION_VIEW, so any app handling it shows the route;
		// coordinates use Java's default double text, e.g. "40.4168,-3.7038".
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		String destino = getIntent().getDoubleExtra("LATITUD_DESTINO", 0d) + "," + getIntent().getDoubleExtra("LONGITUD_DESTINO", 0d);
		// si no viene posicion origen no la usamos para la url
		if (getIntent().getDoubleExtra("LATITUD_ORIGEN", 0d) == 0d && getIntent().getDoubleExtra("LONGITUD_ORIGEN", 0d) == 0d) {
			// The origin is dropped only when both origin coordinates are 0, while the distance in
			// onCreate needs both non-zero: an origin of (0, -3.7) is sent as saddr but shows no
			// distance.
			intent.setData(Uri.parse("http://maps.google.com/maps?daddr=" + destino + "&view=map"));
		} else {
			String origen = getIntent().getDoubleExtra("LATITUD_ORIGEN", 0d) + "," + getIntent().getDoubleExtra("LONGITUD_ORIGEN", 0d);
			intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + origen + "&daddr=" + destino + "&view=map"));
		}
		
		startActivity(intent);
	}
	
	/**
	 * Its Integer parameter and String result carry nothing; the task works through the oficinas
	 * and posicionUsuario fields.
	 */
	class ActualizarOficinasBackground extends AsyncTask<Integer, Float, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			atlActivityUtil.useLocation(NewOficinasDetalleActivity.this);
			atlActivityUtil.buscarPosicion();
			Location localizacionUsuario = (Location) atlActivityUtil.getObjectConfigValue(AtlConstants.TAG_LOCATION);
			// Cleared first, so a position from an earlier run is not reused when none is stored
			// now.
			posicionUsuario = null;
			if (localizacionUsuario != null 
					&& localizacionUsuario.getLatitude() != 0d && localizacionUsuario.getLongitude() != 0d) {
				posicionUsuario = new AtlMapPoint(localizacionUsuario.getLatitude(), localizacionUsuario.getLongitude());
			}
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			try {
				// The model is rebuilt from the same extras; coordinates are stored as text and
				// parsed back by Double.parseDouble in onPostExecute, which reads String.valueOf
				// output exactly.
				OficinaModel oficina = new OficinaModel();
				oficina.setInfo(getIntent().getExtras().getString("NOMBRE"));
				oficina.setDescripcion(getIntent().getExtras().getString("DIRECCION"));
				oficina.setTelefono(getIntent().getExtras().getString("TELEFONO"));
				oficina.setLatitud(String.valueOf(getIntent().getExtras().getDouble("LATITUD_DESTINO")));
				oficina.setLongitud(String.valueOf(getIntent().getExtras().getDouble("LONGITUD_DESTINO")));
				oficina.setOrganismo(getIntent().getExtras().getString("ORGANISMO"));
				oficina.setCentro(getIntent().getExtras().getString("CENTRO"));
				
				oficinas = new ArrayList<OficinaModel>();
				oficinas.add(oficina);
			} catch (Exception exception) {
				return null;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// si todo ha ido bien mostrar el mapa con las oficinas
			if (oficinas != null && !oficinas.isEmpty()) {			
				// Clears earlier overlays so another run does not stack pins.
				mapManager.limpiarMapa();
				
				// icono propio
				Drawable myPositionIcon = getResources().getDrawable(R.drawable.pin_propio);
				
				ArrayList<AtlMapPoint> myPosition =  new ArrayList<AtlMapPoint>();
				// The user pin is added only for a position with both coordinates non-zero, so
				// addOverlay never gets an empty list for it.
				if (posicionUsuario != null && posicionUsuario.getLatitude() != 0d && posicionUsuario.getLongitude() != 0d) {
					myPosition.add(posicionUsuario);
					mapManager.addOverlay(myPositionIcon, myPosition, null, false, false);
				}
				
				// Each office gets its own overlay holding a one-point list, because the pin image
				// depends on its organism.
				for (int i = 0; i<oficinas.size();i++) {
					List<AtlMapPoint> puntos = new ArrayList<AtlMapPoint>();
					AtlMapPoint mp = new AtlMapPoint(
							Double.parseDouble(oficinas.get(i).getLatitud()),
							Double.parseDouble(oficinas.get(i).getLongitud()));
					String organismo = "";
					// This title mapping checks M before J, but pairs each code with the same name
					// as onCreate, so the map title matches the header.
					if (oficinas.get(i).getOrganismo().contains("I")) {
						organismo = "INSTITUTO NACIONAL DE LA SEGURIDAD SOCIAL";
					} else if (oficinas.get(i).getOrganismo().contains("M")) {
						organismo = "INSTITUTO SOCIAL DE LA MARINA";
					} else if (oficinas.get(i).getOrganismo().contains("J")) {
						organismo = "SERVICIO JUR\u00cdDICO DE LA ADMINISTRACI\u00d3N DE LA SEGURIDAD SOCIAL";
					} else if (oficinas.get(i).getOrganismo().contains("T")) {
						organismo = "TESORER\u00cdA GENERAL DE LA SEGURIDAD SOCIAL";
					}
					mp.setTitulo(organismo + "\n" + oficinas.get(i).getCentro());
					mp.setInfo(oficinas.get(i).getInfo());
					puntos.add(mp);
					
					Intent intent = null;
					int pin;
					// Pin choice uses exact equality, unlike the substring match for the title,
					// and any code other than "I", "J" or "M" falls to the T pin: "IJ" gets the
					// INSS title but pin_t.
					if (oficinas.get(i).getOrganismo().equals("I")) {
						pin = R.drawable.pin_i;
					} else if (oficinas.get(i).getOrganismo().equals("J")) {
						pin = R.drawable.pin_j;
					} else if (oficinas.get(i).getOrganismo().equals("M")) {
						pin = R.drawable.pin_m;
					} else {
						pin = R.drawable.pin_t;
					}
					
					mapManager.addOverlay(getResources().getDrawable(pin), puntos, intent, false, false);
				}
				
				mapManager.ajustarZoomMapa();
				// Only this path hides the dialog; the error path finishes the activity instead,
				// and onDestroy dismisses the dialog.
				atlProgressDialog.hide();
			} else {
				Toast.makeText(getApplicationContext(), "Error obteniendo oficinas", Toast.LENGTH_LONG).show();
				NewOficinasDetalleActivity.this.finish();
			}
		}
	}
	
	private void createGpsDisabledAlert(){
		// Not cancelable, so back and outside taps do not close it; the user must pick enable,
		// which opens location settings, or no. Kept in alert so onDestroy can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.location_provider_title)
		.setMessage(R.string.location_provider_message)
		.setCancelable(false)
		.setPositiveButton(R.string.location_provider_enable,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showGpsOptions();
					}
				}
				);
		builder.setNegativeButton(R.string.comun_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}
				);
		alert = builder.create();
		alert.show();
	}

	private void showGpsOptions(){
		Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);	
	}
}
