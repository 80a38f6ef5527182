/*
 * Shows a web page, used for details and special topics, under a fixed "详情" header.
 * createLinearBody builds the WebView with JavaScript on, zoom off and a single-column layout.
 * process then takes the URL from the feed_id extra, installs a client that keeps every followed
 * link inside this view, and starts loading; it relies on webView already existing from
 * createLinearBody.
 */
package com.tormetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载网页的View，详情、广告专题
 * 
 */
public class WebViewActivity extends BaseActivity {
	private LinearLayout webViewBody;
	private LinearLayout webViewHead;
	private WebView webView;
	private Intent intent;
	private Bundle extras;
	private String urlString, titleString;
	private TextView backTextView, titleTextView, collecTextView;

	@Override
	protected void initialize() {
		mHideInfoBar = false;
		mHideTitleBar = true;
		mHasTitle = true;
		mHasNavigateBar = false;
		mShowBody = true;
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
	protected View createLinearBody() {
		webViewBody = (LinearLayout) getLayoutInflater().inflate(
				R.layout.webview_body, null);
		webView = (WebView) webViewBody.findViewById(R.id.webView);
		webView.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		// Single-column layout with zoom disabled fits page content to the screen width instead of
		// letting the user pinch-zoom.
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		return webViewBody;
	}

	@Override
	protected View createHead() {
		webViewHead = (LinearLayout) getLayoutInflater().inflate(
				R.layout.article_detail_head, null);
		backTextView = (TextView) webViewHead.findViewById(R.id.back);
		titleTextView = (TextView) webViewHead.findViewById(R.id.title);
		collecTextView = (TextView) webViewHead.findViewById(R.id.collect);
		View backLayout = webViewHead.findViewById(R.id.ll_head_left);
		titleTextView.setText("详情");
		backLayout.setOnClickListener(this);
		backTextView.setOnClickListener(this);
		collecTextView.setVisibility(View.GONE);
		return webViewHead;
	}

	@Override
	protected void process(Bundle instance) {
		intent = getIntent();
		extras = intent.getExtras();
		// "feed_id" carries the page URL here
		urlString = extras.getString("feed_id");
		titleString = extras.getString("title");
		// Returning true after loadUrl opens every followed link in this same WebView rather than
		// handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}
		});

		webView.loadUrl(urlString);

		// The base class process runs after the page load has started, keeping any shared setup it
		// does.
		super.process(instance);
	}

}
