/*
 * Stores the splash image's address and type in the "loadimage" SharedPreferences, and gives the
 * file path that LeduService fills and getlocalImage decodes.
 */
package com.tormetra.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 启动图:地址和类型存在SharedPreferences,图片存在应用的files目录
 */
public class ShareLoadImage {
	private static final String SHARE_NAME = "loadimage";
	private Context mContext;
	private SharedPreferences share;

	public ShareLoadImage(Context context) {
		this.mContext = context;
		share = mContext.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
	}

	public void setType(int type) {
		// commit writes synchronously, so a service started right after setUrl reads the new
		// address.
		share.edit().putInt("type", type).commit();
	}

	public void setUrl(String url) {
		share.edit().putString("url", url).commit();
	}

	public String getUrl() {
		return share.getString("url", "");
	}

	/**
	 * 保存启动图的文件(LeduService写入)
	 */
	public File getImageFile() {
		// Always the same path under the app's private files directory, which LeduService depends
		// on when it renames its download over this file.
		return new File(mContext.getFilesDir(), "loadimage.png");
	}

	/**
	 * 已保存的启动图,没有时为null
	 */
	public Bitmap getlocalImage() {
		File file = getImageFile();
		if (!file.exists()) {
			return null;
		}
		// Also returns null when the file exists but is not a decodable image, such as a
		// half-written file.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
