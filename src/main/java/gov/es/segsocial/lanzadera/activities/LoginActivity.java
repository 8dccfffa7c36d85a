/*
 * Runs the login screen: onCreate wires the form and buttons, and three AsyncTasks do the network
 * work and report back through dialogs. LoginBackground checks the user and password, plus a phone
 * number when the launching intent carries NIVEL_SEGURIDAD "ALTO". Its result goes into
 * resultadoValidacion, which onPostExecute reads to show messages, log out, finish with RESULT_OK,
 * or, at level "ALTO", open a second popup for a code. PopupTask sends that code through
 * LoginBL.validacionDobleB, and PistaRecordatorioTask requests a password hint for the typed user.
 * All guarded buttons share ultimoClick, so a click within a second of the last accepted one is
 * ignored.
 */
package gov.es.segsocial.lanzadera.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import es.privitor.libraries.activities.AtlActivity;
import es.privitor.libraries.constants.AtlConstants;
import es.privitor.libraries.utils.AtlProgressDialog;
import es.privitor.libraries.utils.HttpUtil;
import es.privitor.seguridadsocial.comun.bl.LoginBL;
import es.privitor.seguridadsocial.comun.models.LoginModel;
import es.privitor.seguridadsocial.comun.models.MensajeModel;
import es.privitor.seguridadsocial.comun.models.ResultadoPistaRecordatorioModel;
import es.privitor.seguridadsocial.comun.models.ResultadoValidacionModel;

import gov.es.segsocial.lanzadera.R;

import java.util.Date;

/**
 * The class uses isTablet() and atlActivityUtil without declaring them, so both come from
 * AtlActivity. The result of a successful login goes back to the caller through
 * setResult(RESULT_OK).
 */
public class LoginActivity extends AtlActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Starting at 0 lets the first guarded click through, because the current time minus 0 is
		// far above TIEMPO_CLICKS.
		this.ultimoClick = 0;
		if (isTablet()) {
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		layoutLoginUsuario = (LinearLayout)findViewById(R.id.layoutLoginUsuario);
		layoutLoginContrasenya = (LinearLayout)findViewById(R.id.layoutLoginContrasenya);
		layoutLoginTelefono = (LinearLayout)findViewById(R.id.layoutLoginTelefono);
		// With no extras, nivelSeguridad stays null and the screen runs in simple mode, with user
		// and password only.
		if (getIntent().getExtras() != null) {
			nivelSeguridad = getIntent().getExtras().getString("NIVEL_SEGURIDAD");			
		}
		else nivelSeguridad = null;
		// The same "ALTO" test is repeated in LoginBackground.doInBackground and onPostExecute, so
		// the visible fields, the validation call and the post-login step all follow this one
		// value.
		if (nivelSeguridad != null && nivelSeguridad.equals("ALTO")) {
			layoutLoginUsuario.setVisibility(View.VISIBLE);
			layoutLoginContrasenya.setVisibility(View.VISIBLE);
			layoutLoginTelefono.setVisibility(View.VISIBLE);			
		}
		else {
			layoutLoginUsuario.setVisibility(View.VISIBLE);
			layoutLoginContrasenya.setVisibility(View.VISIBLE);
			layoutLoginTelefono.setVisibility(View.GONE);	
		}
		HttpUtil.shutdown();
		layoutLoginPopup = (RelativeLayout)findViewById(R.id.layoutLoginPopup);
		toggleLoginRecordar = (ToggleButton)findViewById(R.id.toggleLoginRecordar);
		buttonLoginInformacion = (Button)findViewById(R.id.buttonLoginInformacion);
		buttonLoginInformacion.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				layoutLoginPopup.setVisibility(View.VISIBLE);
			}
		});
		buttonLoginCerrar = (Button)findViewById(R.id.buttonLoginCerrar);
		buttonLoginCerrar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				layoutLoginPopup.setVisibility(View.GONE);
			}
		});		
		
		editLoginUsuario = (EditText)findViewById(R.id.editLoginUsuario);
		editLoginPass = (EditText)findViewById(R.id.editLoginPass);
		editLoginTelefono = (EditText)findViewById(R.id.editLoginTelefono);
		// On phones the three fields start non-focusable, so none can take focus when the screen
		// opens. The first tap makes a field focusable, focuses it and forces the soft keyboard
		// open. On tablets the fields behave normally.
		if (!isTablet()) {
			editLoginUsuario.setFocusable(false);
			editLoginUsuario.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View view) {
					editLoginUsuario.setFocusable(true);
					editLoginUsuario.setFocusableInTouchMode(true);		 
					editLoginUsuario.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);		 
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);		
				}
			});
			editLoginPass.setFocusable(false);
			editLoginPass.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View view) {
					editLoginPass.setFocusable(true);
					editLoginPass.setFocusableInTouchMode(true);		 
					editLoginPass.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);		 
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);		
				}
			});
			editLoginTelefono.setFocusable(false);
			editLoginTelefono.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View view) {
					editLoginTelefono.setFocusable(true);
					editLoginTelefono.setFocusableInTouchMode(true);		 
					editLoginTelefono.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);		 
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);		
				}
			});
		}
		// A saved login fills the form only when its password is non-null, and the user name is
		// filled only in that case too.
		LoginModel loginModel = LoginBL.obtenerLoginGuardado(this);
		if (loginModel != null) {
			if (loginModel.getPass() != null) {
				editLoginPass.setText(loginModel.getPass());
				editLoginUsuario.setText(loginModel.getUser());
			}
		}			
		buttonAcceder = (Button)findViewById(R.id.buttonAcceder);
		// Starts a login directly or, when "remember" is on and the stored NO_VOLVER_A_MOSTRAR
		// value is empty, shows the legal popup first. In that case buttonAceptarLegal starts the
		// login.
		buttonAcceder.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				// Debounce shared by every guarded button. For example, after an accepted click at
				// t=5000 ms, a click at 5800 gives 800, which is not above 1000, so it is ignored.
				// A click at 6001 gives 1001 and is accepted and becomes the new ultimoClick. The
				// information and close buttons of the login popup skip this check.
				if ((new Date().getTime() - ultimoClick) > TIEMPO_CLICKS) {
					ultimoClick = new Date().getTime();		
					if (toggleLoginRecordar.isChecked()) {
						// The legal popup is skipped once LoginBackground has stored
						// NO_VOLVER_A_MOSTRAR after a validated login with both toggles checked.
						if (atlActivityUtil.getStringConfigValue("NO_VOLVER_A_MOSTRAR", AtlConstants.CONFIG_PERSIST).equals("")) {
							layoutLoginPopupLegal.setVisibility(View.VISIBLE);
						}
						else {
							atlProgressDialog.show();
							new LoginBackground().execute();
						}
					}
					else {
						atlProgressDialog.show();
						new LoginBackground().execute();
					}
					//cerrar teclado
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editLoginUsuario.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(editLoginPass.getWindowToken(), 0);					
				}
			}
		});
		buttonRegistrar = (Button)findViewById(R.id.buttonRegistrar);
		buttonRegistrar.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				if ((new Date().getTime() - ultimoClick) > TIEMPO_CLICKS) {
					ultimoClick = new Date().getTime();		
					// Opens the registration screen with startActivity, so no result comes back to
					// this activity.
					Intent i = new Intent(LoginActivity.this, RegistrarActivity.class);
					startActivity(i);	
				}
			}
		});		
		buttonEnvioPista = (Button)findViewById(R.id.buttonEnvioPista);
		buttonEnvioPista.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				if ((new Date().getTime() - ultimoClick) > TIEMPO_CLICKS) {
					ultimoClick = new Date().getTime();		
					atlProgressDialog.show();
					// The "" argument is ignored by PistaRecordatorioTask, which reads the user
					// field itself. It hides the progress dialog shown here in its onPostExecute.
					new PistaRecordatorioTask().execute("");
				}
			}
		});			
		// Assigned after the Acceder listener was attached. That listener reads this field only on
		// click, after onCreate has returned.
		layoutLoginPopupLegal = findViewById(R.id.layoutLoginPopupLegal);
		buttonAceptarLegal = (Button)findViewById(R.id.buttonAceptarLegal);
		buttonAceptarLegal.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				if ((new Date().getTime() - ultimoClick) > TIEMPO_CLICKS) {
					ultimoClick = new Date().getTime();		
					atlProgressDialog.show();
					// The NO_VOLVER_A_MOSTRAR choice is not saved here. LoginBackground saves it
					// only after a validated login.
					new LoginBackground().execute();
				}
				
			}
		});
		buttonCancelarLegal = (Button)findViewById(R.id.buttonCancelarLegal);
		buttonCancelarLegal.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				if ((new Date().getTime() - ultimoClick) > TIEMPO_CLICKS) {
					ultimoClick = new Date().getTime();		
					layoutLoginPopupLegal.setVisibility(View.GONE);
				}
			}
		});
		// Read only in LoginBackground.onPostExecute, together with toggleLoginRecordar, to decide
		// whether to persist NO_VOLVER_A_MOSTRAR.
		toggleLegalNoVolverAMostrar = (ToggleButton)findViewById(R.id.toggleLegalNoVolverAMostrar);
	    editRegistrarCodigo = (EditText)findViewById(R.id.editRegistrarCodigo);		
	    
	    // This popup is the second login step for level "ALTO". LoginBackground makes it visible,
	    // and PopupTask submits the code typed into editRegistrarCodigo.
	    layoutPopup = findViewById(R.id.layoutPopup);
	    buttonRegistrarPopupAceptar = (Button)findViewById(R.id.buttonRegistrarPopupAceptar);
	    // The popup's accept button takes the login label at runtime instead of whatever the
	    // layout defines.
	    buttonRegistrarPopupAceptar.setText(R.string.login_acceder);
	    buttonRegistrarPopupAceptar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				if ((new Date().getTime() - ultimoClick) > TIEMPO_CLICKS) {
					ultimoClick = new Date().getTime();		
					// No progress dialog is shown for this task. PopupTask still hides
					// atlProgressDialog on its non-error path.
					new PopupTask().execute("");
				}
			}
		});		    	  	    
	    buttonRegistrarCerrar = (Button)findViewById(R.id.buttonRegistrarCerrar);
	    buttonRegistrarCerrar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				if ((new Date().getTime() - ultimoClick) > TIEMPO_CLICKS) {
					ultimoClick = new Date().getTime();		
					layoutPopup.setVisibility(View.GONE);
				}
			}
		});	    	    				
	    buttonRegistrarPopupCancelar = (Button)findViewById(R.id.buttonRegistrarPopupCancelar);
	    buttonRegistrarPopupCancelar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				if ((new Date().getTime() - ultimoClick) > TIEMPO_CLICKS) {
					ultimoClick = new Date().getTime();
					layoutPopup.setVisibility(View.GONE);
				}
			}
		});
	    
	    // Created after all listeners are attached. They read it only on click, and it is hidden
	    // at once so the screen opens without it.
	    atlProgressDialog = new AtlProgressDialog(this, "Cargando...");
		atlProgressDialog.hide();			
	}
	
	@Override
	protected void onDestroy() {
		// Setting the field to null makes the null checks in the tasks' onPostExecute skip the
		// dialog if a task finishes after the activity is destroyed.
		if (atlProgressDialog != null) {
			atlProgressDialog.hide();
			atlProgressDialog.dismiss();
			atlProgressDialog = null;
		}	
		super.onDestroy();
	}
	
	/**
	 * Validates the form off the UI thread and returns one of three codes. ERROR_NINGUNO means a
	 * result with no exception message, ERROR_EXCEPCION means the call threw, and
	 * ERROR_MENSAJE_EXCEPCION means the result carries a non-empty exception message.
	 * onPostExecute turns each code into dialogs and navigation.
	 */
	class LoginBackground extends AsyncTask<String, Float, Integer> {
		private static final int ERROR_NINGUNO = 0;
		private static final int ERROR_EXCEPCION = 1;
		private static final int ERROR_MENSAJE_EXCEPCION = 2;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(String... parametros) {			
			Integer error = ERROR_NINGUNO;
			try {				
		       // At level "ALTO" the phone number is sent as well, through validacionDobleA.
		       // Otherwise validacionSimple gets only user and password. Both receive the remember
		       // flag.
		       if (nivelSeguridad != null && nivelSeguridad.equals("ALTO")) {
					resultadoValidacion = LoginBL.validacionDobleA(
							LoginActivity.this,
							editLoginUsuario.getText().toString(),
							editLoginPass.getText().toString(),
							editLoginTelefono.getText().toString(),
							toggleLoginRecordar.isChecked());		        	
		        }
		        else {
		        	resultadoValidacion = LoginBL.validacionSimple(LoginActivity.this,
							editLoginUsuario.getText().toString(),
							editLoginPass.getText().toString(),
							toggleLoginRecordar.isChecked());
		        }
		        // A non-empty mensajeExcepcion turns an otherwise returned result into
		        // ERROR_MENSAJE_EXCEPCION. This check sits inside the try, so any exception it
		        // throws also ends as ERROR_EXCEPCION.
		        if (resultadoValidacion.getMensajeExcepcion() != null &&
		        		!resultadoValidacion.getMensajeExcepcion().equals("")) {
					error = ERROR_MENSAJE_EXCEPCION;		        	
		        }
					
			} catch (Exception e) {
				error = ERROR_EXCEPCION;
			}
			return error;
		}
		@Override
		protected void onPostExecute(final Integer error) {
			super.onPostExecute(error);
			// A thrown exception shows a fixed error text and logs out at once, without waiting
			// for the dialog to be dismissed.
			if (error == ERROR_EXCEPCION) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle(getResources().getString(R.string.literal_error));
				builder.setMessage("Error login. Inténtelo de nuevo.");
				builder.setCancelable(false);
				builder.setPositiveButton(getResources().getString(R.string.comun_si),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						    dialog.dismiss();
						}
				});
				builder.create().show();
				LoginBL.logout(LoginActivity.this);
			}
			// Here the logout and HttpUtil.shutdown() run only when the user presses the dialog
			// button, not when the dialog appears.
			if (error == ERROR_MENSAJE_EXCEPCION) {
				new AlertDialog.Builder(LoginActivity.this)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setMessage(resultadoValidacion.getMensajeExcepcion())
			    .setCancelable(false)
			    .setPositiveButton(getResources().getString(R.string.comun_si),
			    		new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	LoginBL.logout(LoginActivity.this);
			        	HttpUtil.shutdown();
			        }
			    }).show();
			}
			if (error == ERROR_NINGUNO) {
				// All messages are joined into one dialog. Each is prefixed with a newline and the
				// first newline is then removed, so ["A","B"] becomes "\nA\nB" and then "A\nB".
				// The title turns into the error label if any message's tipo equals the
				// R.string.error text.
				if (resultadoValidacion.getMensajes() != null &&
						!resultadoValidacion.getMensajes().isEmpty()) {
					String mensajes = "";
					String tipo = getResources().getString(R.string.literal_info);
					for (MensajeModel mensaje : resultadoValidacion.getMensajes()) {
						mensajes += "\n" + mensaje.getMensaje();
						if (mensaje.getTipo().equals(getResources().getString(
								R.string.error))) {
							tipo = getResources().getString(
									R.string.literal_error);
						}
					}
					mensajes = mensajes.replaceFirst("\n", "");
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setTitle(tipo);
					builder.setCancelable(false);
					builder.setMessage(mensajes);
					builder.setPositiveButton(LoginActivity.this.getResources().getString(R.string.comun_si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							    dialog.dismiss();
							}
					});
					builder.create().show();
				}
		        // A validated login at level "ALTO" stays on this screen and opens the code popup
		        // for PopupTask. Other levels return RESULT_OK and close at once, so the messages
		        // dialog above is shown only as the activity finishes. A failed validation logs
		        // out.
		        if (resultadoValidacion.isValidado()) {
		        	if (toggleLoginRecordar.isChecked() && toggleLegalNoVolverAMostrar.isChecked()) {
		        		atlActivityUtil.setStringConfigValue("NO_VOLVER_A_MOSTRAR", "NO_VOLVER_A_MOSTRAR", AtlConstants.CONFIG_PERSIST);
		        	}	        	
		    		if (nivelSeguridad != null && nivelSeguridad.equals("ALTO")) {
		    			layoutPopup.setVisibility(View.VISIBLE);
		    		}
		    		else {
						Intent returnIntent = new Intent();
						setResult(RESULT_OK, returnIntent);				
		        		finish();
		    		}
		        }
		        else {
		        	LoginBL.logout(LoginActivity.this);
		        }
			}
			// Reached for all three codes, so the progress dialog is hidden after every login
			// attempt.
			if (atlProgressDialog != null) {
				atlProgressDialog.hide();
			}
		}
	}
	/**
	 * Second login step. It sends the popup code to validacionDobleB and stores the result in
	 * resultadoValidacion2. On exception or on a non-empty exception message, an error dialog
	 * appears whose button only closes the popup. Otherwise success and message dialogs are shown.
	 */
	class PopupTask extends AsyncTask<String, Float, Integer> {
		private static final int ERROR_NINGUNO = 0;
		private static final int EXCEPCION = 1;
		@Override
		protected Integer doInBackground(String... parametro) {
			Integer error = ERROR_NINGUNO;
			try {
				resultadoValidacion2 = LoginBL.validacionDobleB(
						editRegistrarCodigo.getText().toString(),
						LoginActivity.this);
			} catch (Exception e) {
				error = EXCEPCION;
			}
			return error;
		}

		@Override
		protected void onPostExecute(Integer error) {
			super.onPostExecute(error);
			if (error == EXCEPCION) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle(getResources().getString(R.string.literal_error));
				builder.setMessage("Error registrando");
				builder.setCancelable(false);
				builder.setPositiveButton(LoginActivity.this.getResources().getString(R.string.comun_si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
					        	dialog.dismiss(); 
					        	layoutPopup.setVisibility(View.GONE);
					        }
				});
				builder.create().show();
			} 
			else {
				if (resultadoValidacion2.getMensajeExcepcion() != null &&
						!resultadoValidacion2.getMensajeExcepcion().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setTitle(getResources().getString(R.string.literal_error));
					builder.setMessage(resultadoValidacion2.getMensajeExcepcion());
					builder.setCancelable(false);
					builder.setPositiveButton(getResources().getString(R.string.comun_si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							    dialog.dismiss(); 
					        	layoutPopup.setVisibility(View.GONE);
							}
					});
					builder.create().show();
				}
				else {
					// RESULT_OK and finish() run only when the user presses this dialog's button.
					// The messages dialog below may open on top of it from the same result.
					if (resultadoValidacion2.isExito()) {				
						AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
						builder.setTitle(getResources().getString(R.string.literal_info));
						builder.setMessage("Login OK");
					builder.setCancelable(false);
    		    	    builder.setPositiveButton(getResources().getString(R.string.comun_si),
    		    	    		new DialogInterface.OnClickListener() {
    		    			    public void onClick(DialogInterface dialog, int id) {
	    		    			    dialog.dismiss(); 
					        	    layoutPopup.setVisibility(View.GONE);
	    		    			    Intent returnIntent = new Intent();
	    		    			    setResult(RESULT_OK, returnIntent);				
	    		    			    finish();
    		    			    }
    		    		});
						builder.create().show();
					}
					// Messages are joined and the title is chosen the same way as in
					// LoginBackground: newline-prefixed, first newline removed, error title if any
					// tipo matches R.string.error.
					if (resultadoValidacion2.getMensajes() != null &&
							!resultadoValidacion2.getMensajes().isEmpty()) {
						String mensajes = "";
						String tipo = getResources().getString(R.string.literal_info);
						for (MensajeModel mensaje : resultadoValidacion2.getMensajes()) {
							mensajes += "\n" + mensaje.getMensaje();
							if (mensaje.getTipo().equals(getResources().getString(R.string.error))) {
								tipo = getResources().getString(
										R.string.literal_error);
							}
						}
						mensajes = mensajes.replaceFirst("\n", "");
						AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
						builder.setTitle(tipo);
						builder.setCancelable(false);
						builder.setMessage(mensajes);
						builder.setPositiveButton(LoginActivity.this.getResources().getString(R.string.comun_si),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								    dialog.dismiss();
								}
						});
						builder.create().show();
					}
					// The progress dialog is hidden only on this path; the two error branches
					// above leave it as it was. It is null once onDestroy has run.
					if (atlProgressDialog != null) {
						atlProgressDialog.hide();
					}
				}
			}
		}
	}		
	/**
	 * Requests a password hint for the typed user. The result lives in this task instance rather
	 * than in an activity field. An empty user field returns ERROR_NO_DNI without calling LoginBL.
	 */
	class PistaRecordatorioTask extends AsyncTask<String, Float, Integer> {
		private static final int ERROR_NINGUNO = 0;
		private static final int ERROR_EXCEPCION = 1;
		private static final int ERROR_NO_DNI = 2;
		private ResultadoPistaRecordatorioModel resultadoPistaRecordatorio;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(String... parametros) {			
			try {
				// Only the empty string is rejected, so a field holding just spaces is still sent.
				if (editLoginUsuario.getText() != null && !editLoginUsuario.getText().toString().equals("")) {
					resultadoPistaRecordatorio = LoginBL.pistaRecordatorio(LoginActivity.this,
							editLoginUsuario.getText().toString());
				}
				else {
					return ERROR_NO_DNI;
				}
			} catch (Exception e) {
				// Both early returns skip the final ERROR_NINGUNO, so each outcome maps to exactly
				// one code.
				return ERROR_EXCEPCION;
			}
			return ERROR_NINGUNO;
		}
		@Override
		protected void onPostExecute(final Integer error) {
			// The progress dialog is hidden first so every outcome below, including errors, starts
			// without it. It is null once onDestroy has run.
			if (atlProgressDialog != null) {
				atlProgressDialog.hide();
			}
			super.onPostExecute(error);
			// On success, up to three separate dialogs may open one after another from the same
			// result: the joined messages, the exception message and the success notice. Each is
			// shown independently.
			if (error == ERROR_NINGUNO) {
				if (resultadoPistaRecordatorio.getMensajes() != null &&
						!resultadoPistaRecordatorio.getMensajes().isEmpty()) {
					String mensajes = "";
					String tipo = getResources().getString(R.string.literal_info);
					for (MensajeModel mensaje : resultadoPistaRecordatorio.getMensajes()) {
						mensajes += "\n" + mensaje.getMensaje();
						if (mensaje.getTipo().equals(getResources().getString(
								R.string.error))) {
							tipo = getResources().getString(
									R.string.literal_error);
						}
					}
					mensajes = mensajes.replaceFirst("\n", "");
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setTitle(tipo);
					builder.setMessage(mensajes);
					builder.setCancelable(false);
					builder.setPositiveButton(LoginActivity.this.getResources().getString(R.string.comun_si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							    dialog.dismiss();
							}
					});
					builder.create().show();
				}
		    	if (resultadoPistaRecordatorio.getMensajeExcepcion() != null &&
		    			!resultadoPistaRecordatorio.getMensajeExcepcion().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setTitle(getResources().getString(R.string.literal_error));
					builder.setMessage(resultadoPistaRecordatorio.getMensajeExcepcion());
					builder.setCancelable(false);
					builder.setPositiveButton(LoginActivity.this.getResources().getString(R.string.comun_si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							    dialog.dismiss();
							}
					});
					builder.create().show();	
		    	}
		    	if (resultadoPistaRecordatorio.isExito()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setTitle(getResources().getString(R.string.literal_info));
					builder.setMessage("Envío de pista solicitado con éxito.");
					builder.setCancelable(false);
					builder.setPositiveButton(LoginActivity.this.getResources().getString(R.string.comun_si),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							    dialog.dismiss();
							}
					});
					builder.create().show();		    		
		        }
			}
			else if (error == ERROR_EXCEPCION) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle(getResources().getString(R.string.literal_error));
				builder.setMessage("Error solicitando pista");
				builder.setCancelable(false);
				builder.setPositiveButton(LoginActivity.this.getResources().getString(R.string.comun_si),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						    dialog.dismiss();
						}
				});
				builder.create().show();				
			}
			else if (error == ERROR_NO_DNI) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle(getResources().getString(R.string.literal_error));
				// The missing-user text comes from a string resource, unlike the literal texts in
				// the other branches.
				builder.setMessage(R.string.login_pista_no_dni);
				builder.setCancelable(false);
				builder.setPositiveButton(LoginActivity.this.getResources().getString(R.string.comun_si),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						    dialog.dismiss();
						}
				});
				builder.create().show();				
			}
		}
	}
	/**
	 * Shared by all three tasks and the buttons. onDestroy sets it to null, and the tasks'
	 * onPostExecute checks for that.
	 */
	private AtlProgressDialog atlProgressDialog;
	/**
	 * Either null, "ALTO", or any other value, which is handled like null (simple login without
	 * phone).
	 */
	private String nivelSeguridad;
	private Button buttonAcceder;
	private Button buttonRegistrar;
	private LinearLayout layoutLoginUsuario;
	private LinearLayout layoutLoginContrasenya;
	private LinearLayout layoutLoginTelefono;
	private EditText editLoginUsuario;
	private EditText editLoginPass;	
	private EditText editLoginTelefono;
	private ToggleButton toggleLoginRecordar;
	private Button buttonLoginInformacion;
	private RelativeLayout layoutLoginPopup;
	private Button buttonLoginCerrar;
	/**
	 * Written in LoginBackground.doInBackground and read only in its onPostExecute, after the
	 * background step has returned. A second login task started while one is running would
	 * overwrite it.
	 */
	private ResultadoValidacionModel resultadoValidacion;
	private ToggleButton toggleLegalNoVolverAMostrar;
	private View layoutLoginPopupLegal;
	private Button buttonAceptarLegal;
	private Button buttonCancelarLegal;	
	private Button buttonEnvioPista;
	/**
	 * Minimum gap in milliseconds between accepted clicks on the guarded buttons. It is static but
	 * not final.
	 */
	private static long TIEMPO_CLICKS = 1000L;
	/**
	 * Time in milliseconds of the last accepted guarded click, shared across all guarded buttons,
	 * so a click on one button also blocks the others for TIEMPO_CLICKS.
	 */
	private long ultimoClick;
	
	private EditText editRegistrarCodigo;
	private View layoutPopup;
	private Button buttonRegistrarPopupAceptar;
	private Button buttonRegistrarPopupCancelar;
	private Button buttonRegistrarCerrar;
	/**
	 * Result of the second step, written by PopupTask.doInBackground and read in its
	 * onPostExecute, separate from resultadoValidacion.
	 */
	private ResultadoValidacionModel resultadoValidacion2;	

}
