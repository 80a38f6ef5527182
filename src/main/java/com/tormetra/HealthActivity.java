/*
 * Shows a paged list of health articles for one channel or sub-channel and opens an article when a
 * row is tapped. process takes the id from the intent extras and requests page 1. Each reply
 * reaches inflateContentViews, which starts the list on page 1 or appends later pages and sets
 * pagenum to the next page. The scroll listener asks for that page when the last row is visible.
 * isHealthRefresh stays false from each request until a non-empty page arrives, so scrolling does
 * not start a second load while one is pending.
 */
package com.tormetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tormetra.adapter.HealthAdapter;
import com.tormetra.bean.HealthBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.parse.HealthParser;

import java.util.ArrayList;

public class HealthActivity extends BaseActivity {

	private String channel_id;
	private String sub_channel_id;
	private HealthAdapter healthAdapter;
	private HealthBean healthBean;
	public ArrayList<HealthBean.Health> allhealthList;

	private String type;
	private Intent intent;
	private Bundle extras;

	private RelativeLayout healthBody;// 中间body
	private ListView healthListView;

	/**
	 * Paging state from the latest reply: pageCount is the total number of pages and pageIndex the
	 * current page; pagenum is the next page to request.
	 */
	int pageCount;
	int pageIndex;
	boolean isHealthFirstRun = true;// 标识健康首页列表是否第一次加载
	boolean isHealthRefresh = true;
	private int pagenum = 1;

	@Override
	protected void initialize() {
		intent = new Intent();
		extras = new Bundle();
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = false;
		mHasNavigateBar = false;
		mShowBody = true;
		mIsTop = true;
	}

	/**
	 * Type "0" sends sub_channel_id and type "1" sends channel_id. The map is cleared first so
	 * keys from the previous request do not linger.
	 */
	protected void requestNetDataforNum(int num) {
		paramsMap.clear();
		paramsMap.put("Action", "resourcelist");
		paramsMap.put("user_id", UserBean.getInstance()
				.getUser_id());
		if (type.equals("0")) {
			paramsMap.put("sub_channel_id", sub_channel_id);
		} else if (type.equals("1")) {
			paramsMap.put("channel_id", channel_id);
		}
		paramsMap.put("page", num + "");// 页码
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET,
				HealthParser.class, paramsMap);

		super.requestNetData();
	}

	@Override
	protected void requestNetData() {
		super.requestNetData();
	}

	@Override
	protected View createLinearBody() {
		healthBody = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.health_body, null);
		healthListView = (ListView) healthBody.findViewById(R.id.health_list);
		return healthBody;
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		intent = getIntent();
		extras = intent.getExtras();
		// When both extras are present, the sub-channel wins.
		if (extras.getString("sub_channel_id") != null) {
			sub_channel_id = extras.getString("sub_channel_id");
			type = "0";
		} else if (extras.getString("channel_id") != null) {
			channel_id = extras.getString("channel_id");
			type = "1";
		}
		pagenum = 1;
		// Blocks scroll-triggered loads until the first page has arrived.
		isHealthRefresh = false;
		requestNetDataforNum(pagenum);

		// 给listview设置监听事件
		healthListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// isFirstRun:如果第一次加载完成,并且存在数据
				// pageCount:总页数
				// pageIndex:就是当前第几页
				if (allhealthList != null) {
					// The first scroll callback after data exists is skipped, so laying out the
					// first page does not immediately load page 2.
					if (isHealthFirstRun) {
						isHealthFirstRun = false;
					} else {
						// A pageCount of 0 means no paging. With pageIndex 2 of 5 and the last row
						// visible, page 3 (pagenum) is requested.
						if (pageCount != 0 && pageIndex != pageCount) {
							// 最后一条可见并且刷新状态为true
							if (firstVisibleItem + visibleItemCount == totalItemCount
									&& isHealthRefresh) {
								isHealthRefresh = false;
								requestNetDataforNum(pagenum);
							}
						}
					}
				}
			}
		});

		// 添加点击项
		healthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				intent.setClass(HealthActivity.this, ArticleDetailActivity.class);
				// position indexes allhealthList, the same list the adapter shows.
				extras.putString("feed_id", allhealthList.get(position).feed_id);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});

		super.process(savedInstanceState);
	}

	@Override
	public void inflateContentViews(Object obj) {
		if (obj instanceof HealthBean) {
			// Each reply gets a fresh Intent and Bundle, so clicks after it start from new
			// objects.
			intent = new Intent();
			extras = new Bundle();
			healthBean = (HealthBean) obj;
			pageCount = healthBean.pageCount;
			pageIndex = healthBean.pageIndex;
			if (healthBean.healthList != null
					&& healthBean.healthList.size() > 0) {

				// Page 1 replaces both the list and the adapter; later pages append to the
				// existing list.
				if (healthBean.pageIndex == 1) {
					allhealthList = new ArrayList<HealthBean.Health>();
					allhealthList.addAll(healthBean.healthList);
					healthAdapter = new HealthAdapter(HealthActivity.this,
							allhealthList);
					healthListView.setAdapter(healthAdapter);
				} else {
					allhealthList.addAll(healthBean.healthList);
					healthAdapter.notifyDataSetChanged();
				}
				// An empty page skips this block, leaving isHealthRefresh false and pagenum
				// unchanged, so scrolling loads nothing more.
				pagenum = healthBean.pageIndex + 1;
				isHealthRefresh = true;

			}

		}
	}

	@Override
	protected void onClickClient(View v) {

	}
}
