package co.zendelix;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP access for the feeds
 */
public class HTTP {
	/**
	 * Perform a GET request
	 * @param url The address to fetch
	 * @param context The context the request is made for
	 * @return The response body, read as UTF-8
	 * @throws IOException when the server cannot be reached or answers with an error
	 */
	public static String getRequest(String url, Context context) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// For an error status such as 404, this throws an IOException, so an error page is
			// never returned as a body.
			InputStream in = connection.getInputStream();
			return new String(in.readAllBytes(), "UTF-8");
		}
		finally {
			connection.disconnect();
		}
	}
}
