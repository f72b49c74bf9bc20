/*
 * Sends form fields and one file as a single multipart/form-data POST, with the body built by hand
 * and streamed in chunks over one HttpURLConnection. First comes one part per text field, then the
 * file part whose bytes are copied from the chosen source stream, then the closing boundary. The
 * static Settings.forceStopUpload flag is checked between buffers, so setting it stops the copy
 * partway.
 */
package com.valtelin.utils;

import android.content.Context;
import android.content.Intent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * Uploads form fields and one file as a multipart/form-data POST. A failed or cancelled upload
 * (Settings.forceStopUpload) throws.
 */
public class FileUploader {
	/**
	 * Written as --BOUNDARY before each part, and with a trailing -- after the last part to close
	 * the body.
	 */
	private static final String BOUNDARY = "----SnrFileUploaderBoundary";

	private String url;
	private Hashtable<String, String> fields;
	private String fileField;
	private String fileName;
	private String mimeType;
	private String filePath;

	public FileUploader(String url, Hashtable<String, String> fields, String fileField, String fileName, String mimeType, String filePath) {
		this.url = url;
		this.fields = fields;
		this.fileField = fileField;
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.filePath = filePath;
	}

	/**
	 * The file is read from filePath; with no path, from the content URI of intentData, or with no
	 * intent either, from the app's private file fileName (where a camera picture is kept when there
	 * is no external storage).
	 */
	public void send(Context context, Intent intentData) throws IOException {
		// filePath wins over intentData, which wins over the private file. openFileInput throws
		// FileNotFoundException when fileName does not exist.
		InputStream in = !Utils.isStringEmpty(filePath) ? new FileInputStream(filePath)
				: intentData != null ? context.getContentResolver().openInputStream(intentData.getData())
				: context.openFileInput(fileName);
		// ContentResolver.openInputStream may return null; that case is turned into an exception
		// before any connection is opened.
		if (in == null) {
			throw new FileNotFoundException("No file to upload");
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(Settings.N_UPLOAD_CONNECTION_TIMEOUT * 1000);
			con.setReadTimeout(Settings.N_UPLOAD_READ_TIMEOUT * 1000);
			con.setDoOutput(true);
			// A chunk length of 0 selects the default chunk size, so the body goes out with no
			// declared length and the file is never held whole in memory.
			con.setChunkedStreamingMode(0);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			StringBuilder head = new StringBuilder();
			// Hashtable iteration has no fixed order, so the field parts may arrive in any order
			// and the server has to read them by name.
			for (Map.Entry<String, String> field : fields.entrySet()) {
				head.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n")
						.append(field.getValue()).append("\r\n");
			}
			head.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: " + mimeType + "\r\n\r\n");

			OutputStream out = con.getOutputStream();
			out.write(head.toString().getBytes("UTF-8"));
			byte[] buffer = new byte[8192];
			int n;
			// The flag is checked after each read, so a cancel takes effect within one 8192-byte
			// buffer.
			while ((n = in.read(buffer)) != -1) {
				if (Settings.forceStopUpload) {
					throw new IOException("Upload cancelled");
				}
				out.write(buffer, 0, n);
			}
			// CRLF ends the file's bytes, then the boundary with a trailing -- closes the body.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();

			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Upload answered HTTP " + con.getResponseCode());
			}
		} finally {
			// Both the stream and the connection are closed on success, on an HTTP error and on a
			// cancel alike.
			in.close();
			con.disconnect();
		}
	}
}
