/*
 * Shows a fixed directory of two support phone lines and lets the user call one after confirming.
 * onCreate builds the InstitucionModel list in code and hands it to AdaptadorInstituciones, which
 * inflates one row per entry and wires its call button to a confirmation dialog. The same
 * instituciones list backs both the adapter and the dialog's number lookup, so a row position
 * points to the same entry in both. onResume switches the header between the login button and the
 * signed-in citizen's name, according to a flag in temporary config.
 */
package gov.es.segsocial.lanzadera.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.privitor.libraries.constants.AtlConstants;

import gov.es.segsocial.lanzadera.R;

import java.util.ArrayList;
import java.util.List;

public class DirectorioActivity extends SsAtlActivity {
	private ListView listDirectorio;
	/**
	 * Filled once in onCreate and not changed afterwards; the click handlers read it by row
	 * position.
	 */
	private List<InstitucionModel> instituciones;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.directorio);
		cargarVistasComunes(this);
		// Each button may be absent from the layout, so both are null-checked before being
		// disabled.
		if (buttonPieDirectorio!=null) {
			buttonPieDirectorio.setEnabled(false);
		}
		if (buttonDirectorio!=null) {
			buttonDirectorio.setEnabled(false);
		}
		
		listDirectorio = (ListView) findViewById(R.id.listDirectorio);

		instituciones = new ArrayList<InstitucionModel>();
		
		// The number is kept without spaces because it goes straight into a tel: URI; the name,
		// logo resource and description only feed the row views.
		InstitucionModel institucion = new InstitucionModel("Línea 901 16 65 65 de pensiones y otras prestaciones (INSS)","901166565",
				R.drawable.organismo_i,"Es un teléfono, común a todo el territorio nacional, en el que se ofrece atención directa y personalizada, de lunes a viernes (no festivos), en horario ininterrumpido de 9 a 20 horas. Proporciona Información general y asesoramiento personalizado para acceder a las prestaciones del sistema de la Seguridad Social, la situación de trámite de las solicitudes o cuestiones relacionadas con la prestación reconocida y emisión de la Tarjeta Sanitaria Europea.");
		instituciones.add(institucion);

		institucion = new InstitucionModel("Línea 901 50 20 50 de Afiliación, Inscripción, Recaudación, Aplazamientos, RED (TGSS)","901502050",
				R.drawable.organismo_t,"Este teléfono estará disponible durante las 24 horas del día, si bien la atención será personalizada durante la jornada laboral de mañana y tarde. Proporciona información general sobre afiliación de trabajadores, inscripción de empresas, convenios especiales, cotización y recaudación de cuotas, aplazamientos y fraccionamientos de pago, y expedición de informes, certificados así como facilitar trámites y cualquier otra información relacionada con la gestión de la Tesorería General de la Seguridad Social (Opcional) Líneas de las oficinas y otros centros de la Seguridad Social cerca de su ubicación.");
		instituciones.add(institucion);
		
		// Insertion order above is the display order: entry 0 is the first row.
		AdaptadorInstituciones adaptador = new AdaptadorInstituciones(this,instituciones);
		listDirectorio.setAdapter(adaptador);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the temporary LOGADO flag is true, the login button is hidden and the disconnect
		// area shows the stored CIUDADANO value; otherwise the reverse happens, and the citizen
		// text is left as it was.
		if (atlActivityUtil.getBooleanConfigValue("LOGADO", AtlConstants.CONFIG_TEMP)) {
			buttonLogin.setVisibility(View.GONE);
			layoutDesconctar.setVisibility(View.VISIBLE);
			textCiudadanoLogin.setText(atlActivityUtil.getStringConfigValue("CIUDADANO", AtlConstants.CONFIG_TEMP));
		}
		else {
			buttonLogin.setVisibility(View.VISIBLE);
			layoutDesconctar.setVisibility(View.GONE);
		}
	}

	private class AdaptadorInstituciones extends ArrayAdapter<InstitucionModel> {
		private Activity context;
		private List<InstitucionModel> datos;

		AdaptadorInstituciones(Activity context, List<InstitucionModel> nuevosDatos) {
			super(context, R.layout.directorio_item, nuevosDatos);
			this.context = context;
			this.datos = nuevosDatos;
		}

		/**
		 * Inflates a new directorio_item row for the given position and fills logo, name and
		 * description from datos; position is final so the click listener can find the same entry
		 * later.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View item = inflater.inflate(R.layout.directorio_item, null);

			Button buttonLlamar = (Button) item.findViewById(R.id.buttonLlamar);
			// Only rows whose layout has a call button get the listener.
			if (buttonLlamar!=null) {
				buttonLlamar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// With setCancelable(false) the back key cannot dismiss the dialog, so the
						// user has to pick Cancelar or Sí, llamar.
						new AlertDialog.Builder(DirectorioActivity.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle("Llamar a la oficina")
								.setMessage("Teléfono de la oficina: " + instituciones.get(position).getTelefono() + "\n¿Desea continuar?")
								.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.setCancelable(false)
								.setPositiveButton("Sí, llamar", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// ACTION_CALL dials the number directly instead of opening
										// the dialer, so this dialog is the only confirmation
										// step; for the first row the URI is tel:901166565.
										Intent callIntent = new Intent(Intent.ACTION_CALL);
										callIntent.setData(Uri.parse("tel:" + instituciones.get(position).getTelefono()));
										startActivity(callIntent);
									}
								})
								.show();
					}
				});
			}

			ImageView imageLogo = (ImageView) item.findViewById(R.id.imageDirectorioItemLogo);
			imageLogo.setImageResource(datos.get(position).getLogo());

			TextView textNombre = (TextView) item.findViewById(R.id.textDirectorioItemNombre);
			textNombre.setText(datos.get(position).getNombre());

			TextView textDescripcion = (TextView) item.findViewById(R.id.textDirectorioItemDescripcion);
			textDescripcion.setText(datos.get(position).getDescripcion());

			return (item);
		}
	}
	
	/**
	 * Holder for one directory entry: display name, dialable number, drawable resource id for the
	 * logo and a long description, set only through the constructor.
	 */
	private class InstitucionModel {
		private String nombre;
		private String telefono;
		private int logo;
		private String descripcion;
		
		public InstitucionModel(String nuevoNombre, String nuevoTelefono, int nuevoLogo, String nuevaDescripcion) {
			this.nombre = nuevoNombre;
			this.telefono = nuevoTelefono;
			this.logo = nuevoLogo;
			this.descripcion = nuevaDescripcion;
		}
		
		public String getNombre() {
			return (this.nombre);
		}
		
		public String getTelefono() {
			return (this.telefono);
		}
		
		public int getLogo() {
			return (this.logo);
		}
		
		public String getDescripcion() {
			return (this.descripcion);
		}
	}

}
