/*
 * Minimal screen that inflates the generic head and the atestactivity_body layout, sets the
 * base-class layout flags, handles no clicks and loads no data.
 */
package com.tormetra;

import android.view.View;
import android.widget.LinearLayout;

public class ATestActivity extends BaseActivity {
	
	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = true;
		mHasNavigateBar = true;
		mShowBody = true;
		mIsTop = true;
	}

	@Override
	protected void onClickClient(View v) {

	}
	@Override
	protected View createLinearBody() {
		  LinearLayout view =(LinearLayout) getLayoutInflater().inflate(R.layout.atestactivity_body, null);
		  
		return view;
	}

	@Override
	protected View createHead() {
		View head = getLayoutInflater().inflate(R.layout.app_head, null);
		
		return head;
	}
	
}
