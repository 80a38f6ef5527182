/*
 * Shows a feedback screen whose list comes entirely from FeedbackAdapter, with no request of its
 * own. process needs feedbackListview, so createLinearBody must have run before it, and the back
 * item in the head finishes the activity.
 */
package com.tormetra;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.adapter.FeedbackAdapter;

public class FeedbackActivity extends BaseActivity {
	private RelativeLayout feedbackActivity;
	private ListView feedbackListview;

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
	protected void process(Bundle savedInstanceState) {
		// The adapter is created on every process call and is given only this activity, with no
		// data list.
		FeedbackAdapter feedbackAdapter = new FeedbackAdapter(this);
		feedbackListview.setAdapter(feedbackAdapter);
	}

	@Override
	protected View createHead() {
		RelativeLayout headView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.app_head, null);
		TextView bt_head_left = (TextView) headView
				.findViewById(R.id.tv_head_left);
		bt_head_left.setVisibility(View.VISIBLE);
		View ll_head_left = headView.findViewById(R.id.ll_head_left);
		ll_head_left.setOnClickListener(this);
		TextView title = (TextView) headView.findViewById(R.id.title);
		title.setText("意见反馈");
		return headView;
	}

	@Override
	protected View createLinearBody() {
		feedbackActivity = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.feedback_activity2, null);
		feedbackListview = (ListView) feedbackActivity
				.findViewById(R.id.feedback_listview);
		return feedbackActivity;
	}

	/**
	 * Both overrides only delegate to the base class, so this screen adds no handling of loaded
	 * data or requests.
	 */
	@Override
	public void inflateContentViews(Object contentData) {
		super.inflateContentViews(contentData);
	}

	@Override
	protected void requestNetData() {
		super.requestNetData();
	}

	@Override
	protected void onClickClient(View v) {
		// Only the head's back item is handled; other clicks fall through with no effect.
		switch (v.getId()) {
		case R.id.ll_head_left:
			finish();
			break;
		}
	}
}
