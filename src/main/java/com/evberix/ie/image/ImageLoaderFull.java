/*
 * Keeps ImageLoader's caches and loading but returns a required size of 0, so decodeFile skips its
 * halving loop and keeps the full width.
 */
package com.evberix.ie.image;

import android.app.Activity;

/**
 * Loads a deal's full-size image for the deal screen, with ImageLoader's loading and caches.
 */
public class ImageLoaderFull extends ImageLoader {

	public ImageLoaderFull(Activity activity) {
		super(activity);
	}

	@Override
	protected int getRequiredSize() {
		// not scaled down
		return 0;
	}
}
