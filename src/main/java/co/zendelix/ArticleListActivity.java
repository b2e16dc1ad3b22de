package co.zendelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The abstract class for all article lists. It provides common layout management for all
 * article list styles.
 */
public abstract class ArticleListActivity extends Activity {
	protected String feed;
	protected String adMobKey;
	protected AdView adView;
	
	protected ArrayList<String> titles = new ArrayList<String>();
	protected ArrayList<String> contents = new ArrayList<String>();
	protected ArrayList<Long> pubdates = new ArrayList<Long>();
	protected ArrayList<Integer> ids = new ArrayList<Integer>();
	protected ArrayList<ArrayList<String>> imgUrlses = new ArrayList<ArrayList<String>>();
	protected ArrayList<ArrayList<String>> imgCapses = new ArrayList<ArrayList<String>>();
	protected ArrayList<String> videoUrls = new ArrayList<String>();
	protected ArrayList<String> audioUrls = new ArrayList<String>();
	protected ArrayList<String> webUrls = new ArrayList<String>();
    protected ArrayList<ImageView> imgViews = new ArrayList<ImageView>();
    protected ArrayList<LoadCachedImageTask> imgTasks = new ArrayList<LoadCachedImageTask>();
    protected ArrayList<ProgressBar> pbs = new ArrayList<ProgressBar>();
	protected int numArticles;
	
	protected int enterAnim;
	protected int exitAnim;
	
	protected Class<? extends Activity> nextActivity;
	
	Handler handler = new Handler();
	
	/**
	 * Perform some common layout management and call abstract feed-specific methods, which can resolve
	 * feed-related data and populate the list<br>
	 * As opposed to ArticleActivity, this method starts an asynchronous thread to fetch and populate the article list
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		feed = getIntent().getExtras().getString("feed");
		resolveFeed();
		
		// The network fetch runs off the main thread; every view change is posted back with
		// runOnUiThread.
		Thread updateFeed = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					updateFeed();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// populateList must run before downloadImages, which reads the views,
							// bars and task slots it creates.
							populateList();
							downloadImages();
							hideProgressBar();
						}
					});
				}
				catch(Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
	                    	Toast.makeText(ArticleListActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
	                    	hideProgressBar();
						}
					});
				}
			}
		});
		updateFeed.start();
	}
    
	/**
	 * Call this only from the main thread. This method spawns asynchronous threads for downloading the list images
	 */
    protected void downloadImages() {
    	for(int i = 0; i < numArticles; i++) {
    		setDefaultImageResource(imgViews.get(i));
    		LoadCachedImageTask lcit = new LoadCachedImageTask(this, imgViews.get(i));
    		lcit.setCrop = true;
    		lcit.pb = pbs.get(i);
    		imgTasks.set(i, lcit);
    		try {
    			// Articles with no jpg or png image have an empty list, so get(0) throws; that
    			// task is cancelled unused and its spinner hidden.
    			lcit.execute(imgUrlses.get(i).get(0));
    		}
    		catch(IndexOutOfBoundsException e) {
    			lcit.cancel(false);
    			pbs.get(i).setVisibility(View.GONE);
    		}
    	}
    }
	
	/**
	 * Clean up ad resources. Make sure to still call super.
	 */
	public void onDestroy() {
		if(adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Produce a nice animation when transitioning back to home
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(enterAnim, exitAnim);
	}
	
	
	
	/**
	 * This method will fetch the article feed from the URL returned by getFeedUrl and store the data of
	 * each article in the lists of this activity
	 */
    protected void updateFeed() throws Exception {
		// numArticles is set before the parse loop, so if the loop fails the count exceeds what
		// the lists hold.
		JSONArray articlesData = new JSONArray(HTTP.getRequest(getFeedUrl(), this));
		numArticles = articlesData.length();
		for(int i = 0; i < numArticles; i++) {
			JSONObject articleObj = articlesData.getJSONObject(i);
			titles.add(articleObj.getString("title"));
			contents.add(articleObj.getString("content"));
			pubdates.add(articleObj.getLong("pub_date_epoch"));
			ids.add(articleObj.getInt("id"));

			ArrayList<String> imgUrls = new ArrayList<String>();
			ArrayList<String> imgCaps = new ArrayList<String>();
			// Up to five images are read, keyed "image", "image1" to "image4", with captions keyed
			// the same way.
			for(int imgNum = 0; imgNum < 5; imgNum++) {
				String imgUrl = articleObj.getString("image" + (imgNum == 0 ? "" : imgNum));
				if(imgUrl.equals("")) continue;
				// Entries that are empty or not jpg or png are skipped, and so is their caption,
				// keeping both lists the same length.
				if(!matchExtension(imgUrl, "jpg") && !matchExtension(imgUrl, "png"))
					continue;
				imgUrls.add(getServer()+"/default/download/"+imgUrl);
				imgCaps.add(articleObj.getString("caption" + (imgNum == 0 ? "" : imgNum)));
			}
			imgUrlses.add(imgUrls);
			imgCapses.add(imgCaps);
			
			webUrls.add(articleObj.getString("url"));

			String videoUrl = articleObj.getString("videoandroid");
			// An empty video or audio name stays empty, which the article screen treats as absent.
			if(!videoUrl.equals(""))
				videoUrl = getServer()+"/default/download/"+videoUrl;
			videoUrls.add(videoUrl);
			String audioUrl = articleObj.getString("audio");
			if(audioUrl != null && !audioUrl.equals(""))
				audioUrl = getServer()+"/default/download/"+audioUrl;
			audioUrls.add(audioUrl);
		}
	}
	
	
	
	/**
	 * Build a list item for each article in the LinearLayout returned by getArticleListView<br>
	 * When the user selects an article in the list, the corresponding info is passed to the activity
	 * given by nextActivity
	 */
    protected void populateList() {
		int margin = getMargin();
		LinearLayout articleListView = getArticleListView();
		
		for(int i = 0; i < numArticles; i++) {
			LinearLayout listItem = new LinearLayout(this);
			listItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			listItem.setOrientation(LinearLayout.HORIZONTAL);
			// The id is the article index, which the click listener uses to pick this article's
			// data from every list.
			listItem.setId(i);
			hookListItem(listItem);
		
			// Icons are 85 by 85 pixels, not scaled by density.
			LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(85, 85);
			ip.setMargins(margin, margin, margin, margin);
			RelativeLayout icon = new RelativeLayout(this);
			icon.setLayoutParams(ip);
			
			ImageView imgView = new ImageView(this);
			imgView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			setDefaultImageResource(imgView);
			icon.addView(imgView);
			imgViews.add(imgView);
			imgTasks.add(null);
			
			RelativeLayout.LayoutParams pbp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			pbp.addRule(RelativeLayout.CENTER_IN_PARENT);
			pbp.setMargins(20, 20, 20, 20);
			ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
			pb.setLayoutParams(pbp);
			icon.addView(pb);
			pbs.add(pb);

			listItem.addView(icon);

			RelativeLayout textll = new RelativeLayout(this);
			textll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			TextView pubdateView = new TextView(this);
			TimeZone tz = getTimezone();
			// The offset of the feed's time zone at the current moment is subtracted, so an
			// article from across a DST change can be off by an hour.
			int theirOffsetFromUtc = tz.getOffset(new Date().getTime());
			// pub_date_epoch is in seconds, so it is multiplied by 1000; e.g. 1000 becomes
			// 1,000,000 ms.
			pubdateView.setText(DateUtils.getRelativeTimeSpanString(pubdates.get(i)*1000L - theirOffsetFromUtc, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS) + " ");
			pubdateView.setTextColor(getTextColor());
			pubdateView.setTypeface(null, Typeface.ITALIC);
			pubdateView.setGravity(Gravity.RIGHT);
			// Date ids start at numArticles so they cannot clash with list item ids 0 to
			// numArticles-1; the title is placed above the date by this id.
			pubdateView.setId(numArticles+i);
			RelativeLayout.LayoutParams pdtp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			pdtp.setMargins(margin, 0, margin*2, margin);
			pdtp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			pubdateView.setLayoutParams(pdtp);
			textll.addView(pubdateView);
			
			TextView titleView = new TextView(this);
			titleView.setText(titles.get(i));
			titleView.setTextColor(getTextColor());
			titleView.setTypeface(null, Typeface.BOLD);
			RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tp.setMargins(margin, margin, margin, 0);
			tp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			tp.addRule(RelativeLayout.ABOVE, numArticles+i);
			titleView.setLayoutParams(tp);
			textll.addView(titleView);
			
			listItem.addView(textll);
			
			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), nextActivity);
					intent.putExtra("title", titles.get(v.getId()));
					intent.putExtra("content", contents.get(v.getId()));
					intent.putExtra("pubdate", pubdates.get(v.getId()));
					intent.putExtra("imgUrls", imgUrlses.get(v.getId()));
					intent.putExtra("imgCaps", imgCapses.get(v.getId()));
					intent.putExtra("articleId", ids.get(v.getId()));
					intent.putExtra("audioUrl", audioUrls.get(v.getId()));
					intent.putExtra("videoUrl", videoUrls.get(v.getId()));
					intent.putExtra("webUrl", webUrls.get(v.getId()));
					intent.putExtra("feedPos", v.getId());
					intent.putExtra("feed", feed);
					hookListItemIntent(intent);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_bottom, R.anim.maintain_position);
				}
			});
			
			// Views for a skipped article are still built and added to the lists so indexes stay
			// aligned with the feed data; only the list item is left out.
			if(feed.equals(getVideoFeed()) && videoUrls.get(i).equals("")) continue;//continue when video feed and no video url

			articleListView.addView(listItem);
			
			View separator = new View(this);
			LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
			separator.setLayoutParams(sp);
			separator.setBackgroundColor(getTextColor());
			articleListView.addView(separator);
		}
	}
	
    /**
     * Determine if a URL ends with the given file extension, case-insensitive
     * @param url The URL to check
     * @param extension The file extension, without the dot
     * @return true if url ends with the extension, false otherwise
     */
	private boolean matchExtension(String url, String extension) {
		// The extension is put into the pattern unescaped, so it must not contain regex
		// metacharacters.
		Pattern pattern = Pattern.compile(String.format("^.*\\.%s$", extension), Pattern.CASE_INSENSITIVE);
		return pattern.matcher(url).matches();
	}
	protected abstract void setContentView();
	/**
	 * This method will resolve feed-related data. It is called whenever this activity is created
	 */
	protected abstract void resolveFeed();
	protected abstract LinearLayout getArticleListView();
	protected abstract String getFeedUrl();
	
	protected abstract int getMargin();
	protected abstract int getTextColor();
	protected abstract TimeZone getTimezone();
	protected abstract String getServer();
	protected abstract String getVideoFeed();
	
	protected abstract void setDefaultImageResource(ImageView imageView);
	/**
	 * This method will hook the given listItem with the abstract action corresponding to the style of activity
	 * @param listItem
	 */
	protected abstract void hookListItem(LinearLayout listItem);
	/**
	 * This method will allow customization of the intent to be started when a list item is pressed
	 * @param intent
	 */
	protected abstract void hookListItemIntent(Intent intent);
	
	protected abstract void hideProgressBar();
}
