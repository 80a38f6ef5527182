/*
 * Shows collected feeds as rows with an image, a title and content, inflating collect_list only
 * when no recycled row is given. The views are looked up again on each bind, and the cover always
 * goes to the image loader, with 0 for each of its four drawable arguments.
 */
package com.tormetra.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.BaseActivity;
import com.tormetra.R;
import com.tormetra.bean.MyCollecttBean;
import com.tormetra.newcache.BitmapManager;

import java.util.ArrayList;

public class MyCollectAdapter extends BaseAdapter{
	
	private BaseActivity mActivity;
	private ArrayList<MyCollecttBean.FeedListBean> feedListBeans;
	public MyCollectAdapter(BaseActivity mActivity,ArrayList<MyCollecttBean.FeedListBean> feedListBeans) {
		super();
		this.mActivity = mActivity;
		this.feedListBeans = feedListBeans;
	}

	@Override
	public int getCount() {
		
		return feedListBeans.size();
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
		if (convertView == null) {
			// With a null root, the layout attributes on the inflated root are not applied.
			convertView = mActivity.getLayoutInflater().inflate(R.layout.collect_list, null);
		}
		ImageView collectImage = (ImageView) convertView.findViewById(R.id.collect_image);
		TextView collectTitle = (TextView) convertView.findViewById(R.id.collect_title);
		TextView collectContent = (TextView) convertView.findViewById(R.id.collect_content);
		// The position must be below feedListBeans.size(), which getCount reports.
		collectTitle.setText(feedListBeans.get(position).title);
		collectContent.setText(feedListBeans.get(position).content);
		BitmapManager.getInstance(mActivity).display(collectImage, feedListBeans.get(position).cover, 0, 0, 0, 0);
		return convertView;
	}

}
