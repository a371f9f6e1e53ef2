/*
 * Loads web images into ImageViews without blocking the UI thread. DisplayImage records which URL
 * each view should show, serves a memory-cache hit at once, and otherwise hands an ImageLoad task
 * to a pool of three threads. The task reads the image from a file named by the URL's hash code,
 * downloading it there first when absent, and decodes it scaled by getRequiredSize. It then caches
 * the bitmap and posts it to the main thread, where it is set only if the view still wants that
 * URL.
 */
package com.evberix.ie.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Loads deal images off the UI thread and keeps them in a memory cache and a file cache under
 * the app's cache dir. A list row's image is scaled down to the row's size.
 */
public class ImageLoader {

	// Width in pixels a row image is scaled down towards
	private static final int ROW_IMAGE_SIZE = 120;

	/**
	 * Keyed by URL and synchronized, because pool threads add entries while the UI thread reads
	 * them; entries stay until clearCache.
	 */
	private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	// The URL each view should show now. Rows are recycled, so a view may have moved on to
	// another deal by the time its old image arrives.
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private File cacheDir;
	private ExecutorService executorService;
	private Handler handler;

	public ImageLoader(Context context) {
		// Subclasses call this constructor too, so they write to the same dir; the file holds the
		// downloaded bytes unscaled, and each decode applies its own required size.
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
		executorService = Executors.newFixedThreadPool(3);
		handler = new Handler(Looper.getMainLooper());
	}

	public void DisplayImage(String url, ImageView imageView) {
		// Recorded before the cache check, so any older task still pending for this view sees the
		// new URL and drops its image.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			executorService.submit(new ImageLoad(url, imageView));
		}
	}

	public void clearCache() {
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * The width an image is scaled down towards, or 0 to keep its full size.
	 */
	protected int getRequiredSize() {
		return ROW_IMAGE_SIZE;
	}

	/**
	 * The file name is the decimal hash code of the URL, which may begin with a minus sign. A
	 * reply other than 200 or any exception gives null, and ImageLoad then leaves the view
	 * unchanged and caches nothing.
	 */
	private Bitmap getBitmap(String url) {
		File f = new File(cacheDir, String.valueOf(url.hashCode()));

		// from the file cache
		Bitmap bitmap = decodeFile(f);
		if (bitmap != null) {
			return bitmap;
		}

		// from the web
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			InputStream is = response.getEntity().getContent();
			OutputStream os = new FileOutputStream(f);
			IOUtils.copy(is, os);
			os.close();
			is.close();
			return decodeFile(f);
		} catch (Exception e) {
			Log.e("MDP ImageLoader", "Error loading image " + url + " " + e);
			return null;
		}
	}

	// Decodes the file, halving the image while it is still twice the required width
	private Bitmap decodeFile(File f) {
		if (!f.exists()) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);

		int scale = 1;
		int width = o.outWidth;
		int requiredSize = getRequiredSize();
		// Example with the row size 120: width 1000 halves to 500, 250 and 125, giving scale 8,
		// and stops because 62 is below 120. A required size of 0 leaves scale 1.
		while (requiredSize > 0 && width / 2 >= requiredSize) {
			width /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), o2);
	}

	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	private class ImageLoad implements Runnable {
		private String url;
		private ImageView imageView;

		ImageLoad(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		public void run() {
			// Checked before downloading, so a recycled row does not fetch an image it no longer
			// shows.
			if (imageViewReused(url, imageView)) {
				return;
			}
			final Bitmap bitmap = getBitmap(url);
			if (bitmap == null) {
				return;
			}
			// Cached even when the view has moved on, so a later DisplayImage of this URL is
			// served at once.
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				public void run() {
					// Checked again on the main thread because the view may have been rebound
					// while the image downloaded.
					if (!imageViewReused(url, imageView)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
