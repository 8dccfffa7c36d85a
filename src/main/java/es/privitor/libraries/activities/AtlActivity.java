package es.privitor.libraries.activities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Window;

import es.privitor.libraries.utils.AtlActivityUtil;
import es.privitor.seguridadsocial.R;

/**
 * Base activity that builds an AtlActivityUtil before the framework onCreate and passes it the
 * connectivity manager on every resume.
 */
public class AtlActivity extends Activity {

	public AtlActivityUtil atlActivityUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//Inicializamos secuenciador
		atlActivityUtil = new AtlActivityUtil(this.getApplicationContext(), this);

		// requestWindowFeature must run before any setContentView, so subclasses have to call
		// super.onCreate first.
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

		// The network check runs before super.onResume, so the helper is consulted before the
		// framework resumes.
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
