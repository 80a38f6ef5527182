/*
 * Binds a list of magazine issues to rows that show the issue number, a cover image and a download
 * area, and starts and tracks downloads from those rows. Each issue's download state is read from
 * the "fileSize" preferences. Touching the download area of an issue not yet downloaded starts an
 * UpdateAPK check for that position. Touching the cover of an issue whose stored value is 1 opens
 * ReadMagazineActivity with the issue's name and id. Progress reaches a row through the static
 * handler, which finds the bar that getView registered for the position in ProgressBarMap.
 */
package com.tormetra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.BaseActivity;
import com.tormetra.R;
import com.tormetra.ReadMagazineActivity;
import com.tormetra.bean.AMagazineBean;
import com.tormetra.download.UpdateAPK;
import com.tormetra.newcache.BitmapManager;
import com.tormetra.tools.Constant;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak") 
public class CopyOfAMagazineAdapter extends BaseAdapter{
	/**
	 * Cover and strip sizes in pixels, computed once in the constructor and applied to each newly
	 * inflated row.
	 */
	private float fengmianWidth;                // 封面宽
	private float fengmianHeight;				// 封面高
	private float changWidth;					//长图宽
	private float changHeight;                  //长图高
	private BaseActivity mActivity;
	private static CopyOfAMagazineAdapter instance;
	/**
	 * Static, so the listeners of any instance read the list given to the most recent constructor
	 * when they are touched.
	 */
	private static ArrayList<AMagazineBean.subjectListBean> subjectList;
	private ViewHolder viewHolder ;
	private static SharedPreferences sharePrfs;
	/**
	 * Maps a position to the progress bar now showing it; getView writes it, and the handler and
	 * the download listener read it.
	 */
	private static HashMap<Integer,ProgressBar> ProgressBarMap = new HashMap<Integer, ProgressBar>();
	/**
	 * Maps a preference key to the position whose download was last started for it, so repeated
	 * touch events on one row do not start that download again.
	 */
	private static HashMap<String,Integer> downUrlMap = new HashMap<String, Integer>();
	/**
	 * Views of one inflated row, kept as the row's tag so a recycled row skips the lookups.
	 */
	class ViewHolder{
		RelativeLayout amagazineDown;
		ProgressBar downloadbar;
		public ImageView amagazineDownImage;
		public TextView amagazine;
		public TextView amagazine_name;
		public ImageView amagazineBackground;
		public LinearLayout amagazineListBg;
		public TextView textviewDown;
	}
	/**
	 * Gains one entry each time a row is inflated, in inflation order. The touch listener labels
	 * the touched row itself, whose position may not be its index here.
	 */
	private static ArrayList<TextView> TextViewlist = new ArrayList<TextView>();
	private String downUrl;
	@SuppressLint("HandlerLeak")
	public static final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				int myPosition = bundle.getInt("myPosition");
			      int Percentage = bundle.getInt("Percentage");
			      boolean isCompleteDownload = bundle.getBoolean("isCompleteDownload");      
				if (ProgressBarMap.get(myPosition) != null) {
					ProgressBarMap.get(myPosition).setProgress(Percentage);
				}
				Log.d("ddddd",myPosition+"--------------"+Percentage);
				break;

			default:
				break;
			}
		};
	};
	public CopyOfAMagazineAdapter(BaseActivity mActivity,ArrayList<AMagazineBean.subjectListBean> subjectList) {
		super();
		this.mActivity = mActivity;
		CopyOfAMagazineAdapter.subjectList = subjectList;
		// Entries are keyed by download_path plus "isdownload". A missing entry reads as -1,
		// meaning not downloaded.
		sharePrfs = mActivity.getSharedPreferences("fileSize", Context.MODE_PRIVATE);
		// Two covers plus a margin of 70 density units share the screen width; e.g. width 720 at
		// density 2 gives (720 - 140) / 2 = 290, and height 290 * 139 / 115 ≈ 350.5, cut to 350
		// when applied.
		fengmianWidth = (mActivity.windowsWidth - 70*Constant.density)/2 ;
		fengmianHeight = fengmianWidth*139/115;
		// With the same width 720 and density 2: (720 - 52) / 2 = 334.
		changWidth = (mActivity.windowsWidth - 26*Constant.density)/2 ;
		// Derived from the cover width: 290 * 29 / 147 ≈ 57.2 in the example above.
		changHeight = fengmianWidth*29/147 ;
	}
	/**
	 * Builds a new adapter on every call, whether or not one exists, so each call also replaces
	 * the static list and preferences.
	 */
	public static CopyOfAMagazineAdapter getInstance(BaseActivity mActivity, ArrayList<AMagazineBean.subjectListBean> subjectList2) {
		if (instance == null) {
			instance = new CopyOfAMagazineAdapter(mActivity, subjectList2);
		}else {
			instance = new CopyOfAMagazineAdapter(mActivity, subjectList2);
		}
		return instance;
	}
	
	public int getCount() {
		return subjectList.size();
	}

	/**
	 * Returns the position itself, boxed, not the bean.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both touch listeners are set again on every bind and read the position from the view tag, so
	 * a recycled row acts for the issue it shows now.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.amagazine_activity_list, null);
			viewHolder.amagazineDown = (RelativeLayout) convertView.findViewById(R.id.amagazine_down);
			viewHolder.downloadbar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			viewHolder.amagazineDownImage = (ImageView) convertView.findViewById(R.id.amagazine_down_image);
			viewHolder.amagazine = (TextView) convertView.findViewById(R.id.amagazine);
			viewHolder.amagazine_name = (TextView) convertView.findViewById(R.id.amagazine_name);
			viewHolder.amagazineBackground = (ImageView) convertView.findViewById(R.id.amagazine_background);
			viewHolder.amagazineBackground.getLayoutParams().width = (int) fengmianWidth;
			viewHolder.amagazineBackground.getLayoutParams().height = (int) fengmianHeight;
			viewHolder.amagazineListBg = (LinearLayout) convertView.findViewById(R.id.amagazine_list_bg);
			viewHolder.amagazineListBg.getLayoutParams().width = (int) changWidth;
			viewHolder.amagazineListBg.getLayoutParams().height = (int) changHeight;
			viewHolder.textviewDown = (TextView) convertView.findViewById(R.id.textview_down);
			TextViewlist.add(viewHolder.textviewDown);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The tags follow the position the row is bound to now, also when it is recycled.
		viewHolder.amagazineBackground.setTag(position);
		viewHolder.textviewDown.setTag(position);
		viewHolder.amagazineDown.setTag(position);
		// Registers this row's bar for its position so that handler progress messages reach the
		// bar now on screen; a recycled bar no longer stands for the position it showed before.
		ProgressBarMap.values().remove(viewHolder.downloadbar);
		ProgressBarMap.put(position, viewHolder.downloadbar);
		// The issue number from the bean, in color #37d9cc, between two black text pieces.
		viewHolder.amagazine.setText(Html.fromHtml("<font color = \"#000000\">第</font><font color = \"#37d9cc\">"+
						subjectList.get(position).issue+"</font><font color = \"#000000\">期</font>"));
		BitmapManager.getInstance(mActivity).display(viewHolder.amagazineBackground, subjectList.get(position).cover, null);
		// Any stored value other than -1 marks the issue as downloaded; its touch listener is then
		// removed so a recycled row cannot start a download.
		downUrl = subjectList.get(position).download_path+"isdownload"; 
			if (sharePrfs.getInt(downUrl, -1) != -1) {
				viewHolder.textviewDown.setText(Html.fromHtml("<font color = \"#c6f137\">已下载</font>"));
				viewHolder.amagazineDownImage.setBackgroundResource(R.drawable.amagazine_down_finish);
				viewHolder.amagazineDown.setOnTouchListener(null);
			}else {                                      //没下载
				viewHolder.amagazineDown.setOnTouchListener(new View.OnTouchListener() {
					
					private Information information;
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The tag, set on each bind, gives the row's current position.
						Integer myPosition = (Integer) v.getTag();
						downUrl = subjectList.get(myPosition).download_path+"isdownload"; 
						// Starts only when nothing is stored for the key, download_path is not
						// empty (the key is more than the bare suffix), and the key is not already
						// mapped to this position. onTouch runs for each event of a gesture, so a
						// down and an up on row 4 start one download: the first maps the key to 4
						// and the second finds it.
						if (sharePrfs.getInt(downUrl,-1) == -1&& !downUrl.equals("isdownload")&&!myPosition.equals(downUrlMap.get(downUrl))) {
							downUrlMap.put(downUrl, myPosition);
							((TextView) v.findViewById(R.id.textview_down)).setText(Html.fromHtml("<font color = \"#ffb471\">下载中</font>"));
							ProgressBarMap.get(myPosition).setVisibility(View.VISIBLE);
							// Shadows the field: UpdateAPK gets the bare download path, not the
							// preference key.
							String downUrl = subjectList.get(myPosition).download_path;
							String fileName = subjectList.get(myPosition).name;
							UpdateAPK updateApk = new UpdateAPK(mActivity,downUrl,fileName);
							updateApk.check(myPosition);
						}
						// Returning false leaves the event unconsumed, so the view's own touch
						// handling still runs.
						return false;
					}
				});       
			}
			
			// Set on every row whatever its state; it opens the reader only when the stored value
			// is exactly 1, so other values besides -1 show as downloaded but do not open.
			viewHolder.amagazineBackground.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 
					Integer myposition = (Integer) v.getTag();
					
					  downUrl = subjectList.get(myposition).download_path+"isdownload"; 
					 if (sharePrfs.getInt(downUrl, -1) == 1) {                       
						 Intent intent = new Intent();                               
						 intent.setClass(mActivity, ReadMagazineActivity.class);     
						 intent.putExtra("fileName", subjectList.get((Integer) v.getTag()).name);
						 intent.putExtra("magazineId", subjectList.get((Integer) v.getTag()).id);
						 mActivity.startActivity(intent);   
					}
					 
					return false;
				}
			});
		
			return convertView;
	}
	
	public class Information implements CopyOfAMagazineAdapter.GetInformationInterface{

		@Override
		public int getPercentage() {
			return 0;
		}

		@Override
		public boolean isCompleteDownload() {
			return false;
		}
		
	}
	
	public interface GetInformationInterface{
		public int getPercentage();
		public boolean isCompleteDownload();
	}
}
