/*
 * Displayer that puts the given bitmap straight onto the ImageView for every outcome, with no
 * animation.
 */
package com.tormetra.newcache.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tormetra.newcache.BitmapDisplayConfig;

/**
 * 直接把bitmap设到imageView上
 */
public class SimpleDisplayer implements Displayer {

	@Override
	public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void loadFailDisplay(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void loadNoLoadImageDisplay(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
