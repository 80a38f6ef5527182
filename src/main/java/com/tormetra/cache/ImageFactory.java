/*
 * Gives callers bitmaps through a CacheManager of 20 entries created on first use: getCachedImage
 * checks memory only, while getAsynchronousImage reads the disk copy and falls back to
 * downloading. recycleBitmaps frees the manager and drops it, so the next call builds a fresh,
 * empty one.
 */
package com.tormetra.cache;

import android.graphics.Bitmap;

import com.tormetra.tools.LogPrinter;

public class ImageFactory {
    private CacheManager mCacheManager;

    /**
     * 获取内存中的图片
     */
    public Bitmap getCachedImage(ImageInfo imageInfo) {
        return cacheManager().getSoftReferenceImage(imageInfo);
    }

    /**
     * 获取图片实例 1.获取sd卡中已经存储的图片 2.获取网络图片并保存到本地 3.通常在异步线程中执行此操作
     */
    public Bitmap getAsynchronousImage(ImageInfo imageInfo) {
        Bitmap bmp = cacheManager().loadLocalImage(imageInfo);
        if (bmp == null) {
            // cacheManager() on the line before has already created the manager, so the field is
            // used directly.
            bmp = mCacheManager.loadImageWithUrl(imageInfo);
            LogPrinter.debugError("imageCallback1",
                    "in imgUrl:" + imageInfo.getImageUrl());
        }
        return bmp;
    }

    /**
     * 缓存管理器, 第一次用到时(或释放后)创建
     */
    private CacheManager cacheManager() {
        if (mCacheManager == null) {
            synchronized (this) {
                // Checked again inside the lock so two threads arriving together create only one
                // manager.
                if (mCacheManager == null) {
                    // 初始化最大缓存20张图片
                    mCacheManager = new CacheManager(20);
                }
            }
        }
        return mCacheManager;
    }

    /**
     * 释放缓存的图片资源
     */
    public void recycleBitmaps() {
        if (mCacheManager != null) {
            mCacheManager.recycleAll();
            mCacheManager = null;
        }
    }
}
