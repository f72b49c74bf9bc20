/*
 * Downloads text from a path through the app's shared Volley request queue and passes it to the
 * given context when that context implements BaseActivityInterface. saveData gets the raw text
 * from the parse listener and refreshUI runs in the response listener. A progress dialog opens
 * before the request and is closed by both the success and the error listener. Without a
 * connection the method returns at once with no dialog or toast.
 */
package com.valtelin.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SnrStringRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.valtelin.AppData;
import com.valtelin.ui.Drawer;

public class BaseActivity extends Drawer {

	protected int addedItems = 0;
	protected PublisherAdView reportAdView_fst = null;
	protected PublisherAdView reportAdView_sec = null;

	// ----------------------------------------------------------------------

	// Loads the remote data
	public void loadRemoteData(final Context context, String path) {
		// Goes into the work only when phone is connected to internet
		if (Utils.isConnectedToInternet(this)) {

			showProgressDialog("Loading...");

			// String request for the remote data
			SnrStringRequest request = new SnrStringRequest(path,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							closeProgressDialog();

							// The given context may differ from this activity; only it receives
							// the data and the refresh, while this activity owns the dialog and
							// the toast.
							if (context instanceof BaseActivityInterface) {
								((BaseActivityInterface) context).refreshUI();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							BaseActivity.this.displayToast(
									"Could not connect to server for data download, please try again later");
							closeProgressDialog();
						}

					}, new Response.ParseListener<String>() {
						@Override
						public void onParse(String response)
								throws VolleyError {
							if (context instanceof BaseActivityInterface) {
								((BaseActivityInterface) context)
										.saveData(response);
							}

						}
					});

			AppData.getRequestQueue(getApplicationContext()).add(request);

		}

	}
}
