/*
 * Lays out topic items in alternating rows: odd positions use the right-hand layout and even
 * positions the left-hand one. getView reuses a recycled row only when its tag holds the holder
 * class for that parity; otherwise it inflates a fresh row of the right kind. Both kinds show the
 * item's title, content and cover the same way.
 */
package com.tormetra.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.R;
import com.tormetra.bean.AinformationBean;
import com.tormetra.bean.SpecailSecondBean;
import com.tormetra.newcache.BitmapManager;

import java.util.ArrayList;

public class SpecailSecondAdapter extends ArrayAdapter<AinformationBean.Feed>{
	Activity context;
	/**
	 * Replaced by the constructor's list; getCount and getView read it.
	 */
	ArrayList<SpecailSecondBean.Item> discontlist = new ArrayList<SpecailSecondBean.Item>();
	SpecailSecondBean.Item topicItem;
	public SpecailSecondAdapter(Context context,ArrayList<SpecailSecondBean.Item> discontlist) {
		super(context, R.layout.specail_list_item);
		this.context = (Activity)context;
		this.discontlist=discontlist;
	}

	@Override
	public int getCount() {
		return discontlist.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Log.i("specail", "position:" + position);
		LayoutInflater inflater = context.getLayoutInflater();
		topicItem = discontlist.get(position);
		// Parity picks the layout, e.g. position 3 gets the right-hand layout and position 4 the
		// left-hand one.
		if (position % 2 == 1) {
			// A fresh holder is made on every call; when a matching recycled row is found, the
			// row's own holder replaces it.
			ViewHolder1 viewHolder1 = new ViewHolder1();
			if (row == null) {
				row = inflater.inflate(R.layout.specailsecond_item_right, parent,false);
				viewHolder1.title = (TextView) row.findViewById(R.id.feed_title);
				viewHolder1.content= (TextView) row.findViewById(R.id.feed_content);
				viewHolder1.topicImg = (ImageView) row.findViewById(R.id.feed_img);
				row.setTag(viewHolder1);
			} else {
				Object tagObject = row.getTag();
				// The holder class shows which layout a recycled row has: a row from an even
				// position carries ViewHolder2, so handing it to position 3 inflates a new
				// right-hand row instead.
				if (tagObject instanceof ViewHolder1) {
					viewHolder1 = (ViewHolder1) row.getTag();
				} else {
					row = inflater.inflate(R.layout.specailsecond_item_right, parent,false);
					viewHolder1.title = (TextView) row.findViewById(R.id.feed_title);
					viewHolder1.content= (TextView) row.findViewById(R.id.feed_content);
					viewHolder1.topicImg = (ImageView) row.findViewById(R.id.feed_img);
					row.setTag(viewHolder1);
				}
			}
			viewHolder1.title.setText(topicItem.title);
			viewHolder1.content.setText(topicItem.content);
			// img_default is passed for all four drawable arguments.
			BitmapManager.getInstance(context).display(viewHolder1.topicImg, topicItem.cover, R.drawable.img_default, R.drawable.img_default, R.drawable.img_default, R.drawable.img_default);
		}else {
			ViewHolder2 viewHolder2 = new ViewHolder2();
			if (row == null) {
				row = inflater.inflate(R.layout.specailsecond_item_left, parent,false);
				viewHolder2.title = (TextView) row.findViewById(R.id.feed_title);
				viewHolder2.content= (TextView) row.findViewById(R.id.feed_content);
				viewHolder2.topicImg = (ImageView) row.findViewById(R.id.feed_img);
				row.setTag(viewHolder2);
			} else {
				Object tagObject = row.getTag();
				// Mirrors the odd branch: a row carrying ViewHolder1 came from an odd position and
				// is replaced by a left-hand row.
				if (tagObject instanceof ViewHolder2) {
					viewHolder2 = (ViewHolder2) row.getTag();
				} else {
					row = inflater.inflate(R.layout.specailsecond_item_left, parent,false);
					viewHolder2.title = (TextView) row.findViewById(R.id.feed_title);
					viewHolder2.content= (TextView) row.findViewById(R.id.feed_content);
					viewHolder2.topicImg = (ImageView) row.findViewById(R.id.feed_img);
					row.setTag(viewHolder2);
				}
			}
			viewHolder2.title.setText(topicItem.title);
			viewHolder2.content.setText(topicItem.content);
			BitmapManager.getInstance(context).display(viewHolder2.topicImg, topicItem.cover, R.drawable.img_default, R.drawable.img_default, R.drawable.img_default, R.drawable.img_default);
		}
		return row;
	}
	/**
	 * Holders for the two layouts; when a row is recycled, only their class tells the layouts
	 * apart.
	 */
	private class ViewHolder1{
		ImageView topicImg = null;
		TextView title = null;
		TextView content = null;
		int flag;
	};
	private class ViewHolder2{
		ImageView topicImg = null;
		TextView title = null;
		TextView content = null;
		int flag;
	};
}
