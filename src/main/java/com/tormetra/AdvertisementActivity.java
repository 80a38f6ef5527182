/*
 * Shows a full-screen advertisement whose backdrop is a bitmap loaded from local storage through
 * ShareLoadImage, then moves on to AInformationActivity. initialize sets the screen-layout flags,
 * createLinearBody inflates the body and keeps its LinearLayout, and process paints the image and
 * starts the delayed hand-off.
 */
package com.tormetra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tormetra.tools.ShareLoadImage;

/**
 * 启动时显示的广告页面
 */
public class AdvertisementActivity extends BaseActivity {

	ImageView imageView;
	LinearLayout linearLayout;
	ShareLoadImage sli;

	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = false;
		mHasNavigateBar = false;
		mShowBody = true;
		mIsTop = false;
		// FLAG_FULLSCREEN hides the status bar so the advertisement fills the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected View createLinearBody() {
		linearLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.advertisement, null);
		// Kept so the backdrop can be set on an ancestor of this view later.
		imageView = (ImageView) linearLayout.findViewById(R.id.iv_bg);
		return linearLayout;
	}

	@Override
	protected void onClickClient(View v) {

	}

	@Override
	protected void process(Bundle savedInstanceState) {
		sli = new ShareLoadImage(this);
		// Relies on linearLayout having been set by createLinearBody before this runs. The bitmap
		// goes on the view three parents above the body, which the cast requires to be a
		// RelativeLayout.
		Bitmap bm = sli.getlocalImage();
		((RelativeLayout) linearLayout.getParent().getParent().getParent())
				.setBackgroundDrawable(new BitmapDrawable(bm));
		goToIndex();
		super.process(savedInstanceState);
	}

	/**
	 * Waits about two seconds on a worker thread, then opens AInformationActivity and finishes
	 * this screen so Back does not return to it; an interrupt only shortens the wait. Nothing opens
	 * when Back has closed this screen meanwhile.
	 */
	private void goToIndex() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (AdvertisementActivity.this.isFinishing()) {
					return;
				}
				Intent in = new Intent(AdvertisementActivity.this, AInformationActivity.class);
				startActivity(in);
				AdvertisementActivity.this.finish();
			}
		}).start();
	}

	@Override
	protected View createHead() {
		// Only the plain header layout is inflated; none of its views are bound or given
		// listeners.
		RelativeLayout mHead = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.app_head, null);
		return mHead;
	}

}
