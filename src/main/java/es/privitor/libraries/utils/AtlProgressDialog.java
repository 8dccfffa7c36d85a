/*
 * Shows an untitled progress dialog as soon as it is constructed, and the context must be an
 * Activity. hide is posted to that activity's UI thread, so a worker thread may call it, while
 * show and dismiss run on the caller's thread.
 */
package es.privitor.libraries.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

  public class AtlProgressDialog {
	private ProgressDialog progressDialog;
	private Activity activity;
	   
	public AtlProgressDialog (Context context, String mensaje) {
		activity=((Activity) context);		
		progressDialog = ProgressDialog.show(context, "", mensaje);
	    show();
	} 

	public void show() {
		progressDialog.show();
	}
	
	public void hide() {		
		activity.runOnUiThread(new Runnable() {
		
		@Override
			public void run() {			
				progressDialog.hide();
			}
	    });
	}
	
	public void dismiss() {
		progressDialog.dismiss();
	}
 }
