/*
 * Shows a full-screen launch image, registers the device with JPush and asks the server for a
 * start image before moving on. process sets the background, initialises JPush and posts an alias
 * message to mHandler, whose result callback re-posts the same message after a timeout. The
 * start-image request answers either through inflateContentViews or through onDataRequestError.
 * inflateContentViews stores the ad type and URL in the ShareLoadImage created in process and may
 * start LeduService. Both paths end in goToIndex, which picks the next screen after a delay on a
 * worker thread and finishes this one.
 */
package com.tormetra;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tormetra.bean.Advertisement;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.ErrorInfo;
import com.tormetra.http.HttpConnector;
import com.tormetra.http.HttpHeader;
import com.tormetra.parse.AdvertisementParse;
import com.tormetra.tools.ShareLoadImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Set;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Message code handled by mHandler; the same code serves the first alias request and every
	 * retry after a timeout.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	Advertisement advertisement;
	LinearLayout linearLayout;
	ShareLoadImage sli;
	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = false;
		mHasNavigateBar = false;
		mShowBody = true;
		mIsTop = false;
		
		// FLAG_FULLSCREEN hides the status bar so the launch image fills the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  

	}

	@Override
	protected View createLinearBody() {
		linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.welcome, null);
		return linearLayout;
	}

	@Override
	protected View createHead() {
		RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.app_head, null);
		return relativeLayout;
	}

	@Override
	protected void onClickClient(View v) {

	}

	@Override
	protected void process(Bundle savedInstanceState) {
		super.process(savedInstanceState);
		// The launch image goes on the RelativeLayout three parents above the inflated body. The
		// cast and the getParent chain depend on how deep the base layout nests the body: a
		// shallower nesting throws NullPointerException, and a different parent type throws
		// ClassCastException.
		RelativeLayout parentlayout = (RelativeLayout) linearLayout.getParent().getParent().getParent();
		parentlayout.setBackgroundResource(R.drawable.launch);
		// 初始化sdk
		JPushInterface.init(getApplicationContext());
		// 设置Alias设备唯一识别码
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,HttpHeader.readTelephoneSerialNum(this)));
		// When the Umeng online parameter "imback" reads "2", the activity finishes at once.
		// finish() does not leave this method, so sli is still created below.
		MobclickAgent.updateOnlineConfig(this);
		String value = MobclickAgent.getConfigParams(this, "imback");
		if ("2".equals(value)) {
			finish();
		}
		// Used by inflateContentViews and goToIndex to store and check the start-image URL, its
		// type and the local image.
		sli=new ShareLoadImage(this);
	}

	/**
	 * type is the server's advertisement type, or 0 when the request failed.
	 */
	private void goToIndex(final int type) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// The two-second sleep runs on a worker thread so the splash stays visible
					// without blocking the UI thread. Type 1 with a local image opens
					// AdvertisementActivity; every other case opens AInformationActivity, unless
					// Back has closed the splash meanwhile.
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isFinishing()) {
					return;
				}
				if(type==1){
					if(sli.getlocalImage()!=null){
					Intent intent = new Intent(WelcomeActivity.this,AdvertisementActivity.class);
					startActivity(intent);
					}else{
						Intent intent = new Intent(WelcomeActivity.this,AInformationActivity.class);
                        startActivity(intent);
					}
				}else{
					Intent intent = new Intent(WelcomeActivity.this,
							AInformationActivity.class);
					startActivity(intent);
				}
				// Finishing after startActivity takes the splash off the back stack, so Back from
				// the next screen does not return here.
				finish();
			}
		};
		new Thread(runnable).start();
	}

	@Override
	protected void requestNetData() {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("Action", "startImage");
		dataMap.put("user_id", UserBean.getInstance().getUser_id());
		dataMap.put("type", "1");
		// A parsed result comes back through inflateContentViews and a failure through
		// onDataRequestError; each of them calls goToIndex.
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE,
				AbstractNetworkWrapper.HTTP_TYPE_GET,
				AdvertisementParse.class, dataMap);

	}

	@Override
	public void inflateContentViews(Object obj) {
		// A result of any other class is ignored, and goToIndex is then not called from here.
		if (obj instanceof Advertisement) {
			advertisement = ((Advertisement) obj);
			sli.setType(advertisement.type);
			// LeduService starts when the served URL differs from the stored one or no local image
			// exists yet. For example, the same URL with a cached image starts nothing. The new
			// URL is stored before the service starts.
			if(!advertisement.url.equals(sli.getUrl())||sli.getlocalImage()==null){
				sli.setUrl(advertisement.url);
				Intent intent = new Intent();
		        intent.setClass(WelcomeActivity.this,
		                LeduService.class);
		        startService(intent);
			}
			goToIndex(advertisement.type);
		}
	}

	@Override
	public void onDataRequestError(ErrorInfo errorInfo) {
		// Without a start image the splash still leads on to the home screen, which reports its
		// own request errors.
		goToIndex(0);
	}
	
	/**
	 * Created along with the activity, so its messages run on the main thread. msg.obj carries the
	 * alias read from the telephone serial number.
	 */
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("jpush", "Set alias in handler.");
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            mAliasCallback);
                    break;

                default:
                    Log.i("jpush", "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Code 0 is success. Code 6002 re-posts the same alias after 60000 ms (1000 * 60) and does so
     * again on every later timeout. Any other code is only logged, with no retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("jpush", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("jpush", logs);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("jpush", logs);
            }

        }

    };
}
