package gov.es.segsocial.lanzadera.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import es.privitor.libraries.activities.AtlActivity;
import es.privitor.seguridadsocial.comun.bl.LoginBL;
import es.privitor.seguridadsocial.comun.models.LoginModel;

import gov.es.segsocial.lanzadera.R;

/**
 * Actividad que muestra la imagen especifica de la APP mientras
 * se realiza el auto login con los datos guardados.
 *
 */
public class SplashActivity  extends AtlActivity {
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed so the splash cannot be left during the wait and auto login.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		if (isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		new CargarDatosBackground().execute();
	}
		
	/**
	 * Espera del splash y auto login con los datos guardados.
	 */
	class CargarDatosBackground extends AsyncTask<Object, Float, Integer> {
		private static final int ERROR_INTERNET		= 1;
		private static final int ERROR_NINGUNO		= 0;

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				// Keeps the splash visible for at least 1.7 s even when there is no saved login.
				Thread.sleep(1700); // para presentar la pantalla de splash al menos X tiempo
			} catch (InterruptedException exception) {
				exception.printStackTrace();
			}
			Integer error = ERROR_NINGUNO;
			
			// login de la APP
			LoginModel loginModel = LoginBL.obtenerLoginGuardado(SplashActivity.this);
			// Auto login is tried only when a saved login with a password exists; with none, the
			// flow goes straight to Home.
			if (loginModel != null && loginModel.getPass() != null) {
				try {
					LoginBL.validacionSimple(SplashActivity.this, loginModel.getUser(), loginModel.getPass(), false);
				} catch (Exception exception) {
					// el Toast debe mostrarse desde el hilo de la interfaz
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Error en auto login", Toast.LENGTH_LONG).show();
						}
					});
					// On login failure the activity is finished, but error stays ERROR_NINGUNO, so
					// onPostExecute still starts Home.
					SplashActivity.this.finish();
				}
			}
			
			return error;
		}

		@Override
		protected void onPostExecute(Integer error) {
			super.onPostExecute(error);
			// ERROR_INTERNET is never assigned in doInBackground, so only the Home branch is
			// taken.
			if (error == ERROR_NINGUNO) {
				Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
				startActivity(intent);
			} else if (error == ERROR_INTERNET) {
				Toast.makeText(getApplicationContext(), R.string.splash_no_internet, Toast.LENGTH_LONG).show();
			}
			SplashActivity.this.finish();
		}
	}
}
