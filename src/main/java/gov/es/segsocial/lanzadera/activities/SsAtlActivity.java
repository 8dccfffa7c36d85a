/*
 * Sets up the header and footer controls shared by the app's screens and keeps the login area in
 * step with the stored session. cargarVistasComunes looks every view up by id, so it must run
 * after the layout is set; it fixes the orientation, wires login and logout, and attaches
 * navigation listeners to whichever footer and header buttons the layout contains. Confirming the
 * logout dialog hides the logged-in area and calls LoginBL.logout, while onResume re-reads the
 * LOGADO and CIUDADANO temporary config values to choose between the login button and the
 * logged-in area.
 */
package gov.es.segsocial.lanzadera.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import es.privitor.libraries.activities.AtlMapActivity;
import es.privitor.libraries.constants.AtlConstants;
import es.privitor.seguridadsocial.comun.bl.LoginBL;

import gov.es.segsocial.lanzadera.R;

/**
 * Extends AtlMapActivity, from which it takes isTablet, atlActivityUtil and the activity lifecycle
 * used here.
 */
public class SsAtlActivity extends AtlMapActivity {
	
	protected Button buttonLogin;
	protected Button buttonLogout;
	/**
	 * Shown instead of buttonLogin while logged in; wherever the code switches state, these two
	 * are toggled as a pair, one VISIBLE and the other GONE.
	 */
	protected LinearLayout layoutDesconctar;
	protected TextView textCiudadanoLogin;
	/**
	 * Null when the layout has no footer drawer; every footer listener checks for that before
	 * closing it.
	 */
	protected SlidingDrawer slidingDrawerPie;
	protected LinearLayout handlePie;
	protected ImageView imagePieFlecha;
	protected LinearLayout contentPie;
	protected LinearLayout buttonPieLanzadera;
	protected LinearLayout buttonPieDirectorio;
	protected LinearLayout buttonPieBuques;
	protected LinearLayout buttonPieOficinas;
	protected LinearLayout buttonPieEnlaces;
	protected LinearLayout buttonPieNovedades;
	protected ImageView imageIconoPie;
	protected TextView textTextoPie;
	/**
	 * Header shortcuts; like the footer entries, each may be null when the current layout does not
	 * include it.
	 */
	protected Button buttonDirectorio;
	protected Button buttonNovedades;
	protected Button buttonEnlaces;
	protected Button buttonOficinas;
	protected Button buttonBuque;
	protected Button buttonLanzadera;
	
	/**
	 * The context passed as activity is used for every Intent and for the logout AlertDialog,
	 * which needs a context that can show a dialog, such as the activity itself.
	 */
	protected void cargarVistasComunes(final Context activity) {

		// Tablet
		if (isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Used without a null check, so every layout using this class must contain buttonLogin and
		// buttonLogout.
		buttonLogin = (Button)findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);				
			}
		});

		buttonLogout = (Button)findViewById(R.id.buttonLogout);
		buttonLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener reads layoutDesconctar only at click time, so it does not matter
				// that the field is assigned further down.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.setMessage(getResources().getString(R.string.desconectar_confirmacion));
				
				
				alertDialog.setNegativeButton(getResources().getString(R.string.comun_no), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				
				// With cancel disabled, neither the back key nor a tap outside closes the dialog;
				// the user must pick yes or no.
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton(
					getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The header is switched to the logged-out state here directly, before
							// LoginBL.logout runs, rather than waiting for the next onResume.
							buttonLogin.setVisibility(View.VISIBLE);
							layoutDesconctar.setVisibility(View.GONE);
							LoginBL.logout(activity);
						}
					}
				);
				
				alertDialog.show();
			}
		});

		layoutDesconctar = (LinearLayout)findViewById(R.id.layoutDesconctar);
		textCiudadanoLogin = (TextView)findViewById(R.id.textCiudadanoLogin);

		slidingDrawerPie = (SlidingDrawer)findViewById(R.id.slidingDrawerPie);
		// Only layouts with the footer drawer get the arrow handling; imagePieFlecha must exist
		// whenever the drawer does, since it is used unchecked.
		if (slidingDrawerPie != null) {
			imagePieFlecha = (ImageView)findViewById(R.id.imagePieFlecha);
			// Starts with the up arrow to match the drawer's closed state; the listeners below
			// flip it to down on open and back to up on close.
			imagePieFlecha.setImageResource(R.drawable.pie_flecha_arriba);
			slidingDrawerPie.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				
				@Override
				public void onDrawerClosed() {
					imagePieFlecha.setImageResource(R.drawable.pie_flecha_arriba);
				}
			});
			slidingDrawerPie.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				
				@Override
				public void onDrawerOpened() {
					imagePieFlecha.setImageResource(R.drawable.pie_flecha_abajo);
				}
			});
		}
		// Each footer entry closes the drawer first, then opens its screen with
		// FLAG_ACTIVITY_NO_ANIMATION so the switch happens without a transition.
		buttonPieLanzadera = (LinearLayout)findViewById(R.id.buttonPieLanzadera);
		if (buttonPieLanzadera != null)
			buttonPieLanzadera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing here means this screen's drawer is already shut if the user comes back
				// to it.
				if (slidingDrawerPie != null)
					slidingDrawerPie.animateClose();
				Intent intent = new Intent(activity, LanzaderaActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);				
			}
		});

		buttonPieDirectorio = (LinearLayout)findViewById(R.id.buttonPieDirectorio);
		if (buttonPieDirectorio != null)
			buttonPieDirectorio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (slidingDrawerPie != null)
					slidingDrawerPie.animateClose();
				Intent intent = new Intent(activity, DirectorioActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);				
			}
		});

		buttonPieBuques = (LinearLayout)findViewById(R.id.buttonPieBuques);
		if (buttonPieBuques != null)
			buttonPieBuques.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (slidingDrawerPie != null)
					slidingDrawerPie.animateClose();
				Intent intent = new Intent(activity, BuquesActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);				
			}
		});

		buttonPieOficinas = (LinearLayout)findViewById(R.id.buttonPieOficinas);
		if (buttonPieOficinas != null)
			buttonPieOficinas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (slidingDrawerPie != null)
					slidingDrawerPie.animateClose();
				Intent intent = new Intent(activity, OficinasActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);				
			}
		});

		buttonPieEnlaces = (LinearLayout)findViewById(R.id.buttonPieEnlaces);
		if (buttonPieEnlaces != null)
			buttonPieEnlaces.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (slidingDrawerPie != null)
					slidingDrawerPie.animateClose();
				Intent intent = new Intent(activity, EnlacesActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);				
			}
		});

		buttonPieNovedades = (LinearLayout)findViewById(R.id.buttonPieNovedades);
		if (buttonPieNovedades != null)
			buttonPieNovedades.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (slidingDrawerPie != null)
					slidingDrawerPie.animateClose();
				Intent intent = new Intent(activity, NovedadesActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);				
			}
		});

		imageIconoPie = (ImageView)findViewById(R.id.imageIconoPie);

		textTextoPie = (TextView)findViewById(R.id.textTextoPie);
		
		// Header buttons open the same screens as the footer entries, but with the default
		// transition and without touching the drawer.
		buttonDirectorio = (Button)findViewById(R.id.buttonDirectorio);
		if (buttonDirectorio != null)
			buttonDirectorio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, DirectorioActivity.class);
					startActivity(intent);				
				}
			});

		buttonNovedades = (Button)findViewById(R.id.buttonNovedades);
		if (buttonNovedades != null)
			buttonNovedades.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, NovedadesActivity.class);
					startActivity(intent);				
				}
			});

		buttonEnlaces = (Button)findViewById(R.id.buttonEnlaces);
		if (buttonEnlaces != null)
			buttonEnlaces.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, EnlacesActivity.class);
					startActivity(intent);				
				}
			});

		buttonOficinas = (Button)findViewById(R.id.buttonOficinas);
		if (buttonOficinas != null)
			buttonOficinas.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, OficinasActivity.class);
					startActivity(intent);				
				}
			});

		buttonBuque = (Button)findViewById(R.id.buttonBuque);
		if (buttonBuque != null)
			buttonBuque.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, BuquesActivity.class);
					startActivity(intent);				
				}
			});

		buttonLanzadera = (Button)findViewById(R.id.buttonLanzadera);
		if (buttonLanzadera != null)
			buttonLanzadera.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, LanzaderaActivity.class);
					startActivity(intent);				
				}
			});

	}
	
	/**
	 * Refreshes the header on every resume, so a login finished in LoginActivity shows up on
	 * return. This depends on cargarVistasComunes having already run.
	 */
	@Override
	protected void onResume() {
		super.onResume();	
		
		// Both values come from the CONFIG_TEMP store: LOGADO selects the state and CIUDADANO
		// supplies the text put in textCiudadanoLogin.
		if (atlActivityUtil.getBooleanConfigValue("LOGADO", AtlConstants.CONFIG_TEMP)) {
			buttonLogin.setVisibility(View.GONE);
			layoutDesconctar.setVisibility(View.VISIBLE);
			textCiudadanoLogin.setText(atlActivityUtil.getStringConfigValue("CIUDADANO", AtlConstants.CONFIG_TEMP));
		}
		else {
			// In this branch textCiudadanoLogin keeps whatever text it last had.
			buttonLogin.setVisibility(View.VISIBLE);
			layoutDesconctar.setVisibility(View.GONE);
		}
	}
}
