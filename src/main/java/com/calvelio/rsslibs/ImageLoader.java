/*
 * Puts images into ImageViews. DisplayImage records which URL each view last asked for and answers
 * at once from the memory cache when it can; otherwise it shows the stub and queues a load. The
 * load reads the file cache, or downloads into it, then decodes the file, keeps the bitmap in
 * memory and posts it to the UI thread. There the bitmap is set only if the view still maps to the
 * same URL. stopThread ends the queue, and the clear methods empty one cache or both.
 */
package com.calvelio.rsslibs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread into ImageViews, through a memory cache and a file cache. The
 * stub drawable shows while an image loads; a view reused for another URL meanwhile keeps the
 * newer one.
 */
public class ImageLoader {

	private MemoryCache memoryCache = new MemoryCache();
	public FileCache fileCache;
	/**
	 * Weak keys let a view that is no longer referenced fall out of the map; each view keeps only
	 * its latest URL.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * One worker thread, so loads run one at a time in the order they were submitted.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.stub);
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url);
				// A failed download leaves the stub in place and puts nothing in the memory cache.
				if (loaded == null)
					return;
				memoryCache.put(url, loaded);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A view reused for another URL meanwhile has a newer entry, so this older
						// image is dropped.
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		if (!f.exists()) {
			try {
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(f);
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				out.close();
				in.close();
			} catch (Exception e) {
				// Without this, a partial file would pass the exists() check on the next call and
				// be decoded as if it were cached.
				f.delete();
				return null;
			}
		}
		return BitmapFactory.decodeFile(f.getPath());
	}

	public void stopThread() {
		executor.shutdownNow();
	}

	public void clearmemoryCache() {
		memoryCache.clear();
	}

	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}
}
