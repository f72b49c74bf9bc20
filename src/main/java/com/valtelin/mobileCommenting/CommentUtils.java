/*
 * Static helpers for the comment screens: a null-or-empty test, a network check, and storage of
 * the signed-in user's account, id, name and image URL in a private SharedPreferences file named
 * after the Comment class. registerUser writes those four values and sends a local "user-signIn"
 * broadcast, and the getters read them back, each returning an empty string when nothing is
 * stored.
 */
package com.valtelin.mobileCommenting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

public class CommentUtils {

	public static boolean isStringEmpty(String s1) {
		// Only null and zero length count as empty, so " " is not empty.
		if(s1 == null || s1.length() == 0) return true;
		return false;
	}

	/**
	 * Checks if is connected to internet.
	 * @return true, if is connected to internet
	 */
	public static boolean isConnectedToInternet(Context context){
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Returns true as soon as any network reports CONNECTED; a missing service or info
			// array gives false.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int index = 0; index < info.length; index++) {
					if (info[index].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static void registerUser(final Context context, final String acc, String uid, final String username, String imgUrl) {
		// The cast requires an Activity, and runOnUiThread lets a caller on a background thread
		// still show the toast.
		final Activity activity = (Activity)context;
		// A null or empty account skips the toast; any account other than "fb" is named Google+.
		if(!isStringEmpty(acc)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, 
							String.format("You are signed in as %s from %s", 
								username, acc.equalsIgnoreCase("fb")?"Facebook":"Google+")
							, Toast.LENGTH_LONG).show();
				}
			});
		}
		final SharedPreferences.Editor preferenceEditor = 
				context.getApplicationContext().
				getSharedPreferences(Comment.class.getSimpleName(), Context.MODE_PRIVATE).edit();
		preferenceEditor.putString("UID", uid);
		preferenceEditor.putString("USERNAME", username);
		preferenceEditor.putString("ACC", acc);
		preferenceEditor.putString("IMG_URL", imgUrl);
		// apply writes to disk in the background but updates the in-memory values at once, so
		// receivers of the broadcast below already read the new account.
		preferenceEditor.apply();
		
		Intent intent = new Intent("user-signIn");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static String getAcc(Context context) {
		return context.getSharedPreferences(Comment.class.getSimpleName(), Context.MODE_PRIVATE).getString("ACC", "");
	}
	
	public static String getAccVerbose(Context context) {
		// Any stored value except "fb", including the empty default, reads as Google+.
		return context.getSharedPreferences(Comment.class.getSimpleName(), Context.MODE_PRIVATE).getString("ACC", "").
				equalsIgnoreCase("fb")?"Facebook":"Google+";
	}
	
	public static String getUserName(Context context) {
		return context.getSharedPreferences(Comment.class.getSimpleName(), Context.MODE_PRIVATE).getString("USERNAME", "");
	}
	
	public static String getUId(Context context) {
		return context.getSharedPreferences(Comment.class.getSimpleName(), Context.MODE_PRIVATE).getString("UID", "");
	}
	
	public static String getImgUrl(Context context) {
		return context.getSharedPreferences(Comment.class.getSimpleName(), Context.MODE_PRIVATE).getString("IMG_URL", "");
	}
}
