/*
 * A process-wide in-memory bitmap cache keyed by string. Its budget is counted in kilobytes: one
 * eighth of the VM's maximum heap. Each bitmap costs its pixel bytes in KB, at least 1, and the
 * least recently used entries are evicted first.
 */
package com.rentavel.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存中的图片缓存
 */
public class NativeImageLoader {
	private static NativeImageLoader instance = new NativeImageLoader();
	private LruCache<String, Bitmap> memoryCache;

	private NativeImageLoader() {
		// For example, a 256 MB maximum heap gives 268435456 / 1024 / 8 = 32768 KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return instance;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry for the key is kept, not replaced.
		if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : memoryCache.get(key);
	}
}
