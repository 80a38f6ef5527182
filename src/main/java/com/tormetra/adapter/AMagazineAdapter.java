/*
 * Lists magazine issues, each row showing a cover, the issue number and a download-or-delete
 * button. Each issue's download state lives in the "fileSize" preferences under download_path +
 * "isdownload": -1 or a missing key means not downloaded, and 1 means downloaded. A button click
 * either starts UpdateAPK for that row or deletes the issue's cached files and resets the key to
 * -1. The static handler takes progress messages (what 1) and completion messages (what 2) holding
 * the row under "myPosition", and updates the widgets stored for that position. A cover click
 * opens ReadMagazineActivity only when the key holds 1.
 */
package com.tormetra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.BaseActivity;
import com.tormetra.R;
import com.tormetra.ReadMagazineActivity;
import com.tormetra.bean.AMagazineBean;
import com.tormetra.download.UpdateAPK;
import com.tormetra.newcache.BitmapCommonUtils;
import com.tormetra.newcache.BitmapManager;
import com.tormetra.tools.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * All state but the row views is static and shared by every instance, so the static handler below
 * can update rows from download callbacks; each instance keeps the row views of its own list.
 */
public class AMagazineAdapter extends BaseAdapter{
	/**
	 * The constructor overwrites these for every new instance, so the static handler works on the
	 * activity and list of the adapter created last.
	 */
	private static BaseActivity mActivity;
	private static ArrayList<AMagazineBean.subjectListBean> subjectList;
	private static SharedPreferences sharePrfs;
	/**
	 * Row views are cached per position and convertView is ignored. Each position keeps its own
	 * view, so the per-position widget maps below stay tied to the right row; each getView puts
	 * the widgets of the row it returns into them.
	 */
	private HashMap<Integer,View> convertViewMap=new HashMap<Integer,View>();
	/**
	 * Widgets of each row keyed by list position. getView refills them, and the handler and click
	 * listeners look rows up here, so a position not yet bound has no entry.
	 */
	private static HashMap<Integer,ProgressBar> ProgressBarMap =new HashMap<Integer,ProgressBar>();
	private static HashMap<Integer,TextView> TextViewMap =new HashMap<Integer,TextView>();
    private static HashMap<Integer,ImageView> ImageViewMap =new HashMap<Integer,ImageView>();
    /**
     * Maps a download key (path plus "isdownload") to the row that started its download; set to -1
     * after the issue is deleted.
     */
    private static HashMap<String,Integer> downUrlMap =new HashMap<String,Integer>();
    /**
     * Rows whose download was started and has not completed. getView redraws them all as
     * downloading, and the what-2 branch of the handler removes them.
     */
    private static ArrayList<Integer> positionList=new ArrayList<Integer>();
    private float fengmianWidth,fengmianHeight,changWidth,changHeight;
	/**
	 * Shared by getView and both click listeners, each of which assigns it before reading it.
	 */
	private String downUrl;
	private String  isZipShare;
	public AMagazineAdapter(BaseActivity mActivity,ArrayList<AMagazineBean.subjectListBean> subjectList) {
		this.mActivity = mActivity;
		this.subjectList = subjectList;
		sharePrfs = mActivity.getSharedPreferences("fileSize", Context.MODE_PRIVATE);
		// Cover width is half the screen minus 70dp, and the height keeps a 115:139 ratio. For
		// example, a 1080px screen at density 3 gives (1080 - 210) / 2 = 435 and 435 * 139 / 115 ≈
		// 525.8, cut to 525 when applied.
		this.fengmianWidth = (this.mActivity.windowsWidth - 70 * Constant.density) / 2;
		this.fengmianHeight = (this.fengmianWidth * 139 / 115);
		// Strip width is half the screen minus 26dp. Its height is derived from the cover width,
		// e.g. 435 * 29 / 147 ≈ 85.8, cut to 85.
		this.changWidth = (this.mActivity.windowsWidth - 26 * Constant.density) / 2;
		this.changHeight = this.fengmianWidth * 29 / 147;

	}
	@Override
	public int getCount() {
		return subjectList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the list entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if(convertViewMap.get(position)==null){
			v=mActivity.getLayoutInflater().inflate(R.layout.amagazine_activity_list, null);
			convertViewMap.put(position, v);
		}else{
			v=convertViewMap.get(position);
		}
		RelativeLayout amagazineDown=(RelativeLayout)v.findViewById(R.id.amagazine_down);
		final ProgressBar down_bar = (ProgressBar) v.findViewById(R.id.progressBar);
		final ImageView amagazineDownImage=(ImageView)v.findViewById(R.id.amagazine_down_image);
		ImageViewMap.put(position, amagazineDownImage);
		TextView amagazine = (TextView) v.findViewById(R.id.amagazine);
		final TextView amagazineName = (TextView) v.findViewById(R.id.amagazine_name);
		final ImageView amagazineBackground = (ImageView) v.findViewById(R.id.amagazine_background);
		// The listeners are shared by every row, so they read the row's position from the clicked
		// view's tag, set here and on amagazineDown below.
		amagazineBackground.setTag(position);
		amagazineBackground.getLayoutParams().width = (int) fengmianWidth;
		amagazineBackground.getLayoutParams().height = (int) fengmianHeight;
		LinearLayout amagazineListBg = (LinearLayout) v.findViewById(R.id.amagazine_list_bg);
		amagazineListBg.getLayoutParams().width = (int) changWidth;
		amagazineListBg.getLayoutParams().height = (int) changHeight;

		TextView textview_down=(TextView)v.findViewById(R.id.textview_down);
		amagazineDown.setTag(position);
		TextViewMap.put(position, textview_down);
		ProgressBarMap.put(position, down_bar);
		// The issue number appears in the accent colour between black characters before and after
		// it.
		amagazine.setText(Html.fromHtml("<font color = \"#000000\">" + "第" + "</font><font color = \"#37d9cc\">" + subjectList.get(position).issue + "</font><font color = \"#000000\">" + "期" + "</font>"));
		BitmapManager.getInstance(mActivity).display(amagazineBackground,subjectList.get(position).cover,null);
		
		// This row's key, used further down to choose the initial look; the listeners recompute it
		// from the tag when clicked.
		downUrl=subjectList.get(position).download_path + "isdownload";
		amagazineDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Integer myPosition = (Integer) v.getTag();
				downUrl=subjectList.get(myPosition).download_path + "isdownload";
				
				// -1, or a missing key, means not downloaded, so the click starts a download. Any
				// other stored value counts as downloaded and leads to deletion.
				if (sharePrfs.getInt(downUrl, -1) == -1) {
					// An empty download_path leaves the key as exactly "isdownload" and is
					// skipped. A key with no recorded position passes the second test, and the
					// entry written just below exists on later clicks.
					if(!downUrl.equals("isdownload")&& downUrlMap.get(downUrl)!=myPosition){
					downUrlMap.put(downUrl, myPosition);
					positionList.add(myPosition);
					ImageViewMap.get(myPosition).setBackgroundResource(R.drawable.amagazine_down_now);
					TextViewMap.get(myPosition).setText(Html.fromHtml("<font color = \"#ffb471\">" + "下载中" + "</font>"));
					ProgressBarMap.get(myPosition).setVisibility(View.VISIBLE);
					// This shadows the field: UpdateAPK gets the plain path without the
					// "isdownload" suffix.
					String downUrl = subjectList.get(myPosition).download_path;
					String fileName = subjectList.get(myPosition).name;
					UpdateAPK updateApk = new UpdateAPK(mActivity,downUrl, fileName);
					updateApk.check(myPosition);
					}
				} else {
					final String fileName = subjectList.get(myPosition).name;
					// A downloaded issue lives in the disk cache under "chongwu/" plus its name.
					// The thread removes that tree with deleteDir and deletes the directory once
					// more when deleteDir reports success.
					final File cacheFile=BitmapCommonUtils.getDiskCacheDir(mActivity, "chongwu/"+fileName);
					try {
						// The "iszip" key is built from the absolute path and is set to false
						// below, right after the delete thread starts, without waiting for it.
						isZipShare="isZip="+cacheFile.getAbsolutePath();
						// 在后台线程删除已下载的杂志文件
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								boolean success=deleteDir(cacheFile);
			                    if (success) {
			                    	cacheFile.delete();
			                    }
							}
						});
						t.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					SharedPreferences zipsharePrfs = mActivity.getSharedPreferences("iszip", Context.MODE_PRIVATE);
					zipsharePrfs.edit().putBoolean(isZipShare, false).commit();
					// Here downUrl is the field, with the suffix, so the row's entry is reset to
					// -1 and a later click can start a new download.
					downUrlMap.put(downUrl, -1);
					Toast.makeText(mActivity, "删除杂志成功!", Toast.LENGTH_LONG).show();
					TextViewMap.get(myPosition).setText(Html.fromHtml("<font color = \"#181818\">" + "未下载" + "</font>"));
					ImageViewMap.get(myPosition).setBackgroundResource(R.drawable.amagazine_down_begin);
					// Writing -1 turns the next button click back into a download and keeps cover
					// clicks from opening the reader.
					sharePrfs.edit().putInt(subjectList.get(myPosition).download_path + "isdownload", -1).commit();
				}
			}
		});
		// Rows already downloaded start with the delete label and the finished icon.
		if (sharePrfs.getInt(downUrl, -1)!= -1) {
			textview_down.setText(Html.fromHtml("<font color = \"#c6f137\">"+ "删除" + "</font>"));
			ImageViewMap.get(position).setBackgroundResource(R.drawable.amagazine_down_finish);
			ProgressBarMap.get(position).setVisibility(View.INVISIBLE);
		}
		// Each bind redraws every row in positionList as downloading. A row rebound during its
		// download therefore keeps that look until the what-2 message removes it.
		for(int positions:positionList){
			ImageViewMap.get(positions).setBackgroundResource(R.drawable.amagazine_down_now);
			TextViewMap.get(positions).setText(Html.fromHtml("<font color = \"#ffb471\">" + "下载中" + "</font>"));
			ProgressBarMap.get(positions).setVisibility(View.VISIBLE);
		}
		amagazineBackground.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Integer myposition= (Integer)v.getTag();
				downUrl =subjectList.get(myposition).download_path+"isdownload";
				// Only a stored 1 opens the reader, passing the issue's name and id as extras.
				if (sharePrfs.getInt(downUrl, -1)  == 1) {
					Intent intent = new Intent();
					intent.setClass(mActivity,ReadMagazineActivity.class);
					intent.putExtra("fileName", subjectList.get((Integer) v.getTag()).name);
					intent.putExtra("magazineId", subjectList.get((Integer) v.getTag()).id);
					mActivity.startActivity(intent);
				}
				
			}
		});
		return v;
	}

	/**
	 * Returns at once. Deletion runs on a new thread, which empties each subdirectory before
	 * deleting it.
	 */
	public static void deleteAllFile(final String filePath){
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = new File(filePath);
				if (dir.exists()) {
					File[] items = dir.listFiles();
					if (items != null) {
						for (File f : items) {
							if (f.isFile()) {
								f.delete();
							} else {
								deleteDir(f);
								f.delete();
							}
						}
					}
				}

			}
		});
		t.start();
	}
	
	/**
	 * Deletes depth first, one recursive call per child. The first child that fails makes the
	 * whole call return false and leaves the remaining children. A plain file skips the loop and
	 * is deleted itself; e.g. for directory a holding file b, b is deleted, then a. The
	 * subdir.delete() after a success targets a path that is already gone.
	 */
	public static boolean deleteDir(String filePath) {
	    File dir = new File(filePath);
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        //递规的方式删除文件夹
	        for (int i=0; i<children.length; i++) {
	            boolean success = deleteDir(dir + "/" + children[i]);
	            if (!success) { 
	                return false;
	            }else{
	            	File subdir = new File (dir + "/" + children[i]);
	            	subdir.delete(); 
	            }
	        }
	    } 
	    
	    return dir.delete();//目录此时为空，可以删除
	}
	
	/**
	 * Same walk for a File argument; its children go through the String overload.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        //递规的方式删除文件夹
	        for (int i=0; i<children.length; i++) {
	            boolean success = deleteDir(dir + "/" + children[i]);
	            if (!success) { 
	                return false;
	            }else{
	            	File subdir = new File (dir + "/" + children[i]);
	            	subdir.delete(); 
	            }
	        }
	    } 
	    
	    return dir.delete();//目录此时为空，可以删除
	}
	
	@SuppressLint("HandlerLeak")
	public static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Progress: sets the row's bar to the Percentage value from the message bundle.
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				int myPosition=bundle.getInt("myPosition");
				int Percentage=bundle.getInt("Percentage");
				boolean isCompleteDownload=bundle.getBoolean("isCompleteDownload");
				ProgressBarMap.get(myPosition).setProgress(Percentage);
			}
			else if (msg.what == 2) {
				// Completion: stores 1 under the row's key, shows the delete state and drops the
				// row from positionList. The Integer cast makes remove delete that value, not the
				// element at index myPosition.
				int myPosition=msg.getData().getInt("myPosition");
				SharedPreferences sharePrfs = mActivity.getSharedPreferences("fileSize", Context.MODE_PRIVATE);
				sharePrfs.edit().putInt(subjectList.get(myPosition).download_path+"isdownload", 1).commit();
				TextViewMap.get(myPosition).setText(Html.fromHtml("<font color = \"#c6f137\">"+ "删除" + "</font>"));
				ProgressBarMap.get(myPosition).setVisibility(View.INVISIBLE);
				ImageViewMap.get(myPosition).setBackgroundResource(R.drawable.amagazine_down_finish);
				Toast.makeText(mActivity, "下载成功", Toast.LENGTH_SHORT).show();
				positionList.remove((Integer)myPosition);
			}
		};
	};
	/**
	 * True only when the state is MEDIA_MOUNTED. A read-only card reports MEDIA_MOUNTED_READ_ONLY
	 * and so gives false.
	 */
	public static boolean sdCardMounted(){
		String state=Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)&&!state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
			return true;
		}else{
			return false;
		}
	}
}
