package co.zendelix;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in Robolectric as a user would, against the feed server that R.string.server names:
 * opens the news feed from home, prints its list, then opens and prints the first article. The
 * README's start command runs it; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.news).performClick();
		// The click only records the intent; the list is built from it here, and the same holds
		// for the article below.
		FeedListActivity list = FeedServer.openList(shadowOf(home).getNextStartedActivity());
		// A toast means the feed could not be fetched, so only its text is printed.
		if(ShadowToast.getLatestToast() != null) {
			System.out.println(ShadowToast.getTextOfLatestToast());
			return;
		}
		// The feed value comes from the news button's extra.
		System.out.println("== " + list.feed);
		LinearLayout items = list.findViewById(R.id.articlelist_list);
		// Each article takes two views, so every second child is an article.
		for(int i = 0; i < items.getChildCount(); i += 2) {
			ViewGroup text = (ViewGroup) ((ViewGroup) items.getChildAt(i)).getChildAt(1);
			// Prints both texts of the item's text group, separated by "| ".
			System.out.println(((TextView) text.getChildAt(0)).getText() + "| " + ((TextView) text.getChildAt(1)).getText());
		}

		items.getChildAt(0).performClick();
		FeedArticleActivity article = Robolectric.buildActivity(FeedArticleActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		System.out.println("== " + ((TextView) article.findViewById(R.id.article_title)).getText());
		System.out.println(((TextView) article.findViewById(R.id.article_content)).getText());
		System.out.println("audio: " + article.findViewById(R.id.audio_button).isEnabled()
			+ ", web: " + article.findViewById(R.id.web_button).isEnabled()
			+ ", video: " + article.findViewById(R.id.video_button).isEnabled()
			+ ", thumbnails: " + article.numImages);
	}
}
