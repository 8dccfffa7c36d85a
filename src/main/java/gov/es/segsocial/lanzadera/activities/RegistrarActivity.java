/*
 * Drives a multi-step account registration screen against a remote service. The identity form goes
 * through RegistroBL.registrar1, which yields a ticket and session kept in temporary config, and
 * then registrar2. The password form goes to registrar3, and the code typed in the popup goes to
 * registrar4. Each step runs in an AsyncTask whose onPostExecute shows the server messages and
 * then reveals the next form or popup, or ends the registration through finalizarRegistro. The
 * result models kept in fields carry the session and ticket from one step to the next, so the
 * steps must run in that order.
 */
package gov.es.segsocial.lanzadera.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import es.privitor.libraries.activities.AtlActivity;
import es.privitor.libraries.constants.AtlConstants;
import es.privitor.libraries.utils.AtlProgressDialog;
import es.privitor.libraries.utils.HttpUtil;
import es.privitor.seguridadsocial.comun.bl.ComunBL;
import es.privitor.seguridadsocial.comun.bl.RegistroBL;
import es.privitor.seguridadsocial.comun.constants.ComunConstants;
import es.privitor.seguridadsocial.comun.models.MensajeModel;
import es.privitor.seguridadsocial.comun.models.ResultadoCancelarServicioModel;
import es.privitor.seguridadsocial.comun.models.ResultadoRegistrar1Model;
import es.privitor.seguridadsocial.comun.models.ResultadoRegistrar2Model;
import es.privitor.seguridadsocial.comun.models.ResultadoRegistrar3Model;
import es.privitor.seguridadsocial.comun.models.ResultadoRegistrar4Model;

import gov.es.segsocial.lanzadera.R;

/**
 * Holds the view references and step results that the inner tasks share; each doInBackground reads
 * the EditText and Spinner values directly while it builds its request.
 */
public class RegistrarActivity extends AtlActivity {

	/**
	 * Document type codes sent to registrar2. The spinner position picks one: position 0 gives 1,
	 * position 1 gives 2, and any later position gives 6.
	 */
	private static final int TIPO_DOCUMENTO_DNI = 1;
	private static final int TIPO_DOCUMENTO_PASAPORTE = 2;
	private static final int TIPO_DOCUMENTO_NIE = 6;

	/**
	 * Single shared loading dialog: each step shows it before starting its task, and that task's
	 * onPostExecute hides it again.
	 */
	private AtlProgressDialog atlProgressDialog;
	private LinearLayout layoutFormulario1;
	
	/**
	 * Its visibility marks the current step: while it is not VISIBLE, Siguiente submits the first
	 * form, otherwise the second.
	 */
	private View layoutFormulario2;
	private Button buttonRegistrarSiguiente;
	
	private Spinner spinnerTipoDocumento;
	private EditText editRegistrarDocumento;
	private EditText editRegistrarNAF;
	private EditText editRegistrarNacimiento;
	private EditText editRegistrarTelefono;

	/**
	 * Results of each server step. Later tasks read the session and ticket from the earlier model
	 * (registrar3 from model 2, registrar4 from model 3), and each onPostExecute reads the model
	 * its own doInBackground just set.
	 */
	private ResultadoRegistrar1Model resultadoRegistrar1Model;
	private ResultadoRegistrar2Model resultadoRegistrar2Model;
	private ResultadoRegistrar3Model resultadoRegistrar3Model;
	private ResultadoRegistrar4Model resultadoRegistrar4Model;

	private EditText editRegistrarPassword;
	private EditText editRegistrarPasswordConf;
	private EditText editRegistrarPista;

	/**
	 * Overlay for the confirmation code, made visible only after registrar3 succeeds without
	 * error-type messages.
	 */
	private RelativeLayout layoutPopup;
	private Button buttonRegistrarCerrar;
	
	private EditText editRegistrarCodigo;
	private Button buttonRegistrarPopupAceptar;
	private Button buttonRegistrarPopupCancelar;
	
	/**
	 * True until registrar1 succeeds, so repeated Siguiente taps on the first form reuse the
	 * stored ticket and session instead of opening a new one; it stays true after a failed
	 * registrar1, so the next tap retries it.
	 */
	private boolean pedirSesion;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes the screen directly. It cancels the server
		// service with the stored session and ticket, and CancelarServicioTask then ends the
		// registration whatever the outcome.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same keys that PrimerFormulario stores after registrar1 and that finalizarRegistro
			// clears.
			String ticket = atlActivityUtil.getStringConfigValue("TICKET", AtlConstants.CONFIG_TEMP);
			String sesion = atlActivityUtil.getStringConfigValue("SESION", AtlConstants.CONFIG_TEMP);
			new CancelarServicioTask(sesion, ticket).execute();
			// Returning true consumes the key, so the default back handling does not close the
			// activity before the cancel task has run.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	// Interceptamos el evento onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registrar);
		
        // Tablets are locked to landscape and all other devices to portrait.
        if(isTablet())
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        else
	        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		pedirSesion = true;
		
		// Created once and hidden at once, so the tasks can call show and hide on it at any later
		// time.
		atlProgressDialog = new AtlProgressDialog(this, "Cargando...");
		atlProgressDialog.hide();

		editRegistrarDocumento = (EditText) findViewById(R.id.editRegistrarDocumento);
		// The four first-form fields start unfocusable, so none of them grabs focus when the
		// screen opens. A tap makes the field focusable, focuses it and forces the soft keyboard
		// up. The same pattern repeats below for NAF, birth date and phone.
		editRegistrarDocumento.setFocusable(false);
		editRegistrarDocumento.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editRegistrarDocumento.setFocusable(true);
				editRegistrarDocumento.setFocusableInTouchMode(true);
				editRegistrarDocumento.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});

		editRegistrarNAF = (EditText) findViewById(R.id.editRegistrarNAF);
		editRegistrarNAF.setFocusable(false);
		editRegistrarNAF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editRegistrarNAF.setFocusable(true);
				editRegistrarNAF.setFocusableInTouchMode(true);
				editRegistrarNAF.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});

		editRegistrarNacimiento = (EditText) findViewById(R.id.editRegistrarNacimiento);
		editRegistrarNacimiento.setFocusable(false);
		editRegistrarNacimiento.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editRegistrarNacimiento.setFocusable(true);
				editRegistrarNacimiento.setFocusableInTouchMode(true);
				editRegistrarNacimiento.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});

		editRegistrarTelefono = (EditText) findViewById(R.id.editRegistrarTelefono);
		editRegistrarTelefono.setFocusable(false);
		editRegistrarTelefono.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editRegistrarTelefono.setFocusable(true);
				editRegistrarTelefono.setFocusableInTouchMode(true);
				editRegistrarTelefono.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});

		editRegistrarPassword = (EditText) findViewById(R.id.editRegistrarPassword);
		editRegistrarPasswordConf = (EditText) findViewById(R.id.editRegistrarPasswordConf);
		editRegistrarPista = (EditText) findViewById(R.id.editRegistrarPista);
		
		layoutFormulario1 = (LinearLayout) findViewById(R.id.layoutFormulario1);
		layoutFormulario2 = findViewById(R.id.layoutFormulario2);


		buttonRegistrarSiguiente = (Button) findViewById(R.id.buttonRegistrarSiguiente);
		buttonRegistrarSiguiente.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The second form becomes visible only when registrar2 succeeds in
				// PrimerFormulario, so this check decides which step the button submits.
				if (layoutFormulario2.getVisibility() != View.VISIBLE) {
					atlProgressDialog.show();
					new PrimerFormulario().execute("");

				} else {
					atlProgressDialog.show();
					new SegundoFormulario().execute("");
				}
			}
		});

		editRegistrarCodigo
				= (EditText) findViewById(R.id.editRegistrarCodigo);
		layoutPopup = (RelativeLayout) findViewById(R.id.layoutPopup);

		// Only hides the popup; unlike Cancelar below, it does not end the registration or clear
		// the stored session.
		buttonRegistrarCerrar = (Button) findViewById(R.id.buttonRegistrarCerrar);
		buttonRegistrarCerrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layoutPopup.setVisibility(View.GONE);
			}
		});


		buttonRegistrarPopupAceptar = (Button) findViewById(R.id.buttonRegistrarPopupAceptar);
		buttonRegistrarPopupAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				atlProgressDialog.show();
				new Popup().execute("");
			}
		});

		// Cancelling the code step ends the whole registration and closes the screen.
		buttonRegistrarPopupCancelar = (Button) findViewById(R.id.buttonRegistrarPopupCancelar);
		buttonRegistrarPopupCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layoutPopup.setVisibility(View.GONE);
				finalizarRegistro();
			}
		});

		spinnerTipoDocumento = (Spinner) findViewById(R.id.spinnerTipoDocumento);
		// Entries come from ComunConstants.tiposDocumento; their order must match the
		// position-to-code mapping in PrimerFormulario.
		ArrayAdapter<String> adapterLineas = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ComunConstants.tiposDocumento);
		adapterLineas.setDropDownViewResource(R.layout.item_spinner);
		spinnerTipoDocumento.setAdapter(adapterLineas);

	}
	
	@Override
	protected void onDestroy() {
		// Hiding and dismissing here keeps the dialog window from outliving the activity when it
		// is destroyed while a task is still running.
		if (atlProgressDialog != null) {
			atlProgressDialog.hide();
			atlProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * First step: opens the registration session when needed and sends the identity data. Result
	 * code 0 means success, 1 means any exception, and 2 means registrar1 did not report success.
	 */
	class PrimerFormulario extends AsyncTask<String, Float, Integer> {

		private static final int ERROR_NINGUNO = 0;
		private static final int EXCEPCION_SESSION = 1;
		private static final int ERROR_SESSION = 2;

		@Override
		protected Integer doInBackground(String... parametros) {
			Integer error = ERROR_NINGUNO;
			try {
				
				int tipoDocumento = TIPO_DOCUMENTO_DNI;
				// Only the first successful pass goes through registrar1; both branches then make
				// the same registrar2 call with the stored ticket and session.
				if(pedirSesion) {					
					// registrar1 needs only the context; its result supplies the ticket and
					// session for every later call.
					resultadoRegistrar1Model = RegistroBL.registrar1(RegistrarActivity.this);
					if(resultadoRegistrar1Model.isExito()) {
						// Ticket and session go into temporary config so that registrar2, the
						// back-key cancel and finalizarRegistro all use the same pair.
						atlActivityUtil.setStringConfigValue("TICKET", resultadoRegistrar1Model.getTicket(), AtlConstants.CONFIG_TEMP);
						atlActivityUtil.setStringConfigValue("SESION", resultadoRegistrar1Model.getSession(), AtlConstants.CONFIG_TEMP);
						
						pedirSesion = false;
						
						// Example: the second entry (position 1) sends 2, while positions 2 and
						// above send 6.
						if (spinnerTipoDocumento.getSelectedItemPosition() == 0) {
							tipoDocumento = TIPO_DOCUMENTO_DNI;
						} else if (spinnerTipoDocumento.getSelectedItemPosition() == 1) {
							tipoDocumento = TIPO_DOCUMENTO_PASAPORTE;
						} else {
							tipoDocumento = TIPO_DOCUMENTO_NIE;
						}
	
						resultadoRegistrar2Model
								= RegistroBL.registrar2(atlActivityUtil.getStringConfigValue("TICKET", AtlConstants.CONFIG_TEMP),
										atlActivityUtil.getStringConfigValue("SESION", AtlConstants.CONFIG_TEMP),
										tipoDocumento,
										editRegistrarDocumento.getText().toString(),
										editRegistrarNAF.getText().toString(),
										editRegistrarNacimiento.getText().toString(),
										editRegistrarTelefono.getText().toString(),
										RegistrarActivity.this);
					} else {
						// registrar2 is skipped here, so resultadoRegistrar2Model keeps whatever
						// it held before.
						error = ERROR_SESSION;
					}
				} else {
					if (spinnerTipoDocumento.getSelectedItemPosition() == 0) {
						tipoDocumento = TIPO_DOCUMENTO_DNI;
					} else if (spinnerTipoDocumento.getSelectedItemPosition() == 1) {
						tipoDocumento = TIPO_DOCUMENTO_PASAPORTE;
					} else {
						tipoDocumento = TIPO_DOCUMENTO_NIE;
					}

					resultadoRegistrar2Model
							= RegistroBL.registrar2(atlActivityUtil.getStringConfigValue("TICKET", AtlConstants.CONFIG_TEMP),
									atlActivityUtil.getStringConfigValue("SESION", AtlConstants.CONFIG_TEMP),
									tipoDocumento,
									editRegistrarDocumento.getText().toString(),
									editRegistrarNAF.getText().toString(),
									editRegistrarNacimiento.getText().toString(),
									editRegistrarTelefono.getText().toString(),
									RegistrarActivity.this);
				}
			} catch (Exception e) {
				// Any exception from either call lands here, including one from registrar2 after a
				// successful registrar1; by then pedirSesion has already been cleared.
				error = EXCEPCION_SESSION;
			}
			return error;
		}

		@Override
		protected void onPostExecute(Integer error) {
			super.onPostExecute(error);
			atlProgressDialog.hide();
			// Exceptions and server exception messages end the registration through
			// finalizarRegistro. Plain server messages only show a dialog, so the user can correct
			// the fields and retry.
			if (error == EXCEPCION_SESSION) {

				AlertDialog.Builder alertDialog
						= new AlertDialog.Builder(RegistrarActivity.this);
				alertDialog.setTitle(getResources().getString(R.string.literal_error));
				alertDialog.setMessage("Error registrando");
				alertDialog.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finalizarRegistro();
					}
				});
				alertDialog.create().show();
			} else if (error == ERROR_SESSION) {
				// An exception message takes precedence over the message list.
				if (resultadoRegistrar1Model!= null && resultadoRegistrar1Model.getMensajeExcepcion() != null && !resultadoRegistrar1Model.getMensajeExcepcion().equals("")) {

					AlertDialog.Builder alertDialog
							= new AlertDialog.Builder(RegistrarActivity.this);
					alertDialog.setTitle(getResources().getString(R.string.literal_error));
					alertDialog.setMessage(resultadoRegistrar1Model.getMensajeExcepcion());
					alertDialog.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							finalizarRegistro();
						}
					});
					alertDialog.create().show();
				} else if (resultadoRegistrar1Model.getMensajes() != null && !resultadoRegistrar1Model.getMensajes().isEmpty()) {

					// Each message gets a leading newline and the first newline is then removed,
					// so messages A and B become newline-A-newline-B and then A-newline-B. The
					// title switches to the error literal if any message has the error type.
					String mensajes = "";
					String tipo = getResources().getString(R.string.literal_info);
					for (MensajeModel mensaje : resultadoRegistrar1Model.getMensajes()) {
						mensajes += "\n" + mensaje.getMensaje();
						if (mensaje.getTipo().equals(getResources().getString(R.string.error))) {
							tipo = getResources().getString(R.string.literal_error);
						}
					}
					mensajes = mensajes.replaceFirst("\n", "");

					AlertDialog.Builder alertDialog
							= new AlertDialog.Builder(RegistrarActivity.this);
					alertDialog.setTitle(tipo);
					alertDialog.setMessage(mensajes);
					alertDialog.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}
			} else {
				// An exception message from registrar2 also ends the registration.
				if (resultadoRegistrar2Model != null && resultadoRegistrar2Model.getMensajeExcepcion()!= null && !resultadoRegistrar2Model.getMensajeExcepcion().equals("")) {

					AlertDialog.Builder alertDialog
							= new AlertDialog.Builder(RegistrarActivity.this);
					alertDialog.setTitle(getResources().getString(R.string.literal_error));
					alertDialog.setMessage(resultadoRegistrar2Model.getMensajeExcepcion());
					alertDialog.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							finalizarRegistro();
						}
					});
					alertDialog.create().show();
				} else {
					String tipo = getResources().getString(R.string.literal_info);
					if (resultadoRegistrar2Model != null && resultadoRegistrar2Model.getMensajes() != null && !resultadoRegistrar2Model.getMensajes().isEmpty()) {

						String mensajes = "";
						for (MensajeModel mensaje : resultadoRegistrar2Model.getMensajes()) {
							mensajes += "\n" + mensaje.getMensaje();
							if (mensaje.getTipo().equals(getResources().getString(R.string.error))) {
								tipo = getResources().getString(R.string.literal_error);
							}
						}
						mensajes = mensajes.replaceFirst("\n", "");

						AlertDialog.Builder alertDialog
								= new AlertDialog.Builder(RegistrarActivity.this);
						alertDialog.setTitle(tipo);
						alertDialog.setMessage(mensajes);
						alertDialog.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						alertDialog.create().show();
					}
					// Advances to the second form only when registrar2 reported success and no
					// message had the error type; with no messages, tipo stays the info literal.
					if(resultadoRegistrar2Model != null && resultadoRegistrar2Model.isExito() && !tipo.equals(getResources().getString(R.string.literal_error))) {
						layoutFormulario2.setVisibility(View.VISIBLE);
						layoutFormulario1.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Second step: sends the password, its confirmation and the hint with the session and ticket
	 * returned by registrar2, not with the values stored in config.
	 */
	class SegundoFormulario extends AsyncTask<String, Float, Integer> {

		private static final int ERROR_NINGUNO = 0;
		private static final int EXCEPCION_REGISTRO3 = 1;

		@Override
		protected Integer doInBackground(String... parametros) {
			Integer error = ERROR_NINGUNO;
			try {

				resultadoRegistrar3Model
						= RegistroBL.registrar3(resultadoRegistrar2Model.getSession(),
								editRegistrarPassword.getText().toString(),
								resultadoRegistrar2Model.getTicket(),
								editRegistrarPasswordConf.getText().toString(),
								editRegistrarPista.getText().toString(),
								RegistrarActivity.this);
			} catch (Exception e) {
				error = EXCEPCION_REGISTRO3;
			}
			return error;
		}

		@Override
		protected void onPostExecute(Integer error) {
			super.onPostExecute(error);
			atlProgressDialog.hide();
			// Follows the PrimerFormulario pattern: exceptions end the registration, messages are
			// joined into one dialog, and only success without error-type messages opens the code
			// popup.
			if (error == EXCEPCION_REGISTRO3) {

				AlertDialog.Builder alertDialog
						= new AlertDialog.Builder(RegistrarActivity.this);
				alertDialog.setTitle(getResources().getString(R.string.literal_error));
				alertDialog.setMessage("Error registrando.");
				alertDialog.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finalizarRegistro();
					}
				});
				alertDialog.create().show();
			} else {

				if (resultadoRegistrar3Model.getMensajeExcepcion() != null && !resultadoRegistrar3Model.getMensajeExcepcion().equals("")) {

					AlertDialog.Builder alertDialog
							= new AlertDialog.Builder(RegistrarActivity.this);
					alertDialog.setTitle(getResources().getString(R.string.literal_error));
					alertDialog.setMessage(resultadoRegistrar3Model.getMensajeExcepcion());
					alertDialog.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							finalizarRegistro();
						}
					});
					alertDialog.create().show();
				} else {
					String tipo = getResources().getString(R.string.literal_info);
					if (resultadoRegistrar3Model.getMensajes() != null && !resultadoRegistrar3Model.getMensajes()
							.isEmpty()) {

						String mensajes = "";
						for (MensajeModel mensaje : resultadoRegistrar3Model.getMensajes()) {
							mensajes += "\n" + mensaje.getMensaje();
							if (mensaje.getTipo().equals(getResources().getString(R.string.error))) {
								tipo = getResources().getString(R.string.literal_error);
							}
						}
						mensajes = mensajes.replaceFirst("\n", "");

						AlertDialog.Builder alertDialog
								= new AlertDialog.Builder(RegistrarActivity.this);
						alertDialog.setTitle(tipo);
						alertDialog.setMessage(mensajes);
						alertDialog.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						alertDialog.create().show();
					}
					// The popup opens over the second form, which stays visible beneath it.
					if (resultadoRegistrar3Model.isExito() && !tipo.equals(getResources().getString(R.string.literal_error))) {
						layoutPopup.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Final step: sends the code typed in the popup with the session and ticket from registrar3.
	 */
	class Popup extends AsyncTask<String, Float, Integer> {

		private static final int ERROR_NINGUNO = 0;
		private static final int EXCEPCION_REGISTRO4 = 1;

		@Override
		protected Integer doInBackground(String... parametros) {
			Integer error = ERROR_NINGUNO;
			try {

				resultadoRegistrar4Model
						= RegistroBL.registrar4(resultadoRegistrar3Model.getSession(),
								resultadoRegistrar3Model.getTicket(),
								editRegistrarCodigo.getText().toString(),
								RegistrarActivity.this);
			} catch (Exception e) {
				error = EXCEPCION_REGISTRO4;
			}
			return error;
		}

		@Override
		protected void onPostExecute(Integer error) {
			super.onPostExecute(error);
			atlProgressDialog.hide();

			if (error == EXCEPCION_REGISTRO4) {

				AlertDialog.Builder alertDialog
						= new AlertDialog.Builder(RegistrarActivity.this);
				alertDialog.setTitle(getResources().getString(R.string.literal_error));
				alertDialog.setMessage("Error registrando");
				alertDialog.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finalizarRegistro();
					}
				});
				alertDialog.create().show();
			} else {

				if (resultadoRegistrar4Model.getMensajeExcepcion() != null && !resultadoRegistrar4Model.getMensajeExcepcion().equals("")) {

					AlertDialog.Builder alertDialog
							= new AlertDialog.Builder(RegistrarActivity.this);
					alertDialog.setTitle(getResources().getString(R.string.literal_error));
					alertDialog.setMessage(resultadoRegistrar4Model.getMensajeExcepcion());
					alertDialog.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							finalizarRegistro();
						}
					});
					alertDialog.create().show();
				} else {
					// On success, accepting the dialog hides the popup and calls finish directly
					// instead of going through finalizarRegistro.
					if(resultadoRegistrar4Model.isExito()) {

						AlertDialog.Builder alertDialog
								= new AlertDialog.Builder(RegistrarActivity.this);
						alertDialog.setTitle(getResources().getString(R.string.literal_info));
						alertDialog.setMessage("Registro OK");
						alertDialog.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								layoutPopup.setVisibility(View.GONE);
								finish();
							}
						});
						alertDialog.create().show();
					}
					// Runs whether or not registrar4 succeeded, so a success can show both the OK
					// dialog and a message dialog.
					if (resultadoRegistrar4Model.getMensajes() != null && !resultadoRegistrar4Model.getMensajes()
							.isEmpty()) {
						String tipo = getResources().getString(R.string.literal_info);
						String mensajes = "";
						for (MensajeModel mensaje : resultadoRegistrar4Model.getMensajes()) {
							mensajes += "\n" + mensaje.getMensaje();
							if (mensaje.getTipo().equals(getResources().getString(R.string.error))) {
								tipo = getResources().getString(R.string.literal_error);
							}
						}
						mensajes = mensajes.replaceFirst("\n", "");

						AlertDialog.Builder alertDialog
								= new AlertDialog.Builder(RegistrarActivity.this);
						alertDialog.setTitle(tipo);
						alertDialog.setMessage(mensajes);
						alertDialog.setPositiveButton(getResources().getString(R.string.comun_si), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						alertDialog.create().show();
					}
				}
			}
		}
	}

	/**
	 * Cancels the server-side service for the given session and ticket. The progress dialog is
	 * shown in onPreExecute, so callers need not show it themselves.
	 */
	class CancelarServicioTask extends AsyncTask<String, Float, Integer> {

		/**
		 * Receives the value stored under SESION.
		 */
		private String jsessionid;
		private String ticket;
		private static final int ERROR_NINGUNO = 0;
		private static final int ERROR_EXCEPCION = 1;
		private ResultadoCancelarServicioModel cancelarServicio;

		@Deprecated
		private CancelarServicioTask() {
		}

		public CancelarServicioTask(String newJsessionid, String newTicket) {
			jsessionid = newJsessionid;
			ticket = newTicket;
		}

		@Override
		protected void onPreExecute() {
			atlProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... parametros) {
			Integer error = ERROR_NINGUNO;
			try {
				cancelarServicio = ComunBL.cancelarServicio(RegistrarActivity.this,
						jsessionid, ticket);
			} catch (Exception e) {
				error = ERROR_EXCEPCION;
			}
			return error;
		}

		@Override
		protected void onPostExecute(Integer error) {
			super.onPostExecute(error);
			atlProgressDialog.hide();

			if (error != ERROR_NINGUNO) {
				switch (error) {
				}

			}

			finalizarRegistro();
		}
	}

	/**
	 * Ends a registration from any step: it writes null to the stored TICKET and SESION, calls
	 * HttpUtil.shutdown, then closes the activity. It is reached from the error dialogs, from the
	 * popup's Cancelar and after the back-key cancel.
	 */
	private void finalizarRegistro() {
		atlActivityUtil.setStringConfigValue("TICKET", null, AtlConstants.CONFIG_TEMP);
		atlActivityUtil.setStringConfigValue("SESION", null, AtlConstants.CONFIG_TEMP);

		HttpUtil.shutdown();
		this.finish();
	}

}
