/*
 * Supplies the base article screen with its layout, the views for title, content, media buttons
 * and thumbnail table, and the margin, all from resources. It also opens a tapped thumbnail in an
 * external image viewer. The view getters call findViewById, so they return views only once the
 * layout is set.
 */
package co.zendelix;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An article of a feed, with its media buttons and image thumbnails
 */
public class FeedArticleActivity extends ArticleActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.article);
	}

	@Override
	protected void resolveFeed() {
	}

	@Override
	protected TextView getArticleTitle() {
		return findViewById(R.id.article_title);
	}

	@Override
	protected TextView getArticleContent() {
		return findViewById(R.id.article_content);
	}

	@Override
	protected Button getAudioButton() {
		return findViewById(R.id.audio_button);
	}

	@Override
	protected Button getWebButton() {
		return findViewById(R.id.web_button);
	}

	@Override
	protected Button getVideoButton() {
		return findViewById(R.id.video_button);
	}

	@Override
	protected LinearLayout getThumbTable() {
		return findViewById(R.id.article_thumbtable);
	}

	@Override
	protected int getMargin() {
		return getResources().getInteger(R.integer.margin);
	}

	/**
	 * Open the tapped image, whose index is the view's id
	 */
	@Override
	protected View.OnClickListener getThumbOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(imgUrls.get(v.getId())), "image/*");
				startActivity(intent);
			}
		};
	}
}
