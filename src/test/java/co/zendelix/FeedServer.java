package co.zendelix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * A feed server on 127.0.0.1 for the tests: it serves the bytes put under each path and 404 for
 * any other
 */
class FeedServer {
	/**
	 * Looked up on each request, so paths may be added after start.
	 */
	final Map<String, byte[]> files = new HashMap<>();
	private final HttpServer server;

	FeedServer(int port) throws IOException {
		// Port 0 binds a free port; url() reports the one actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A length of -1 sends no body with the 404.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if(body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	void stop() {
		server.stop(0);
	}

	static byte[] image(int width, int height, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality only matters for JPEG. Tests check only the width and height.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		return out.toByteArray();
	}

	/**
	 * Run the main looper's posts until the condition holds, for five seconds at most
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 10 ms is about five seconds. When time runs out it returns quietly, so
		// callers check the condition themselves.
		for(int t = 0; t < 500 && !condition.getAsBoolean(); t++) {
			Thread.sleep(10);
			// Runs posted callbacks such as onPostExecute, which never run otherwise.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Start the article list that the intent asks for, and wait until it is filled or has failed
	 */
	static FeedListActivity openList(Intent intent) throws InterruptedException {
		FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
		// Ends on either outcome: the bar hides once the list is filled, and a toast appears when
		// the fetch fails.
		waitFor(() -> list.findViewById(R.id.articlelist_progress).getVisibility() == View.GONE || ShadowToast.getLatestToast() != null);
		return list;
	}
}
