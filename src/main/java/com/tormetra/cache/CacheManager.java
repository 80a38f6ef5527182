/*
 * Caches downloaded bitmaps at two levels: a bounded in-memory map of soft references and a
 * directory of PNG files on external storage. A lookup goes to memory first, then to the file
 * named by the URL-encoded image URL, then to the network. Each hit or load passes through
 * updateImageQueue, which records the entry in a queue ordered by timestamp and evicts the oldest
 * entry once the capacity is reached. Network loads are also written to disk with
 * storeImageToSdCard. recycleAll frees the bitmaps and nulls both structures, so an instance
 * cannot be used after it.
 */
package com.tormetra.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.tormetra.tools.StreamTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class CacheManager {

    // 图片压缩质量参数值，100表示最高质量，不压缩
    public static final int COMPRESS_QUALITY = 100;
    /**
     * Appended to the external storage root in the constructor to form mCachePath, which ends in a
     * slash so file names can be concatenated directly.
     */
    public static final String CACHE_PATH = "/yekframe/cache/pics/";
    public String mCachePath = "";
    // 缓存图片的软引用
    private ConcurrentHashMap<ImageInfo, SoftReference<Bitmap>> mImgCache = null;
    // 保存图片url和时间戳，时间越旧，时间戳越小，最新更新的图片放队列尾部
    private PriorityBlockingQueue<ImageInfo> mImgQueue = null;
    // 缓存容量
    private int mCapacity = 0;

    /**
     * cacheSize is both the initial size of the map and queue and the eviction threshold used by
     * updateImageQueue.
     */
    public CacheManager(int cacheSize) {
        super();
        mCapacity = cacheSize;
        mImgCache = new ConcurrentHashMap<ImageInfo, SoftReference<Bitmap>>(
                mCapacity);
        mImgQueue = new PriorityBlockingQueue<ImageInfo>(mCapacity,
                new TimeStampComparator());
        mCachePath = new StringBuilder(Environment
                .getExternalStorageDirectory().getPath()).append(CACHE_PATH)
                .toString();
    }

    /**
     * 从本地获取图片
     */
    public Bitmap loadLocalImage(ImageInfo imageInfo) {
        Bitmap bmp = null;
        FileInputStream fis = null;
        try {
            String imgUrl = imageInfo.getImageUrl();
            String fileName = URLEncoder.encode(imgUrl, "UTF-8");
            if (!sdCardMounted()) {
                return bmp;
            }

            File imgFile = new File(mCachePath + fileName);
            if (!imgFile.exists()) {
                return bmp;
            }
            fis = new FileInputStream(imgFile);
            byte[] readInputStream = StreamTool.readInputStream(fis);
            bmp = BitmapFactory.decodeByteArray(readInputStream, 0,
                    readInputStream.length);
            // A file that does not decode yields null and is not added to memory.
            if (bmp == null) {
                return bmp;
            }
            updateImageQueue(imageInfo, bmp);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null whenever the card is not mounted, the file is missing or unreadable, or decoding
        // fails.
        return bmp;
    }

    /**
     * 从网络获取图片
     */
    public Bitmap loadImageWithUrl(ImageInfo imageInfo) {
        Bitmap bmp = null;
        InputStream is = null;
        try {
            URL url = new URL(imageInfo.getImageUrl());
            // getContent already contacts the server; a null result ends the load before a
            // connection is opened.
            if (url == null || url.getContent() == null) {
                return null;
            }
            URLConnection conn = url.openConnection();
            // Only the connect phase is limited, to 15 000 milliseconds; reading the body has no
            // timeout set here.
            conn.setConnectTimeout(15 * 1000);
            conn.connect();
            is = conn.getInputStream();
            byte[] readInputStream = StreamTool.readInputStream(is);
            bmp = BitmapFactory.decodeByteArray(readInputStream, 0,
                    readInputStream.length);
            if (readInputStream == null || bmp == null) {
                return bmp;
            }
            // Memory is updated before the disk write, so the bitmap is returned even when storing
            // it fails; the status string from storeImageToSdCard is discarded.
            updateImageQueue(imageInfo, bmp);
            storeImageToSdCard(imageInfo, bmp);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * 判断软引用中是否存在图片此图片
     */
    public Bitmap getSoftReferenceImage(ImageInfo info) {
        Bitmap bmp = null;
        // Keys match by URL alone, so a new ImageInfo with the same URL finds the entry.
        SoftReference<Bitmap> imgRef = mImgCache.get(info);
        if (imgRef != null) {
            bmp = imgRef.get();
            if (bmp != null) {
                updateImageQueue(info, bmp);
            } else {
                // The bitmap was collected, so the stale key is dropped from both the map and the
                // queue, keeping it from counting toward the capacity.
                mImgCache.remove(info);
                mImgQueue.remove(info);
            }
        }

        return bmp;
    }

    /**
     * 更新图片加载列表
     */
    private void updateImageQueue(ImageInfo imgInfo, Bitmap bmp) {
        // Eviction happens before insertion: with capacity 20 and 20 queued entries, the oldest
        // timestamp is polled and its bitmap reference dropped, leaving 19 before the new one is
        // added.
        if (mImgQueue.size() >= mCapacity) {
            ImageInfo tmpInfo = mImgQueue.poll();
            mImgCache.remove(tmpInfo);
        }
        if (imgInfo != null) {
            if (!mImgCache.containsKey(imgInfo)) {
                mImgQueue.offer(imgInfo);
                mImgCache.put(imgInfo, new SoftReference<Bitmap>(bmp));
            } else {
                // For a key already cached, the queued entry is removed and the passed object
                // re-offered with the current time, moving it to the back so it is evicted last;
                // the stored bitmap reference is kept.
                for (ImageInfo tmpInfo : mImgQueue) {
                    if (tmpInfo.equals(imgInfo)) {
                        mImgQueue.remove(tmpInfo);
                        imgInfo.setTimeStamp(System.currentTimeMillis());
                        mImgQueue.offer(imgInfo);
                    }
                }
            }
        }
    }

    /**
     * 获取sd卡可用容量
     */
    private long getAvailableSdCardSize() {
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(sdcard);
        long blockSize = statFs.getBlockSize(); // 每个block的字节数
        int availableBlocks = statFs.getAvailableBlocks(); // 可用的block数
        // blockSize is a long, so the product is computed in long; e.g. 1 000 available blocks of
        // 4 096 bytes give 4 096 000 bytes.
        long size = availableBlocks * blockSize;
        return size;
    }

    /**
     * 获取图片压缩为PNG格式后的字节数
     */
    private int getImageSize(Bitmap bmp) {
        int bytes = 0;
        if (bmp == null) {
            return bytes;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compressing the whole bitmap in memory gives the size the file will have; PNG is
            // lossless, so the quality argument does not change it.
            bmp.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, baos);
            bytes = baos.size();
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 判断存储卡是否被挂载, 即是否可写入
     *
     * @return true if mounted; false if removed
     */
    public boolean sdCardMounted() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts; read-only media report a different state and return
        // false.
        if (state.equals(Environment.MEDIA_MOUNTED)
                && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return true;
        }
        return false;
    }

    /**
     * 将图片存储到到SD卡
     */
    public String storeImageToSdCard(ImageInfo imageInfo, Bitmap bmp) {
        // Always returns a status message, never null, which callers can show or ignore.
        String result = "";
        if (!sdCardMounted()) {
            return "Memory card not found";
        }
        // 剩余空间小于图片所需存储空间，直接返回
        if (getAvailableSdCardSize() < getImageSize(bmp)) {
            return "Not enough memory";
        }
        FileOutputStream fos = null;
        try {
            File dir = new File(mCachePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String imgUrl = imageInfo.getImageUrl();
            String fileName = URLEncoder.encode(imgUrl, "UTF-8");
            File imgFile = new File(dir, fileName);
            // Deleting an old copy first lets createNewFile succeed, so a reload replaces the
            // stored image.
            if (imgFile.exists()) {
                imgFile.delete();
            }

            // Preset so that every path that does not reach a successful compress reports failure.
            result = "Save failed";
            if (imgFile.createNewFile()) {
                fos = new FileOutputStream(imgFile);
                if (bmp.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, fos)) {
                    result = "Save successfully";
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = "Save failed";
        } catch (IOException e) {
            e.printStackTrace();
            result = "Save failed";
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed flush or close overrides any earlier success, since the file may be
                    // incomplete.
                    return "Save failed";
                }
            }
        }
        return result;
    }

    /**
     * 释放缓存图片资源
     */
    public void recycleAll() {
        // Every bitmap still reachable is recycled, so views holding one must not draw it
        // afterwards; the fields are then nulled and the other methods would fail, so the owner
        // must drop this instance.
        Set<Entry<ImageInfo, SoftReference<Bitmap>>> cache = mImgCache
                .entrySet();
        Iterator<Map.Entry<ImageInfo, SoftReference<Bitmap>>> it = cache
                .iterator();
        while (it.hasNext()) {
            Map.Entry<ImageInfo, SoftReference<Bitmap>> entry = it.next();
            SoftReference<Bitmap> softBmp = entry.getValue();
            Bitmap tmpBmp = softBmp.get();
            if (tmpBmp != null) {
                tmpBmp.recycle();
            }
        }
        mImgCache.clear();
        mImgQueue.clear();
        mImgCache = null;
        mImgQueue = null;
    }

    /**
     * 按时间戳升序排列
     */
    private class TimeStampComparator implements Comparator<ImageInfo>,
            Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public int compare(ImageInfo object1, ImageInfo object2) {
            long time1 = object1.getTimeStamp();
            long time2 = object2.getTimeStamp();
            // Explicit comparisons avoid the overflow of narrowing a long difference to int;
            // ascending order puts the oldest timestamp at the head of the queue.
            return time1 < time2 ? -1 : (time1 > time2 ? 1 : 0);
        }
    }
}
