/*
 * Checks LoadCachedImageTask and HTTP.getRequest against a local FeedServer. Image tests run the
 * task on a 40×20 PNG and check the shown bitmap, the cache, the crop, the release, cancellation
 * and the progress bar. The server is created before each test and stopped after it.
 */
package co.zendelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private FeedServer server;

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system pick a free port; server.url reads back the real one.
		server = new FeedServer(0);
		// A non-square size, so the crop is visible: 40 wide, 20 high.
		server.files.put("/wide.png", FeedServer.image(40, 20, Bitmap.CompressFormat.PNG));
		server.files.put("/feed.json", "[{\"title\":\"Grain\"}]".getBytes("UTF-8"));
	}

	@After
	public void stop() {
		server.stop();
	}

	private LoadCachedImageTask start(ImageView view, boolean crop) {
		LoadCachedImageTask task = new LoadCachedImageTask(context, view);
		// A bar is set so the tests can check it ends hidden.
		task.pb = new ProgressBar(context);
		task.setCrop = crop;
		task.execute(server.url("/wide.png"));
		return task;
	}

	private LoadCachedImageTask load(ImageView view, boolean crop) throws Exception {
		LoadCachedImageTask task = start(view, crop);
		// get waits only for doInBackground. onPostExecute is posted to the main looper, and idle
		// runs it so the view is set.
		task.get(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return task;
	}

	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void imageIsShownAndComesFromTheCacheTheSecondTime() throws Exception {
		ImageView view = new ImageView(context);
		LoadCachedImageTask task = load(view, false);
		assertEquals(40, shown(view).getWidth());
		assertEquals(View.GONE, task.pb.getVisibility());

		// With the server stopped, the second load can only succeed from the cache file written by
		// the first.
		server.stop();
		ImageView again = new ImageView(context);
		load(again, false);
		assertEquals(40, shown(again).getWidth());
	}

	@Test
	public void cropCutsASquareAndReleaseClearsTheView() throws Exception {
		ImageView view = new ImageView(context);
		// Cropping 40×20 keeps min(40, 20) = 20, cut from x = (40−20)/2 = 10, y = 0, giving 20×20.
		LoadCachedImageTask task = load(view, true);
		Bitmap bitmap = shown(view);
		assertEquals(20, bitmap.getWidth());
		assertEquals(20, bitmap.getHeight());

		task.releaseBitmap();
		// releaseBitmap sets a null bitmap, so the view's drawable holds none.
		assertNull(shown(view));
		assertTrue(bitmap.isRecycled());
	}

	@Test
	public void cancelledTaskShowsNothingAndHidesItsBar() throws Exception {
		ImageView view = new ImageView(context);
		LoadCachedImageTask task = start(view, false);
		// Cancelled before the result is delivered, so onCancelled runs instead of onPostExecute
		// and the view gets no image.
		task.cancel(false);
		// Pumps the main looper until onCancelled has hidden the bar.
		FeedServer.waitFor(() -> task.pb.getVisibility() == View.GONE);
		assertEquals(View.GONE, task.pb.getVisibility());
		assertNull(view.getDrawable());
	}

	@Test
	public void httpReturnsTheBodyAndThrowsForAMissingPage() throws Exception {
		assertEquals("[{\"title\":\"Grain\"}]", HTTP.getRequest(server.url("/feed.json"), context));
		// On a 404, HttpURLConnection.getInputStream throws an IOException, which getRequest
		// passes on.
		assertThrows(IOException.class, () -> HTTP.getRequest(server.url("/missing.json"), context));
	}
}
