/*
 * Lists the current user's trial reports as a paged ListView loaded by scrolling up. process
 * requests page 1, and a scroll listener asks for the next page once the last row is visible,
 * there are more pages and no request is pending. inflateContentViews records pageIndex and
 * pageCount from each reply, replaces the list on page 1 or appends on later pages, then advances
 * pagenum and re-arms the scroll trigger. The inner adapter reads the same list object the
 * activity appends to.
 */
package com.tormetra;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.bean.ApplyReportBean;
import com.tormetra.bean.ApplyReportBeanObj;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.newcache.BitmapManager;
import com.tormetra.parse.ApplyReportParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 试用报告
 **/
public class ApplyReportActivity extends BaseActivity {
	/**
	 * 所有报告
	 */
	private ArrayList<ApplyReportBean> allApplyReportList;
	/**
	 * 报告列表
	 */
	private ListView applyreport_lv;
	/**
	 * adapter
	 */
	ApplyreportAdapter applyadapter;
	/**
	 * 标题栏的返回键和标题
	 */
	private TextView tv_head_left, tv_head_title;
	/**
	 * Page position and total from the latest reply; loading stops once pageIndex equals pageCount
	 * or pageCount is 0.
	 */
	int pageCount, pageIndex;
	/**
	 * isReportFirstRun skips the first scroll callback; isReportRefresh is false while a page
	 * request is pending, so only one request runs at a time.
	 */
	boolean isReportFirstRun = true, isReportRefresh = true;
	/**
	 * 获取当前所需数据页码
	 */
	private int pagenum = 1;
	/**
	 * 具体的试用商品所获取的字符串
	 */
	private String username;
	/**
	 * 返回键所在布局
	 */
	private View ll_head_left;
	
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
	protected View createHead() {
		RelativeLayout appreport_head = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.app_head, null);
		RelativeLayout app_header1 = (RelativeLayout)appreport_head.findViewById(R.id.app_header1);
		app_header1.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_title));
		tv_head_left = (TextView) appreport_head.findViewById(R.id.tv_head_left);
		tv_head_left.setVisibility(View.VISIBLE);
		ll_head_left = appreport_head.findViewById(R.id.ll_head_left);
		ll_head_left.setOnClickListener(this);
		
		tv_head_title = (TextView) appreport_head.findViewById(R.id.title);
		tv_head_title.setText("试用报告");
		return appreport_head;
	}
	
	@Override
	protected void process(Bundle savedInstanceState) {
		
		// A missing extra gives null and is still assigned; only an empty string is skipped.
		if (!"".equals(getIntent().getStringExtra("username"))) {
			this.username=getIntent().getStringExtra("username");
		}
		
		// The flag is cleared before the first request, so no scroll event can request again until
		// page 1 arrives.
		pagenum = 1;
		isReportRefresh = false;
		requestNetDataforNum(pagenum);
		// 使用上拉加载数据
		applyreport_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (allApplyReportList != null) {
					if (isReportFirstRun) {
						isReportFirstRun = false;
					} else if (pageCount != 0 && pageIndex != pageCount) {

						// True only when the last row is visible; with pageIndex 2 of pageCount 3,
						// this requests pagenum 3.
						if (firstVisibleItem + visibleItemCount == totalItemCount
								&& isReportRefresh) {
							isReportRefresh = false;
							requestNetDataforNum(pagenum);
						}
					}
				}
			}
		});

	}
	
	@Override
	protected View createLinearBody() {
		RelativeLayout applyreport_body = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.applyreport_body, null);
		applyreport_lv = (ListView) applyreport_body.findViewById(R.id.applyreport_lv);
		return applyreport_body;
	}
	
	@Override
	protected void onClickClient(View v) {
		if (v.getId() == ll_head_left.getId()) {
			finish();
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void requestNetDataforNum(int num) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("Action", "productTrial");
		dataMap.put("cmd", "mine_report");
		dataMap.put("user_id", UserBean.getInstance().getUser_id());
		dataMap.put("test", "tenfen");
		dataMap.put("page", num + "");
		// 返回 applyReportList（多个试用报告）、pageIndex（当前页码）、pageCount（总页码数）
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET,ApplyReportParser.class, dataMap);
	}
	
	@Override
	public void inflateContentViews(Object obj) {
		if (obj instanceof ApplyReportBeanObj) {
			ApplyReportBeanObj applyReportBeanObj = (ApplyReportBeanObj) obj;
			// Recorded even when the list is empty, but the trigger is re-armed only for a
			// non-empty page, so an empty reply ends the loading.
			pageCount = applyReportBeanObj.pageCount;
			pageIndex = applyReportBeanObj.pageIndex;
			if (null != applyReportBeanObj.applyReportList
					&& applyReportBeanObj.applyReportList.size() > 0) {
				// Page 1 builds a new list and adapter; later pages append to that list, so a
				// later page relies on page 1 having arrived first.
				if (applyReportBeanObj.pageIndex == 1) {
					allApplyReportList = new ArrayList<ApplyReportBean>();
					allApplyReportList.addAll(applyReportBeanObj.applyReportList);
					applyadapter = new ApplyreportAdapter(allApplyReportList);
					applyreport_lv.setAdapter(applyadapter);
				} else {
					allApplyReportList.addAll(applyReportBeanObj.applyReportList);
					applyadapter.notifyDataSetChanged();
				}
				// The next request asks for the page after the one received; page 1 gives pagenum
				// 2.
				pagenum = applyReportBeanObj.pageIndex + 1;
				isReportRefresh = true;
			}
		}
	}
	
	private class ApplyreportAdapter extends BaseAdapter {

		/**
		 * Holds the same list object the activity appends to, so notifyDataSetChanged is enough to
		 * show new pages.
		 */
		ArrayList<ApplyReportBean> allApplyReportList;
		ImageView star_normal, star_select;
		ViewHolder viewHolder;

		public ApplyreportAdapter(
				ArrayList<ApplyReportBean> allApplyReportList
				) {
			this.allApplyReportList = allApplyReportList;
		}

		@Override
		public int getCount() {
			return allApplyReportList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows keep their view lookups in a ViewHolder stored as the tag; recycled rows
			// read it back instead of searching again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.applyreport_item, null);
				viewHolder.applyreport_tv_title = (TextView) convertView.findViewById(R.id.applyreport_tv_title);
				viewHolder.applyreport_tv_name = (TextView) convertView.findViewById(R.id.applyreport_tv_name);
				viewHolder.applyreport_tv_content = (TextView) convertView.findViewById(R.id.applyreport_tv_content);
				viewHolder.applyreport_iv = (ImageView) convertView.findViewById(R.id.applyreport_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Also set when username is null, since only the empty string is excluded.
			if (!"".equals(username)) {
				viewHolder.applyreport_tv_name.setText("试用心得: ");
			}
			// An empty title or content clears the text, so a recycled row does not keep an
			// earlier item's.
			if (!"".equals(allApplyReportList.get(position).title)) {
				viewHolder.applyreport_tv_title.setText(allApplyReportList.get(position).title);
			} else {
				viewHolder.applyreport_tv_title.setText("");
			}
			if (!"".equals(allApplyReportList.get(position).content)) {
				viewHolder.applyreport_tv_content.setText(allApplyReportList.get(position).content);
			} else {
				viewHolder.applyreport_tv_content.setText("");
			}
			// The visibility is set in both branches because rows are recycled; an empty image_url
			// hides the image.
			if("".equals(allApplyReportList.get(position).image_url)){
				viewHolder.applyreport_iv.setVisibility(View.GONE);
			}else{
				viewHolder.applyreport_iv.setVisibility(View.VISIBLE);
				BitmapManager.getInstance(ApplyReportActivity.this).display(viewHolder.applyreport_iv, allApplyReportList.get(position).image_url, 0, 0, 0, 0);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			TextView applyreport_tv_title, applyreport_tv_name,
					applyreport_tv_content;
			LinearLayout star_llyt;
			ImageView applyreport_iv;
		}
	}
	
}
