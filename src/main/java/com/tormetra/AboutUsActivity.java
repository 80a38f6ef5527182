/*
 * Static about-us screen: a head with a visible back control and a scrolling body inflated from a
 * layout, where the only click handling closes the activity.
 */
package com.tormetra;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutUsActivity extends BaseActivity {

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
		  View head = getLayoutInflater().inflate(R.layout.app_head, null); 
			TextView backButton = (TextView) head.findViewById(R.id.tv_head_left);
			backButton.setVisibility(View.VISIBLE);//显示返回按钮
			View mBackLayout = head.findViewById(R.id.ll_head_left);
			// The listener sits on the ll_head_left container rather than on the text, so
			// onClickClient matches that id and a tap anywhere in the container finishes the
			// screen.
			mBackLayout.setOnClickListener(this);//设置返回监听
			TextView title=(TextView) head.findViewById(R.id.title);
			title.setText("关于我们");
		return head;
	}

	@Override
	protected View createScrollBody() {
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.aboutus_activity, null);
		return view;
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
