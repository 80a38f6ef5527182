/*
 * List adapter for the feedback screen whose rows come from a fixed two-dimensional string array,
 * with sender name at index 0 and reply text at index 1, inflated through the owning activity's
 * layout inflater.
 */
package com.tormetra.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetra.FeedbackActivity;
import com.tormetra.R;

/**
 * 意见反馈列表:每行是回复人和回复内容,目前只有默认的一条回复
 */
public class FeedbackAdapter extends BaseAdapter {
	private FeedbackActivity mActivity;
	/**
	 * Each inner array must hold two strings, because getView reads index 0 and index 1 of every
	 * row.
	 */
	private String[][] replyList = { { "客服", "欢迎您提出宝贵的意见和建议，我们会认真阅读并尽快回复您。" } };

	public FeedbackAdapter(FeedbackActivity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return replyList.length;
	}

	@Override
	public Object getItem(int position) {
		return replyList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds both TextViews, so inflation happens only for the first
		// views the list creates.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.feedback_list, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.feedback_list_textview);
		TextView content = (TextView) convertView.findViewById(R.id.feedback_list_textview2);
		name.setText(replyList[position][0]);
		content.setText(replyList[position][1]);
		return convertView;
	}
}
