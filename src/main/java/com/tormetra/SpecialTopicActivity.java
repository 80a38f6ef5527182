/*
 * Lists special topics page by page and opens SpecailSecondActivity for the tapped one. process
 * requests page 1 and installs a scroll listener that asks for pagenum when the last row comes
 * into view. inflateContentViews either starts a new list for page 1 or appends to it, then
 * advances pagenum. isSpecialTopRefresh is cleared while a request is out and set again only after
 * a non-empty page arrives, which keeps at most one page request in flight.
 */
package com.tormetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tormetra.adapter.SpecailTopicAdapter;
import com.tormetra.bean.SpecialTopicBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.parse.SpecialTopicParser;

import java.util.ArrayList;

public class SpecialTopicActivity extends BaseActivity {
	private RelativeLayout specailTopicBody;
	private ListView specail_topic_list;
	private ArrayList<SpecialTopicBean.TopicItem> alltopicList;
	private SpecailTopicAdapter specailTopicAdapter;
	private Intent intent;
	private Bundle extras;
	private SpecialTopicBean specialTopicBean;
	/**
	 * pageCount and pageIndex come from the latest response; a pageCount of 0 stops all further
	 * page loads.
	 */
	int pageCount;
	int pageIndex;
	/**
	 * Makes the first scroll callback after the list has data a no-op.
	 */
	boolean isSpecialTopFirstRun = true;
	boolean isSpecialTopRefresh = true;
	private int pagenum = 1;
	
	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = false;
		mHasNavigateBar = false;
		mShowBody = true;
		mIsTop = true;		
	}
	
	@Override
	protected void process(Bundle savedInstanceState) {
		pagenum = 1;
		isSpecialTopRefresh = false;
		requestNetDataforNum(pagenum);
		specail_topic_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (null != alltopicList) {
					if (isSpecialTopFirstRun) {
						isSpecialTopFirstRun = false;
					} else {
						// load the next page once the end of the list is reached
						if (pageCount!=0 && pageIndex!= pageCount
								&& firstVisibleItem + visibleItemCount == totalItemCount
								&& isSpecialTopRefresh) {
							// Cleared before the request so later scroll callbacks cannot start a
							// second one; after page 2 of 5 arrives pagenum is 3 and page 3 loads
							// at the bottom, and once pageIndex equals pageCount no more pages are
							// requested.
							isSpecialTopRefresh = false;
							requestNetDataforNum(pagenum);
						}
					}
				}
			}
		});
		specail_topic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// intent and extras are created with the first response, which is also when rows
				// first appear.
				intent.setClass(SpecialTopicActivity.this, SpecailSecondActivity.class);
				extras.putString("sid", alltopicList.get(position).sid);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Builds a subject request for the given page number, without a sid.
	 */
	protected void requestNetDataforNum(final int num) {
		paramsMap.clear();
		paramsMap.put("Action", "subject");
		paramsMap.put("user_id", UserBean.getInstance().getUser_id());
		paramsMap.put("page", num + "");
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET,
				SpecialTopicParser.class, paramsMap);
		super.requestNetData();
	}

	@Override
	protected View createLinearBody() {
		specailTopicBody = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.specail_topic_body, null);
		specail_topic_list = (ListView) specailTopicBody
				.findViewById(R.id.specail_topic_list);
		return specailTopicBody;
	}
	
	@Override
	public void inflateContentViews(Object obj) {
		if (obj instanceof SpecialTopicBean) {
			intent = new Intent();
			extras = new Bundle();
			specialTopicBean = (SpecialTopicBean) obj;
			pageCount = specialTopicBean.pageCount;
			pageIndex = specialTopicBean.pageIndex;
			// An empty or missing page returns before isSpecialTopRefresh is set again, so further
			// scrolling requests nothing.
			if (specialTopicBean.topicList == null
					|| specialTopicBean.topicList.size() <= 0) {
				return;
			}
			// A first page replaces the list and adapter outright, discarding earlier rows; later
			// pages append to the same list and only notify the adapter.
			if (specialTopicBean.pageIndex == 1) {
				alltopicList = new ArrayList<SpecialTopicBean.TopicItem>();
				alltopicList.addAll(specialTopicBean.topicList);
				specailTopicAdapter = new SpecailTopicAdapter(SpecialTopicActivity.this, alltopicList);
				specail_topic_list.setAdapter(specailTopicAdapter);
			} else {
				alltopicList.addAll(specialTopicBean.topicList);
				specailTopicAdapter.notifyDataSetChanged();
			}
			pagenum = specialTopicBean.pageIndex+1;
			isSpecialTopRefresh = true;
		}
	}
	

	@Override
	protected void onClickClient(View v) {

	}
}
