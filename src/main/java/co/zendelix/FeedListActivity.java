/*
 * Configures the base list screen for the server's feeds. It sets the activity an article opens in
 * and the list's back animations, and builds the feed URL from R.string.server and the feed name.
 * It also supplies the UTC time zone, colours, default image and list item background, and hides
 * the progress bar when the base screen calls for it. FeedServer.openList watches that bar to tell
 * when the list is filled.
 */
package co.zendelix;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.TimeZone;

/**
 * The article list of a feed, fetched from the feed server
 */
public class FeedListActivity extends ArticleListActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.articlelist);
	}

	@Override
	protected void resolveFeed() {
		// A tapped list item starts FeedArticleActivity.
		nextActivity = FeedArticleActivity.class;
		// ScreensTest expects these two animations when back is pressed on the list.
		enterAnim = R.anim.slide_in_left;
		exitAnim = R.anim.slide_out_right;
	}

	@Override
	protected LinearLayout getArticleListView() {
		return findViewById(R.id.articlelist_list);
	}

	@Override
	protected String getFeedUrl() {
		return getServer() + "/default/" + feed + ".json";
	}

	@Override
	protected int getMargin() {
		return getResources().getInteger(R.integer.margin);
	}

	@Override
	protected int getTextColor() {
		return getResources().getColor(R.color.text_color);
	}

	@Override
	protected TimeZone getTimezone() {
		// Feed dates are read in UTC rather than the device's zone.
		return TimeZone.getTimeZone("UTC");
	}

	@Override
	protected String getServer() {
		return getString(R.string.server);
	}

	@Override
	protected String getVideoFeed() {
		// Names the feed whose list, as ScreensTest expects, leaves out articles that have no
		// video.
		return getString(R.string.video_feed);
	}

	@Override
	protected void setDefaultImageResource(ImageView imageView) {
		imageView.setImageResource(R.drawable.newsdefault);
	}

	@Override
	protected void hookListItem(LinearLayout listItem) {
		listItem.setBackgroundResource(R.drawable.article_selector);
	}

	@Override
	protected void hookListItemIntent(Intent intent) {
	}

	@Override
	protected void hideProgressBar() {
		// FeedServer.openList treats this bar turning GONE as the list being filled.
		findViewById(R.id.articlelist_progress).setVisibility(View.GONE);
	}
}
