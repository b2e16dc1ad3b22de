package co.zendelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.ArrayList;

/**
 * The abstract class for all article viewing activities. It provides common layout management for all
 * article styles.
 */
public abstract class ArticleActivity extends Activity {

	protected String feed;
	
	protected ArrayList<String> imgUrls;
	protected ArrayList<String> imgCaps;
	protected ArrayList<ImageView> imgViews = new ArrayList<ImageView>();
	protected ArrayList<LoadCachedImageTask> imgTasks = new ArrayList<LoadCachedImageTask>();
	protected int numImages;
	
	protected ArrayList<ProgressBarSq> pbs = new ArrayList<ProgressBarSq>();
	
	protected AdView adView;
	protected String adMobKey;
	
	/**
	 * Perform some common layout management and call abstract feed-specific methods, which can resolve
	 * feed-related data and populate the article 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView();
		// The feed extra is read before resolveFeed, which may depend on it; a missing extras
		// bundle throws here.
		feed = getIntent().getExtras().getString("feed");
		resolveFeed();
		populateArticle();
	}
	
	/**
	 * Download the images in the background each time the activity is started
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The lists indexed here are filled by populateArticle during onCreate, so index i always
		// has a view, a progress bar and a task slot. A fresh task is made on every start because
		// an AsyncTask can be executed only once.
		for(int i = 0; i < numImages; i++) {
    		// Clearing the bitmap first keeps a stale image from showing while the reload runs.
    		imgViews.get(i).setImageBitmap(null);
    		LoadCachedImageTask lcit = new LoadCachedImageTask(this, imgViews.get(i));
    		lcit.pb = pbs.get(i);
    		// Replacing the slot lets onStop cancel or release the task started by this pass.
    		imgTasks.set(i, lcit);
    		lcit.execute(imgUrls.get(i));
    	}
	}
	
	/**
	 * Cancel the image tasks, releasing their bitmaps when a task can no longer be cancelled
	 */
	@Override
	protected void onStop() {
		super.onStop();
		for(int i = 0; i < numImages; i++) {
			// cancel(false) returns false once the task has finished or was already cancelled, so
			// its bitmap is held and is released here instead.
			if(!imgTasks.get(i).cancel(false)) {
				imgTasks.get(i).releaseBitmap();
			}
		}
	}
	
	/**
	 * Clean up ad resources. Make sure to still call super.
	 */
	public void onDestroy() {
		// adView stays null unless a subclass creates it, so the check avoids a crash for feeds
		// without ads.
		if(adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Produce a nice animation when transitioning back to articlelist views
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the exit animation replaces the default transition of the
		// finishing activity.
		overridePendingTransition(R.anim.maintain_position, R.anim.slide_out_bottom);
	}
	
	/**
	 * This method will load the article data from the intent extras and populate the given pieces of
	 * the layout, if they are available for this feed type
	 */
	protected void populateArticle() {
		Bundle extras = getIntent().getExtras();
		String title = extras.getString("title");
		String content = extras.getString("content");
		String webUrl = extras.getString("webUrl");
		final String audioUrl = extras.getString("audioUrl");
		final String videoUrl = extras.getString("videoUrl");
		// imgUrls must be present; numImages is taken from its size below and a null list throws.
		imgUrls = extras.getStringArrayList("imgUrls");
		imgCaps = extras.getStringArrayList("imgCaps");

		int margin = getMargin();
		
		TableLayout.LayoutParams textparams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
		// Text gets twice the side margin the thumbnail rows use, e.g. margin 5 gives 10 on each
		// side.
		textparams.setMargins(margin*2, 0, margin*2, 0);
		
		TextView articleTitle = getArticleTitle();
		if(articleTitle != null) {
			articleTitle.setText(title);
			articleTitle.setLayoutParams(textparams);
		}

		TextView articleContent = getArticleContent();
		if(articleContent != null) {
			articleContent.setText(content);
			articleContent.setLayoutParams(textparams);
		}

		Button audioButton = getAudioButton();
		if(audioButton != null) {
			// The literal "null" is treated as absent too, since a JSON null can arrive as that
			// string.
			if(audioUrl == null || audioUrl.equals("") || audioUrl.equals("null")) {
				audioButton.setEnabled(false);
			}
			else {
				audioButton.setEnabled(true);
				audioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				        Intent intent = new Intent();
				        intent.setAction(android.content.Intent.ACTION_VIEW);
				        intent.setDataAndType(Uri.parse(audioUrl), "audio/*");
				        startActivity(intent);
						
					}
				});
			}
		}
		
		Button webButton = getWebButton();
		if(webButton != null) {
			if(webUrl == null || webUrl.equals("") || webUrl.equals("null")) {
				webButton.setEnabled(false);
			}
			else {
				webButton.setEnabled(true);
				webButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						if(!webUrl.startsWith("http://") && !webUrl.startsWith("https://")) {
							intent.setData(Uri.parse("http://"+webUrl));
						}
						else {
							intent.setData(Uri.parse(webUrl));
						}
						startActivity(intent);
					}
				});
			}
		}
		
		Button videoButton = getVideoButton();
		if(videoButton != null) {
			if(videoUrl == null || videoUrl.equals("") || videoUrl.equals("null")) {
				videoButton.setEnabled(false);
			}
			else {
				videoButton.setEnabled(true);
				videoButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(videoUrl), "video/*");
						startActivity(intent);
					}
				});
			}
		}
		
		numImages = imgUrls.size();
		int numColumns = 4;
		LinearLayout thumbTable = getThumbTable();
		// Every thumbnail row is 100 pixels high whatever the screen size.
		TableLayout.LayoutParams rlp = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 100);
		rlp.setMargins(margin, 0, margin*2, 0);
		// Zero width with weight 1 splits each row evenly across its four cells.
		TableLayout.LayoutParams ilp = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.FILL_PARENT, 1);
		ilp.setMargins(margin, margin, margin, margin);
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams pbp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		pbp.addRule(RelativeLayout.CENTER_IN_PARENT);
		pbp.setMargins(10, 10, 10, 10);
		LinearLayout tableRow = null;
		int i;
		for(i = 0; i < numImages; i++) {
			// A new row starts every four images; the finished row is added only when the next one
			// begins, and the last row is added after the loop.
			if(i%numColumns==0) {
				if(tableRow != null)
					thumbTable.addView(tableRow);
				tableRow = new LinearLayout(this);
				tableRow.setOrientation(LinearLayout.HORIZONTAL);
				tableRow.setLayoutParams(rlp);
			}
			RelativeLayout icon = new RelativeLayout(this);
			icon.setLayoutParams(ilp);

			ImageView thumb = new ImageView(this);
			thumb.setLayoutParams(tlp);
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The view id is the image index, so the thumbnail click listener can tell which image
			// was tapped.
			thumb.setId(i);
			thumb.setOnClickListener(getThumbOnClickListener());
			icon.addView(thumb);
			imgViews.add(thumb);

			// Placeholder so imgTasks has one slot per image for onStart to set.
			imgTasks.add(null);
			
			ProgressBarSq pb = new ProgressBarSq(this, null, android.R.attr.progressBarStyleLarge);
			pb.setLayoutParams(pbp);
			icon.addView(pb);
			pbs.add(pb);
			
			tableRow.addView(icon);
		}
		// With no images no row is made and the thumbnail table stays empty.
		if(tableRow != null) {
			// Pad the last row with empty views so its thumbnails keep the column width
			if(i%numColumns>0) {
				for(int j = 0; j < numColumns-(i%numColumns); j++) {
					View v = new View(this);
					v.setLayoutParams(ilp);
					tableRow.addView(v);
				}
			}
			thumbTable.addView(tableRow);
		}
	}
	
	// Abstract methods for layout elements which should be resolved in populateArticle()
	protected abstract TextView getArticleTitle();
	protected abstract TextView getArticleContent();
	protected abstract Button getAudioButton();
	protected abstract Button getWebButton();
	protected abstract Button getVideoButton();
	protected abstract LinearLayout getThumbTable();
	
	// Other abstract methods
	protected abstract void setContentView();
	/**
	 * This method will resolve feed-related data. It is called whenever this activity is created
	 */
	protected abstract void resolveFeed();
	
	protected abstract int getMargin();
	protected abstract View.OnClickListener getThumbOnClickListener();
	
	/**
	 * A special ProgressBar whose height is always equal to its width
	 * @see android.widget.ProgressBar
	 */
	private class ProgressBarSq extends ProgressBar {
		public ProgressBarSq(Context context, AttributeSet attrs, int defStyle) { 
			super(context, attrs, defStyle); 
		}

		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Taking the smaller side keeps the spinner square and inside its cell.
			int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(size, size);
		}
	}
}
