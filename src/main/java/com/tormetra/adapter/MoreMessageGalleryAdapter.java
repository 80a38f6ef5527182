/*
 * Supplies the two images of the More screen's message switch to a Gallery, with position 0 as on
 * and position 1 as off.
 */
package com.tormetra.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tormetra.AMoreActivity;
import com.tormetra.R;

/**
 * 更多页面"消息"的开关:两项,开(push_yes)和关(push_no)
 */
public class MoreMessageGalleryAdapter extends BaseAdapter {
	private AMoreActivity mActivity;
	/**
	 * Order matters: callers that map a selected position to a setting read 0 as on and 1 as off.
	 */
	private int[] onoff = { R.drawable.push_yes, R.drawable.push_no };

	public MoreMessageGalleryAdapter(AMoreActivity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return onoff.length;
	}

	@Override
	public Object getItem(int position) {
		return onoff[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call and convertView is never reused, which is cheap
		// here because there are only two items.
		ImageView imageView = new ImageView(mActivity);
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView.setImageResource(onoff[position]);
		return imageView;
	}
}
