package es.privitor.libraries.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import es.privitor.libraries.utils.AtlActivityUtil;
import es.privitor.seguridadsocial.R;

/**
 * Same contract as AtlActivity, for screens that host support-library fragments.
 */
public class AtlFragmentActivity extends FragmentActivity {

	public AtlActivityUtil atlActivityUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//Inicializamos secuenciador
		atlActivityUtil = new AtlActivityUtil(this.getApplicationContext(), this);

		// Subclasses must call super.onCreate before setContentView, because the title feature is
		// requested here.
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

		// atlActivityUtil is set in onCreate, so it is never null by the time onResume runs.
		super.onResume();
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
