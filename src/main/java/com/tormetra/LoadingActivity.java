/*
 * Login screen that offers QQ and Sina authorization by opening WebAboutActivity on a server login
 * URL, then acts on the result code it gets back. The request code sent with that page depends on
 * the "from" extra: 111 when it equals "AMoreActivity", 222 otherwise. onActivityResult uses that
 * code either to open AMoreActivity or to hand result 1111 back to its own caller, and forwards
 * everything else to the Tencent SDK. A completed Tencent login in BaseUiListener triggers a
 * simple user-info request; BaseApiListener parses the reply, and goToActivity stores nickname and
 * avatar in the QQBean singleton and opens AMoreActivity.
 */
package com.tormetra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.bean.QQBean;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.keep.AccessTokenKeeper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
    /**
     * Caller tag from the "from" extra; initialize replaces null with "", so onClickClient can
     * call equals on it without a null check.
     */
    private String fromActivity;

    private TextView qqTextview; 
    private TextView sinaTextview; 
    private TextView tvHeadLeft;

    // 微博相关信息
    private Weibo mWeibo;
    private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "http://www.sina.com";
    private static final String SCOPE =
            "get_user_info,get_simple_userinfo";

    /** QQ接口 */
    private Tencent mTencent;
    /**
     * Application context handed to Tencent.createInstance.
     */
    Context ctxContext;
    private ProgressDialog mProgressDialog;

    @Override
    protected void initialize() {

        mHideInfoBar = true;
        mHideTitleBar = true;
        mHasTitle = true;
        mHasNavigateBar = true;
        mShowBody = true;
        ctxContext = getApplicationContext();
        // Single Tencent handle shared by the session checks, user-info request, reauth and result
        // forwarding below.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", ctxContext);
        // Created once here and shown by onClickUserInfo once the user-info request has been
        // queued.
        mProgressDialog = new ProgressDialog(this);
        mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
        fromActivity = getIntent().getStringExtra("from");
        if (fromActivity == null)
            fromActivity = "";
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        super.process(savedInstanceState);
    }

    @Override
    protected View createHead() {
        RelativeLayout head = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.app_head, null);
        TextView title = (TextView) head.findViewById(R.id.title);
        RelativeLayout app_header1 = (RelativeLayout) head
				.findViewById(R.id.app_header1);
		app_header1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.home_title));
        tvHeadLeft= (TextView) head.findViewById(R.id.tv_head_left);
        tvHeadLeft.setVisibility(View.VISIBLE);
        View ll_head_left = head.findViewById(R.id.ll_head_left);
        // This activity is the click listener; the ll_head_left case in onClickClient closes the
        // screen.
        ll_head_left.setOnClickListener(this);
        title.setText("登录");

        return head;
    }

    @Override
    protected View createScrollBody() {
        LinearLayout body = (LinearLayout) getLayoutInflater().inflate(
                R.layout.loading_activity, null);
        qqTextview = (TextView) body.findViewById(R.id.qq_textview);
        sinaTextview = (TextView) body.findViewById(R.id.sina_textview);
        qqTextview.setOnClickListener(this);
        sinaTextview.setOnClickListener(this);
        return body;
    }

    @Override
    protected void onClickClient(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.qq_textview:
                intent.setClass(LoadingActivity.this, WebAboutActivity.class);
                // Base URL comes from the tormetra.login system property, falling back to a
                // built-in default, with the provider path appended.
                intent.putExtra("connectUrl", System.getProperty("tormetra.login", "http://203.0.113.10:8080") + "/loginTencent");
				intent.putExtra("titleName", "腾讯授权");
				 intent.putExtra("from", fromActivity);
				// Request code 111 marks a caller of AMoreActivity and 222 any other caller;
				// onActivityResult branches on these codes.
				if(fromActivity.equals("AMoreActivity"))
					startActivityForResult(intent, 111);
				else
					startActivityForResult(intent, 222);
                break;
            case R.id.sina_textview:
                intent.setClass(LoadingActivity.this, WebAboutActivity.class);
				intent.putExtra("connectUrl", System.getProperty("tormetra.login", "http://203.0.113.10:8080") + "/loginSina");
				intent.putExtra("titleName", "新浪授权");
				intent.putExtra("from", fromActivity);
				// Same request-code choice as the QQ case.
				if(fromActivity.equals("AMoreActivity"))
					startActivityForResult(intent, 111);
				else
					startActivityForResult(intent, 222);
                break;
            case R.id.ll_head_left:
                finish();
                break;
            default:
                break;
        }
    }


    private void onClickLogin() {
        if (!mTencent.isSessionValid()) {
            IUiListener listener = new BaseUiListener() {};
            mTencent.login(LoadingActivity.this, SCOPE, listener);
        } else {
            mTencent.logout(LoadingActivity.this);

        }
    }

    /**
     * QQ授权监听
     *
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(JSONObject response) {
            // A successful authorization is logged, passed to the doComplete hook and followed by
            // the user-info request; errors and cancels do nothing.
            Log.d("LoadingActivity", "response.toString()=="+response.toString());
            doComplete(response);
            onClickUserInfo();
        }

        /**
         * Hook for subclasses; the base version does nothing.
         */
        protected void doComplete(JSONObject values) {

        }
        
        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * 微博授权监听
     */
    class AuthDialogListener implements WeiboAuthListener {

        /**
         * Reads access_token and expires_in from the bundle and stores the token in the static
         * accessToken field before checking it; only a token with a valid session is logged,
         * persisted via AccessTokenKeeper and announced with a toast.
         */
        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            accessToken = new Oauth2AccessToken(token, expires_in);
            if (accessToken.isSessionValid()) {
                // Expiry time is treated as milliseconds and formatted as year/month/day
                // hour:minute:second, for the log only.
                String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(new java.util.Date(accessToken
                                .getExpiresTime()));
                Log.d("LoadingActivity", "认证成功: \r\n"
                        + "expires_in: " + expires_in + "\r\n有效期："
                        + date);

                try {
                    Class sso = Class.forName("com.weibo.sdk.android.api.WeiboAPI");
                } catch (ClassNotFoundException e) {
                    Log.i("LoadingActivity", "com.weibo.sdk.android.api.WeiboAPI not found");

                }
                AccessTokenKeeper.keepAccessToken(LoadingActivity.this,
                        accessToken);
                Toast.makeText(LoadingActivity.this, "认证成功", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
            Toast.makeText(getApplicationContext(),
                    "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "Auth cancel",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(),
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Sends the request only if ready() passes; the reply goes to BaseApiListener with reauth
     * disabled.
     */
    private void onClickUserInfo() {
        if (ready()) {
            mTencent.requestAsync("user/get_simple_userinfo", null,
                    "GET", new BaseApiListener(
                    "get_simple_userinfo", false), null);
            mProgressDialog.show();
        }
    }

    /**
     * Static, so the last Weibo token is shared by every instance of this activity and reachable
     * from other classes.
     */
    static public Oauth2AccessToken accessToken;

    /**
     * Needs both a valid session and a non-null openId; otherwise it shows a toast and returns
     * false, so callers skip the request.
     */
    private boolean ready() {
        boolean ready = mTencent.isSessionValid()
                && mTencent.getOpenId() != null;
        if (!ready) {
            Toast.makeText(this, "login and get openId first, please!",
                    Toast.LENGTH_SHORT).show();
        }
        return ready;
    }

    /**
     * Handles the user-info reply; each failure callback is empty, so network, timeout or HTTP
     * errors leave the screen unchanged.
     */
    private class BaseApiListener implements IRequestListener {
        /**
         * mScope is the scope passed to reAuth; mNeedReAuth decides whether a ret of 100030
         * triggers it.
         */
        private String mScope = "all";
        private Boolean mNeedReAuth = false;

        public BaseApiListener(String scope, boolean needReAuth) {
            mScope = scope;
            mNeedReAuth = needReAuth;
        }

        @Override
        public void onComplete(JSONObject response, Object state) {
            Log.d("LoadingActivity", "IRequestListener.onComplete:"
                    + response.toString());
            doComplete(response, state);
        }

		protected void doComplete(JSONObject response, Object state) {
			try {
                // getInt and getString throw JSONException on a missing key, so a reply lacking
                // ret, nickname or either figure URL skips navigation and goes to the catch block.
                int ret = response.getInt("ret");

                String nickname = response.getString("nickname");
                String figureurl_qq_2 = response.getString("figureurl_qq_2");
                String figureurl_qq_1 = response.getString("figureurl_qq_1");
                String figureurl;
                // An empty figureurl_qq_2 falls back to figureurl_qq_1; for example "" and "u1"
                // give "u1".
                if (figureurl_qq_2.equals("") || figureurl_qq_2 == null)
                    figureurl = figureurl_qq_1;
                else
                    figureurl = figureurl_qq_2;

                // Runs before ret is examined, so any reply that has all four keys leads to
                // AMoreActivity.
                goToActivity(nickname, figureurl);

                if (ret == 100030) {
                    if (mNeedReAuth) {


                        Runnable r = new Runnable() {
                            public void run() {
                                mTencent.reAuth(LoadingActivity.this, mScope,
                                        new BaseUiListener());
                            }
                        };
                        // runOnUiThread runs reAuth at once when already on the UI thread and
                        // queues it otherwise.
                        LoadingActivity.this.runOnUiThread(r);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("toddtest", response.toString());

            }
        }



        @Override
        public void onJSONException(JSONException e, Object state) {
        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException arg0,
                                              Object arg1) {
        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException arg0,
                                             Object arg1) {
        }

        @Override
        public void onUnknowException(Exception arg0, Object arg1) {
        }

        @Override
        public void onHttpStatusException(HttpStatusException arg0, Object arg1) {

        }

        @Override
        public void onNetworkUnavailableException(NetworkUnavailableException arg0,
                                                  Object arg1) {

        }

        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {
        }

        @Override
        public void onIOException(IOException e, Object state) {
        }
    }

    /**
     * Saves nickname and avatar URL into the QQBean singleton, persists it with saveUser, then
     * starts AMoreActivity without finishing this screen.
     */
    private void goToActivity(String nickname, String figureurl) {
		QQBean.UserInfoInstance().setNickname(nickname);
		QQBean.UserInfoInstance().setFigureurl(figureurl);
		QQBean.UserInfoInstance().saveUser(QQBean.UserInfoInstance());
        Intent intent = new Intent();
        intent.setClass(LoadingActivity.this, AMoreActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1111 from the web page: for code 111 this screen is replaced by AMoreActivity,
        // and for 222 it finishes and returns 1111 to its caller; e.g. from="AMoreActivity" gives
        // 111, so AMoreActivity is started anew.
        if(requestCode==111&&resultCode==1111){
        	Intent intent=new Intent(LoadingActivity.this, AMoreActivity.class);
			startActivity(intent);
			LoadingActivity.this.finish();
		}else if(requestCode==222&&resultCode==1111){
			LoadingActivity.this.setResult(1111);
			LoadingActivity.this.finish();
		}else{
	        // Any other code or result is passed to the Tencent SDK.
	        mTencent.onActivityResult(requestCode, resultCode, data);
		}
    }
}
