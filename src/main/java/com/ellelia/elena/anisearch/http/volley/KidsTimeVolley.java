/*
 * Keeps one static Volley RequestQueue and an ImageLoader built on it, backed by an LruCache of
 * bitmaps keyed by URL. init must run before either getter, which otherwise return null, and
 * calling it again replaces both objects.
 */
package com.ellelia.elena.anisearch.http.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/** The app's one Volley queue, for backend calls and the images of NetworkImageViews. */
public class KidsTimeVolley {
	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;

	public static void init(Context context) {
		requestQueue = Volley.newRequestQueue(context);
		// With the default sizeOf the limit counts entries, so the cache holds up to 50 bitmaps.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}
}
