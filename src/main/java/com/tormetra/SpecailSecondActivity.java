/*
 * Shows the articles of one special topic. process reads the sid extra, requestNetData sends a
 * subject request carrying that sid and the user id, and inflateContentViews receives the parsed
 * SpecailSecondBean, fills the list, puts the cover image in a header row and sets the title.
 * Tapping an article reuses the incoming intent and extras to open ArticleDetailActivity with the
 * chosen feed_id.
 */
package com.tormetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.adapter.SpecailSecondAdapter;
import com.tormetra.bean.SpecailSecondBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.newcache.BitmapManager;
import com.tormetra.parse.SpecailSecondParser;

public class SpecailSecondActivity extends BaseActivity {
	private RelativeLayout head_top;
	private TextView back;
	private TextView titleT;
	private TextView collec;
	private Intent intent;
	// bodyView
	private LinearLayout specail_second_bodyLayout;
	private ListView specail_seond_list;
	private SpecailSecondAdapter specailSecondAdapter;
	private ImageView titleImageView;
	// headView
	private LinearLayout specail_second_headLayout;

	/**
	 * Extras of the launching intent; they are reused and extended when an article is opened, so
	 * sid is still present in them.
	 */
	private Bundle extras;
	private String sid;
	private SpecailSecondBean specailSecondBean;
	private String title;

	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = true;
		mHasNavigateBar = true;
		mShowBody = true;
	}

	@Override
	protected void requestNetData() {
		// Cleared first so keys left from an earlier request do not travel with this one.
		paramsMap.clear();
		paramsMap.put("Action", "subject");
		paramsMap.put("user_id", UserBean.getInstance().getUser_id());
		paramsMap.put("sid", sid);
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, SpecailSecondParser.class,
				paramsMap);
		super.requestNetData();
	}

	@Override
	protected View createLinearBody() {

		specail_second_bodyLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.specail_second_body, null);
		specail_seond_list = (ListView) specail_second_bodyLayout
				.findViewById(R.id.specail_second_list);
		titleImageView = (ImageView) specail_second_bodyLayout
				.findViewById(R.id.title);
		return specail_second_bodyLayout;
	}

	@Override
	protected View createHead() {

		specail_second_headLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.article_detail_head, null);
		back = (TextView) specail_second_headLayout.findViewById(R.id.back);
		titleT = (TextView) specail_second_headLayout.findViewById(R.id.title);
		collec = (TextView) specail_second_headLayout
				.findViewById(R.id.collect);
		View ll_head_left = specail_second_headLayout.findViewById(R.id.ll_head_left);
		ll_head_left.setOnClickListener(this);
		collec.setVisibility(View.GONE);
		head_top = (RelativeLayout) specail_second_headLayout
				.findViewById(R.id.head_top);
		return specail_second_headLayout;
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		intent = this.getIntent();
		extras = intent.getExtras();
		// getExtras is null when the launcher sent no extras, and this line then throws; sid is
		// read before super.process so it is set for the request that requestNetData builds from
		// it.
		sid = extras.getString("sid");
		super.process(savedInstanceState);
	}

	@Override
	public void inflateContentViews(Object obj) {
		specailSecondBean = (SpecailSecondBean) obj;
		specailSecondAdapter = new SpecailSecondAdapter(this,
				specailSecondBean.specailSecondList);
		ImageView iv=new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// Added before setAdapter, which older Android versions require for header rows.
		specail_seond_list.addHeaderView(iv);
		// The header height keeps a 251:535 ratio to the screen width: a 1080-pixel-wide screen
		// gives 1080*251/535 = 506 pixels after integer division.
		iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,dm.widthPixels*251/535));
		specail_seond_list.setAdapter(specailSecondAdapter);
		BitmapManager.getInstance(SpecailSecondActivity.this).display(iv, specailSecondBean.cover, 0, 0, 0, 0);
		specail_seond_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position 0 is the header image
				if (position > 0) {
					intent.setClass(SpecailSecondActivity.this, ArticleDetailActivity.class);
					// The header shifts rows by one, so tapping position 3 opens the article at
					// list index 2.
					extras.putString("feed_id",
							specailSecondBean.specailSecondList.get(position - 1).feed_id);
					intent.putExtras(extras);
					// The same Intent and Bundle are reused on every tap; setClass replaces the
					// target and putString overwrites feed_id, so each launch carries only the
					// latest id.
					startActivity(intent);
				}
			}
		});
		titleT.setText(specailSecondBean.title);
		mIsConnected = true;
	}
		
	@Override
	protected void onClickClient(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_head_left:
			finish();
			break;
		
		}
	}
}
