/*
 * Builds a launcher for installed apps whose package names contain gov.es.segsocial. and for the
 * apps a remote service lists. onCreate scans installed non-system packages into
 * aplicacionesInstaladas, then starts ObtenerAplicacionesTask to fetch the service list off the
 * main thread. onPostExecute merges both lists into aplicaciones in service order, tags each entry
 * Abrir, Actualizar or Instalar, and binds AdaptadorAplicaciones to whichever of the list or grid
 * view the layout provides. A row click reads the tag from whichever status label is visible, then
 * opens the app or starts a store search for its package.
 */
package gov.es.segsocial.lanzadera.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.privitor.libraries.utils.AtlProgressDialog;
import es.privitor.seguridadsocial.base.bl.SeguridadsocialBL;
import es.privitor.seguridadsocial.base.models.AplicacionModel;
import es.privitor.seguridadsocial.base.models.ResultadoObtenerAplicacionesLanzaderaModel;
import es.privitor.seguridadsocial.comun.models.MensajeModel;

import gov.es.segsocial.lanzadera.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LanzaderaActivity extends SsAtlActivity {

	private ListView listAplicaciones;
    private GridView gridAplicaciones;
	/**
	 * Display list, filled only in onPostExecute; installed apps that the service does not list
	 * are never added to it.
	 */
	private List<AplicacionModel> aplicaciones;
	/**
	 * Local scan result; each entry holds the installed versionName in the
	 * VersionMinimaAplicacionMovil field, to be compared later with the service's minimum.
	 */
	private List<AplicacionModel> aplicacionesInstaladas;
	private AtlProgressDialog atlProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lanzadera);
		cargarVistasComunes(this);
		if (buttonPieLanzadera!=null) {
			buttonPieLanzadera.setEnabled(false);
		}
		if (buttonLanzadera!=null) {
			buttonLanzadera.setEnabled(false);
		}

		listAplicaciones = (ListView) findViewById(R.id.listAplicaciones);
        gridAplicaciones = (GridView) findViewById(R.id.gridAplicaciones);

		aplicaciones = new ArrayList<AplicacionModel>();
		aplicacionesInstaladas = new ArrayList<AplicacionModel>();
		
		// Obtener las aplicaciones instaladas
		AplicacionModel aplicacion;
		// The scan runs on the main thread and finishes before the network request is started.
		List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
		for (int n=0;n<packages.size();n++) {
			// Packages with the FLAG_SYSTEM bit set are only logged.
			if ((packages.get(n).flags & ApplicationInfo.FLAG_SYSTEM)==ApplicationInfo.FLAG_SYSTEM) {
				Log.d(getClass().getName()," ***** System: " + packages.get(n).packageName + " ***** ");
			}
			else {
				Log.d(getClass().getName()," ***** User: " + packages.get(n).packageName + " ***** ");
				// This is a substring match, so a user package with this text anywhere in its name
				// is picked up.
				if (packages.get(n).packageName.contains("gov.es.segsocial.")) {
					aplicacion = new AplicacionModel();
					aplicacion.setIdDistribucion(packages.get(n).packageName);
					aplicacion.setDescripcion(packages.get(n).loadLabel(getPackageManager()).toString());
					aplicacion.setDrawable(getPackageManager().getApplicationIcon(packages.get(n)));
					aplicacion.setEstadoMostrar("Abrir");
					try {
						// The installed versionName is stored here, not a minimum, and each local
						// entry starts as Abrir until the merge decides otherwise.
						aplicacion.setVersionMinimaAplicacionMovil(LanzaderaActivity.this.getPackageManager().getPackageInfo(packages.get(n).packageName, 0).versionName);
					} catch (PackageManager.NameNotFoundException e) {
						// A package that cannot be found gets version "0", which parses to 0 and
						// so falls below any positive minimum, tagging it Actualizar if the
						// service lists it.
						aplicacion.setVersionMinimaAplicacionMovil("0");
					}
					aplicacionesInstaladas.add(aplicacion);
				}
			}
		}
		
		atlProgressDialog = new AtlProgressDialog(this,getResources().getString(R.string.cargando));
		new ObtenerAplicacionesTask().execute("");
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity if it is destroyed
		// while loading.
		if (atlProgressDialog!=null) {
			atlProgressDialog.hide();
			atlProgressDialog.dismiss();
		}
		super.onDestroy();
	}


	/**
	 * Fetches the launcher list in doInBackground and keeps it in a field that onPostExecute reads
	 * on the main thread; the Integer result only separates success from an exception.
	 */
	private class ObtenerAplicacionesTask extends AsyncTask<String, Float, Integer> {
		private static final int ERROR_NINGUNO = 0;
		private static final int ERROR_EXCEPCION = 1;
		private ResultadoObtenerAplicacionesLanzaderaModel resultadoObtenerAplicacionesLanzaderaModel;


		@Override
		protected Integer doInBackground(String... parametros) {
			try {
				resultadoObtenerAplicacionesLanzaderaModel = SeguridadsocialBL
						.obtenerAplicacionesLanzadera(LanzaderaActivity.this);
				return (ERROR_NINGUNO);
			} catch (Exception e) {
				return (ERROR_EXCEPCION);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			atlProgressDialog.hide();

			// Both an exception and a null result end the screen with a toast, and this also
			// guarantees that the model is non-null in the else branch.
			if (result == ERROR_EXCEPCION || resultadoObtenerAplicacionesLanzaderaModel == null) {
				Toast.makeText(LanzaderaActivity.this.getApplicationContext(),"Error obteniendo aplicaciones de lanzadera", Toast.LENGTH_LONG).show();
				LanzaderaActivity.this.finish();
			} else if (result == ERROR_NINGUNO) {

				// Merging happens only for a successful result with a non-empty list; otherwise
				// aplicaciones stays empty.
				if (resultadoObtenerAplicacionesLanzaderaModel != null && resultadoObtenerAplicacionesLanzaderaModel.isExito() &&
						resultadoObtenerAplicacionesLanzaderaModel.getAplicaciones()!=null && !resultadoObtenerAplicacionesLanzaderaModel.getAplicaciones().isEmpty()) {
					// Ok exitoso
					
					for (AplicacionModel aplicacionModel : resultadoObtenerAplicacionesLanzaderaModel.getAplicaciones()) {
						// Ver si esta instalada
						boolean appRepetida = false;
						AplicacionModel posibleAppRepetida;
						// Comprobar si esta instalada
						for (Iterator<AplicacionModel> iterator = aplicacionesInstaladas.iterator(); iterator.hasNext();) {
							posibleAppRepetida = iterator.next();
							if (posibleAppRepetida.getIdDistribucion().equals(aplicacionModel.getIdDistribucion())) {
								appRepetida = true;
								
								// Ver si la version instalada es inferior a la minima del api
								int versionMinima = Integer.valueOf(aplicacionModel.getVersionMinimaAplicacionMovil());
								// Only the first dotted part of the installed versionName is parsed.
								// For example, "3.0" or "3.1.2" becomes 3, which is then compared
								// with the service's integer, such as "4", to mark the app "Actualizar".
								int versionInstalada = Integer.valueOf(posibleAppRepetida.getVersionMinimaAplicacionMovil().split("\\.")[0]);
								// Equal major versions keep the Abrir tag, so an installed "4.0"
								// against a minimum of 4 can still be opened.
								if (versionInstalada<versionMinima) {
									// Poner en la versión instalada el estado actualizar
									posibleAppRepetida.setEstadoMostrar("Actualizar");
								}

								
								// The installed entry, with its own icon and label, is what gets
								// shown, not the service model.
								aplicaciones.add(posibleAppRepetida);
								break;
							}
						}
			    		// With no installed match the service entry is shown instead, and since it
			    		// has no local icon it gets the bundled generic logo.
			    		if (!appRepetida) {
			    			// No esta instalada
							aplicacionModel.setDrawable(getResources().getDrawable(R.drawable.logo_generico));
			    			aplicacionModel.setEstadoMostrar("Instalar");
			    			aplicaciones.add(aplicacionModel);	
			    		}
					}
				}


				// A failed result shows its exception message and finishes the activity; the
				// adapter below is still set on the way out.
				if (!resultadoObtenerAplicacionesLanzaderaModel.isExito()) {
					Toast.makeText(LanzaderaActivity.this.getApplicationContext(), resultadoObtenerAplicacionesLanzaderaModel.getMensajeExcepcion(), Toast.LENGTH_LONG).show();
					LanzaderaActivity.this.finish();
				}
				else if (resultadoObtenerAplicacionesLanzaderaModel.getMensajes()!=null && !resultadoObtenerAplicacionesLanzaderaModel.getMensajes().isEmpty()) {
					for (MensajeModel mensaje : resultadoObtenerAplicacionesLanzaderaModel.getMensajes()) {
						Toast.makeText(LanzaderaActivity.this.getApplicationContext(), mensaje.getMensaje(), Toast.LENGTH_LONG).show();
					}
				}


		    	// The layout holds either a list or a grid; the list is used when it is present,
		    	// otherwise the grid.
		    	AdaptadorAplicaciones adaptador = new AdaptadorAplicaciones(LanzaderaActivity.this, aplicaciones);
                if(listAplicaciones!=null)
                    listAplicaciones.setAdapter(adaptador);
                else
                    gridAplicaciones.setAdapter(adaptador);

			}
		}
	}	
	
    private class AdaptadorAplicaciones extends ArrayAdapter<AplicacionModel> {
        private Activity context;
        private List<AplicacionModel> datos;

        public AdaptadorAplicaciones(Activity context, List<AplicacionModel> nuevosDatos) {
            super(context, R.layout.aplicacion_item, nuevosDatos);
            this.context = context;
            this.datos = nuevosDatos;
        }

        /**
         * Inflates a new row per call and shows the one Abrir, Instalar or Actualizar label that
         * matches estadoMostrar; a null or any other value hides all three.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View item = inflater.inflate(R.layout.aplicacion_item, null);
            TextView textNombre = (TextView) item
                    .findViewById(R.id.textLanzaderaItemNombre);
            textNombre.setText(datos.get(position).getDescripcion());

            ImageView imageApp = (ImageView) item.findViewById(R.id.imageApp);
            imageApp.setImageDrawable(datos.get(position).getDrawable());

            TextView textAbrir = (TextView) item.findViewById(R.id.textAbrir);
            if (datos.get(position).getEstadoMostrar()!=null && datos.get(position).getEstadoMostrar().equals("Abrir"))
                textAbrir.setVisibility(View.VISIBLE);
            else
                textAbrir.setVisibility(View.GONE);

            TextView textInstalar = (TextView) item.findViewById(R.id.textInstalar);
            if (datos.get(position).getEstadoMostrar()!=null && datos.get(position).getEstadoMostrar().equals("Instalar"))
                textInstalar.setVisibility(View.VISIBLE);
            else
                textInstalar.setVisibility(View.GONE);

            TextView textActualizar = (TextView) item.findViewById(R.id.textActualizar);
            if (datos.get(position).getEstadoMostrar()!=null && datos.get(position).getEstadoMostrar().equals("Actualizar"))
                textActualizar.setVisibility(View.VISIBLE);
            else
                textActualizar.setVisibility(View.GONE);

            // The listener sits on the whole row, and the checks run Actualizar first, then
            // Instalar, then Abrir, so one click fires at most one action.
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.findViewById(R.id.textActualizar).getVisibility()==View.VISIBLE) {
                        // Actualizar
                        Uri uri = Uri.parse("market://search?q=pname:"+datos.get(position).getIdDistribucion());
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                    else if (v.findViewById(R.id.textInstalar).getVisibility()==View.VISIBLE) {
                        // Instalar
                        Uri uri = Uri.parse("market://search?q=pname:"+datos.get(position).getIdDistribucion());
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                    else if (v.findViewById(R.id.textAbrir).getVisibility()==View.VISIBLE) {
                        // Abrir
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // Targets an explicit component: for package p the class is
                        // p.activities.SplashActivity, so each launched app must provide that
                        // activity; NEW_TASK starts it in its own task.
                        intent.setClassName(datos.get(position).getIdDistribucion(),datos.get(position).getIdDistribucion()+".activities.SplashActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "La aplicación no se encuentra instalada",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            return (item);
        }
    }

}
