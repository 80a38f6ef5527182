package com.tormetra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.bean.AuthresultBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.http.HttpHeader;
import com.tormetra.parse.UserParse;
import com.tormetra.tools.ShareUserId;

import java.util.HashMap;

/**
 * 加载网页的View，About页面
 * 
 */
public class WebAboutActivity extends BaseActivity {
	private WebView webView;
	private Intent intent;
	private String connectUrl;
	private AuthresultBean authresultBean;
	private String titleName;
	private ShareUserId shareUserId;

	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = true;
		mHasNavigateBar = true;
		mShowBody = true;
		mIsTop = false;
		// createHead calls equals on titleName, so a missing title is replaced with "" here, which
		// shows the default heading.
		intent = getIntent();
		connectUrl = intent.getStringExtra("connectUrl");
		titleName = intent.getStringExtra("titleName");
		authresultBean = new AuthresultBean();
		shareUserId = new ShareUserId(this);
		if(titleName==null){
			titleName = "";
		}
	}

	@Override
	protected View createHead() {
		View headView = getLayoutInflater().inflate(
				R.layout.app_head, null);
		TextView backTextView = (TextView) headView
				.findViewById(R.id.tv_head_left);
		backTextView.setVisibility(View.VISIBLE);
		View backLayout = headView.findViewById(R.id.ll_head_left);
		backLayout.setOnClickListener(this);
		TextView headTextView = (TextView) headView.findViewById(R.id.title);
		if(titleName.equals("")){
			headTextView.setText("关于我们");
		}
		else{
			headTextView.setText(titleName);
		}
		return headView;
	}

	@Override
	public void inflateContentViews(Object result) {
		super.inflateContentViews(result);
		// Only a login response is handled: the user is saved to the shared instance, and the
		// caller receives result code 1111.
		if (result instanceof UserBean) {
			UserBean userBean = (UserBean) result;
			UserBean.getInstance().save(userBean);
			setResult(1111);
			finish();
			Toast.makeText(this, "登录成功", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected View createLinearBody() {
		LinearLayout bodyView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.about_activity, null);
		// 加载WEBview
		webView = (WebView) bodyView.findViewById(R.id.about_webview);
		webView.requestFocus();
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(connectUrl);
		mIsActive = true;
		// The loading dialog appears once the first load has started; onPageFinished dismisses it
		// for any page except the auth result URL.
		this.showLoadingDialog(getString(R.string.loading_prompt));
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// the auth result URL carries tokens, keep it out of the log
				if (!url.contains("ledu://authresult")) {
					Log.d("AboutActivity", "onPageStarted+url=" + url);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!url.contains("ledu://authresult")) {
					Log.d("AboutActivity", "dismissLoadingDialog+url="
							+ url);
					dismissLoadingDialog();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = true;

				if (!url.contains("ledu://authresult")) {
					Log.d("AboutActivity", "shouldOverrideUrlLoading+url="
							+ url);
				}
				// The auth result URL is consumed here, and flag stays true so the WebView never
				// loads it.
				if (url.contains("ledu://authresult")) {
					// strip "ledu://authresult?" and read the query parameters
					String param = url.substring(18);
					String[] params = param.split("&");
					String[] para;
					for (int i = 0; i < params.length; i++) {
						// A limit of 2 keeps any '=' inside a value, e.g. weibo_token=a=b yields
						// a=b; items without '=' are skipped, unknown keys are ignored, and a
						// repeated key keeps its last value.
						para = params[i].split("=", 2);
						if (para.length < 2) {
							continue;
						}
						if (para[0].equals("type")) {
							authresultBean.type = para[1];
						} else if (para[0].equals("resultcode")) {
							authresultBean.resultcode = para[1];
						} else if (para[0].equals("weibo_token")) {
							authresultBean.weibo_token = para[1];
						} else if (para[0].equals("oauth_id")) {
							authresultBean.oauth_id = para[1];
						}
					}
					requestResultData();
				} else {
					// The invite URL shows a registration prompt that closes the screen on
					// confirm; other URLs except the two authorize endpoints are reloaded in this
					// view, and all of these then return the default WebViewClient answer.
					if (url.contains("http://reg.t.qq.com/invite")) {
						alertDialog("",
								"您还没有注册腾讯微博，请先注册",
								"确定", new DialogCallBack() {
									@Override
									public void positive() {
										finish();
									}

									@Override
									public void negative() {
									}
								});
					} else if (!url
							.contains("https://open.t.qq.com/cgi-bin/oauth2/authorize")
							&& !url.contains("https://api.t.sina.com.cn/oauth2/authorize")) {
						webView.loadUrl(url);
					}
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}

		});

		return bodyView;
	}

	private void requestResultData() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("Action", "user");
		paramsMap.put("cmd", "login_weibo");
		// Token and id are sent only when present, while weibo_type is always put, even when no
		// type parameter arrived.
		if (authresultBean.weibo_token != null) {
			paramsMap.put("weibo_token", authresultBean.weibo_token);
		}

		if (authresultBean.oauth_id != null) {
			paramsMap.put("oauth_id", authresultBean.oauth_id);
		}

		paramsMap.put("weibo_type", authresultBean.type);
		paramsMap.put("user_id", UserBean.getInstance().getUser_id());
		paramsMap.put("Client-Agent", HttpHeader.getClientAgent(this));
		paramsMap.put("IMEI", HttpHeader.readTelephoneSerialNum(this));
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET,
				UserParse.class, paramsMap);
	}

	@Override
	protected void onClickClient(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.ll_head_left:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back moves one page back while the WebView has history; otherwise the base class handles
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
