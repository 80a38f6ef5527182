/*
 * Downloads the splash image from the address ShareLoadImage stores into a temporary file on a
 * background thread. It moves that file over the one ShareLoadImage reads only when the download
 * reports success, then stops the service. Work starts only through start requests, since binding
 * returns null.
 */
package com.tormetra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormetra.newcache.downloader.SimpleHttpDownloader;
import com.tormetra.tools.ShareLoadImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 下载新的启动图,保存到ShareLoadImage读取的位置后结束
 */
public class LeduService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ShareLoadImage sli = new ShareLoadImage(LeduService.this);
				File file = sli.getImageFile();
				// 先下载到临时文件,成功后再替换,下载中不会读到半张图
				File tempFile = new File(file.getPath() + ".tmp");
				try {
					OutputStream out = new FileOutputStream(tempFile);
					boolean success = new SimpleHttpDownloader().downloadToLocalStreamByUrl(sli.getUrl(), out);
					out.close();
					if (success) {
						tempFile.renameTo(file);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// After a successful rename the temporary file no longer exists, so this removes
				// only a failed or partial download.
				tempFile.delete();
				stopSelf();
			}
		}).start();
		// If the process is killed mid-download, the system does not restart the service for this
		// request.
		return START_NOT_STICKY;
	}
}
