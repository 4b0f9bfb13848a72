/*
 * Caches bitmaps by URL behind soft references, so the collector may free them; get returns null
 * for an unknown URL or for a freed bitmap.
 */
package com.calvelio.rsslibs;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryCache 
{
	private HashMap <String, SoftReference<Bitmap>> cache=new HashMap <String, SoftReference<Bitmap>>();
    
	public Bitmap get(String url) {
		if (! cache.containsKey(url))
			return null;
    
		SoftReference <Bitmap>ref=cache.get(url);
		return ref.get() ;
	}
    
	public void put(String url, Bitmap image) {
		cache.put(url, new SoftReference<Bitmap>(image));
	}
    
	public void clear() {
		cache.clear();
	}
}
