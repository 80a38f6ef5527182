/*
 * Shows feeds as rows with a title, content, an optional cover and a channel label. For each row
 * getView looks up the feed's feed_type among the channels through getValue, and the channel index
 * it leaves in a field picks the label's background drawable. The current feed and the views are
 * kept in fields and looked up again on every bind, without a per-row holder.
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
import com.tormetra.newcache.BitmapManager;

import java.util.ArrayList;

public class FeedListAdapter extends ArrayAdapter<AinformationBean.Feed>{
	Activity context;
	/**
	 * Replaced by the constructor's list; getCount and getView read it, not the ArrayAdapter's own
	 * storage, which the constructor leaves empty.
	 */
	ArrayList<AinformationBean.Feed> discontlist = new ArrayList<AinformationBean.Feed>();
	TextView title,content,right;
	int channelIndex;
	String name;
	ImageView feedImg;
	AinformationBean.Feed feed;
	ArrayList<AinformationBean.Channel> channellist;
	public FeedListAdapter(Context context, ArrayList<AinformationBean.Feed> discontlist,ArrayList<AinformationBean.Channel> channellist) {
		super(context, R.layout.feed_list_item);

		this.context = (Activity) context;
		this.discontlist=discontlist;
		this.channellist = channellist;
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
		feed = discontlist.get(position);
		row.setTag(feed);
		title = (TextView) row.findViewById(R.id.feed_title);
		content= (TextView) row.findViewById(R.id.feed_content);
		feedImg = (ImageView) row.findViewById(R.id.feed_img);
		right = (TextView) row.findViewById(R.id.feed_title_right);
		// Must run before the switch, which reads the channelIndex and name it sets.
		getValue(feed.feed_type);
		switch (channelIndex) {
		// Index 0, also the result when nothing matches, hides the label; indices 1 to 5 show it
		// with their own background, e.g. the channel at index 2 gets laber_c.
		case 0:
			right.setVisibility(View.GONE);
			right.setBackgroundResource(R.drawable.laber_a);
			right.setText(name);
			break;
		case 1:
			right.setVisibility(View.VISIBLE);
			right.setBackgroundResource(R.drawable.laber_b);
			right.setText(name);
			break;
		case 2:
			right.setVisibility(View.VISIBLE);
			right.setBackgroundResource(R.drawable.laber_c);
			right.setText(name);
			break;
		case 3:
			right.setVisibility(View.VISIBLE);
			right.setBackgroundResource(R.drawable.laber_d);
			right.setText(name);
			break;
		case 4:
			right.setVisibility(View.VISIBLE);
			right.setBackgroundResource(R.drawable.laber_e);
			right.setText(name);
			break;
		case 5:
			right.setVisibility(View.VISIBLE);
			right.setBackgroundResource(R.drawable.laber_f);
			right.setText(name);
			break;
		default:
			break;
		}
		title.setText(feed.title);
		content.setText(feed.content);
		// A null or empty cover hides the image; otherwise the image is shown and img_default is
		// passed for each of the four drawable arguments.
		if (feed.cover!=null&&!"".equals(feed.cover)) {
			BitmapManager.getInstance(context).display(feedImg, feed.cover, R.drawable.img_default,R.drawable.img_default,R.drawable.img_default,R.drawable.img_default);
			feedImg.setVisibility(View.VISIBLE);
		}else {
			feedImg.setVisibility(View.GONE);
		}
		return row;
	}
	/**
	 * Sets the name and channelIndex fields that getView reads. When ids repeat, the last match
	 * wins; with no match the label is hidden (index 0). The id must be non-null because equals is
	 * called on it.
	 */
	public void getValue(String id){
		name = "";
		channelIndex = 0;
		for (int i = 0; i < channellist.size(); i++) {
			if(id.equals(channellist.get(i).id)){
				name = channellist.get(i).name;
				channelIndex = i;
			}
		}
	}
}
