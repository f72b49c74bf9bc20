// Stand-in for the Cast Companion Library's Utils.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;

public final class Utils {
    public static Bundle mediaInfoToBundle(MediaInfo info) {
        return info == null ? null : info.toBundle();
    }
}
