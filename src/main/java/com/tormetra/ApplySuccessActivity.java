/*
 * Lists the current user's successful trial applications, loading them page by page. process
 * requests page 1, and inflateContentViews handles each parsed ApplySuccessBean, starting the list
 * on page 1 and appending later pages. When the last row scrolls into view, the listener requests
 * pagenum. isSuccessRefresh stays false while a request is pending and turns true only after a
 * non-empty page arrives, so the scroll path starts one load at a time.
 */
package com.tormetra;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.adapter.ApplySuccessAdapter;
import com.tormetra.bean.ApplySuccessBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.parse.ApplySuccessParser;

import java.util.ArrayList;

public class ApplySuccessActivity extends BaseActivity {
	
	private LinearLayout applySuccessActivity;
	private View ll_head_left;
	private ListView applySuccessListview;
	
	/**
	 * Holds every row loaded so far and backs the adapter; productListBean holds only the most
	 * recent page.
	 */
	private ArrayList<ApplySuccessBean.ApplyProductListBean> allProductListBean;
	private ArrayList<ApplySuccessBean.ApplyProductListBean> productListBean;

	/**
	 * Next page number to request; it starts at 1 and becomes the last received pageIndex plus
	 * one.
	 */
	private int pagenum = 1;
	int pageIndex;
	int pageCount;
	boolean isSuccessFirstRun = true;
	boolean isSuccessRefresh = true;
	private ApplySuccessAdapter applySuccessAdapter;

	
	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = true;
		mHasNavigateBar = true;
		mShowBody = true;
	}
	
	@Override
	protected void process(Bundle savedInstanceState) {
		pagenum = 1;
		// Stops the scroll listener from starting its own request until the first page has been
		// handled.
		isSuccessRefresh = false;
		requestNetDataforNum(pagenum);
		
		// Load the next page once the list is scrolled to its end
		applySuccessListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				if (allProductListBean == null) {
					return;
				}

				if (isSuccessFirstRun) {
					isSuccessFirstRun = false;
					return;
				}
				
				if (pageCount == 0) {
					return;
				}
				
				// Stops once the server reports the last page, e.g. pageIndex 3 of pageCount 3.
				if (pageIndex == pageCount) {
					return;
				}

				// True when the last row is on screen: with 10 rows, first visible 6 and 4
				// visible, 6 + 4 == 10, so a load starts.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (isSuccessRefresh) {
						isSuccessRefresh = false;
						requestNetDataforNum(pagenum);
					}
				}
			}
		});
	}
	
	@Override
	protected View createHead() {
		RelativeLayout headView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.app_head, null);
		TextView bt_head_left = (TextView) headView.findViewById(R.id.tv_head_left);
		bt_head_left.setVisibility(View.VISIBLE);
		ll_head_left = headView.findViewById(R.id.ll_head_left);
		ll_head_left.setOnClickListener(this);
		TextView title = (TextView) headView.findViewById(R.id.title);
		title.setText("申请成功的试用");
		return headView;
	}

	@Override
	protected View createLinearBody() {
		applySuccessActivity = (LinearLayout) getLayoutInflater().inflate(
				R.layout.applysuccess_activity, null);
		applySuccessListview = (ListView) applySuccessActivity.findViewById(R.id.apply_success_listview);
		return applySuccessActivity;
	}
	@Override
	protected void requestNetData() {
		super.requestNetData();
	}
	/**
	 * paramsMap is cleared so that no key from an earlier request is sent along.
	 */
	private void requestNetDataforNum(int pagenum){
		paramsMap.clear();
		paramsMap.put("Action", "productTrial");
		paramsMap.put("user_id", UserBean.getInstance().getUser_id());
		paramsMap.put("cmd", "mine_trial");
		paramsMap.put("test", "tenfen");
		paramsMap.put("page", pagenum+"");
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, ApplySuccessParser.class,
				paramsMap);
	}
	@Override
	public void inflateContentViews(Object contentData) {
		
		if (contentData instanceof ApplySuccessBean) {
			ApplySuccessBean applySuccessBean = (ApplySuccessBean) contentData;
			productListBean = applySuccessBean.productListBean;
			pageCount = applySuccessBean.pageCount;
			pageIndex = applySuccessBean.pageIndex;
			
			// An empty or missing page returns before isSuccessRefresh is reset, so scrolling
			// requests no further pages.
			if (productListBean == null || productListBean.size() <= 0) {
				return;
			}
			
			// Page 1 starts a fresh list and adapter; any later page is appended and the existing
			// adapter notified.
			if (applySuccessBean.pageIndex == 1) {
				allProductListBean = new ArrayList<ApplySuccessBean.ApplyProductListBean>();
				allProductListBean.addAll(productListBean);
				applySuccessAdapter = new ApplySuccessAdapter(this,allProductListBean);
				applySuccessListview.setAdapter(applySuccessAdapter);
			}else{
				allProductListBean.addAll(productListBean);
				applySuccessAdapter.notifyDataSetChanged();
			}
			
			// If the server answered page 2, the next scroll-triggered request asks for page 3.
			pagenum = applySuccessBean.pageIndex+1;
			isSuccessRefresh = true;
		}		
	}
	@Override
	protected void onClickClient(View v) {
		switch (v.getId()) {
		case R.id.ll_head_left:
			finish();
			break;
		}
	}
}
