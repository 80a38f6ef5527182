/*
 * Shows one article fetched by its feed id and lets the user add it to or remove it from
 * favourites. process reads feed_id from the launching intent, requestNetData fetches the article,
 * and inflateContentViews fills the title, time, cover image, web content, favourite icon and
 * category label. The favourite button sends an add or del request depending on isCollected. The
 * same inflateContentViews receives that reply as a plain result: "0" flips isCollected and the
 * icon, and any other value only shows a failure toast. Links tapped in the article open an
 * ImageViewDialog rather than navigating the page.
 */
package com.tormetra;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.bean.ArticleDetailBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.newcache.BitmapManager;
import com.tormetra.parse.AddToFavouriteParser;
import com.tormetra.parse.ArticleDetailParser;

@SuppressLint("NewApi")
public class ArticleDetailActivity extends BaseActivity {

	private LinearLayout detailHead;
	private ScrollView detailBody;

	private Intent intent;
	private Bundle extras;
	private String feed_idString;
	private TextView collect, back,title, time,right;
	private WebView contentView;
	private AddToFavouriteParser addToFavouriteParser;
	/**
	 * True when the article is in favourites; it chooses between add and del on a tap, and which
	 * toast a favourite reply shows.
	 */
	private boolean isCollected;
	private ImageView detailImageView;
	private ArticleDetailBean articleDetailBean;
	private ImageView img;

	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = true;
		mHasNavigateBar = false;
		mShowBody = true;
	}
	

	@Override
	protected void requestNetData() {
		paramsMap.clear();
		paramsMap.put("Action", "resource");
		paramsMap.put("user_id", UserBean.getInstance().getUser_id());
		paramsMap.put("feed_id", feed_idString);
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, ArticleDetailParser.class,
				paramsMap);
		super.requestNetData();
	}

	// 收藏文章请求数据
	protected void AddToFavourite() {
		// The request is the same as DelToFavourite except for cmd; isCollected is not changed
		// here, only when the reply arrives.
		paramsMap.clear();
		paramsMap.put("Action", "userFavorite");
		paramsMap.put("user_id", UserBean.getInstance().getUser_id());
		paramsMap.put("feed_id", feed_idString);
		paramsMap.put("cmd", "add");
		addToFavouriteParser = new AddToFavouriteParser();
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET,
				AddToFavouriteParser.class, paramsMap);
		super.requestNetData();
	}
	
	// 取消收藏文章请求数据
	protected void DelToFavourite() {
		paramsMap.clear();
		paramsMap.put("Action", "userFavorite");
		paramsMap.put("user_id", UserBean.getInstance().getUser_id());
		paramsMap.put("feed_id", feed_idString);
		paramsMap.put("cmd", "del");
		addToFavouriteParser = new AddToFavouriteParser();
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET,
				AddToFavouriteParser.class, paramsMap);
		super.requestNetData();
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		intent = getIntent();
		extras = intent.getExtras();
		// feed_idString is read here because requestNetData and both favourite requests send it as
		// feed_id.
		feed_idString = extras.getString("feed_id");
		super.process(savedInstanceState);
	}

	@Override
	protected View createLinearBody() {
		detailBody = (ScrollView) getLayoutInflater().inflate(
				R.layout.article_detail_body, null);
		title = (TextView) detailBody.findViewById(R.id.title);
		time = (TextView) detailBody.findViewById(R.id.time);
		right = (TextView) detailBody.findViewById(R.id.right);
		contentView = (WebView) detailBody.findViewById(R.id.content_web);
		contentView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		contentView.setOnClickListener(this);
		contentView.getSettings().setJavaScriptEnabled(true);
		contentView.getSettings().setSupportZoom(false);
		contentView.getSettings().setBuiltInZoomControls(false);
		// 设置适应Html5 新特性的，如页面大小自适应
		contentView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// Any link the article content tries to open is shown in an ImageViewDialog instead;
		// returning true keeps the article page from navigating away.
		contentView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("弹框");
				ImageViewDialog imageViewDialog = new ImageViewDialog(ArticleDetailActivity.this);
				imageViewDialog.setImageUrl(url);
				imageViewDialog.show();
				return true;
			}
		});
		detailImageView = (ImageView) detailBody.findViewById(R.id.detail_img);
		return detailBody;
	}

	@Override
	protected View createHead() {
		detailHead = (LinearLayout) getLayoutInflater().inflate(
				R.layout.article_detail_head, null);
		collect = (TextView) detailHead.findViewById(R.id.collect);
		back = (TextView) detailHead.findViewById(R.id.back);
		View ll_head_left = detailHead.findViewById(R.id.ll_head_left);
		ll_head_left.setOnClickListener(this);
		collect.setOnClickListener(this);
		title = (TextView) detailHead.findViewById(R.id.title);
		title.setText("文章详情");
		return detailHead;
	}
	@Override
	public void inflateContentViews(Object contentData) {
		if (contentData instanceof ArticleDetailBean) {
			articleDetailBean = (ArticleDetailBean) contentData;

			// Title and time are set as plain text; the content HTML below is wrapped in a page
			// whose CSS makes each img 100% wide and lets long words break anywhere, and it is
			// loaded with a null base URL.
			title.setText(articleDetailBean.title);
			time.setText(articleDetailBean.time);
			// 加载的网页格式可以随意调
			contentView.loadDataWithBaseURL(null,
					"<!DOCTYPE HTML><html><head><style type=\"text/css\">" +
							"body{width:100%;overflow:hidden;}" +
							"img{width:100%;}</style></head>" +
							"<body><p style=\"word-break:break-all;\">" 
							+ articleDetailBean.content
							+ "</p></body></html>", "text/html", "UTF-8", null);
			BitmapManager.getInstance(this).display(detailImageView, articleDetailBean.cover, 0, 0, 0, 0);

			// The server flag favorite is "1" for a saved article; any other value shows the
			// unsaved icon.
			if (articleDetailBean.favorite.equals("1")) {
				collect.setBackgroundResource(R.drawable.addfaourite_n);
				isCollected = true;
			} else {
				collect.setBackgroundResource(R.drawable.addfaourite_normal);
				isCollected = false;
			}
			
			// The label is shown only when both feed_type and feed_typename are non-blank.
			// feed_type is parsed as an integer, with 0 to 5 picking laber_a to laber_f, e.g. "2"
			// gives laber_c. Any other number keeps the current background.
			if(articleDetailBean.feed_type != null && !"".equals(articleDetailBean.feed_type.trim()) && articleDetailBean.feed_typename != null && !"".equals(articleDetailBean.feed_typename.trim())){
				right.setVisibility(View.VISIBLE);
				right.setText(articleDetailBean.feed_typename);
				switch (Integer.parseInt(articleDetailBean.feed_type)) {
				case 0:
					right.setBackgroundResource(R.drawable.laber_a);
					break;				
				case 1:
					right.setBackgroundResource(R.drawable.laber_b);
					break;				
				case 2:
					right.setBackgroundResource(R.drawable.laber_c);
					break;				
				case 3:
					right.setBackgroundResource(R.drawable.laber_d);
					break;				
				case 4:
					right.setBackgroundResource(R.drawable.laber_e);
					break;				
				case 5:
					right.setBackgroundResource(R.drawable.laber_f);
					break;				
				default:
					break;
				}
			}else{
				right.setVisibility(View.GONE);
			}

			right.setOnClickListener(this);
			
			
			mIsConnected = true;

		} else if(contentData.equals("0")) {
			// isCollected still holds the state from before the request, so false means an add
			// just succeeded and true means a removal did.
			if (!isCollected) {
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
				collect.setBackgroundResource(R.drawable.addfaourite_n);
				isCollected=true;
			} else {
				Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
				collect.setBackgroundResource(R.drawable.addfaourite_normal);
				isCollected=false;
			}
		}else {
			// Any other reply is a failure; isCollected is reassigned its current value, leaving
			// the icon unchanged.
			if (!isCollected) {
				Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
				isCollected = false;
			}else {
				Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				isCollected=true;
			}
		}
	}

	@Override
	protected void onClickClient(View v) {
		// The from extra matters only when a tap on collect opens LoadingActivity.
		Intent it = new Intent();
		it.putExtra("from", "ArticleDetailActivity");
		if (v.getId() == R.id.ll_head_left) {
			finish();
		} else if (v.getId() == R.id.collect) {
			// When UserBean reports isLoad false, both add and remove lead to LoadingActivity
			// instead of a request.
			if (!isCollected) {
				if (UserBean.getInstance().isLoad()) {
					AddToFavourite();
				} else {
					it.setClass(this, LoadingActivity.class);
					startActivity(it);
				}
			} else {
				if (UserBean.getInstance().isLoad()) {
					DelToFavourite();
				} else {
					it.setClass(this, LoadingActivity.class);
					startActivity(it);
				}
			}
		}else if(v.getId() == R.id.right){
			Intent intent = new Intent();
			intent.putExtra("type_id", articleDetailBean.feed_type);
			// REORDER_TO_FRONT brings an existing AInformationActivity instance forward instead of
			// stacking a new one; type_id passes the article's feed_type.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, AInformationActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Dialog that loads a URL in its own WebView, kept hidden until the page finishes loading so
	 * no blank or partial view shows.
	 */
	private class ImageViewDialog extends Dialog {

		private WebView mImageWebView;
		private String mImageUrl;
		private LinearLayout mProgressBar;
		public ImageViewDialog(Context context) {
			super(context);
		}

		public void setImageUrl(String pImageUrl) {
			mImageUrl = pImageUrl;
		}

		@Override
		public void show() {
			// super.show() runs first because the dialog's onCreate, which creates mImageWebView,
			// is called from the first show.
			super.show();
			mImageWebView.loadUrl(mImageUrl);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// requestWindowFeature must come before setContentView, as Android rejects it once
			// content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.widget_news_image_webview);
			mImageWebView = (WebView) findViewById(R.id.news_image_view);
			mImageWebView.setVisibility(View.GONE);
			mImageWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// Links inside the dialog's page are handed to an external ACTION_VIEW
					// activity instead of loading in place.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
					return true;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mImageWebView.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
