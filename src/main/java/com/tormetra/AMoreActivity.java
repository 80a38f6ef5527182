/*
 * Runs the "more" screen: it shows the logged-in user's nickname and avatar, opens other screens
 * from its rows, opens feedback through FeedbackAgent, logs out and checks for app updates. The
 * version row sends a clientVerify request, and the parsed CheackUpBean comes back in
 * inflateContentViews. When newVersion is "1", a dialog offers the update, and the dialog is
 * forced when mustUpdate is "1". Accepting starts DownloadAsyncTask, which streams the APK into a
 * private directory while updating a progress dialog and launches the package installer once
 * progress reaches 100. The fields progress, isOver, startPosition, progressBar, progressText and
 * mDownloadDialog are shared between the activity and the task.
 */
package com.tormetra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.adapter.MoreMessageGalleryAdapter;
import com.tormetra.bean.CheackUpBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.http.HttpHeader;
import com.tormetra.newcache.BitmapManager;
import com.tormetra.parse.CheackUpParser;
import com.tormetra.tools.Constant;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class AMoreActivity extends BaseActivity {
	private RelativeLayout moreAbout,feedback,moreSuccess;
	private Gallery moreGotoMessageGallery;
	private ImageView morePicture;
	private TextView moreUsername,morePetname;
	private RelativeLayout moreBanben,more_baogao,more_shoucang;
	private CheackUpBean cheackUpBean;
	private Button moreUnlogin;//退出登录
	private LinearLayout progressLayout;
	private TextView progressText;
	private AlertDialog mDownloadDialog;
	private ProgressBar progressBar;
	/**
	 * Keeps the download loop running; close() clears it so reading stops after the current chunk.
	 */
	private boolean isOver = true;
	/**
	 * Byte offset where writing starts; the file is first truncated to this length, so at 0 each
	 * download rewrites the file from the start.
	 */
	private int startPosition = 0;
	/**
	 * Percent from 0 to 100, written by the background loop and read by onProgressUpdate and
	 * onPostExecute; the installer is launched only when it equals 100.
	 */
	private int progress;
	private SharedPreferences shareprfs;

	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = true;
		mHasNavigateBar = true;
		mShowBody = true;
		mIsTop = true;
		mCurrentPage=4;
		shareprfs = getSharedPreferences("isoffpush", Context.MODE_PRIVATE);
	}

	@Override
	protected View createHead() {
		View head = getLayoutInflater().inflate(R.layout.app_head, null);
		RelativeLayout rll=(RelativeLayout) head.findViewById(R.id.app_header1);
		rll.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_title));
		TextView title=(TextView) head.findViewById(R.id.title);
		title.setText("更多");
		return head;
	}

	@Override
	protected View createLinearBody() {
		RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.amoreactivity_body, null);
		moreUsername=(TextView) view.findViewById(R.id.more_username);
		morePetname=(TextView) view.findViewById(R.id.more_petname);
		moreGotoMessageGallery=(Gallery) view.findViewById(R.id.more_go_to_message_gallery);
		morePicture=(ImageView) view.findViewById(R.id.more_picture);
		moreAbout=(RelativeLayout) view.findViewById(R.id.more_about);
		feedback=(RelativeLayout) view.findViewById(R.id.more_feedback);
		moreSuccess=(RelativeLayout) view.findViewById(R.id.more_success);
		moreGotoMessageGallery.setAdapter(new MoreMessageGalleryAdapter(AMoreActivity.this));
		moreBanben=(RelativeLayout) view.findViewById(R.id.more_banben);
		more_baogao=(RelativeLayout) view.findViewById(R.id.more_baogao);
		more_shoucang=(RelativeLayout) view.findViewById(R.id.more_shoucang);
		moreUnlogin=(Button) view.findViewById(R.id.more_unlogin);
		more_baogao.setOnClickListener(this);
		more_shoucang.setOnClickListener(this);
		moreAbout.setOnClickListener(this);
		feedback.setOnClickListener(this);
		morePicture.setOnClickListener(this);
		moreBanben.setOnClickListener(this);
		moreSuccess.setOnClickListener(this);
		moreUnlogin.setOnClickListener(this);
		return view;
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		super.process(savedInstanceState);
		shareprfs.getInt(Constant.ISOFFMESSAGE,0);
	}

	@Override
	public void inflateContentViews(Object contentObj) {
		if(contentObj instanceof CheackUpBean){
			cheackUpBean=(CheackUpBean) contentObj;
			// Only "1" and "0" are handled; any other value of newVersion shows no dialog.
			if(cheackUpBean.newVersion.equals("1")){
				// Forced update: the dialog is not cancelable and offers only a confirm button,
				// and the back key calls exitApp instead of closing it.
				if(cheackUpBean.mustUpdate.equals("1")){
					mCustomAlertDialog = new AlertDialog.Builder(AMoreActivity.this)
					.setTitle(getString(R.string.tip_title1))
					.setMessage(cheackUpBean.updateMessage)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCustomAlertDialog.dismiss();
							LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
							progressLayout = (LinearLayout) factory.inflate(R.layout.cnr_downloadaopp_progress_layout,null);
							progressBar = (ProgressBar) progressLayout.findViewById(R.id.cnr_progressbar);
							progressText = (TextView) progressLayout.findViewById(R.id.cnr_progressbar_text);
							// progressText is assigned before execute, so onProgressUpdate can
							// write the percentage next to the freshly inflated bar.
							DownloadAsyncTask task = new DownloadAsyncTask(cheackUpBean.updateURL,progressBar);
							task.execute();

							// Not cancelable, so the forced download dialog stays up until the
							// install starts; the back key exits the app instead.
							mDownloadDialog = new AlertDialog.Builder(AMoreActivity.this).setCancelable(false).create();
							mDownloadDialog.setTitle("温馨提示");
							mDownloadDialog.setMessage("正在下载,请等待...");
							mDownloadDialog.setView(progressLayout);
							mDownloadDialog.show();
							mDownloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
									// A repeat count of 0 reacts only to the first event of a
									// press, not to auto-repeats; returning false leaves the
									// dialog's own key handling in place.
									if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
						public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
								exitApp();
							}
							return false;
						}
					});
				}else{
					// Optional update: both this dialog and its download dialog keep the default
					// cancelable behaviour, and dismissing the download dialog does not stop the
					// task.
					mCustomAlertDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.tip_title1))
					.setMessage(cheackUpBean.updateMessage)
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCustomAlertDialog.dismiss();
							LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
							progressLayout = (LinearLayout) factory.inflate(R.layout.cnr_downloadaopp_progress_layout,null);
							progressBar = (ProgressBar) progressLayout.findViewById(R.id.cnr_progressbar);
							progressText = (TextView) progressLayout.findViewById(R.id.cnr_progressbar_text);
							DownloadAsyncTask task = new DownloadAsyncTask(cheackUpBean.updateURL,progressBar);
							task.execute();

							mDownloadDialog = new AlertDialog.Builder(AMoreActivity.this).create();
							mDownloadDialog.setTitle("温馨提示");
							mDownloadDialog.setMessage("正在下载,请等待...");
							mDownloadDialog.setView(progressLayout);
							mDownloadDialog.show();
						}
					})
					.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCustomAlertDialog.dismiss();
						}
					})
					.create();
					mCustomAlertDialog.show();
				} 
			}else if(cheackUpBean.newVersion.equals("0")){
				// "0" means the installed version is current, so an information dialog with empty
				// callbacks is shown.
				alertDialog("温馨提示", "您好，已经是最新版本", "确定", new DialogCallBack() {
					@Override
					public void positive() {
					}

					@Override
					public void negative() {
					}
				});
			}
		}
	}

	@Override
	protected void onClickClient(View v) {
		// One Intent is reused by every case, including the logout callback, which captures it.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.more_picture:
			intent.setClass(this, LoadingActivity.class);
			startActivity(intent);
			break;
		case R.id.more_success:
			intent.setClass(this,ApplySuccessActivity.class);
			startActivity(intent);
			break;
		case R.id.more_baogao:
			intent.setClass(this, ApplyReportActivity.class);
			startActivity(intent);
			break;
		case R.id.more_shoucang://我的收藏
			intent.setClass(this, MyCollectActivity.class);
			startActivity(intent);
			break;
		case R.id.more_about://关于我们
			intent.setClass(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.more_feedback://意见反馈
			// Opens the feedback screen and then syncs feedback data through the same agent.
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			agent.sync();
			break;
		case R.id.more_banben://版本
			requestBanbenDate();
			break;
		case R.id.more_unlogin:
			// Logout happens only on confirm: the user is cleared and then AInformationActivity is
			// opened.
			alertDialog("", "您是否确定退出...", "确定", "取消", new DialogCallBack() {
				
				@Override
				public void positive() {
					UserBean.getInstance().logOut();
					intent.setClass(AMoreActivity.this,AInformationActivity.class);
					startActivity(intent);
					
				}
				
				@Override
				public void negative() {
					
				}
			});
			
			break;
		}
		
	}
	
	
	private void requestBanbenDate() {
		// paramsMap is a shared member, so it is cleared first to keep parameters from an earlier
		// request out of this one; longitude and latitude are sent empty.
		paramsMap.clear();
        paramsMap.put("Action", "clientVerify");
        paramsMap.put("Longitude", "");
        paramsMap.put("Latitude", "");
        paramsMap.put("Client-Agent", HttpHeader.getClientAgent(AMoreActivity.this));
        paramsMap.put("IMEI", HttpHeader.readTelephoneSerialNum(AMoreActivity.this));
        
        mRequestTask = new DataRequestTask(this);
        mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, CheackUpParser.class, paramsMap);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the newest intent so that later getIntent calls see it when this activity is
		// brought back instead of recreated.
		setIntent(intent);
	}

	@Override
	protected void onStart() {
	    super.onStart();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // The user fields are refreshed on every resume, so changes made on other screens, such as
	    // a logout, show when the user returns here; img_default fills every fallback slot of the
	    // avatar load.
	    moreUsername.setText("用户名："+UserBean.getInstance().getNick_name());
	    morePetname.setText("宠物品种：暂无");
	    BitmapManager.getInstance(this).display(morePicture,UserBean.getInstance().getAvatar() , R.drawable.img_default, R.drawable.img_default,R.drawable.img_default, R.drawable.img_default);
	    showChannelIds();
	}

	private void showChannelIds() {
	    // Reads appid, channel_id and user_id from the default shared preferences and formats them
	    // one per line.
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	    String appId = sp.getString("appid", "");
	    String channelId = sp.getString("channel_id", "");
	    String clientId = sp.getString("user_id", "");
	    String res = "\tApp ID: " + appId + "\n"
	             + "\tChannel ID: " + channelId + "\n"
	             + "\tUser ID: " + clientId + "\n\t";
	}

	@Override
	protected void onStop() {
	    super.onStop();
	}
	
	/**
	 * Downloads the update APK on a background thread and reports percentage progress to the
	 * dialog views held by the activity.
	 */
	class DownloadAsyncTask extends AsyncTask<String, Integer, String> {

		private String url;
		private String appName;
		public ProgressBar progressBar = null;
		private String path;

		public DownloadAsyncTask(String url, ProgressBar bar) {
			this.url = url;
			// The file name is fixed, so each download replaces the previous one.
			appName = "petMobile.apk";
			this.progressBar = bar;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// getDir returns an app-private directory and creates it if needed, so no external
			// storage permission is involved.
			File filed = getDir("updata", Context.MODE_PRIVATE);
			path = filed.getPath();
			try {
				InputStream inputStream = null;
				URL downloadUrl = new URL(url);
				HttpURLConnection url_con = (HttpURLConnection) downloadUrl.openConnection();
				url_con.setAllowUserInteraction(true);
				// getContentLength returns -1 when the server sends no length, which the loop
				// below handles separately.
				int download_file_size = url_con.getContentLength();

				inputStream = url_con.getInputStream();
				File file = new File(path + "/" + appName);
                RandomAccessFile output = new RandomAccessFile(file, "rw");
                // Truncating drops bytes left from an earlier, larger download before writing
                // starts.
                output.setLength(startPosition);
                output.seek(startPosition);
                byte buffer[] = new byte[1024];
                int readsize = 0;
                int current = startPosition;
                while (isOver) {
                    publishProgress(progress);
                    readsize = inputStream.read(buffer);
                    // At end of stream with an unknown length, progress is forced to 100 so the
                    // installer still launches; with a known length, it keeps the last computed
                    // value.
                    if (readsize == -1) {
                        if (download_file_size < 0) {
                            progress = 100;
                        }
                        publishProgress(progress);
                        break;
                    }
                    output.write(buffer, 0, readsize);
                    current += readsize;
                    if (download_file_size > 0) {
                        // Working in float keeps current * 100 from overflowing int on files over
                        // about 21 MB; for example, 524288 of 1048576 bytes gives 50.
                        progress = (int) (current * 100.0F / download_file_size);
                    }
                    // Stops as soon as the declared number of bytes has been read, without waiting
                    // for the end of the stream.
                    if (current == download_file_size) {
                        publishProgress(progress);
                        break;
                    }
                }
				inputStream.close();
				output.close();
				url_con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (progress == 100) {
				// 让安装程序能读取下载的安装包
				ProcessBuilder builder = new ProcessBuilder(new String[] { "chmod","644",path + "/" + appName });
				try { 
					builder.start();
				} catch (IOException e) { 
					e.printStackTrace();
				}

				// ACTION_VIEW with the APK MIME type opens the system package installer, and
				// finish then closes this screen.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path,appName)), "application/vnd.android.package-archive");
				startActivity(intent);
				finish();
			}
			// onPostExecute ignores this value and decides success from progress alone.
			return "sucess";
		}

		/**
		 * Clears the flag that is shared with the activity, so it also affects any task started
		 * later.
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
			// Shows the shared progress field rather than the published values; progressText is
			// set together with the bar before the task starts.
			if (progressBar != null) {
				progressBar.setProgress(progress);
				progressText.setText(progress + "%");
			}
			super.onProgressUpdate(values);
		}
	}
}
