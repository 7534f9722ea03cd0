/*
 * Provides a connectivity check through ConnectivityManager and a blocking HTTP GET that reads the
 * whole response into memory.
 */
package com.torrorix.keydiyentry.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

	/** Whether a network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** GETs url with HttpURLConnection and returns the body as UTF-8 text. */
	public static String doGet(String url) throws IOException {
		// This call blocks, so it must run off the main thread, where Android refuses network
		// access.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// For error statuses getInputStream throws an IOException, which reaches the caller after
		// finally has disconnected.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
