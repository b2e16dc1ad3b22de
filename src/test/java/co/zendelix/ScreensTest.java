/*
 * Drives the screens in Robolectric against a FeedServer on the fixed port 8765. It checks the
 * home button's intent and transition, the article list and its cropped icons, the network error
 * toast, the video feed's filtering, opening an article from the list with its extras and back
 * transitions, and the article screen's buttons and thumbnails. Each test that opens a list starts
 * its own server, which stop shuts down.
 */
package co.zendelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The tests expect an article's image name to become a URL under this download path.
	 */
	private static final String DOWNLOAD = "http://127.0.0.1:8765/default/download/";
	private FeedServer server;

	@After
	public void stop() {
		// Null when a test never started a server.
		if(server != null) server.stop();
	}

	private static JSONObject article(int id, String title, String image, String video) throws Exception {
		JSONObject article = new JSONObject().put("id", id).put("title", title).put("content", "About " + title)
			.put("pub_date_epoch", 1700000000L).put("url", "example.com").put("videoandroid", video).put("audio", "");
		for(String n : new String[] {"", "1", "2", "3", "4"}) {
			article.put("image" + n, "").put("caption" + n, "");
		}
		return article.put("image", image);
	}

	private FeedListActivity openList(String feed, JSONObject... articles) throws Exception {
		// Fixed port, since the feed URL comes from R.string.server and DOWNLOAD points at this
		// port too.
		server = new FeedServer(8765);
		server.files.put("/default/" + feed + ".json", new JSONArray(Arrays.asList(articles)).toString().getBytes("UTF-8"));
		server.files.put("/default/download/wide.jpg", FeedServer.image(40, 20, Bitmap.CompressFormat.JPEG));
		return FeedServer.openList(new Intent().putExtra("feed", feed));
	}

	private static String titleOf(View listItem) {
		// Each list item's second child is a group whose second child is the title; StartApp
		// prints child 0 beside it.
		ViewGroup text = (ViewGroup) ((ViewGroup) listItem).getChildAt(1);
		return ((TextView) text.getChildAt(1)).getText().toString();
	}

	private static void assertTransition(Activity activity, int enter, int exit) {
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(enter, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(exit, shadow.getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void homeTapOpensTheFeedList() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.market).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(FeedListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("market", next.getStringExtra("feed"));
		assertTransition(home, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Test
	public void listShowsTheServedArticlesWithTheirIcons() throws Exception {
		FeedListActivity list = openList("news", article(1, "Wheat prices", "wide.jpg", ""), article(2, "Rain", "notes.pdf", ""));
		LinearLayout items = list.findViewById(R.id.articlelist_list);
		// Each article adds two children, so two articles give 4, and the second article's item
		// sits at index 2.
		assertEquals(4, items.getChildCount());
		assertEquals("Wheat prices", titleOf(items.getChildAt(0)));
		assertEquals("Rain", titleOf(items.getChildAt(2)));
		assertEquals(View.GONE, list.findViewById(R.id.articlelist_progress).getVisibility());

		// Waits for the first icon's task, then idle runs its onPostExecute so the icon is set.
		list.imgTasks.get(0).get();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap icon = ((BitmapDrawable) list.imgViews.get(0).getDrawable()).getBitmap();
		// The 40×20 image shows as 20×20, so list icons are loaded with cropping.
		assertEquals(20, icon.getWidth());
		assertEquals(20, icon.getHeight());
		// The bar of the second article, whose image is notes.pdf, also ends hidden.
		assertEquals(View.GONE, list.pbs.get(1).getVisibility());
	}

	@Test
	public void listWithoutServerShowsTheNetworkError() throws Exception {
		// No server runs here, so the fetch fails; openList stops waiting once the toast appears.
		FeedListActivity list = FeedServer.openList(new Intent().putExtra("feed", "news"));
		assertEquals(list.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoFeedLeavesOutArticlesWithoutVideo() throws Exception {
		FeedListActivity list = openList("video", article(1, "Silent", "", ""), article(2, "Harvest", "", "harvest.mp4"));
		LinearLayout items = list.findViewById(R.id.articlelist_list);
		// Only "Harvest" has videoandroid set, so the list holds one article's two children.
		assertEquals(2, items.getChildCount());
		assertEquals("Harvest", titleOf(items.getChildAt(0)));
	}

	@Test
	public void articleOpensFromTheListAndBothGoBack() throws Exception {
		FeedListActivity list = openList("news", article(7, "Wheat prices", "wide.jpg", ""));
		((LinearLayout) list.findViewById(R.id.articlelist_list)).getChildAt(0).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(FeedArticleActivity.class.getName(), next.getComponent().getClassName());
		// The article's id travels as the int extra "articleId".
		assertEquals(7, next.getIntExtra("articleId", 0));
		// Only the non-empty image field gives a URL: "wide.jpg" becomes DOWNLOAD + wide.jpg.
		assertEquals(Arrays.asList(DOWNLOAD + "wide.jpg"), next.getStringArrayListExtra("imgUrls"));
		// Opening an article slides it in from the bottom while the list keeps its place.
		assertTransition(list, R.anim.slide_in_bottom, R.anim.maintain_position);

		FeedArticleActivity article = Robolectric.buildActivity(FeedArticleActivity.class, next).setup().get();
		assertEquals("Wheat prices", ((TextView) article.findViewById(R.id.article_title)).getText().toString());
		assertEquals("About Wheat prices", ((TextView) article.findViewById(R.id.article_content)).getText().toString());
		article.onBackPressed();
		// Back on the article reverses the opening transition.
		assertTransition(article, R.anim.maintain_position, R.anim.slide_out_bottom);
		list.onBackPressed();
		assertTransition(list, R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Test
	public void articleButtonsAndThumbnails() {
		ArrayList<String> images = new ArrayList<>();
		for(int i = 0; i < 5; i++) images.add(DOWNLOAD + i + ".png");
		// Fills each extra the article screen reads. The audio URL is empty, the video URL is the
		// text "null", and the web URL has no scheme.
		Intent intent = new Intent().putExtra("feed", "news").putExtra("title", "Rain").putExtra("content", "")
			.putExtra("audioUrl", "").putExtra("videoUrl", "null").putExtra("webUrl", "example.com")
			.putStringArrayListExtra("imgUrls", images).putStringArrayListExtra("imgCaps", images);
		FeedArticleActivity article = Robolectric.buildActivity(FeedArticleActivity.class, intent).setup().get();
		// Both the empty audio URL and the "null" video URL leave their buttons disabled.
		assertFalse(article.findViewById(R.id.audio_button).isEnabled());
		assertFalse(article.findViewById(R.id.video_button).isEnabled());
		assertTrue(article.findViewById(R.id.web_button).isEnabled());
		article.findViewById(R.id.web_button).performClick();
		assertEquals("http://example.com", shadowOf(article).getNextStartedActivity().getDataString());

		LinearLayout table = article.findViewById(R.id.article_thumbtable);
		// Five images make two children in the table, the second of which holds four views.
		assertEquals(2, table.getChildCount());
		assertEquals(4, ((ViewGroup) table.getChildAt(1)).getChildCount());
		// The fourth thumbnail must open the fourth URL, 3.png, as an image.
		article.imgViews.get(3).performClick();
		Intent view = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(DOWNLOAD + "3.png", view.getDataString());
		assertEquals("image/*", view.getType());

		// The same intent is reused with an https address, which the test expects to be opened
		// unchanged.
		intent.putExtra("webUrl", "https://example.com/a");
		FeedArticleActivity secure = Robolectric.buildActivity(FeedArticleActivity.class, intent).setup().get();
		secure.findViewById(R.id.web_button).performClick();
		assertEquals("https://example.com/a", shadowOf(secure).getNextStartedActivity().getDataString());
	}
}
