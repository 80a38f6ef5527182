package com.tormetra;

import android.view.View;
import android.widget.Toast;

import com.tormetra.bean.ActiveBean;
import com.tormetra.http.DataRequestTask;

import java.util.HashMap;

public class FrameActivity extends BaseActivity {

	@Override
	protected void initialize() {
		
	}

	@Override
	protected View createLinearBody() {
		return null;
	}

	@Override
	protected void requestNetData() {
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(4,
				1, 12345, new HashMap<String, String>());
	}
	
	@Override
	public void inflateContentViews(Object obj) {
		ActiveBean activeBean = (ActiveBean)obj;
		Toast.makeText(FrameActivity.this, "unique:" + activeBean.unique, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onClickClient(View v) {

	}

}
