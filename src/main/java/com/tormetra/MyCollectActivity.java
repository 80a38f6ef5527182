/*
 * Shows the user's favorites list and loads it one page at a time. process requests page 1, and
 * inflateContentViews handles each MyCollecttBean reply: page 1 creates the backing list and
 * adapter, and later pages append to that list. A scroll listener requests pagenum when the last
 * row becomes visible. isCollectRefresh is cleared when a request starts and set again only when a
 * non-empty page is applied, so scrolling cannot issue overlapping requests. Tapping a row opens
 * ArticleDetailActivity with that row's feed_id.
 */
package com.tormetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.adapter.MyCollectAdapter;
import com.tormetra.bean.MyCollecttBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.parse.MyCollecttParser;

import java.util.ArrayList;

public class MyCollectActivity extends BaseActivity {
	/**
	 * Copied from each reply; scroll loading stops when pageIndex equals pageCount or pageCount is
	 * 0.
	 */
	int pageCount;
	int pageIndex;
	/**
	 * Makes the listener ignore the first onScroll call that happens once allFeedListBean exists.
	 */
	boolean isCollectFirstRun = true;
	boolean isCollectRefresh = true;
	/**
	 * Next page to request; after page 2 arrives it becomes 3.
	 */
	private int pagenum = 1;
	private ListView conllectList;
	private MyCollectAdapter myCollectAdapter;
	private ArrayList<MyCollecttBean.FeedListBean> allFeedListBean;
	private MyCollecttBean myCollecttBean;

	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = true;
		mHasNavigateBar = true;
		mShowBody = true;
	}

	@Override
	public void inflateContentViews(Object obj) {
		super.inflateContentViews(obj);
		if (obj instanceof MyCollecttBean) {
			myCollecttBean = (MyCollecttBean) obj;
			pageCount = myCollecttBean.pageCount;
			pageIndex = myCollecttBean.pageIndex;
			// A null or empty page changes no rows and leaves isCollectRefresh false, so scrolling
			// sends no further requests.
			if (myCollecttBean.feedListBean != null
					&& myCollecttBean.feedListBean.size() > 0) {
				// Page 1 rebuilds the list and adapter; later pages append to the list the adapter
				// already holds and notify it.
				if (myCollecttBean.pageIndex == 1) {
					allFeedListBean = new ArrayList<MyCollecttBean.FeedListBean>();
					allFeedListBean.addAll(myCollecttBean.feedListBean);
					// 设置适配器
					myCollectAdapter = new MyCollectAdapter(this,
							allFeedListBean);
					conllectList.setAdapter(myCollectAdapter);
				} else {
					allFeedListBean.addAll(myCollecttBean.feedListBean);
					myCollectAdapter.notifyDataSetChanged();
				}
				pagenum = myCollecttBean.pageIndex + 1;
				isCollectRefresh = true;
			}
		}
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		super.process(savedInstanceState);
		// Resets paging and blocks scroll loads until the first page has been applied.
		pagenum = 1;
		isCollectRefresh = false;
		requestNetDataforNum(pagenum);
		conllectList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (allFeedListBean != null) {
					
					 if (isCollectFirstRun) { isCollectFirstRun = false; }
					 else
					
					if (pageCount != 0 && pageIndex != pageCount
							&& firstVisibleItem + visibleItemCount == totalItemCount) {
						if (isCollectRefresh) {
							isCollectRefresh = false;
							requestNetDataforNum(pagenum);
						}
					}
				}
			}
		});
	}
	
	@Override
	protected View createHead() {
		RelativeLayout head = (RelativeLayout) getLayoutInflater().inflate(R.layout.app_head, null);
		TextView tvHeadLeft = (TextView) head.findViewById(R.id.tv_head_left);
		tvHeadLeft.setVisibility(View.VISIBLE);
		View ll_head_left = head.findViewById(R.id.ll_head_left);
		ll_head_left.setOnClickListener(this);
		TextView title = (TextView) head.findViewById(R.id.title);
        title.setText("我的收藏");
		return head;
	}
	
	@Override
	protected View createLinearBody() {
		LinearLayout mycollectActivity = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.mycollect_activity, null);
		conllectList = (ListView) mycollectActivity.findViewById(R.id.conllect_list);
		conllectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.setClass(MyCollectActivity.this,
						ArticleDetailActivity.class);
				// position indexes allFeedListBean directly, the same list the adapter was built
				// from.
				bundle.putString("feed_id",
						allFeedListBean.get(position).feed_id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return mycollectActivity;
	}

	/**
	 * Clears the shared paramsMap first so values from an earlier request are not sent again; the
	 * page number goes as a decimal string and the reply is parsed by MyCollecttParser.
	 */
	protected void requestNetDataforNum(int num) {
		paramsMap.clear();
		paramsMap.put("Action", "userFavorite");
		paramsMap.put("cmd", "get");
		paramsMap.put("user_id", UserBean.getInstance().getUser_id());
		paramsMap.put("page", num + "");
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET,
				MyCollecttParser.class, paramsMap);
	}

	@Override
	protected void onClickClient(View v) {
		switch (v.getId()) {
		case R.id.ll_head_left:
			finish();
			break;

		default:
			break;
		}
	}
}
