/*
 * Interface for putting a Bitmap into an ImageView, with one method for each outcome of an image
 * load.
 */
package com.tormetra.newcache.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tormetra.newcache.BitmapDisplayConfig;

/**
 * 在imageView展示bitmap的展示器
 */
public interface Displayer {
    
    /**
     * Called when a load succeeds; the config carries display settings for that case.
     */
    public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);
    
    /**
     * Called when a load fails.
     */
    public void loadFailDisplay(ImageView imageView, Bitmap bitmap);
    
    /**
     * Called for an image that is marked as not to be loaded.
     */
    public void loadNoLoadImageDisplay(ImageView imageView, Bitmap bitmap);

}
