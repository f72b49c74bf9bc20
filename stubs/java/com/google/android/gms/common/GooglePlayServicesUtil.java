// Stand-in for Play services' GooglePlayServicesUtil: a plain dialog for an error code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google sign-in failed (error code " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
