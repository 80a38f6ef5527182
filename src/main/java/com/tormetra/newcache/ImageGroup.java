/*
 * Pairs an ImageView with the Bitmap meant for it.
 */
package com.tormetra.newcache;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageGroup
{
    // 当前ImageViwe
	public ImageView imageView;

    // 当前bitmap对象
	public Bitmap bitmap;
}
