/*
 * Binds the list view to the shared AppData.appList and fetches the list from the server when it
 * is empty or this is the first visit. onCreate first builds the list from whatever
 * AppData.appList already holds. If needed, it then shows a progress dialog with a 10-second
 * timeout and queues a request. The request's parse callback closes the dialog, hands the response
 * to JSONHelper and rebuilds the list on the UI thread.
 */
package com.valtelin.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SnrStringRequest;
import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.utils.JSONHelper;
import com.valtelin.utils.OtherAppListAdapter;
import com.valtelin.utils.Utils;

import java.util.Locale;

/**
 * Lists other apps. A tap opens the app if it can be launched, or its store page if not.
 */
public class OthersApps extends Drawer {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.trackScreen(this, "Other Apps");
		setContentView(R.layout.tab_others_apps);
		prepareDrawerLayout("Other Apps");

		prepareLayout();

		// isFirst and setFirstFalse share the key "Other Apps"; the flag is cleared right after
		// the request is queued, whatever its outcome, so later visits fetch again only while the
		// list is empty.
		if (AppData.appList.size() == 0 || AppData.isFirst("Other Apps")) {
			// Exceptions from the dialog calls are swallowed so the request below is still queued.
			try {
				closeProgressDialog();
				showProgressDialog("Loading app list");
				new Handler() { // close the progress dialog after 10sec
					public void handleMessage(Message msg) {
						closeProgressDialog();
					};
				}.sendMessageDelayed(new Message(), 10000);
			} catch (Exception e) {
			}

			// The same thumbnail size is sent as both lw and lh, so the requested thumbnails are
			// square; Locale.US keeps the digits ASCII.
			String url = String.format(Locale.US,
					"http://api.newsfeed.example/geonews/mobile/app/list/android/?lw=%d&lh=%d",
					AppData.getdimAppThumbSize(OthersApps.this, true), AppData.getdimAppThumbSize(OthersApps.this, true));
			AppData
					.getRequestQueue(OthersApps.this)
					.add(
							new SnrStringRequest(
									url,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
										}
									}, new Response.ParseListener<String>() {
										@Override
										public void onParse(String response) throws VolleyError {
											// The dialog closes as soon as a response reaches
											// parsing; errors while building the list or posting
											// the rebuild are swallowed.
											closeProgressDialog();
											try {
												JSONHelper.biuldAppsList(response, getApplicationContext().getPackageName());
												// prepareLayout touches views, so it is posted to
												// the UI thread.
												OthersApps.this.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														prepareLayout();
													}
												});
											} catch (Exception e) {
											}
										}
									}));
			AppData.setFirstFalse("Other Apps");
		}
	}

	/**
	 * Builds a new adapter over AppData.appList on each call, so calling it again after the list
	 * changes shows the new contents.
	 */
	public void prepareLayout() {
		ListView app_listview = (ListView) findViewById(R.id.listview);
		app_listview.setSelector(R.drawable.listview_selector);
		app_listview.setDividerHeight(1);
		app_listview.setAdapter(new OtherAppListAdapter(OthersApps.this, R.layout.other_app_items_layout, AppData.appList,
				R.drawable.ic_placeholder_small));

		// open the app if installed with a launcher activity, otherwise its store page
		app_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The click position indexes AppData.appList directly, the same list the adapter
				// was built on.
				Utils.trackEvent(OthersApps.this, "UI", "Click", "Open app " + AppData.appList.get(position).getAppName(), null);

				// getLaunchIntentForPackage returns null for a package with no launcher activity;
				// checking it here keeps addCategory below from being called on null.
				if (Utils.packageExists(OthersApps.this, AppData.appList.get(position).getAppPackageName())
						&& getPackageManager().getLaunchIntentForPackage(AppData.appList.get(position).getAppPackageName()) != null) {
					Intent myIntent = new Intent(Intent.ACTION_MAIN);
					PackageManager pm = getPackageManager();
					Intent intent = pm.getLaunchIntentForPackage(AppData.appList.get(position).getAppPackageName());
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US,
							"http://play.google.com/store/apps/details?id=%s&ref=android", AppData.appList.get(position)
									.getAppPackageName())));
					startActivity(intent);
				}
			}
		});

	}

}
