/*
 * Shows health items as rows with a title, content and an optional cover, reusing the feed row
 * layout. getView inflates a row only when no recycled one is given and looks up its views again
 * on every bind.
 */
package com.tormetra.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.R;
import com.tormetra.bean.AinformationBean;
import com.tormetra.bean.HealthBean;
import com.tormetra.newcache.BitmapManager;

import java.util.ArrayList;

public class HealthAdapter extends ArrayAdapter<AinformationBean.Feed>{
	Activity context;
	/**
	 * Replaced by the constructor's list; getCount and getView read it, not the ArrayAdapter
	 * storage set up by super, which stays empty here.
	 */
	ArrayList<HealthBean.Health> discontlist = new ArrayList<HealthBean.Health>();
	TextView title,content;
	ImageView healthImg;
	HealthBean.Health health;
	public HealthAdapter(Context context,ArrayList<HealthBean.Health> discontlist) {
		super(context, R.layout.feed_list_item);

		this.context = (Activity) context;
		this.discontlist=discontlist;
	}

	@Override
	public int getCount() {
		return discontlist.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.feed_list_item, parent,false);
		}
		health = discontlist.get(position);
		row.setTag(health);
		title = (TextView) row.findViewById(R.id.feed_title);
		content= (TextView) row.findViewById(R.id.feed_content);
		healthImg = (ImageView) row.findViewById(R.id.feed_img);
		title.setText(health.title);
		content.setText(health.content);
		// A null or empty cover hides the image; otherwise img_default is passed for all four
		// drawable arguments.
		if (health.cover!=null&&!"".equals(health.cover)) {
			BitmapManager.getInstance(context).display(healthImg, health.cover, R.drawable.img_default,R.drawable.img_default,R.drawable.img_default,R.drawable.img_default);
			healthImg.setVisibility(View.VISIBLE);
		}else {
			healthImg.setVisibility(View.GONE);
		}
		return row;
	}
}
