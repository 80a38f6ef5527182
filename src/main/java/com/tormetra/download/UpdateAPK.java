/*
 * Downloads a magazine zip on its own thread into the cache directory
 * chongwu/<fileName>/<fileName>.zip. It reports progress to AMagazineAdapter.handler after every
 * read as message 1, then sends message 2 when the stream is finished. Both messages carry the
 * list position given to check, so the adapter can find its row.
 */
package com.tormetra.download;

import android.os.Bundle;
import android.os.Message;

import com.tormetra.BaseActivity;
import com.tormetra.adapter.AMagazineAdapter;
import com.tormetra.newcache.BitmapCommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载杂志zip包到缓存目录chongwu/<name>,进度和完成通过AMagazineAdapter.handler通知
 */
public class UpdateAPK {

	private BaseActivity mActivity;
	private String downUrl;
	private String fileName;

	public UpdateAPK(BaseActivity mActivity, String downUrl, String fileName) {
		this.mActivity = mActivity;
		this.downUrl = downUrl;
		this.fileName = fileName;
	}

	/**
	 * 在后台线程下载
	 * 
	 * @param position 列表中的位置,随消息返回
	 */
	public void check(final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any failure is only logged, so no message 2 is sent and the row keeps the
					// last percentage it got.
					download(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void download(final int position) throws Exception {
		File cacheFile = BitmapCommonUtils.getDiskCacheDir(mActivity, "chongwu/" + fileName);
		// The directory is named after the file, and the zip goes inside it.
		cacheFile.mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
		conn.setConnectTimeout(15 * 1000);
		// This comes from the Content-Length header and is used as the 100% mark for every
		// progress message.
		final int fileSize = conn.getContentLength();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(new File(cacheFile, fileName + ".zip"));
		DownloadProgressListener listener = new DownloadProgressListener() {
			@Override
			public void onDownloadSize(int size) {
				Message msg = AMagazineAdapter.handler.obtainMessage(1);
				Bundle bundle = new Bundle();
				bundle.putInt("myPosition", position);
				// Long arithmetic keeps size*100 from overflowing int on large files; for example,
				// 4096 bytes of 16384 gives 409600/16384 = 25.
				bundle.putInt("Percentage", (int) (size * 100L / fileSize));
				bundle.putBoolean("isCompleteDownload", size == fileSize);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		};
		// Each read returns at most 8192 bytes, so one progress message goes out per chunk of up
		// to that size.
		byte[] buffer = new byte[8192];
		int downloadSize = 0;
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			downloadSize += len;
			listener.onDownloadSize(downloadSize);
		}
		out.close();
		in.close();
		conn.disconnect();
		// Message 2 goes out only after the output file is closed, so the adapter can open the
		// complete zip when it arrives.
		Message msg = AMagazineAdapter.handler.obtainMessage(2);
		Bundle bundle = new Bundle();
		bundle.putInt("myPosition", position);
		msg.setData(bundle);
		msg.sendToTarget();
	}
}
