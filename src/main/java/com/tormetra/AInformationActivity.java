/*
 * Shows a news screen whose channel tabs come from a server response and swap embedded child
 * activities inside one container, and runs an app update check when the body view is built.
 * createLinearBody inflates the body and starts the update check, requestNetData fetches the
 * channel data, and inflateContentViews receives both parsed results and branches on their type.
 * Tab clicks, sub-channel picks in a popup and a "type_id" extra in the launching intent all lead
 * to showTop, showSpeical or showHealth. Those methods host a child activity from the
 * LocalActivityManager in groupLinearLayout. An accepted update downloads the package through
 * DownloadAsyncTask, which shares its progress, path and stop flag with the activity, and then
 * opens the installer.
 */
package com.tormetra;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.bean.AinformationBean;
import com.tormetra.bean.AinformationBean.Sub;
import com.tormetra.bean.CheackUpBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.http.HttpHeader;
import com.tormetra.parse.AinformationParser;
import com.tormetra.parse.CheackUpParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Relies on BaseActivity members such as paramsMap, mRequestTask, mDisplayMetrics,
 * mCustomAlertDialog and exitApp.
 */
public class AInformationActivity extends BaseActivity {

    private RelativeLayout ainformationHead;
	private LinearLayout ainformationBody;
	private ArrayList<AinformationBean.Top> topArrayList;
	private ArrayList<AinformationBean.Feed> feedArrayList;
	private AinformationBean ainformationBean;
	private LinearLayout titleLayout;
	private LinearLayout groupLinearLayout;
	private PopupWindow mPopupWindow;
	private boolean flag;
	/**
	 * One tab per channel, at the same index as ainformationBean.channelList, so index i names the
	 * same channel in addChoeseButton and getVlue.
	 */
	private TextView[] channelTabs;
	private RelativeLayout title_s;
	private int tabWidth;
	/**
	 * Index of the channel that getVlue picks from type_id; it keeps its previous value, 0 at
	 * first, when no channel id matches.
	 */
	private int type_goI;
	private String type_goNme;
	/**
	 * Channel or sub-channel id read by showHealth; it is set right before each call.
	 */
	private String id;
	private String activityid;
	private Intent intent;
	private LocalActivityManager mActivityManager;
	private Bundle extras;
	private CheackUpBean cheackUpBean;
	private AlertDialog mDownloadDialog;
	private String type_id;
	/**
	 * Byte offset where the download starts writing; it stays 0 here, so each download rewrites
	 * the file from its start.
	 */
	private int startPosition = 0;
	/**
	 * Written by the background loop and read by onProgressUpdate and onPostExecute; 100 is the
	 * only value that leads to installation.
	 */
	private int progress;// 当前进度
	private ProgressBar progressBar = null;
	private TextView progressText = null;
	private LinearLayout progressLayout;
	/**
	 * Set in doInBackground to the app-private "updata" directory.
	 */
	private String path="";
	private String appName;
	/**
	 * Loop switch for the download; close() sets it false so the loop ends before its next chunk.
	 */
	private boolean isOver = true;
	
	/**
	 * Sets base-class display flags before the screen is built; the page starts at 1, matching the
	 * "page" parameter that requestNetData sends.
	 */
	@Override
	protected void initialize() {
		// 隐藏信息栏
		mHideInfoBar = true;
		// 隐藏标题栏
		mHideTitleBar = true;
		// 显示标题
		mHasTitle = true;
		// 显示尾部导航栏
		mHasNavigateBar = true;
		// 有数据就是内容的显示
		mShowBody = true;
		// 默认栏目是第一个head 的位置
		mIsTop = true;
		// 当前页数默认为1
		mCurrentPage = 1;
		System.out.println("dd"+ toString());

	}

	@Override
	protected void process(Bundle savedInstanceState) {
		super.process(savedInstanceState);

	}

	/**
	 * Requests the "topstory" data for the current user; the parsed AinformationBean comes back
	 * through inflateContentViews.
	 */
	@Override
	protected void requestNetData() {
		// Cleared first so keys from an earlier request are not sent again.
		paramsMap.clear();
		paramsMap.put("Action", "topstory");
		paramsMap.put("user_id", UserBean.getInstance().getUser_id());
		paramsMap.put("Client-Type", "3");
		paramsMap.put("page", "1");
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET,
				AinformationParser.class, paramsMap);
        

	}
	/**
	 * Sends a "clientVerify" request with empty coordinates and the device serial as both IMEI and
	 * device_token; the result arrives as a CheackUpBean in inflateContentViews.
	 */
	protected void cheackUp() {//检查更新

		// Its own map: requestNetData refills the shared paramsMap before this task reads it.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("Action", "clientVerify");
		paramsMap.put("Longitude", "");
		paramsMap.put("Latitude", "");
		paramsMap.put("Client-Agent", HttpHeader.getClientAgent(this));
		paramsMap.put("IMEI", HttpHeader.readTelephoneSerialNum(this));
		paramsMap.put("device_token", HttpHeader.readTelephoneSerialNum(this));
		// mRequestTask is reassigned here, so the field holds whichever of the two requests
		// started last.
		mRequestTask = new DataRequestTask(this, true);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET,
				CheackUpParser.class, paramsMap);

	}
	@Override
	protected View createLinearBody() {

		// Keeps the three containers that the tab, popup and content methods fill later.
		ainformationBody = (LinearLayout) getLayoutInflater().inflate(
				R.layout.ainformationactivity_body, null);
		groupLinearLayout = (LinearLayout) ainformationBody
				.findViewById(R.id.group);
		titleLayout = (LinearLayout) ainformationBody.findViewById(R.id.title);
		title_s = (RelativeLayout) ainformationBody.findViewById(R.id.title_s);
		// The update check starts here, so it runs each time the body is created.
		cheackUp();
		
		return ainformationBody;
	}

	@Override
	protected View createHead() {

		ainformationHead = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.ainformation_head, null);
		return ainformationHead;
	}

	@Override
	protected void onClickClient(View v) {
	}

	@Override
	public void inflateContentViews(Object obj) {
		if(obj instanceof CheackUpBean){
			cheackUpBean = (CheackUpBean) obj;
			// Only the value "1" counts; any other value skips every update prompt.
			if(cheackUpBean.newVersion.equals("1")){
				// Forced update: the prompt and the download dialog cannot be cancelled and have
				// no dismiss button; their back-key handlers call exitApp, so the user either
				// downloads or leaves the app.
				if (cheackUpBean.mustUpdate.equals("1")) {
					mCustomAlertDialog = new AlertDialog.Builder(this)
							.setTitle(getString(R.string.tip_title1))
							.setMessage(cheackUpBean.updateMessage)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {
											mCustomAlertDialog.dismiss();
											// The progress views are assigned before the task
											// starts, so progressBar and progressText exist by the
											// first onProgressUpdate.
											LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
											progressLayout = (LinearLayout) inflater.inflate(R.layout.cnr_downloadaopp_progress_layout, null);
											progressBar = (ProgressBar) progressLayout.findViewById(R.id.cnr_progressbar);
											progressText = (TextView) progressLayout
													.findViewById(R.id.cnr_progressbar_text);
											DownloadAsyncTask downloadapp = new DownloadAsyncTask(
													cheackUpBean.updateURL,
													progressBar);
											downloadapp.execute();

											mDownloadDialog = new AlertDialog.Builder(
													AInformationActivity.this)
													.setCancelable(false)
													.create();
											mDownloadDialog.setTitle("温馨提示");

											mDownloadDialog.setMessage("正在下载,请等待...");
											mDownloadDialog.setView(progressLayout);
											mDownloadDialog.show();
											mDownloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
												@Override
												public boolean onKey(
														DialogInterface dialog,
														int keyCode,
														android.view.KeyEvent event) {

													// A repeat count of 0 reacts only to the first
													// key-down, not to auto-repeats; returning false
													// leaves the event to the dialog's own handling.
													if (keyCode == KeyEvent.KEYCODE_BACK
															&& event.getRepeatCount() == 0) {
														exitApp();
													}
													return false;
												}
											});

										}
									}).setCancelable(false).create();
							mCustomAlertDialog.show();
							mCustomAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, android.view.KeyEvent event) {

									if (keyCode == KeyEvent.KEYCODE_BACK
											&& event.getRepeatCount() == 0) {
										exitApp();
									}
									return false;
								}
							});

						} else {
							// Optional update: "更新" starts the same download as the forced path,
							// but its download dialog stays cancelable and has no back-key exit;
							// "暂不更新" only dismisses the prompt.
							mCustomAlertDialog = new AlertDialog.Builder(this)
									.setTitle(getString(R.string.tip_title1))
									.setMessage(cheackUpBean.updateMessage)
									.setPositiveButton("更新", new DialogInterface.OnClickListener() {

												public void onClick(DialogInterface dialog,
														int which) {
													mCustomAlertDialog.dismiss();
													LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
													progressLayout = (LinearLayout) inflater.inflate(R.layout.cnr_downloadaopp_progress_layout,
															null);
													progressBar = (ProgressBar) progressLayout
															.findViewById(R.id.cnr_progressbar);
													progressText = (TextView) progressLayout
															.findViewById(R.id.cnr_progressbar_text);
													DownloadAsyncTask downloadapp = new DownloadAsyncTask(
															cheackUpBean.updateURL,
															progressBar);
													downloadapp.execute();

													mDownloadDialog = new AlertDialog.Builder(
															AInformationActivity.this)
															.create();
													mDownloadDialog.setTitle("温馨提示");

													mDownloadDialog.setMessage("正在下载,请等待...");
													mDownloadDialog.setView(progressLayout);
													mDownloadDialog.show();

												}
											}).setNegativeButton("暂不更新",
											new DialogInterface.OnClickListener() {
 
												public void onClick(DialogInterface dialog,
														int which) {
													mCustomAlertDialog.dismiss();
												}
											}).create();
							mCustomAlertDialog.show();

						}
			}
		}
		
		// The tabs must exist and mActivityManager must be set before showTop, which reads it.
		if (obj instanceof AinformationBean) {
			ainformationBean = (AinformationBean) obj;
			addChoeseButton();
			mActivityManager = getLocalActivityManager();
			showTop();
		}

		mIsConnected = true;
		System.out.println("aaaaa");
	}

	/**
	 * Passes the top stories, feed, channel list and paging numbers to TopLineActivity and hosts
	 * its decor view under the fixed id "top"; removeAllViews first leaves one child screen at a
	 * time.
	 */
	public void showTop() {
		groupLinearLayout.removeAllViews();
		groupLinearLayout.setVisibility(View.VISIBLE);
		intent = new Intent();
		extras = new Bundle();
		extras.putSerializable("toplist", ainformationBean.topList);
		extras.putSerializable("feedlist", ainformationBean.feedLsit);
		extras.putSerializable("channelList", ainformationBean.channelList);
		extras.putInt("pageCount", ainformationBean.pageCount);
		extras.putInt("pageIndex", ainformationBean.pageIndex);
		intent.putExtras(extras);
		intent.setClass(this, TopLineActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		groupLinearLayout.addView(mActivityManager.startActivity("top", intent)
				.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Type "1" passes id as a channel id and "0" as a sub-channel id; the activity id joins key
	 * and id, so type "1" with id "12" gives "channel_id:12" and each channel gets its own entry
	 * in the manager. Any other type adds no extra and reuses the previous activityid.
	 */
	public void showHealth(String type) {
		groupLinearLayout.removeAllViews();
		groupLinearLayout.setVisibility(View.VISIBLE);
		intent = new Intent();
		extras = new Bundle();
		if (type.equals("1")) {
			extras.putString("channel_id", id);
			activityid = "channel_id" + ":" + id;
		} else if (type.equals("0")) {
			extras.putString("sub_channel_id", id);
			activityid = "sub_channel_id" + ":" + id;
		}

		intent.putExtras(extras);
		intent.setClass(this, HealthActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		groupLinearLayout.addView(mActivityManager.startActivity(activityid,
				intent).getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Hosts SpecialTopicActivity under the id "specail" with an empty bundle.
	 */
	public void showSpeical() {
		groupLinearLayout.removeAllViews();
		groupLinearLayout.setVisibility(View.VISIBLE);
		intent = new Intent();
		extras = new Bundle();
		intent.putExtras(extras);
		intent.setClass(this, SpecialTopicActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		groupLinearLayout.addView(mActivityManager.startActivity("specail",
				intent).getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Builds one tab per channel, each a sixth of the screen width and 37 dp high; a 720 px screen
	 * gives 120 px tabs, so six tabs fill a row. The first tab starts in the highlight color. An
	 * empty channel list builds no tabs.
	 */
	public void addChoeseButton() {
		tabWidth = mDisplayMetrics.widthPixels / 6;
		channelTabs = new TextView[ainformationBean.channelList.size()];
		for (int i = 0; i < ainformationBean.channelList.size(); i++) {
			channelTabs[i] = new TextView(this);
			channelTabs[i].setText(Html.fromHtml("<font color='#fffffd'>"
					+ ainformationBean.channelList.get(i).name + "</font>"));
			channelTabs[i].setGravity(Gravity.CENTER);
			channelTabs[i].setWidth(tabWidth);
			channelTabs[i].setHeight((int) (37 * mDisplayMetrics.density));
			titleLayout.addView(channelTabs[i]);
			// Copies the loop index into a final local so each listener keeps its own channel
			// index.
			final int j = i;
			channelTabs[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Resets every other tab to white text with no background; the clicked tab is
					// recolored at the end of the handler.
					for (int k = 0; k < ainformationBean.channelList.size(); k++) {
						if (k == j) {
						} else {
							channelTabs[k].setBackgroundDrawable(null);
							channelTabs[k].setText(Html
									.fromHtml("<font color='#fffffd'>"
											+ ainformationBean.channelList
													.get(k).name + "</font>"));
						}
					}
					// A channel with sub-channels opens the popup and leaves the content as it is.
					// Otherwise Action picks the screen: "subject" for special topics, "topstory"
					// for the top list, "resource_list" for the channel's own list. Other actions
					// change only the highlight.
					if (ainformationBean.channelList.get(j).subList != null
							&& ainformationBean.channelList.get(j).subList
									.size() > 0) {

						showPopupWindow(channelTabs[j],
								ainformationBean.channelList.get(j).subList, tabWidth);

					} else {
						if (ainformationBean.channelList.get(j).Action
								.equals("subject")) {
							showSpeical();
						} else if (ainformationBean.channelList.get(j).Action
								.equals("topstory")) {
							showTop();
						} else if (ainformationBean.channelList.get(j).Action
								.equals("resource_list")) {
							if (ainformationBean.channelList.get(j).subList == null
									|| ainformationBean.channelList.get(j).subList
											.size() <= 0) {
								id = ainformationBean.channelList.get(j).id;
								showHealth("1");
							}
						}
					}
					// The header background follows the tab index through choseBgColor.
					title_s.setBackgroundResource(choseBgColor(j));
					channelTabs[j].setText(Html.fromHtml("<font color='#a67224'>"
							+ ainformationBean.channelList.get(j).name
							+ "</font>"));

				}
			});
			channelTabs[0].setText(Html.fromHtml("<font color='#a67224'>"
					+ ainformationBean.channelList.get(0).name + "</font>"));
		}

	}

	/**
	 * Selects the channel whose id equals type_id, just as a tab click does: popup or content
	 * switch, then the same recoloring. Returns early while no channel data has arrived. If
	 * several ids match, the last one wins.
	 */
	public void getVlue() {
		if (ainformationBean == null || ainformationBean.channelList == null
				|| ainformationBean.channelList.size() <= 0) {
			return;
		}
		for (int i = 0; i < ainformationBean.channelList.size(); i++) {
			if (type_id.equals(ainformationBean.channelList.get(i).id)) {
				type_goI = i;
			}
		}
		if (ainformationBean.channelList.get(type_goI).subList != null
				&& ainformationBean.channelList.get(type_goI).subList.size() > 0) {

			showPopupWindow(channelTabs[type_goI],
					ainformationBean.channelList.get(type_goI).subList, tabWidth);

		} else {
			if (ainformationBean.channelList.get(type_goI).Action
					.equals("subject")) {
				showSpeical();
			} else if (ainformationBean.channelList.get(type_goI).Action
					.equals("topstory")) {
				showTop();
			} else if (ainformationBean.channelList.get(type_goI).Action
					.equals("resource_list")) {
				if (ainformationBean.channelList.get(type_goI).subList == null
						|| ainformationBean.channelList.get(type_goI).subList
								.size() <= 0) {
					id = ainformationBean.channelList.get(type_goI).id;
					showHealth("1");
				}
			}
		}
		for (int i = 0; i < ainformationBean.channelList.size(); i++) {
			if (i == type_goI) {
			} else {
				channelTabs[i].setBackgroundDrawable(null);
				channelTabs[i].setText(Html.fromHtml("<font color='#fffffd'>"
						+ ainformationBean.channelList.get(i).name + "</font>"));
			}
		}
		title_s.setBackgroundResource(choseBgColor(type_goI));
		channelTabs[type_goI].setText(Html.fromHtml("<font color='#a67224'>"
				+ ainformationBean.channelList.get(type_goI).name + "</font>"));

	}

	/**
	 * Maps tab positions 0 to 5 to their highlight drawables; any other position returns 0.
	 */
	public int choseBgColor(int j) {
		int i = 0;
		switch (j) {
		case 0:
			i = R.drawable.laber_hover_1;
			break;
		case 1:
			i = R.drawable.laber_hover_2;
			break;
		case 2:
			i = R.drawable.laber_hover_3;
			break;
		case 3:
			i = R.drawable.laber_hover_4;
			break;
		case 4:
			i = R.drawable.laber_hover_5;
			break;
		case 5:
			i = R.drawable.laber_hover_6;
			break;

		}
		return i;

	}

	/**
	 * Lists sub-channels under the anchor tab, each 1.5 tab widths wide, with a thin divider
	 * between neighbours, so n items get n-1 dividers. Picking one sets id to its sid and shows it
	 * through showHealth("0").
	 */
	public void showPopupWindow(TextView anchor, ArrayList<Sub> subList, int tabWidth) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popou_linear = inflater.inflate(
				R.layout.top_line_pop, null);
		LinearLayout top_pop_linear = (LinearLayout) popou_linear
				.findViewById(R.id.top_pop_linear);
		mPopupWindow = new PopupWindow(popou_linear, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				flag = false;
			}
		});

		mPopupWindow.setFocusable(true);
		// PopupWindow needs a background drawable to react to outside touches, so tapping
		// elsewhere dismisses the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.setTouchable(true);

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		for (int i = 0; i < subList.size(); i++) {
			TextView subChannelView = new TextView(this);
			subChannelView.setText(subList.get(i).name);
			subChannelView.setWidth((int) (1.5 * tabWidth));
			subChannelView.setHeight((int) (37 * mDisplayMetrics.density));
			subChannelView.setTextSize(15);
			subChannelView.setTextColor(getResources().getColor(R.color.color_c6c2c1));
			subChannelView.setGravity(Gravity.CENTER);
			subChannelView.setBackgroundResource(R.drawable.maogou);
			top_pop_linear.addView(subChannelView);
			if ((i + 1) < subList.size()) {
				TextView divider = new TextView(this);
				divider.setWidth((int) (1.5 * tabWidth));
				divider.setHeight((int) (0.5 * mDisplayMetrics.density));
				divider.setBackgroundColor(getResources().getColor(
						R.color.color_616161));
				top_pop_linear.addView(divider);
			}
			final String suBid = subList.get(i).sid;
			subChannelView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					id = suBid;
					showHealth("0");
				}
			});
		}
		// Places the popup half a tab left of the anchor and one tab height below it; with 120 px
		// tabs and density 2, an anchor at (240, 100) gives (180, 174).
		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
				location[0] - (int) (0.5 * tabWidth), location[1]
						+ (int) (37 * mDisplayMetrics.density));

	}
	
	/**
	 * Streams the package at url into the private "updata" directory in 1 KB chunks, publishes
	 * progress as it goes and opens the installer once progress reaches 100.
	 */
	class DownloadAsyncTask extends AsyncTask<String, Integer, String> {
		public ProgressBar progressBar = null;
		private String url;

		public DownloadAsyncTask(String url, ProgressBar progressBar) {
			this.url = url;
			// Sets the outer appName, which doInBackground uses for the file path.
			appName = "YangGuangMobile.apk";
			this.progressBar = progressBar;
		}

		@Override
		protected String doInBackground(String... arg0) {
			path = getDir("updata", Context.MODE_PRIVATE).getPath();
			try {
				URL downloadUrl = new URL(url);

				HttpURLConnection httpURLConnection = (HttpURLConnection) downloadUrl
						.openConnection();
				httpURLConnection.setAllowUserInteraction(true);

				// The value is -1 when the server sends no length; percentages then stay unset
				// until the stream ends.
				int length = httpURLConnection.getContentLength();

				InputStream inputStream = httpURLConnection.getInputStream();

				File file = new File(path + "/" + appName);
				// 实例化一个RandomAccessFile对象
				@SuppressWarnings("resource")
				RandomAccessFile outputStream = new RandomAccessFile(file, "rw");
				outputStream.setLength(startPosition);// 清掉旧安装包多出的部分
				outputStream.seek(startPosition);// 移动文件记录指针的位置

				byte[] buf = new byte[1024];
				int curSize = startPosition;

				// Progress is published before each read, so the bar shows the value from the
				// previous chunk.
				while (isOver) {
					// 发送更新通知
					publishProgress(progress);
					int numRead = inputStream.read(buf);

					// 读取数据数据，如果为-1的话则退出循环
					if (numRead == -1) {
						if (length < 0) {// 没有长度时读完即下载完成
							progress = 100;
						}
						publishProgress(progress);
						break;
					} else {
						// 写入数据到文件中
						outputStream.write(buf, 0, numRead);
						// 当前位置
						curSize += numRead;

						if (length > 0) {
							// For example, 1,024,000 of 2,048,000 bytes gives 50; float math keeps
							// curSize times 100 from overflowing an int for large files.
							progress = (int) ((float) curSize * 100f / (float) length);
						}

						// Stops once the declared length is reached instead of waiting for the end
						// of the stream.
						if (curSize == length) {
							// 当前下载满, 进度设置100%
							publishProgress(progress);
							break;
						}
					}

				}

				inputStream.close();
				outputStream.close();
				httpURLConnection.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// chmod 644 makes the file in the private directory readable by the installer process
			// that the ACTION_VIEW intent opens.
			if (progress == 100) {
				String[] command = { "chmod", "644", path + "/" + appName };
				ProcessBuilder builder = new ProcessBuilder(command);
				try {
					builder.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// installApk
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path, appName)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				// The activity closes after handing the file to the installer.
				finish();
			}

			// The same string comes back whatever happened; onPostExecute judges success from
			// progress instead.
			return "sucess";

		}

		/**
		 * 停止下载 将开关标志设置为false
		 */
		public void close() {
			isOver = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 下载失败时在下载框里提示; 强制更新的下载框仍只能按返回键退出
			if (progress != 100) {
				mDownloadDialog.setMessage("下载失败，请重新再试");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Reads the shared progress field rather than values.
			if (progressBar != null) {
				progressBar.setProgress(progress);
				progressText.setText(progress + "%");
			}

			super.onProgressUpdate(values);
		}

	}

	/**
	 * Selects the channel named by a "type_id" extra in the launching intent; onPause removes the
	 * extra so it is applied once per delivery.
	 */
	@Override
	protected void onResume() {
		if (getIntent().getStringExtra("type_id") != null) {
			type_id = getIntent().getStringExtra("type_id");
			Log.i("onRestart", "onRestart type_id" + type_id);
			getVlue();
		}
		super.onResume();

	}

	@Override
	protected void onPause() {
		
		if (getIntent().getStringExtra("type_id") != null) {
			getIntent().removeExtra("type_id");
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * onResume follows onRestart, so when the extra is present getVlue runs in both.
	 */
	@Override
	protected void onRestart() {
		Log.i("onRestart", "onRestart");
		if (getIntent().getStringExtra("type_id") != null) {
			type_id = getIntent().getStringExtra("type_id");
			Log.i("onRestart", "onRestart type_id" + type_id);
			getVlue();
		}
		super.onRestart();

	}
}
