/*
 * Sends each request as a POST through one static DefaultHttpClient shared by all instances,
 * moving a query of two or more parameters into a form-encoded body. The first getS after start or
 * after shutdown builds the client, its HTTP context and its cookie store, so cookies carry over
 * between calls until then. The class lock keeps requests and shutdown from overlapping. A PDF
 * response is saved to external storage and opened in a viewer, and any other body comes back as
 * text in a ResultadoGetModel.
 */
package es.privitor.libraries.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import es.privitor.seguridadsocial.R;
import es.privitor.seguridadsocial.comun.bl.ComunBL;
import es.privitor.seguridadsocial.comun.models.ResultadoGetModel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	private static DefaultHttpClient httpclient = null;
	private static HttpContext localContext;
	private static CookieStore cookieStore;

	/**
	 * Same as the three-argument form with no file name, so a PDF is named from the response
	 * header or from the current time.
	 */
	public ResultadoGetModel getS(String direccionDestino, Context context)
			throws Exception {
		return getS(direccionDestino, context, null);
	}

	public ResultadoGetModel getS(String direccionDestino, Context context, String pNombreFichero)
			throws Exception {

		synchronized (HttpUtil.class) {

			ComunBL.escribirLog("Peticion POST: " + direccionDestino, "getS");

			URL url = new URL(direccionDestino);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Example: "path?a=1&b=x=y" is posted to "path" with a=1 and b=x=y in the body.
			// "path?a=1" has no "&", so it keeps its query in the address and sends an empty body.
			if (direccionDestino.contains("?")) {

				if (direccionDestino.split("\\?")[1].contains("&")) {

					String[] parametros = direccionDestino.split("\\?")[1]
							.split("&");

					// Only the first "=" splits name from value; a parameter without one has no value.
					for (int i = 0; i < parametros.length; i++) {
						String[] parametro = parametros[i].split("=", 2);
						nameValuePairs.add(new BasicNameValuePair(
								parametro[0],
								parametro.length > 1 ? parametro[1] : null));
					}

					direccionDestino = direccionDestino.split("\\?")[0];

				} else {
					direccionDestino = direccionDestino.split("\\?")[0]
							+ "?" + direccionDestino.split("\\?")[1];
				}

			}

			// Rebuilt from the possibly shortened address, because its protocol and port set up
			// the scheme below.
			url = new URL(direccionDestino);

			ResultadoGetModel resultadoPostModel = new ResultadoGetModel();
			HttpPost httppost = new HttpPost(direccionDestino);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// The scheme, its port and the trust store come only from the URL of the call that
			// creates the client, and later calls reuse them.
			if (httpclient == null) {
				httpclient = new DefaultHttpClient();
				Scheme sch;
				// A URL without a port uses its protocol's default port.
				int puerto = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();

				if (url.getProtocol().equals("https")) {

					// Server certificates are checked against the PKCS12 store bundled as a raw
					// resource and opened with a fixed password. The stream is closed even if
					// loading fails.
					KeyStore trustStore = KeyStore.getInstance("PKCS12");
					InputStream inKeyStore = context.getResources()
							.openRawResource(R.raw.seguridadsocial);
					try {

						// Get P12 truststore
						trustStore.load(inKeyStore, "android".toCharArray());
					} finally {
						try {
							inKeyStore.close();
						} catch (Exception e) {
						}
					}

					SSLSocketFactory socketFactory = new SSLSocketFactory(
							trustStore);

					sch = new Scheme(url.getProtocol(), socketFactory,
							puerto);

				} else {
					sch = new Scheme(url.getProtocol(),
							new PlainSocketFactory(), puerto);
				}

				httpclient.getConnectionManager().getSchemeRegistry()
						.register(sch);

				localContext = new BasicHttpContext();
				cookieStore = new BasicCookieStore();

			}

			// The same cookie store is attached on every call, so cookies set by one response are
			// sent with the requests that follow.
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

			HttpResponse response;
			HttpEntity entity;

			response = httpclient.execute(httppost, localContext);
			entity = response.getEntity();

			if (entity != null) {

				ContentType tipoContenido = ContentType.getOrDefault(entity);

				// The whole content type string is compared, so a PDF type carrying a charset
				// parameter takes the text branch.
				if (tipoContenido.toString().equals("application/pdf")) {
					
					Header[] headers = response.getAllHeaders();
					
					for (int i = 0; i < headers.length; i++) {

						// HTTP header names are case-insensitive.
						if (headers[i].getName().equalsIgnoreCase("Content-disposition")) {

							try {
								// Example: the value attachment; filename="informe.pdf" splits to
								// "informe., gets pdf back and loses its quote, giving
								// informe.pdf. A header without filename= throws and leaves the
								// name null. If several headers match, the last one wins.
								pNombreFichero = headers[i].getValue().split(
										"filename=")[1].split("pdf")[0]
										+ "pdf";
								pNombreFichero = pNombreFichero.replace("\"",
										"");

							} catch (Exception e) {
								pNombreFichero = null;
							}

							ComunBL.escribirLog("NOMBRE PDF", pNombreFichero);

						}
					}

					// An empty or missing name becomes the current time in milliseconds plus
					// ".pdf".
					consumirPdf(
							entity,
							context,
							(pNombreFichero == null || pNombreFichero
									.equals("")) ? String
									.valueOf(new Date().getTime()) + ".pdf"
									: pNombreFichero);

					// The model goes back without setRespuesta being called, both here and when
					// the response has no entity.
					return resultadoPostModel;

				} else {

					// EntityUtils uses the charset the response declares and falls back to UTF-8
					// only when none is given.
					String resultado = EntityUtils.toString(entity, "UTF-8");

					resultadoPostModel.setRespuesta(new StringBuilder(
							resultado));

					entity.consumeContent();
				}

			}

			return resultadoPostModel;

		}

	}

	/**
	 * Reads the whole PDF into memory, writes it under the root of external storage and asks the
	 * system to open it. The canonical path check keeps the file inside that directory: a name
	 * such as "../x.pdf" resolves outside it and is replaced by a time-based name.
	 */
	private void consumirPdf(HttpEntity entity, final Context context,
			String nombreFichero) throws Exception {
		ComunBL.escribirLog("Almacenando PDF en: " + nombreFichero,
				"consumirPDF");
		byte[] resultadoPDF = EntityUtils.toByteArray(entity);

		File directorio = Environment.getExternalStorageDirectory();

		if (!directorio.exists()) {
			directorio.mkdirs();
		}

		File file = new File(directorio.getPath() + File.separator
				+ nombreFichero);

		if (!file.getCanonicalPath().startsWith(
				directorio.getCanonicalPath() + File.separator)) {
			file = new File(directorio, String.valueOf(new Date().getTime())
					+ ".pdf");
		}

		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));

		try {
			bos.write(resultadoPDF);
			bos.flush();
		} finally {
			bos.close();
		}

		if (file != null && file.exists()) {

			Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(file);
			pdfIntent.setDataAndType(uri, "application/pdf");
			pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// If no app can view PDFs, a yes/no dialog is shown on the UI thread, and yes opens
			// the store page of a PDF reader. This path casts the context to Activity.
			try {
				context.startActivity(pdfIntent);
			} catch (ActivityNotFoundException ann) {

				final AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setTitle("No se ha encontrado la aplicación");
				builder.setMessage("¿Descargar de Google Play?");

				builder.setPositiveButton(context.getResources().getString(
						R.string.comun_si),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW);
								marketIntent
										.setData(Uri
												.parse("market://details?id=com.adobe.reader"));

								((Activity) context)
										.startActivity(marketIntent);
							}
						});
				builder.setNegativeButton(context.getResources().getString(
						R.string.comun_no), null);

				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						builder.create().show();
					}
				});
			}
		}

		entity.consumeContent();
	}

	/**
	 * Closes the shared connection manager on an AsyncTask thread, where the class lock makes it
	 * wait for a running getS. The client is then set to null, so the next getS builds a fresh
	 * client, context and cookie store.
	 */
	public static void shutdown() {
		new ShutdownTask().execute();
	}

	private static class ShutdownTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... urls) {
			synchronized (HttpUtil.class) {
				ComunBL.escribirLog("SHUTDOWN...", "ShutdownTask");

				if (httpclient != null
						&& httpclient.getConnectionManager() != null) {
					httpclient.getConnectionManager().shutdown();
				}

				httpclient = null;

				return 0;
			}
		}
	}

}
