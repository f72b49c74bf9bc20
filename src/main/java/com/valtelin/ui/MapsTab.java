/*
 * Shows a map of news counts per place for a chosen period (day, week or month), and opens
 * LocationReports when a marker's info window is tapped. onCreate sets up the map and centres it
 * on a default point. It asks the network location provider for one fix to recentre on, then runs
 * downloadMapData on a new thread. That runnable fetches JSON for selectedMode and fills the
 * shared AppData.mapDataList. It then replaces every marker on the UI thread with a tinted circle
 * labelled with its count, recording each in AppData.MarkersMap by marker id. The options menu
 * reruns the same download, changing selectedMode first for day, week and month, and every load's
 * progress dialog is also closed by a 10-second timer.
 */
package com.valtelin.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.data.MapEntry;
import com.valtelin.utils.Settings;
import com.valtelin.utils.Utils;

import java.net.HttpURLConnection;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsTab extends Drawer {
	private GoogleMap googleMap;
	/**
	 * Period put into the request path and passed to LocationReports; holds "day", "week" or
	 * "month", is written by the menu and is read by the download thread.
	 */
	private String selectedMode = "day";
	private TextView textMapFilter = null;
	/**
	 * Kept as a field so onDestroy can unregister it; it stays null when getMap returned null.
	 */
	private LocationListener locationListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_map_layout);
		prepareDrawerLayout("Maps");
		textMapFilter = (TextView) findViewById(R.id.text_mapfilter);
		textMapFilter.setText(selectedMode.toUpperCase());
		textMapFilter.refreshDrawableState();
		Utils.trackScreen(this, "Maps - " + selectedMode);
		// Get a handle to the Map Fragment
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// A null map skips all setup below, and onCreateOptionsMenu then adds no menu.
		googleMap = mapFragment.getMap();

		if (googleMap != null) {

			googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				// -----------------do click on info -------------------------
				@Override
				public void onInfoWindowClick(Marker marker) {

					Intent next = new Intent(MapsTab.this, LocationReports.class);
					// This id is the same key downloadMapData writes into AppData.MarkersMap for
					// the marker's entry.
					next.putExtra("MARKER_ID", marker.getId());
					next.putExtra("SELECTED_MODE", selectedMode);
					startActivity(next);
				}
			});

			// Zoom 6 on the default centre holds until a location fix arrives, if one ever does.
			CameraPosition cameraPosition = new CameraPosition.Builder().target(getDefaultCenter()).zoom(6).build();
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLatLng).zoom(6).build();
					googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
					// Unregisters after the first fix, so later movement never pulls the camera
					// away from where the user has panned.
					locationManager.removeUpdates(this);
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};

			dismissProgressDialog();
			// Asks the network provider for fixes with no minimum time or distance; any exception,
			// such as a SecurityException when permission is missing, is swallowed and the map
			// stays on the default centre.
			try {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			} catch (Exception e) {
			}

			// Each Handler here is created on the main thread, so its delayed message closes the
			// dialog 10000 ms later even if the download never finishes.
			showProgressDialog("Loading map data...");
			// close the progress dialog after 10sec
			new Handler() {
				public void handleMessage(Message msg) {
					dismissProgressDialog();
				};
			}.sendMessageDelayed(new Message(), 10000);

			// call thread to get the map data
			new Thread(null, downloadMapData).start();

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the dialog so it is not left showing once the activity is no longer visible.
		dismissProgressDialog();
	}

	@Override
	protected void onDestroy() {
		// The listener removes itself after the first fix; without one it is removed here.
		if (locationListener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * Posts closeProgressDialog to the UI thread, so this can be called both from the download
	 * thread and from the delayed handlers.
	 */
	private void dismissProgressDialog() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeProgressDialog();
			}
		});
	}

	public LatLng getDefaultCenter() {
		return new LatLng(Settings.N_DEFAULT_LATITUDE, Settings.N_DEFAULT_LONGITUDE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (googleMap != null)
			getMenuInflater().inflate(R.menu.maps, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh keeps the current selectedMode; day, week and month set it, then update the
		// filter label, before repeating the same dialog, 10-second timer and download thread.
		switch (item.getItemId()) {
			case R.id.maps_refresh:
				Utils.trackScreen(this, "Maps - " + selectedMode);
				Utils.trackEvent(this, "UI", "Refresh", "Refresh map", null);
				dismissProgressDialog();
				showProgressDialog("Reloading news...");
				// close the progress dialog after 10sec
				new Handler() {
					public void handleMessage(Message msg) {
						dismissProgressDialog();
					};
				}.sendMessageDelayed(new Message(), 10000);

				// call thread to get the map data
				new Thread(null, downloadMapData).start();
				return true;
			case R.id.maps_day:
				selectedMode = "day";
				Utils.trackScreen(this, "Maps - " + selectedMode);
				textMapFilter.setText(selectedMode.toUpperCase());
				textMapFilter.refreshDrawableState();
				dismissProgressDialog();
				showProgressDialog("Loading news for day...");
				// close the progress dialog after 10sec
				new Handler() {
					public void handleMessage(Message msg) {
						dismissProgressDialog();
					};
				}.sendMessageDelayed(new Message(), 10000);

				// call thread to get the map data
				new Thread(null, downloadMapData).start();
				return true;
			case R.id.maps_week:
				selectedMode = "week";
				Utils.trackScreen(this, "Maps - " + selectedMode);
				textMapFilter.setText(selectedMode.toUpperCase());
				textMapFilter.refreshDrawableState();
				dismissProgressDialog();
				showProgressDialog("Loading news for week...");
				// close the progress dialog after 10sec
				new Handler() {
					public void handleMessage(Message msg) {
						dismissProgressDialog();
					};
				}.sendMessageDelayed(new Message(), 10000);

				// call thread to get the map data
				new Thread(null, downloadMapData).start();
				return true;
			case R.id.maps_month:
				selectedMode = "month";
				Utils.trackScreen(this, "Maps - " + selectedMode);
				textMapFilter.setText(selectedMode.toUpperCase());
				textMapFilter.refreshDrawableState();
				dismissProgressDialog();
				showProgressDialog("Loading news for month...");
				// close the progress dialog after 10sec
				new Handler() {
					public void handleMessage(Message msg) {
						dismissProgressDialog();
					};
				}.sendMessageDelayed(new Message(), 10000);

				// call thread to get the map data
				new Thread(null, downloadMapData).start();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Full-circle shape (an ArcShape sweeping 360 degrees), filled with whatever colour is set on
	 * getPaint(), with a black 11 px text label drawn over it.
	 */
	private class IntensityDrawable extends ShapeDrawable {
		private String textLabel;

		public IntensityDrawable(String label) {
			super(new ArcShape(0, 360));
			this.textLabel = label;
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);

			Paint paint = new Paint();
			paint.setTextSize(11);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.LEFT);

			// LEFT alignment starts the text at x, so half the measured width is subtracted from
			// the centre to centre it horizontally.
			float textWidth = paint.measureText(textLabel);

			// Centres the label on the circle drawn in the bounds; the baseline sits 5 px below the
			// centre.
			canvas.drawText(textLabel, getBounds().exactCenterX() - textWidth / 2, getBounds().exactCenterY() + 5, paint);
		}
	}

	/**
	 * Runs on a worker thread; every exit closes the dialog itself except a JSON parse error,
	 * which leaves closing to the 10-second timer.
	 */
	public Runnable downloadMapData = new Runnable() {

		@Override
		public void run() {
			Hashtable<String, String> details = null;

			try {

				// take the data from the api for map
				details = Utils.executeURL(MapsTab.this,
						String.format("http://api.newsfeed.example/geonews/android/off/map/%s/", selectedMode), Settings.N_NETWORK_IO_TIMEOUT);

				// The shared list is emptied before the status check, so a non-200 reply leaves it
				// empty while the markers already on the map stay.
				AppData.mapDataList.clear();

				// check status code if it's 200 ok
				if (Integer.parseInt(details.get("code")) == HttpURLConnection.HTTP_OK) {

				} else {
					MapsTab.this.dismissProgressDialog();
					return;
				}
			} catch (Exception e) {
				MapsTab.this.dismissProgressDialog();
				return;
			}
			// Reached only on a 200 reply; the "data" value is parsed below as JSON.
			String data = details.get("data");

			/**
			 * { "map": [ { "long": "67.299995", "lat": "24.9333", "id": "1", "name": "Karachi", "n": "18" },
			 **/

			int maxItemCount = 0;

			try {
				// lat, long and n arrive as strings and are parsed here; a missing key or bad
				// number throws, which stops the loop but keeps the entries added before it.
				JSONObject jobjLevel1 = new JSONObject(data);
				JSONArray jarr = jobjLevel1.getJSONArray("map");

				for (int i = 0; i < jarr.length(); i++) {

					JSONObject json_data = jarr.getJSONObject(i);
					MapEntry me = new MapEntry();
					LatLng currentLatLng = new LatLng(Float.parseFloat(json_data.getString("lat")), Float.parseFloat(json_data
							.getString("long")));
					me.remoteID = json_data.getInt("id");
					me.location = currentLatLng;
					me.name = json_data.getString("name");
					me.count = Integer.parseInt(json_data.getString("n"));
					// The largest count is the reference for the colour scale used when drawing.
					if (me.count > maxItemCount)
						maxItemCount = me.count;
					AppData.mapDataList.add(me);
				}
				dismissProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// now the array list is ready and we can show it on the map as a locations with markers

			final int maxCount = maxItemCount;
			// Drawing happens on the UI thread as the map requires, and it runs even after a parse
			// error, showing whatever entries were added.
			MapsTab.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Both are cleared together, so each marker on the map matches exactly one key
					// in MarkersMap.
					AppData.MarkersMap.clear();
					googleMap.clear();

					for (int j = 0; j < AppData.mapDataList.size(); j++) {

						MapEntry mentry = AppData.mapDataList.get(j);
						IntensityDrawable intensityDrawable = new IntensityDrawable(Integer.toString(mentry.count));
						// Green falls from 255 to 0 as the count nears maxCount. With maxCount 18,
						// a count of 18 gives green 0, so red 255, green 0, blue 54. A count of 9
						// gives (1 - 0.5) * 255 = 127. If maxCount is 0 the division gives NaN,
						// which the int cast turns into 0. Alpha is 155 of 255.
						int rgbPercent = (int) ((1f - (float) mentry.count / maxCount) * 255f);
						intensityDrawable.getPaint().setARGB(155, 255, rgbPercent, 54);
						intensityDrawable.setBounds(-11, -11, 11, 11);

						// Each marker gets its own 100 x 100 bitmap; the bounds set just before
						// drawing make the circle fill it, with the count drawn at its centre.
						Bitmap markerBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(markerBitmap);
						intensityDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
						intensityDrawable.draw(canvas);

						Marker myLocMarker = googleMap.addMarker(new MarkerOptions().position(mentry.location).title(mentry.name)
								.snippet("Click to see news").icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));

						// Keyed by the map's marker id, the same id the info-window click passes
						// on as MARKER_ID.
						AppData.MarkersMap.put(myLocMarker.getId(), mentry);
					}
				}
			});

		}
	};
}
