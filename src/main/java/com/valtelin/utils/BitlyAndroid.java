/*
 * Shortens a long URL with one GET to the bit.ly v3 shorten API. The login, key and long URL are
 * each URL-encoded into the query, and the plain-text format is requested.
 */
package com.valtelin.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shortens a URL through the bit.ly shorten API; any failure throws.
 */
public class BitlyAndroid {
	private String login;
	private String apiKey;

	public BitlyAndroid(String login, String apiKey) {
		this.login = login;
		this.apiKey = apiKey;
	}

	/**
	 * Reads only the first line of the reply and trims it. A non-200 status or an empty first line
	 * throws IOException, and the connection is dropped in every case.
	 */
	public String getShortUrl(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL("http://api.bit.ly/v3/shorten?login=" + URLEncoder.encode(login, "UTF-8")
				+ "&apiKey=" + URLEncoder.encode(apiKey, "UTF-8") + "&longUrl=" + URLEncoder.encode(url, "UTF-8") + "&format=txt").openConnection();
		try {
			// Settings.N_NETWORK_IO_TIMEOUT is counted in seconds; times 1000 gives the
			// milliseconds these setters take.
			con.setConnectTimeout(Settings.N_NETWORK_IO_TIMEOUT * 1000);
			con.setReadTimeout(Settings.N_NETWORK_IO_TIMEOUT * 1000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("bit.ly answered HTTP " + con.getResponseCode());
			}
			// The txt format answers the short URL alone as the body.
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String shortUrl = in.readLine();
			in.close();
			if (Utils.isStringEmpty(shortUrl)) {
				throw new IOException("bit.ly gave no short URL");
			}
			return shortUrl.trim();
		} finally {
			con.disconnect();
		}
	}
}
