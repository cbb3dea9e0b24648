/*
 * Builds the full URL and opens it with 5000 ms connect and read timeouts. It returns the body
 * decoded as UTF-8 only on status 200. Any other status or any exception is logged and gives null,
 * and an opened connection is disconnected in every case.
 */
package com.garsario.adunion.mix;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP GET with the parameters in the query string.
 */
public class JoyAdHttp {
	private static final String TAG = "JoyAdHttp";
	private static final int TIMEOUT = 5000;

	/**
	 * @return the response body, or null on any failure
	 */
	public static String get(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder(url);
			// The separator starts as '&' when the URL already has a query, so "p?a=1" plus b=2
			// gives "p?a=1&b=2".
			char separator = url.indexOf('?') < 0 ? '?' : '&';
			if (params != null) {
				for (NameValuePair param : params) {
					query.append(separator).append(URLEncoder.encode(param.getName(), "UTF-8")).append('=');
					// A null value still sends the name, as "name=" with nothing after it.
					if (param.getValue() != null) {
						query.append(URLEncoder.encode(param.getValue(), "UTF-8"));
					}
					separator = '&';
				}
			}
			Log.i(TAG, "GET " + query);
			conn = (HttpURLConnection) new URL(query.toString()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "GET " + url + " answered " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "GET " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
