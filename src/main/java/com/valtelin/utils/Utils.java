/*
 * Static helpers used across the app: OS and screen checks, an HTTP GET helper whose result table
 * ("code", "data") isResponseValid checks, hashing, date and URL building, bitmap caching keyed by
 * URL file names in AppData.imageCache, preferences kept in one private file, analytics, and
 * generic list helpers that cast items to BaseAdapterItem and match them by remote ID. Clearing
 * app data follows a fixed chain: showClearAppDataNote starts the clearData task, whose background
 * step calls shredAppData and whose completion dismisses progressDlg and shows showAppRestartNote.
 * The dialog fields, AppData lists and Settings placeholders are static state shared by every
 * caller. The ad size helpers read screen values that getDeviceScreenWidth must store first.
 */
package com.valtelin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.CheckBox;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valtelin.AppData;
import com.valtelin.R;
import com.valtelin.data.PopularMode;
import com.valtelin.data.Show;
import com.valtelin.db.DBHelper;
import com.valtelin.ui.UploadTab;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Every method and field of this class is static, so its state lives in the two dialog fields
 * below and in AppData and Settings, and all screens share it.
 */
public class Utils {
	// ..........................................................
	// Dialog message dismiss
	// ..........................................................
	static private AlertDialog alert = null;
	
	/**
	 * Set when the user confirms clearing app data and dismissed by clearData.onPostExecute, which
	 * assumes this field still holds the dialog shown before the task started.
	 */
	static private ProgressDialog progressDlg = null;
	
	// ..........................................................
	// Honeycomb Support
	// ..........................................................

	/**
	 * Returns true if current OS is Honeycomb or above'
	 */
	public static boolean hasHoneycomb() {
		// Can use static final constants like HONEYCOMB, declared in later
		// versions
		// of the OS since they are inlined at compile time. This is guaranteed
		// behavior.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Returns true if current OS is Honeycomb MR1 or above'
	 */
	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/**
	 * Returns true if current OS is ICS or above'
	 */
	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
    
    public static boolean hasJellyBeanMR1() {
        // Same SDK level comparison as the checks above, here for Jelly Bean MR1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

	/** For use in tablet device check. */
	public static boolean isTablet(Context context) {
	    // Masks screenLayout down to its size bits and compares them; the size constants rise from
	    // small through normal and large to xlarge, so both large and xlarge screens count as
	    // tablets.
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Returns true if device is a Honeycomb tablet
	 */
	public static boolean isHoneycombTablet(Context context) {
		return hasHoneycomb() && isTablet(context);
	}

	// ..........................................................
	// ..........................................................
	
	public static boolean isStringEmpty(String text) {
		// Null and zero length both count as empty; a string of spaces does not.
		return (text == null || text.length() == 0);
	}

	/**
	 * Checks the file extension and returns true if file is a image file.
	 */
	public static boolean isImageFile(String filePathName) {
		// Matches the extensions anywhere in the path and case-sensitively, so "a.jpg.txt" counts
		// as an image and "A.JPG" does not; a null path throws NullPointerException.
		return (filePathName.contains(".jpg") || filePathName.contains(".jpeg") || filePathName
				.contains(".png"));
	}

	/**
	 * Selects the updated string. If {@code currObj} string has changed from {@code newObj} string 
	 * then {@code newObj} is returned else {@code currObj} is returned.
	 */
	public static String selectUpdated(String currObj, String newObj) {
		// Returns currObj only when it equals newObj ignoring case, keeping the existing casing; a
		// null currObj or any other difference yields newObj. Example: ("Abc", "abc") gives "Abc",
		// ("Abc", "abd") gives "abd".
		String retObj = newObj;
		if (currObj != null) {
			if (currObj.equalsIgnoreCase(newObj)) {
				retObj = currObj;
			}
		}
		return retObj;
	}

	/**
	 * Check is external memory available. If external memory not avialble 
	 * then uses internal memory
	 * @param status receives the status message
	 * @return : true if external memroy is available
	 */
	public static boolean isExtMemAvailable(StringBuilder status) {
		// Only MEDIA_MOUNTED counts as available; read-only and every other state return false and
		// append a message, so status must be non-null whenever storage is not mounted.
		boolean extStoreAvailable = true;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			extStoreAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			extStoreAvailable = false;
			status.append("External storage is in readonly state, internal memory will be used for storage");
		} else {
			// Something else is wrong. It may be one of many other states, but 
			// all we need to know is we can neither read nor write
			extStoreAvailable = false;
			status.append("External storage is not available, internal memory will be used for storage");
		}
		return extStoreAvailable;
	}
	
	/**
	 * Returns a table where "code" holds the HTTP status as text and "data" the body. The app
	 * version name and platform=android are appended to the URL first; if the package lookup
	 * fails, the URL ends with a bare '?' or '&'. Connect timeout is Settings.N_NETWORK_IO_TIMEOUT
	 * in seconds. Any failure is printed and rethrown, so the caller never receives a partly
	 * filled table.
	 */
	public static Hashtable<String, String> executeURL(Context CONTEXT, String url, int timeout) throws Exception {
		Hashtable<String, String> responseData = null;

		String queryUrl = url;
		// Picks the separator by whether a query exists yet: "a/b" becomes "a/b?v=..." while
		// "a/b?x=1" becomes "a/b?x=1&v=...".
		queryUrl += (queryUrl.indexOf('?') == -1 ? "?" : "&");
		try {
			String versionName = CONTEXT.getApplicationContext().getPackageManager().getPackageInfo(CONTEXT.getApplicationContext().getPackageName(), 0).versionName;
			queryUrl += "v=" + versionName;
			queryUrl += "&platform=android";
		} catch (NameNotFoundException e) {
		}

		responseData = new Hashtable<String, String>();
		int ret = 0;
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			con = (HttpURLConnection) new URL(queryUrl).openConnection();

			con.setConnectTimeout(Settings.N_NETWORK_IO_TIMEOUT * 1000); //The timeout is in millisecond
			if (timeout > 0) {
				// The timeout argument is in seconds as well, so 15 becomes 15000 ms; zero or less
				// keeps the connection's default read timeout.
				con.setReadTimeout(timeout * 1000);
			}
			con.connect();

			//get response from server, if it is error then set error stream to	the inputsteam
			ret = con.getResponseCode();
			// Any status other than 200 reads the error stream, so "data" holds the server's error
			// body, empty when it sent none, and "code" holds its status.
			if (ret == HttpURLConnection.HTTP_OK) {
				is = con.getInputStream();
			} else {
				is = con.getErrorStream();
			}

			// Decodes the body as UTF-8 whatever charset the response declares.
			BufferedReader in = new BufferedReader(new InputStreamReader(is != null ? is : new ByteArrayInputStream(new byte[0]), "UTF-8"));

			StringBuilder sb = new StringBuilder();
			String line = "";
			try {
				// readLine drops line terminators, so each line is re-terminated with a newline; a
				// body "ok" without a final newline is stored as "ok\n".
				while ((line = in.readLine()) != null)
					sb.append(line + "\n");
			} catch (IOException e) {
				throw e;
			}

			//Add respond code and data to the hashtable
			responseData.put("code", Integer.toString(con.getResponseCode()));
			responseData.put("data", sb.toString());

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (is != null)
				try {
					// This finally block runs on success and failure alike, releasing the stream
					// and then the connection.
					is.close();
				} catch (IOException e) {
					throw e;
				}
			if (con != null)
				con.disconnect();
		}

		return responseData;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * digits; if MD5 is unavailable, the empty initial value is returned instead.
	 */
	public static String md5(String s) {
		String MD5 = "";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255, so %02x prints byte -1 as
				// "ff" and 10 as "0a".
				hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return MD5;
	}

	public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
		// Encodes the whole bitmap into memory; the bitmap itself is left unchanged.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, outputStream);
		return outputStream.toByteArray();
	}

	// ..........................................................
	// Default Images
	// ..........................................................
	public static Bitmap getHeadlineTopPlaceholder(Context CONTEXT) {
		// Decodes the resource only on the first call and keeps it in a static Settings field, so
		// later calls return the same Bitmap instance.
		if (Settings.DEFAULT_HEADLINE_TOPNEWS_THUMBNAIL == null) {
            Settings.DEFAULT_HEADLINE_TOPNEWS_THUMBNAIL = BitmapFactory.decodeResource(CONTEXT.getResources(), R.drawable.ic_placeholder_large);
		}
		return Settings.DEFAULT_HEADLINE_TOPNEWS_THUMBNAIL;
	}

	public static Bitmap getHeadlinePlaceholder(Context CONTEXT) {
		// Same lazy caching as the top placeholder, but decoding the small placeholder.
		if (Settings.DEFAULT_HEADLINE_THUMBNAIL == null) {
            Settings.DEFAULT_HEADLINE_THUMBNAIL = BitmapFactory.decodeResource(CONTEXT.getResources(), R.drawable.ic_placeholder_small);
		}
		return Settings.DEFAULT_HEADLINE_THUMBNAIL;
	}

	public static Bitmap getHeadlineDetailsPlaceholder(Context CONTEXT) {
		if (Settings.DEFAULT_HEADLINE_DETAILS_THUMBNAIL == null) {
            // Decodes the same large resource as the top placeholder but caches it in its own
            // field, so the two are separate Bitmap objects.
            Settings.DEFAULT_HEADLINE_DETAILS_THUMBNAIL = BitmapFactory.decodeResource(CONTEXT.getResources(), R.drawable.ic_placeholder_large);
		}
		return Settings.DEFAULT_HEADLINE_DETAILS_THUMBNAIL;
	}

	// ..........................................................
	// ..........................................................	
	public static String getThumbNameFromURL(String url) {
		// Keeps the text after the last '/', or the whole string when there is none since
		// lastIndexOf gives -1; "x/img/a.jpg" gives "a.jpg", and null passes through as null.
		return (url == null ? url : url.substring(url.lastIndexOf('/') + 1));
	}

	// ..........................................................
	// ..........................................................	
	public static File getExternalCache(Context CONTEXT) {
		File extCache = null;
		try {
			// getExternalCacheDir can return null when external storage is unavailable; that null
			// is passed on, and an exception also yields null.
			extCache = CONTEXT.getExternalCacheDir();
		} catch (Exception ex) {
			Log.i("SNR", "Error Accessing External Cache dir.");
			ex.printStackTrace();	
		}
		return extCache;
	}

	// ..........................................................
	// ..........................................................
	public static boolean cacheFileExists(Context CONTEXT, String fileName) {
		return false;
	}

	// ..........................................................
	// ..........................................................
	public static boolean cacheStoreThumb(Context CONTEXT, String fileName, Bitmap bmp) {
		// Writes into the external cache directory when external storage is mounted, otherwise
		// into the app's private files under the same name. The encoding follows the name: .jpg or
		// .jpeg as JPEG, .png as PNG, both at quality 100; any other name leaves an empty file.
		// Any exception is logged and yields false.
		boolean success = false;
		try {
			FileOutputStream fos = null;
			if (isExtMemAvailable(new StringBuilder())) {
				// If getExternalCache returns null, the resulting exception lands in the catch
				// below and the method returns false.
				String filePath = getExternalCache(CONTEXT).getAbsoluteFile() + File.separator + fileName;
				File f = new File(filePath);
				// createNewFile does nothing when the file already exists; the FileOutputStream
				// then truncates and overwrites it.
				f.createNewFile();
				fos = new FileOutputStream(f);
			} else {
				fos = CONTEXT.openFileOutput(fileName, Context.MODE_PRIVATE);
			}
			if (fileName.contains(".jpg")
				|| fileName.contains(".jpeg")) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} else if (fileName.contains(".png")) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			fos.close();
			success = true;
		} catch (Exception ex) {
			Log.d("SNR", "Unexpected error");
			ex.printStackTrace();
		}
		return success;
	}

	// ..........................................................
	// ..........................................................
	public static Bitmap cacheLoadThumb(Context CONTEXT, String fileName) {
		return null;
	}

	// ..........................................................
	// ..........................................................
	public static ArrayList<Show> getDeleteables(ArrayList<Show> show1, ArrayList<Show> show2) {
		//Returns those show objects which are in show1 but not in show2
		ArrayList<Show> retObj = new ArrayList<Show>();
		// A null show1 gives an empty list. Membership is decided by showExists, so a null show2
		// counts every show as present and nothing is returned.
		if (show1 != null) {
			for (Show s : show1) {
				if (!showExists(show2, s)) {
					retObj.add(s);
				}
			}
		}
		return retObj;
	}

	public static boolean showExists(ArrayList<Show> show, Show obj){
		// Starts as true so a null list answers "exists"; otherwise only an element whose remoteID
		// matches by == makes it true.
		boolean exists = true;		
		if (show != null) {
			exists = false;
			for (Show s : show) {
				if (s.remoteID == obj.remoteID) {
					exists = true;
					break;
				}
			}
		}				
		return exists;
	}
	
	// ..........................................................
	// Pref
	// ..........................................................
	/**
	 * Input: mode string = popular tab category
	 * Response: Returns object from AppData's popularList whose mode matches the provided mode string 
	 * @param mode string
	 * @return PopularMode object
	 */
	public static PopularMode getSelectedMode(String mode) {
		// Linear scan of the shared AppData.popularList, returning the first entry whose mode
		// matches ignoring case, or null when none matches or the list is empty.
		PopularMode m = null;
		for (int i = 0; i < AppData.popularList.size(); i++) {
			if (AppData.popularList.get(i).mode.equalsIgnoreCase(mode)) {
				m = AppData.popularList.get(i);
				break;
			}
		}
		return m;
	}

	public static int getShowPos(Show show) {
		// Returns the index of the first show in AppData.showList with the same remoteID, or -1,
		// so callers must check for -1 before indexing.
		int pos = -1;
		for (int i = 0; i < AppData.showList.size(); i++) {
			if (AppData.showList.get(i).remoteID == show.remoteID) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	// ..........................................................
	// Date related staff
	// ..........................................................	
	public static Date getDateObj(String dateStr){
		Date date = null;
		// Expects a two-digit day, an English month abbreviation and a two-digit year separated by
		// spaces; Locale.US keeps month names English on any device. A parse failure is printed
		// and null is returned.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy", Locale.US);
		try {
			date = sdf.parse(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static String getDateString(Date date) {
		String dateStr = null;
		if (date != null) {
			// Writes a four-digit year and a comma after the month, so its output does not parse
			// with getDateObj's pattern; null in gives null out.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy", Locale.US);
			dateStr = sdf.format(date);
		}
		return dateStr;
	}

	// ..........................................................
	// ..........................................................
	/** Translates dip to pixel */
	public static int translateDip(int dip, Context CONTEXT) {
		float density = CONTEXT.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating, so the result rounds to the nearest pixel: 10 dip at density
		// 1.5 gives 15.5, truncated to 15, and 3 dip gives 4.5 + 0.5 = 5.
		return (int)(dip * density + 0.5f);
	}

	// ..........................................................
	// ..........................................................
	/** Returns a text density value for device **/
	public static String getDeviceDensity(Context CONTEXT) {
		String densityStr = "";
		int dpi = CONTEXT.getResources().getDisplayMetrics().densityDpi;
		switch (dpi) {
			case DisplayMetrics.DENSITY_LOW:
				densityStr = "ldpi";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				densityStr = "mdpi";
				break;
			// Any density not listed here reports "mdpi".
			case DisplayMetrics.DENSITY_HIGH:
				densityStr = "hdpi";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				densityStr = "xhdpi";
				break;
			default:
				densityStr = "mdpi";
				break;
		}
		return densityStr;
	}

	//...............................................................
	//Deletes application data by removing all tables and creates them again
	//It also save all the favorites items in another table prior to purging the table so that favorites data could be restored.
	//retainFavs: true keeps the favorites, false removes them
	//...............................................................
	public static void shredAppData(Context CONTEXT, SQLiteDatabase db, boolean retainFavs) {
		// retainFavs goes to purgeDB and also decides whether saveAppFavs runs after the tables
		// are recreated; a failure there is printed and the clearing goes on. The order is
		// database, image files, in-memory lists, then preferences. categoryList is cleared while
		// holding its own monitor.
		DBHelper dbHelper = new DBHelper(CONTEXT);

		dbHelper.purgeDB(db, retainFavs);
		dbHelper.createAppTables(null);
		if (retainFavs) {
			try {
				dbHelper.saveAppFavs(null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Removes cached image files before the in-memory lists are emptied.
		clrCache(CONTEXT);

		//Clear memory data
		AppData.mapDataList.clear();
		synchronized (AppData.categoryList) {
			AppData.categoryList.clear();
		}
		AppData.showList.clear();
		AppData.bulletinList.clear();
		AppData.popularList.clear();
		AppData.favoritesList.clear();
		AppData.appList.clear();

		clrSharedPrefs(CONTEXT);
	}

	public static void clrSharedPrefs(Context CONTEXT) {
		// USERID, USERNAME and APP_DIMENSIONS_JSON are overwritten with "" rather than removed, so
		// later reads get "" instead of their defaults, while DETAILS_TEXT_SIZE is removed so
		// getDetailsTextSize falls back to its def argument. The UploadTab fields are reset so
		// memory matches the stored values.
		SharedPreferences.Editor editor = prefs(CONTEXT).edit();		

		//Set upload tab static members for userid and username empty
		UploadTab.userid = "";
		UploadTab.username = "";

		//The following shared pref are app specific
		//Otherwise we should not touch the shared pref
		editor.putString("USERID", "");
		editor.putString("USERNAME", "");
		editor.putString("APP_DIMENSIONS_JSON", "");

		//Reset details text size
		editor.remove("DETAILS_TEXT_SIZE");

		// commit writes to storage synchronously before returning.
		editor.commit();
	}

	//...............................................................
	//Removes Cached Images from external and internal memory
	//...............................................................
	public static void clrCache(Context CONTEXT) {
		// Deletes only the direct entries of the images directory; a missing directory or a null
		// listing leaves nothing to do.
		File cacheDir = AppData.getDiskCacheDir(CONTEXT, "images");
		if (cacheDir != null) {
			File[] files = cacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}	
			}
		}
	}

	//Shows a dialog note to user about removing application data
	public static void showClearAppDataNote(final Context parentContext) {
		// Builds a non-cancelable confirmation with a checkbox as its view; on Yes it shows the
		// progress dialog and starts clearData with the checkbox state. A checked box means
		// favorites are removed, since clearData maps true to retainFavs false.
		AlertDialog.Builder builder = new AlertDialog.Builder(parentContext);

		final CheckBox favRemovalChkBox = new CheckBox(parentContext);
		// Add a checkbox
		builder.setMessage("All downloaded news & bulletins will be removed and the application will restart.\nSelect \"Yes\" to confirm.")
			.setTitle("Clear application data?").setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			// alert holds only the most recently created dialog, so each button handler dismisses
			// the dialog it belongs to.
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				progressDlg = ProgressDialog.show(parentContext, "Clear App Data", "Clearing ....");
				new clearData(parentContext).execute(favRemovalChkBox.isChecked());
			}
		})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		favRemovalChkBox.setText("Also remove favorites.");
		builder.setView(favRemovalChkBox);
		alert = builder.create();
		alert.show();
	}

	//Let user know that app will now restart
	public static void showAppRestartNote(final Context context) {
		// The context must be an Activity, or this cast throws ClassCastException. On OK it marks
		// AppData.isAppRestarting, finishes the activity and starts the package's launch intent
		// with CLEAR_TOP and NEW_TASK flags.
		final Activity parentContext = (Activity) context;
		AlertDialog.Builder builder = new AlertDialog.Builder(parentContext);
		builder.setMessage("Press OK to close the Application.").setTitle("Closing ...").setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				parentContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AppData.isAppRestarting = true;
						parentContext.finish();

						Intent mStartActivity = parentContext.getPackageManager().getLaunchIntentForPackage(parentContext.getPackageName());
						mStartActivity.addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_NEW_TASK
						);
						parentContext.startActivity(mStartActivity);
					}
				});
			}
		});
		alert = builder.create();
		alert.show();
	}

	/**
	 * Runs shredAppData off the main thread so database and file work does not block the progress
	 * dialog; it expects exactly one Boolean parameter.
	 */
	private static class clearData
		extends AsyncTask<Boolean, Void, Void> {
		private Context parentContext = null;

		public clearData(Context ctx) {
			parentContext = ctx;
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			// params[0] is the "also remove favorites" checkbox, so true means favorites are not
			// retained; the database handle is passed as null.
			if (params[0]) {
				Utils.shredAppData(parentContext, null, false);
			} else {
				Utils.shredAppData(parentContext, null, true);
			}
			return null;
		}

		protected void onPostExecute(Void v) {
			// onPostExecute runs on the main thread, where the dialog can be dismissed and the
			// restart dialog built; parentContext must be an Activity for showAppRestartNote.
			progressDlg.dismiss();
			Utils.showAppRestartNote(parentContext);
		}
	}
	
	//-------------------------------------------------------------------------
	//C O L O R H E L P E R 
	//-------------------------------------------------------------------------
	public static int extractColors(String colorString){
		// Parses "a,r,g,b" or "r,g,b" as decimal components; with three parts alpha stays 150, so
		// "255,0,0" gives argb(150, 255, 0, 0). Null or empty input gives argb(150, 0, 0, 0);
		// fewer than three parts or a non-numeric part throws.
		int alpha = 150;
		int red = 0, green = 0, blue = 0;
		if (!Utils.isStringEmpty(colorString)) {
			String[] splitStr = colorString.split(",");
			if (splitStr.length == 4) {//Format with alpha info
				alpha = Integer.parseInt(splitStr[0].trim());
				red = Integer.parseInt(splitStr[1].trim());
				green = Integer.parseInt(splitStr[2].trim());
				blue = Integer.parseInt(splitStr[3].trim());
			} else {
				red = Integer.parseInt(splitStr[0].trim());
				green = Integer.parseInt(splitStr[1].trim());
				blue = Integer.parseInt(splitStr[2].trim());
			}
		}
		return Color.argb(alpha, red, green, blue);
	}
	//-------------------------------------------------------------------------
	//S H O R T E N U R L 
	//-------------------------------------------------------------------------
	public static String shortenUrl(String url) {
		// Returns the shortened URL, or the input unchanged if the shortener throws.
		try {
			// send it to bit.ly
			BitlyAndroid bit = new BitlyAndroid("", "");
			url = bit.getShortUrl(url);

		} catch (Exception e) {
			// do nothing
		}
		return url;
	}

	public static void showOkDialog(Context con, String msg) {

		// Non-cancelable single-button dialog, stored in alert like the other dialogs here.
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setMessage(msg).setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alert = builder.create();
		alert.show();
	}

	// ..........................................................
	// MD5 helper
	// ..........................................................
	
	public static String getMD5(String string)
		throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Produces the same 32 lowercase hex digits as md5, but lets NoSuchAlgorithmException
		// reach the caller instead of returning an empty string.
		byte[] defaultBytes = string.getBytes();
		MessageDigest algorithm = MessageDigest.getInstance("MD5");
		algorithm.reset();
		algorithm.update(defaultBytes);
		byte messageDigest[] = algorithm.digest();

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < messageDigest.length; i++) {
			// Integer.toHexString gives "a" for byte 0x0a, so a "0" is prefixed to make "0a"; 0xab
			// already has two digits.
			if ((0xFF & messageDigest[i]) < 0x10) {
				hexString.append("0"
					+ Integer.toHexString((0xFF & messageDigest[i])));
			} else {
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			}
		}
		return hexString.toString();
	}

	// ..........................................................
	// Layout helper
	// ..........................................................
	/** Calculates current screen width **/
	public static void getDeviceScreenWidth(Context CONTEXT) {
		// Returns nothing; it stores density and pixel size in AppData and swaps width and height
		// when needed so width holds the shorter side. A landscape 1280x800 screen stores width
		// 800 and height 1280. getadSize and getadSizeName read these values.
		AppData.density = CONTEXT.getResources().getDisplayMetrics().density;
		AppData.setdeviceScreenWidth(CONTEXT.getResources().getDisplayMetrics().widthPixels);
		AppData.setdeviceScreenHeight(CONTEXT.getResources().getDisplayMetrics().heightPixels);
		int swapTmp;
		if(AppData.getdeviceScreenWidth(CONTEXT) > AppData.getdeviceScreenHeight(CONTEXT)){
			swapTmp = AppData.getdeviceScreenWidth(CONTEXT);
			AppData.setdeviceScreenWidth(AppData.getdeviceScreenHeight(CONTEXT));
			AppData.setdeviceScreenHeight(swapTmp);
		}		
	}

	// ..........................................................
	// DB Helper
	// ..........................................................

	public static boolean isResponseValid(Hashtable<String, String> responseData) {
		// True only when the table exists and its "code" entry parses to 200; a table without
		// "code" makes parseInt throw NumberFormatException.
		return (responseData != null && Integer.parseInt(responseData.get("code")) == HttpURLConnection.HTTP_OK);
	}

	public static String dbSafe(String str) {
		// Maps null to ""; any other value passes through unchanged.
		return (str == null ? "" : str);
	}
	
	/*clean up cache*/
	public static void cleanupCache() {
		// Empties only the in-memory bitmap table; files on disk are left for clrCache.
		AppData.imageCache.clear();
	}

	// .........................................................
	// Image Cache
	// ..........................................................
	public static Bitmap getBitmapFromMem(BaseAdapterItem item) {
		Bitmap bmp = null;
		// Keys the memory cache by the file-name part of the item's bitmap URL.
		String fileName = Utils.getThumbNameFromURL(item.getBitmapUrl());
		bmp = getBitmapFromMem(fileName);
		return bmp;
	}
	
	public static Bitmap getBitmapFromMem(String fileName) {
		Bitmap bmp = null;
		if (!Utils.isStringEmpty(fileName)) {					
			// Entries are SoftReferences, so get() returns null once the bitmap has been
			// collected, which callers treat as a miss.
			SoftReference<Bitmap> mBmpRef = AppData.imageCache.get(fileName);
			if (mBmpRef != null) {				
				bmp = mBmpRef.get();				
			}
		}
		return bmp;
	}

	public static Bitmap getBitmap(Context CONTEXT, String fileName) {
		// Tries the memory cache first; on a miss it drops a stale key whose bitmap was collected,
		// asks cacheLoadThumb, and caches any bitmap it gets under a new SoftReference.
		Bitmap bmp = getBitmapFromMem(fileName);
		if (bmp == null && !Utils.isStringEmpty(fileName)) {
			//Check if we have this earlier but now collected 
			if (bmp == null) {				
				if (AppData.imageCache.containsKey(fileName)) {
					AppData.imageCache.remove(fileName);
				}
			}
			//Try loading from external/internal memory
			bmp = Utils.cacheLoadThumb(CONTEXT, fileName);
			if (bmp != null) {//image exists in file system; so add soft reference to cache
				if (!AppData.imageCache.containsKey(fileName)) {
					AppData.imageCache.put(fileName, new SoftReference<Bitmap>(bmp));
				}
			}
		}
		return bmp;
	}

	// ..........................................................
	// Admob helper
	// ..........................................................
	public static AdSize getadSize(Context CONTEXT) {
		// Computed once and kept in AppData.adSize, so later calls return it even if the width
		// changes. Width is in pixels and ad widths in dp, hence the scaling by AppData.density,
		// which getDeviceScreenWidth must set first. Example: 800 px at density 1.5 meets 468 ×
		// 1.5 = 702 but not 728 × 1.5 = 1092, giving FULL_BANNER.
		if(AppData.adSize == null){
			int adSizeWidth = AppData.getdeviceScreenWidth(CONTEXT);
			AppData.adSize = AdSize.BANNER;
			if(adSizeWidth >= AdSize.FULL_BANNER.getWidth() * AppData.density){//468x60
				AppData.adSize = AdSize.FULL_BANNER;
			}
			if(adSizeWidth >= AdSize.LEADERBOARD.getWidth() * AppData.density){//728x90
				AppData.adSize = AdSize.LEADERBOARD;
			}
		}
		return AppData.adSize;
	}
	
	public static String getadSizeName(Context CONTEXT){
		// Same thresholds as getadSize, mapped to "small", "medium" and "large" and cached
		// separately in AppData.adSizeName.
		if(AppData.adSizeName == null){
			int adSizeWidth = AppData.getdeviceScreenWidth(CONTEXT);
			AppData.adSizeName = "small";
			if(adSizeWidth >= AdSize.FULL_BANNER.getWidth() * AppData.density){//468x60
				AppData.adSizeName = "medium";
			}
			if(adSizeWidth >= AdSize.LEADERBOARD.getWidth() * AppData.density){//728x90
				AppData.adSizeName = "large";
			}
		}
		return AppData.adSizeName;
	}

	// ..........................................................
	// Misc
	// ..........................................................
	public static boolean packageExists(Context con, String targetPackage) {
		// A NameNotFoundException means no package with that name is installed, so false is
		// returned.
		PackageManager pm = con.getPackageManager();
		ApplicationInfo info;
		try {
			info = pm.getApplicationInfo(targetPackage, 0);
		} catch (NameNotFoundException e) {
			return false;
		}
		return info != null;
	}

	// ..........................................................
	// App related helper
	// ..........................................................
	public static SharedPreferences prefs(Context CONTEXT) {
		// Every preference helper here reads and writes this one private file, so they share keys
		// such as DETAILS_TEXT_SIZE.
		return CONTEXT.getSharedPreferences("GEO", Context.MODE_PRIVATE);
	}

	// ..........................................................
	// GAN Analytics Helper
	// ..........................................................
	public static void trackScreen(Context con, String label) {
		Log.i("GANTracker", "trackScreen: " + label);
		// con must be an Activity whose application is AppData, or the casts throw. The screen
		// name is set on the shared tracker, so later hits from it carry the name too.
		Activity act = (Activity) con;
		AppData globals = (AppData) act.getApplication();
		Tracker tracker = globals.getTracker();
		tracker.setScreenName(label);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	public static void trackEvent(Context con, String cat, String action, String label, Long val) {
		Log.i("GANTracker", String.format("trackEvent: cat=%s, action=%s, label=%s", cat, action, label));
		Activity act = (Activity) con;
		AppData globals = (AppData) act.getApplication();
		Tracker tracker = globals.getTracker();
		// A null value is sent as 0 because setValue takes a primitive long.
		if(val == null){
			val = (long) 0;
		}
		tracker.send(new HitBuilders.EventBuilder()
			.setCategory(cat)
			.setAction(action)
			.setLabel(label)
			.setValue(val)
			.build());
	}

	public static String methodName() {
		// Picks the frame at index 3 of the current stack trace, so the name returned depends on
		// how many frames sit above the caller; an extra wrapper call shifts which method is
		// named.
		return Thread.currentThread().getStackTrace()[3].getMethodName() + "()";
	}
	
	// ..........................................................
	// For Shared Prefs
	// ..........................................................
	
	/** Fetch current text size for news details from shared prefs **/
	public static float getDetailsTextSize(Context CONTEXT, float def){
		// Falls back to def while the key is absent, the state clrSharedPrefs leaves by removing
		// it.
		return prefs(CONTEXT).getFloat("DETAILS_TEXT_SIZE", def);
	}
	/** Update text size for news details shared prefs **/
	public static void updateDetailsTextSizePref(Context CONTEXT, float value){
		SharedPreferences.Editor editor = prefs(CONTEXT).edit();
		editor.putFloat("DETAILS_TEXT_SIZE", value);
		editor.commit();
	}
	
	public static void updateUserEmailPref(Context CONTEXT, String userEmail){
		SharedPreferences.Editor editor = prefs(CONTEXT).edit();
		editor.putString("userEmailAddress", userEmail);
		editor.commit();
	}
	
	public static String getEmail(Context CONTEXT){
		// Returns "" until updateUserEmailPref has stored an address under this key.
		return prefs(CONTEXT).getString("userEmailAddress", "");	
	}
	
	// ..........................................................
	// Network Related
	// ..........................................................

	/**
	 * Check if network is available
	 * @param con
	 */
	public static boolean isConnectedToInternet(Context con) {
		boolean connected = false;
		// True when any network reported by getAllNetworkInfo is CONNECTED, which shows a link is
		// up but not that a server answers; a missing service or array gives false.
		ConnectivityManager conman = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conman != null){
			NetworkInfo[] netinfo = conman.getAllNetworkInfo();
			if (netinfo != null) {
				for (int i = 0; i < netinfo.length; i++) {
					if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
						connected = true;
						break;
					}
				}
			}else{
				connected = false;
			}
		}else{
			connected = false;
		}
		return connected;
	}

	// ..........................................................
	// Url Helper
	// ..........................................................

	// method to create common webservice url 
	public static String makeUrl(String url, Context con) {
		try {
			String android_verion;
			// Appends v with the version name and platform=android through addArg, which
			// URL-encodes values; if the package lookup fails, the URL is returned unchanged.
			android_verion = con.getApplicationContext().getPackageManager().getPackageInfo(con.getApplicationContext().getPackageName(), 0).versionName;
			url = addArg(url, "v", android_verion);
			url = addArg(url, "platform", "android");
		} catch (NameNotFoundException e) {
		}
		return url;
	}

	public static String addArg(String url, String argName, String argVal) {
		// A null or empty argVal returns url unchanged. Otherwise '?' or '&' is chosen by whether
		// url already has '?', so addArg("a?x=1", "v", "1 2") gives "a?x=1&v=1+2". An encoding
		// failure returns "".
		String mURL = url;

		if (!isStringEmpty(argVal)) {
			url += (url.indexOf('?') == -1 ? "?" : "&");
			try {
				mURL = url + argName + "=" + URLEncoder.encode(argVal, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mURL = "";
			}
		}
		return mURL;
	}

	public static String joinStr(String[] str, String separator) {
		StringBuilder sb = new StringBuilder();
		// The separator goes only between elements: {"a", "b", "c"} with "," gives "a,b,c", and an
		// empty array gives "".
		for (int i = 0; i < str.length; i++) {
			sb.append(str[i]);
			if (i != str.length - 1) // join what you need
				sb.append(separator);
		}
		return sb.toString();
	}

	public static String buildMediaURL(String url){
		String mURL = "";
		if (isStringEmpty(url)) {
			mURL = "";
		} else if (!url.startsWith("http://")) {
			mURL = "http://api.mediahost.example/media/" + url;
		} else {
			mURL = url;
		}
		return mURL;
	}	
	
	// ..........................................................
	// Array list helper
	// ..........................................................
	public static <T> int getObjectPos(ArrayList<T> array, int newsID){
		// Every element must be a BaseAdapterItem, or the cast throws ClassCastException; returns
		// the index of the first matching remote ID, or -1.
		int position = -1;
		int count = 0;
		for(Object bi : array){
			if(((BaseAdapterItem) bi).getRemoteID() == newsID){
				position = count;
				break;
			}
			count++;
		}
		return position;		
	}
	
	public static <T> boolean addToList(T newObj, ArrayList<T> array) {
		boolean itemAdded = false;
		// Upserts by remote ID: an existing item is updated in place from newObj and false is
		// returned, and only a new ID is appended with true, so adding ID 7 twice appends once and
		// then updates.
		int pos = getObjectPos(array, ((BaseAdapterItem) newObj).getRemoteID());
		if (pos != -1) {// update existing object
			((BaseAdapterItem) array.get(pos)).update((BaseAdapterItem) newObj);
		} else {// add new object
			array.add(newObj);
			itemAdded = true;
		}
		return itemAdded;
	}
	public static <T> void sortArrayList(ArrayList<T> arrayList)
	{
	    Collections.sort(arrayList, new Comparator<T>(){
	        public int compare(T b1, T b2) {
	            // Orders by remote ID descending, so IDs 3, 9, 5 become 9, 5, 3; equal IDs return
	            // 0 and keep their relative order because Collections.sort is stable.
	            return (((BaseAdapterItem) b1).getRemoteID() > ((BaseAdapterItem) b2).getRemoteID() ? -1 : (((BaseAdapterItem) b1).getRemoteID() < ((BaseAdapterItem) b2).getRemoteID() ? 1 : 0));
	        }
	    });
	}
	
	public static <T> void sortPopularArrayList(ArrayList<T> arrayList){
		Collections.sort(arrayList, new Comparator<T>() {
			public int compare(T b1, T b2) {
				// Orders by sort ID ascending, the opposite direction to sortArrayList; equal sort
				// IDs keep their relative order.
				return (((BaseAdapterItem) b1).getSortID() < ((BaseAdapterItem) b2).getSortID() ? -1 : (((BaseAdapterItem) b1).getSortID() > ((BaseAdapterItem) b2).getSortID() ? 1 : 0));
			}
		});
	}
	
	public static <T> ArrayList<Integer> getToDeleteObjects(ArrayList<T> originalArray, ArrayList<Integer> returnedFromServer){
		// Returns the server IDs that are also held locally, in server order with duplicates kept:
		// local {1, 2, 3} and server {2, 4, 2} give [2, 2]. A null or empty local list returns
		// empty before returnedFromServer is read.
		ArrayList<Integer> removeIDs = new ArrayList<Integer>();
		Hashtable<Integer, Boolean> deleted = new Hashtable<Integer, Boolean>();
		if(originalArray == null || originalArray.size() == 0){
			return removeIDs;
		}
		for(Object item : originalArray){			
			// Building the table of local IDs once makes each server ID check a hash lookup
			// instead of a list scan.
			deleted.put(((BaseAdapterItem) item).getRemoteID(), true);
		}
		for(int i=0;i<returnedFromServer.size();i++){
			if(deleted.containsKey(returnedFromServer.get(i))){
				removeIDs.add(returnedFromServer.get(i));
			}
		}
		return removeIDs;
	}
	
	
	
	/** Compare {@code currentObj} object from {@code lastObj} as parameters it adds any different object into returning list **/
	public static <T> ArrayList<T> getDeletedObjects(ArrayList<T> currentObj, ArrayList<T> lastObj) {
		//Returns those objects which are in currentObj but not in lastObj
		ArrayList<T> retObj = new ArrayList<T>();
		// Same difference-by-remote-ID rule as getDeleteables for any BaseAdapterItem list; a null
		// currentObj gives an empty list, while lastObj must be non-null because getObject
		// iterates it.
		if (currentObj != null) {
			for (T s : currentObj) {
				if (!objectExist(lastObj, s)) {
					retObj.add(s);
				}
			}
		}

		return retObj;
	}
	
	public static <T> boolean objectExist(ArrayList<T> objList, T obj) {
		// Existence means some element shares obj's remote ID, not that it is equal or the same
		// object.
		return (getObject(((BaseAdapterItem) obj).getRemoteID(), objList) != null);
	}
	
	public static <T> T getObject(int objectID, ArrayList<T> objectList) {
		// The first match wins; null is returned when none matches or the list is empty.
		for (T obj : objectList) {
			if(((BaseAdapterItem) obj).getRemoteID() == objectID){
				return obj;
			}
		}
		return null;
	}
}
