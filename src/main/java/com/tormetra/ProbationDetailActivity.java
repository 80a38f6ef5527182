/*
 * Detail screen for one item named by the "id" extra. process reads the id, and requestNetData
 * sends a productInfo request with that id and the current user id. inflateContentViews fills the
 * cover image, the title and a WebView with the reply's HTML description. It writes into views
 * looked up in createScrollBody, so it depends on that body being built first.
 */
package com.tormetra;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.bean.ApplyDetailBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.newcache.BitmapManager;
import com.tormetra.parse.ApplyDetailParser;

import java.util.HashMap;

public class ProbationDetailActivity extends BaseActivity {

	private TextView probationdetail_back;
	private TextView probationdetail_title;
	private TextView probation_tv_name;
	private ImageView probation_iv;
	private WebView probation_web;
	private String id;
	private ApplyDetailBean applyDetailBean;
	LinearLayout ll_head_left;

	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = true;
		mHasNavigateBar = true;
		mShowBody = true;
		mIsTop = false;

	}

	@Override
	protected void onClickClient(View v) {
		if (R.id.ll_head_left == v.getId()) {
			finish();
		}
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		// A missing extra yields null, which is assigned too; only "" leaves id at its default, so
		// id is null in both cases.
		if (!"".equals(getIntent().getStringExtra("id"))) {
			id=getIntent().getStringExtra("id");
		}
	}

	@Override
	protected View createHead() {
		RelativeLayout probationdetail_head = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.app_head, null);
		RelativeLayout app_header1=(RelativeLayout) probationdetail_head.findViewById(R.id.app_header1);
        app_header1.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_title));
		ll_head_left = (LinearLayout) probationdetail_head
				.findViewById(R.id.ll_head_left);
	    TextView	tv_head_left = (TextView) probationdetail_head.findViewById(R.id.tv_head_left);
	    tv_head_left.setVisibility(View.VISIBLE);
		ll_head_left.setOnClickListener(this);
	    probationdetail_title = (TextView) probationdetail_head
				.findViewById(R.id.title);
	    probationdetail_title.setText("推荐详情");
		return probationdetail_head;
	}

	@Override
	protected View createScrollBody() {
		RelativeLayout probation_body = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.probation_body, null);
		probation_tv_name = (TextView) probation_body
				.findViewById(R.id.probation_tv_name);
		probation_iv = (ImageView) probation_body
				.findViewById(R.id.probation_iv);
		probation_web = (WebView) probation_body
				.findViewById(R.id.probation_web);
		// 设置JavaSrcript可用
		probation_web.getSettings().setJavaScriptEnabled(true);
		probation_web.getSettings().setSupportZoom(false);
		probation_web.getSettings().setBuiltInZoomControls(false);
        probation_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		return probation_body;
	}

	@Override
	protected void requestNetData() {
		// A fresh map per call rather than the shared paramsMap, including a fixed test parameter.
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("Action", "productInfo");
		dataMap.put("id", id);
		dataMap.put("user_id", UserBean.getInstance().getUser_id());
		dataMap.put("test", "tenfen");

		mRequestTask = new DataRequestTask(ProbationDetailActivity.this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET,
				ApplyDetailParser.class, dataMap);

	}

	@Override
	public void inflateContentViews(Object obj) {

		if (obj instanceof ApplyDetailBean) {
			applyDetailBean = (ApplyDetailBean) obj;
			if (applyDetailBean != null) {
				// The cover URL is handed to the BitmapManager singleton for display in
				// probation_iv.
				BitmapManager.getInstance(this).display(probation_iv, applyDetailBean.cover, 0, 0, 0, 0);
				probation_tv_name.setText(applyDetailBean.title);
				// The description is wrapped in a page whose CSS stretches body and every img to
				// full width; an empty description leaves the WebView unloaded, and the null base
				// URL gives relative links nothing to resolve against.
				if(!"".equals(applyDetailBean.description)){
				probation_web.loadDataWithBaseURL(null,
						"<!DOCTYPE HTML><html><head><style type=\"text/css\">" + "body{width:100%;}"
								+ "img{width:100%;}" + "</style></head><body>" + applyDetailBean.description + "</body>",
								"text/html", "UTF-8", null);
			}
		}
		}
	}
}
