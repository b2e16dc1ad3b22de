package co.zendelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Loads an image into an ImageView in the background. Each image is downloaded once into the
 * context's cache folder and read from there afterwards.
 */
public class LoadCachedImageTask extends AsyncTask<String, Void, Bitmap> {
	/** Shown while the image loads, hidden once it is done, failed or cancelled; may be null */
	public ProgressBar pb;
	/** Cut the image to a centred square */
	public boolean setCrop;

	private Context context;
	private ImageView imageView;
	private Bitmap bitmap;

	public LoadCachedImageTask(Context context, ImageView imageView) {
		this.context = context;
		this.imageView = imageView;
	}

	@Override
	protected void onPreExecute() {
		if(pb != null) pb.setVisibility(View.VISIBLE);
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			File file = new File(context.getCacheDir(), URLEncoder.encode(urls[0], "UTF-8"));
			if(!file.exists()) {
				// Written under another name first, so an interrupted download leaves no cache entry
				File part = new File(file.getPath() + ".part");
				InputStream in = new URL(urls[0]).openStream();
				OutputStream out = new FileOutputStream(part);
				try {
					in.transferTo(out);
				}
				finally {
					in.close();
					out.close();
				}
				part.renameTo(file);
			}
			// Null for a file that is not an image; onPostExecute then leaves the view as it is.
			Bitmap loaded = BitmapFactory.decodeFile(file.getPath());
			if(loaded != null && setCrop) {
				// Example: 40x20 gives size 20 and a 20x20 cut at x 10, y 0.
				int size = Math.min(loaded.getWidth(), loaded.getHeight());
				Bitmap square = Bitmap.createBitmap(loaded, (loaded.getWidth()-size)/2, (loaded.getHeight()-size)/2, size, size);
				// createBitmap may hand back the source itself when the cut covers it all;
				// recycling it then would free the result.
				if(square != loaded) loaded.recycle();
				loaded = square;
			}
			return loaded;
		}
		catch(IOException e) {
			// Any download or file failure gives no image, and the bar is still hidden afterwards.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if(pb != null) pb.setVisibility(View.GONE);
		if(result != null) {
			// Kept so that releaseBitmap can free it later.
			bitmap = result;
			imageView.setImageBitmap(result);
		}
	}

	@Override
	protected void onCancelled(Bitmap result) {
		if(pb != null) pb.setVisibility(View.GONE);
		// A cancelled task's bitmap is never shown, so it is freed here.
		if(result != null) result.recycle();
	}

	/**
	 * Take the delivered bitmap off the ImageView and free it
	 */
	public void releaseBitmap() {
		if(bitmap != null) {
			// Detached first so the view never draws a recycled bitmap.
			imageView.setImageBitmap(null);
			bitmap.recycle();
			bitmap = null;
		}
	}
}
