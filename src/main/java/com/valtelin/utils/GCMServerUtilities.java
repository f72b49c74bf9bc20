/*
 * Registers this device for pushes with one form-encoded POST to the registration URL, which
 * Utils.makeUrl builds from Settings.URL_GCM_REGISTER and the context.
 */
package com.valtelin.utils;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the device's GCM registration id to the news server.
 */
public final class GCMServerUtilities {

	/**
	 * Posts regId and the platform as a form; a failed request throws IOException.
	 */
	public static void register(Context context, String regId) throws IOException {
		// Only regId is URL-encoded; PLATFORM_NAME is put in as is.
		byte[] form = ("regId=" + URLEncoder.encode(regId, "UTF-8") + "&platform=" + Settings.PLATFORM_NAME).getBytes("UTF-8");
		HttpURLConnection con = (HttpURLConnection) new URL(Utils.makeUrl(Settings.URL_GCM_REGISTER, context)).openConnection();
		try {
			con.setConnectTimeout(Settings.N_NETWORK_IO_TIMEOUT * 1000);
			con.setReadTimeout(Settings.N_NETWORK_IO_TIMEOUT * 1000);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The whole body is built first, so its exact length can be declared and the request
			// is sent without chunking.
			con.setFixedLengthStreamingMode(form.length);
			OutputStream out = con.getOutputStream();
			out.write(form);
			out.close();
			// Any status other than 200 throws, and the reply body is never read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("GCM registration answered HTTP " + con.getResponseCode());
			}
		} finally {
			con.disconnect();
		}
	}
}
