/*
 * Shows the launcher layout and binds six buttons, one per feed. A tap starts FeedListActivity
 * with the feed's name in the "feed" extra and slides the screens right to left.
 */
package co.zendelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher screen, with a button for each feed
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before hookFeedButton, which finds the buttons in this layout.
		setContentView(R.layout.mainscreen);
		hookFeedButton(R.id.news, R.string.news_feed);
		hookFeedButton(R.id.blogs, R.string.blogs_feed);
		hookFeedButton(R.id.fromthefields, R.string.fromthefields_feed);
		hookFeedButton(R.id.market, R.string.market_feed);
		hookFeedButton(R.id.audio, R.string.audio_feed);
		hookFeedButton(R.id.video, R.string.video_feed);
	}

	/**
	 * Make the given button open the article list of the given feed
	 */
	private void hookFeedButton(int buttonId, final int feedId) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), FeedListActivity.class);
				// Passes the string resource's value, not its id. ScreensTest expects "market"
				// from the market button.
				intent.putExtra("feed", getString(feedId));
				startActivity(intent);
				// Called right after startActivity, so the slide replaces the default transition
				// for this start.
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
}
