package com.calvelio.rsslibs;

import android.content.Context;

import java.io.File;

/**
 * Image files kept in the application's cache folder, one file a URL.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
