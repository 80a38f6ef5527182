/*
 * Opens a downloaded magazine from the app's disk cache. initialize finds the zip archive in the
 * cache folder named after the fileName extra and derives every path. process then starts
 * xZipTask, which unpacks the archive off the main thread unless the iszip preferences show that
 * this folder was already unpacked. onPostExecute counts the entries of the magazineId/pages
 * folder and hands one index string per entry, plus the folder path, to the pager adapter.
 * loadLayout and viewPager are assigned in createLinearBody and used by the task, so the body must
 * exist before process runs.
 */
package com.tormetra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.adapter.ViewPagerPagerAdapter;
import com.tormetra.newcache.BitmapCommonUtils;
import com.tormetra.tools.XZip;

import java.io.File;
import java.util.ArrayList;

public class ReadMagazineActivity extends BaseActivity {

	private String fileName;// 杂志文件名称
	private File cacheFile;// 缓存目录
	/**
	 * Absolute path of the magazine's cache folder; the archive is unpacked into it and the pages
	 * are read from beneath it.
	 */
	private String gotoFileName;// 缓存目录路径

	private ViewPager viewPager;
	private LinearLayout loadLayout;
	private String fileNameZip;// zip包名字
	private String fileNameUrl;// zip文件路径根据fileNameZip获取
	private SharedPreferences sharePrfs;
	/**
	 * The key is the prefix plus the absolute folder path, so each magazine folder keeps its own
	 * unpacked flag; a folder /cache/chongwu/m1 gives the key isZip=/cache/chongwu/m1.
	 */
	private String isZipShare;
	private String magazineId;
	/**
	 * Path <folder>/<magazineId>/pages; here only its entry count is used, and the adapter
	 * receives the path itself.
	 */
	private String readFile;


	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = true;
		mHasNavigateBar = false;
		mShowBody = true;
		// 得到文件名称
		Intent intent = getIntent();
		fileName = intent.getStringExtra("fileName");
		magazineId = intent.getStringExtra("magazineId");
		// 缓存目录
		cacheFile = BitmapCommonUtils.getDiskCacheDir(this, "chongwu"+ "/" + fileName);
		String[] filelist = cacheFile.list();
		// If several entries contain ".zip", the last one in list order wins, and File.list()
		// guarantees no order. A missing directory (e.g. the cache was cleared) lists null: no
		// archive is found, and the unzip then fails with the 打开失败 toast.
		for (int i = 0; filelist != null && i < filelist.length; i++) {
			if (filelist[i].contains(".zip")) {
				fileNameZip = filelist[i];
			}
		}
		gotoFileName = cacheFile.getAbsolutePath();
		fileNameUrl = gotoFileName + "/" + fileNameZip;
		sharePrfs = getSharedPreferences("iszip", Context.MODE_PRIVATE);
		isZipShare = "isZip="+ gotoFileName;
		readFile = gotoFileName + "/" + magazineId + "/pages";
	}

	/** 判断sdCard是否存在 */
	public static boolean sdCardMounted() {
		// True only when external storage is mounted read-write.
		String state = Environment.getExternalStorageState();
		return (state.equals(Environment.MEDIA_MOUNTED) && !state
				.equals(Environment.MEDIA_MOUNTED_READ_ONLY));
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		super.process(savedInstanceState);
		// A new task is created on every call because an AsyncTask instance can be executed only
		// once.
		xZipTask task = new xZipTask();
		task.execute(fileNameUrl, gotoFileName);
	}

	// 异步task接受两个参数zip包路径，zip解压后放置的路径
	public class xZipTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected void onPreExecute() {
			loadLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The params arrive as Objects and are cast back in the order process passes them:
			// archive path first, then target folder.
			String fileNameUrl = (String) params[0];
			String gotoFileName = (String) params[1];
			boolean isZips = false;
			try {
				// Once the flag is set, later openings skip extraction and go straight to reading
				// the pages. It is set only when extraction succeeded, so a failed one is tried again.
				isZips = sharePrfs.getBoolean(isZipShare, false);
				if (!isZips) {
					// The result of UnZipFolder decides both the value returned to onPostExecute
					// and whether the flag is stored.
					Boolean isFlag = XZip.UnZipFolder(fileNameUrl.trim(),
							gotoFileName);
					if (isFlag) {
						sharePrfs.edit().putBoolean(isZipShare, true).commit();
					}
					return isFlag;
				} else {
					// zip已经解压到当前目录
					return true;
				}
			} catch (Exception e) {
				// Any exception, including one thrown while unpacking, falls through to a false
				// result, which onPostExecute reports with the failure toast.
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The pager is shown whatever the outcome, so a failure leaves it visible but empty.
			loadLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			ArrayList<String> fileNameList = new ArrayList<String>();
			if ((Boolean) result) {
				File file = new File(readFile);
				Log.d("ReadMagazineActivity", "file" + file.getName());
				// Null when the pages folder does not exist, for example when the archive had no
				// magazineId/pages inside; that case gets the same toast as a failed unzip.
				String[] allflles = file.list();
				if (allflles != null) {
					for (int i = 0; i < allflles.length; i++) {
						File child_file = new File(gotoFileName, file.list()[i]);
						// Pages are named only by position: three entries give the names 0, 1 and
						// 2, and the adapter gets readFile alongside them.
						fileNameList.add("" + i);
						Log.d("ReadMagazineActivity", "child_file" + i
								+ child_file.getName());
					}
					ViewPagerPagerAdapter viewPagerAdapter = new ViewPagerPagerAdapter(
							ReadMagazineActivity.this, fileNameList, readFile);
					viewPager.setAdapter(viewPagerAdapter);
					viewPager.setCurrentItem(0);
				} else {
					Toast.makeText(ReadMagazineActivity.this, "打开失败，请重新再试",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ReadMagazineActivity.this, "打开失败，请重新再试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected View createHead() {
		RelativeLayout head_bar = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.app_head, null);
		TextView backView = (TextView) head_bar.findViewById(R.id.tv_head_left);
		backView.setVisibility(View.VISIBLE);
		View ll_head_left = head_bar.findViewById(R.id.ll_head_left);
		ll_head_left.setOnClickListener(this);
		TextView title = (TextView) head_bar.findViewById(R.id.title);
		title.setText("阅读乐嘟");
		return head_bar;
	}

	@Override
	protected View createLinearBody() {
		RelativeLayout read_magazineLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.read_magazine_activity, null);
		loadLayout = (LinearLayout) read_magazineLayout.findViewById(R.id.load_layout);
		viewPager = (ViewPager) read_magazineLayout.findViewById(R.id.read_magazine_viewpager);
		return read_magazineLayout;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onClickClient(View v) {
		switch (v.getId()) {
		case R.id.ll_head_left:
			// The back area in the head closes the reader.
			finish();
			break;
		}
	}
}
