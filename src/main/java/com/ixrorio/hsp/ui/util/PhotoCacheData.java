/*
 * Caches drawables by key in an access-ordered LinkedHashMap of soft references. The least
 * recently used entry is dropped once more than HARD_IMAGE_CACHE_CAPACITY keys are held, and the
 * garbage collector may still free any cached image under memory pressure. Every read and write
 * locks the map, since LinkedHashMap is not synchronized and even get reorders an access-ordered
 * map.
 */
package com.ixrorio.hsp.ui.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixrorio.hsp.util.Log;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PhotoCacheData {
	private static final String TAG = "HSP PhotoCache";
	/**
	 * With a limit of twenty, the put that adds a 21st key evicts the least recently used one.
	 */
	private static final int HARD_IMAGE_CACHE_CAPACITY = 20;
	
	/** Cache of soft references with a fixed maximum capacity */
	private final HashMap<String, SoftReference<Drawable>> mImageCache = createHardImageCache();
	
    private HashMap<String, SoftReference<Drawable>> createHardImageCache() {
        // accessOrder is true, so entries are reordered as they are retrieved
		HashMap<String, SoftReference<Drawable>> hardImageCache = new LinkedHashMap<String, SoftReference<Drawable>>(10, 0.75f, true) {
				/** 
	             * Restricts the map size: when it grows larger than HARD_IMAGE_CACHE_CAPACITY,
	             * the eldest entry is removed.
	             */ 
                private static final long serialVersionUID = -3836470297292420018L;
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Drawable>> eldest) {
					if (size() > HARD_IMAGE_CACHE_CAPACITY) {
					    Log.d(TAG, "@@@@@@@@@@@@@@@@@ >> removeEldestEntry Size Max!!! " + size());
					    eldest.setValue(null);
						return true;
					}
					return false;
				}
			};
			return hardImageCache;
	}
	
	/**
	 * A null image is refused and reported as false. Putting an existing key replaces its
	 * reference and counts as an access.
	 */
	public boolean addImageToCache(String imageKey, Drawable image) {
		if (image != null) {
		    synchronized (mImageCache) {
		    	mImageCache.put(imageKey, new SoftReference<Drawable>(image));
				Log.d(TAG, "@@@@@@@@@@@@@@@@@ >> addImageToCache :: " + imageKey);
			}
			
			return true;
		} else {
			return false;
		}
	}
	
	public Drawable getImageFromCache(String imageKey) {
		synchronized (mImageCache) {
			SoftReference<Drawable> bitmapReference = mImageCache.get(imageKey);
			if (bitmapReference != null) {
				// Move the entry to the most recently used position
				Log.d(TAG, "@@@@@@@@@@@@@@@@@ >> find HardCache!! : " + imageKey + " :: " + mImageCache.size());
				// Removing and re-adding puts the key at the newest end, the same move the
				// access-ordered get has already made.
				mImageCache.remove(imageKey);
				mImageCache.put(imageKey, bitmapReference);
				
				// May return null even though the key is present, if the collector has cleared the
				// soft reference; the entry itself stays in the map.
				return bitmapReference.get();
			}
		}

		return null;
	}
	
	/**
	 * Recycles the bitmap of each BitmapDrawable that is still reachable, then empties the map.
	 * Drawables handed out earlier can no longer be drawn once their bitmaps are recycled.
	 */
	public void clearCache() {
		Log.d(TAG, "@@@@@@@@@@@@@@@@@ >> clearCache");
		synchronized (mImageCache) {
			Collection<SoftReference<Drawable>> images = mImageCache.values();
			Iterator<SoftReference<Drawable>> itr = images.iterator();
			while(itr.hasNext()) {
				Drawable drawable = itr.next().get();
				if(drawable instanceof BitmapDrawable) {
					Log.d(TAG, "@@@@@@@@@@@@@@@@@ >> BitmapDrawable recycle");
					((BitmapDrawable)drawable).getBitmap().recycle();
				}
			}
			mImageCache.clear();
		}
		// Only asks the runtime to collect; it does not force a collection.
		System.gc();
	}
}
