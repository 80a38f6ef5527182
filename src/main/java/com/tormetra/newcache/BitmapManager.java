/*
 * Loads network images into ImageViews through three layers: an in-memory LRU cache, then one file
 * per address in the "images" cache directory, then an HTTP download. The memory lookup and the
 * placeholder happen on the caller's thread. File reading, downloading and decoding happen on a
 * single background thread. The result is posted to the main looper, where it is cached and shown
 * only if the view has not since been given another address. One shared instance exists per
 * process.
 */
package com.tormetra.newcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.tormetra.newcache.displayer.Displayer;
import com.tormetra.newcache.displayer.SimpleDisplayer;
import com.tormetra.newcache.downloader.Downloader;
import com.tormetra.newcache.downloader.SimpleHttpDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片显示:先找内存缓存,再在后台线程读sd卡缓存或下载,结果回到主线程显示
 */
public class BitmapManager {

	/**
	 * Created lazily under a lock in getInstance and kept for the process lifetime.
	 */
	private static BitmapManager instance;

	/**
	 * The application context, so the singleton does not keep an activity alive.
	 */
	private Context mContext;
	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;
	private Downloader mDownloader = new SimpleHttpDownloader();
	/**
	 * Every outcome (loaded, failed, no address) is shown through this displayer.
	 */
	private Displayer mDisplayer = new SimpleDisplayer();
	// 一个后台线程,同一地址不会同时下载两次
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Background results are posted here, so cache writes, mViewUrls reads and view updates all
	 * happen on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	// 每个ImageView最后要显示的地址,列表复用后旧的结果不再显示
	private WeakHashMap<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();

	private BitmapManager(Context context) {
		mContext = context.getApplicationContext();
		// The limit is in bytes, one eighth of the heap limit; with a 64 MB heap that is 8 MB, or
		// about 54 images of 240x160 in ARGB_8888 (960 row bytes × 160 rows = 153600 bytes each).
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		mDiskCacheDir = BitmapCommonUtils.getDiskCacheDir(mContext, "images");
	}

	public static synchronized BitmapManager getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapManager(context);
		}
		return instance;
	}

	/**
	 * 显示网络图片,资源id为0时不显示默认图
	 */
	public void display(ImageView imageView, String url, int defaultResid, int loadingResid, int loadfailResid, int noLoadResid) {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.residConfig.setInitBitmap(defaultResid, loadingResid, loadfailResid, noLoadResid);
		display(imageView, url, config);
	}

	public void display(final ImageView imageView, final String url, BitmapDisplayConfig config) {
		if (config == null) {
			config = new BitmapDisplayConfig();
		}
		final BitmapDisplayConfig displayConfig = config;
		final BitmapResidConfig residConfig = config.residConfig;
		// Recorded before any early return, so a view reused for an empty address also cancels the
		// display of a download still running for its old address.
		mViewUrls.put(imageView, url);
		if (url == null || url.equals("")) {
			// With noLoadBitmapResid 0, decodeResource returns null and the displayer gets a null
			// bitmap.
			mDisplayer.loadNoLoadImageDisplay(imageView, decodeResource(residConfig.noLoadBitmapResid));
			return;
		}
		// A memory hit is shown at once on the caller's thread, with no placeholder and no
		// background work.
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			mDisplayer.loadCompletedisplay(imageView, bitmap, displayConfig);
			return;
		}
		// The loading image takes precedence; the default image is used only when no loading id
		// was given.
		imageView.setImageResource(residConfig.loadingBitmapResid != 0 ? residConfig.loadingBitmapResid : residConfig.defaultBitmapResid);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = loadBitmap(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null) {
							// The bitmap is cached even when its view has moved on, so scrolling
							// back to that address is a memory hit.
							mMemoryCache.put(url, loaded);
						}
						// For example, a list row asked for address A, was reused for B, and A
						// finishes first: the view now maps to B, so A's result is dropped here.
						if (!url.equals(mViewUrls.get(imageView))) {
							return;
						}
						if (loaded != null) {
							mDisplayer.loadCompletedisplay(imageView, loaded, displayConfig);
						} else {
							mDisplayer.loadFailDisplay(imageView, decodeResource(residConfig.loadfailBitmapResid));
						}
					}
				});
			}
		});
	}

	/**
	 * 读sd卡缓存,没有时先下载到缓存文件(文件名取地址的hash)
	 */
	private Bitmap loadBitmap(String url) {
		// The file name is the decimal string of url.hashCode(), so the same address always maps
		// to the same file across runs.
		File file = new File(mDiskCacheDir, String.valueOf(url.hashCode()));
		if (!file.exists()) {
			mDiskCacheDir.mkdirs();
			try {
				OutputStream out = new FileOutputStream(file);
				boolean success = mDownloader.downloadToLocalStreamByUrl(url, out);
				out.close();
				if (!success) {
					file.delete();
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
				return null;
			}
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		// decodeFile returns null for a file that is not an image, and deleting the file keeps
		// that content from being served again from disk.
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	private Bitmap decodeResource(int resid) {
		// Id 0 means "no image" throughout BitmapResidConfig, so it yields null rather than a
		// resource lookup.
		return resid == 0 ? null : BitmapFactory.decodeResource(mContext.getResources(), resid);
	}
}
