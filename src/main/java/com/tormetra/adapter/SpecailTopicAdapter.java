/*
 * Shows special topics as full-width image rows with the topic's title as text. Each bind sizes
 * the image from the activity's screen width and hides it when the item has no cover.
 */
package com.tormetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.BaseActivity;
import com.tormetra.R;
import com.tormetra.bean.AinformationBean;
import com.tormetra.bean.SpecialTopicBean;
import com.tormetra.newcache.BitmapManager;

import java.util.ArrayList;

public class SpecailTopicAdapter extends ArrayAdapter<AinformationBean.Feed>{
	BaseActivity context;
	ArrayList<SpecialTopicBean.TopicItem> discontlist = new ArrayList<SpecialTopicBean.TopicItem>();
	TextView content;
	ImageView topicImg;
	SpecialTopicBean.TopicItem topicItem;
	public SpecailTopicAdapter(Context context,ArrayList<SpecialTopicBean.TopicItem> discontlist) {
		super(context, R.layout.specail_list_item);

		this.context = (BaseActivity)context;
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
			row = inflater.inflate(R.layout.specail_list_item, parent,false);
		}
		topicItem = discontlist.get(position);
		row.setTag(topicItem);
		content = (TextView) row.findViewById(R.id.topic_content);
		topicImg = (ImageView) row.findViewById(R.id.topic_img);
		// The width fills the screen and the height keeps a 535:251 ratio; with integer arithmetic
		// a width of 720 gives 720 * 251 / 535 = 337 pixels.
		topicImg.getLayoutParams().width = context.windowsWidth;
		topicImg.getLayoutParams().height = context.windowsWidth*251/535;
		// The title goes into the topic_content view.
		content.setText(topicItem.title);
		// A null or empty cover hides the image; otherwise the loader gets 0 for its four drawable
		// arguments.
		if (topicItem.cover !=null&&!"".equals(topicItem.cover)) {
			BitmapManager.getInstance(context).display(topicImg, topicItem.cover, 0, 0, 0, 0);
			topicImg.setVisibility(View.VISIBLE);
		}else {
			topicImg.setVisibility(View.GONE);
		}
		return row;
	}
}
