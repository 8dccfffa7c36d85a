package es.privitor.libraries.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Window;

import com.google.android.maps.MapActivity;

import es.privitor.libraries.utils.AtlActivityUtil;
import es.privitor.seguridadsocial.R;

/**
 * Same contract as AtlActivity, for screens built on the Google Maps v1 MapActivity.
 */
public class AtlMapActivity extends MapActivity {

	public AtlActivityUtil atlActivityUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//Inicializamos secuenciador
		atlActivityUtil = new AtlActivityUtil(this.getApplicationContext(), this);

		// requestWindowFeature has to come before setContentView, so subclass content must be set
		// after this call.
		super.onCreate(savedInstanceState);

		//Ocultamos el TITULO
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onResume() {

		//Declaramos un objecto del tipo ConnectivityManager
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		//Observamos el estado de la red
		atlActivityUtil.onResume(connectivityManager);

		// The network check runs before super.onResume.
		super.onResume();
	}

	/**
     * Método que debe ser especializado para decir si se muestran rutas en el mapa
     * @return Devuelve true si se muestra dicha información o false en caso contrario
     */
    protected boolean isRouteDisplayed() {
         
        // Defaults to no routes; subclasses that draw routes must override this to return true.
        return false;
     }

    /**
	 * Metodo que comprueba si la aplicacion se esta ejecutando en una tablet
	 * - Utiliza la variable Tablet definida en la carpeta values
	 * -- isTablet=false --> values
	 * -- isTablet=true --> values-sw600dp
	 * 
	 * @return
	 */
	protected boolean isTablet(){

		return getResources().getBoolean(R.bool.isTablet);
	}
}
