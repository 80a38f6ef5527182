/*
 * Requests data once through the shared request task and shows the unique field of the returned
 * ActiveBean in a long toast. It builds no body view and ignores clicks.
 */
package com.tormetra;

import android.view.View;
import android.widget.Toast;

import com.tormetra.bean.ActiveBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;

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
		// The integer 12345 sits where other screens pass a parser class, together with an empty
		// parameter map.
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE,
				AbstractNetworkWrapper.HTTP_TYPE_GET, 12345, new HashMap<String, String>());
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
