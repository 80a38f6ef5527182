/*
 * Gallery for the headline images. Its adapter repeats the headline list endlessly by taking the
 * position modulo the list size. Clicks and selection changes are forwarded to the OnItemClick and
 * ItemChange callbacks, which must be set before the user touches the gallery or before the first
 * selection event. The isTouch flag tracks whether a finger is down. drawPoint renders the page
 * dots as one bitmap.
 */
package com.tormetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tormetra.R;
import com.tormetra.bean.AinformationBean;
import com.tormetra.newcache.BitmapManager;

import java.util.ArrayList;

/**
 * 头条图片的循环Gallery
 */
public class MyGallery extends Gallery {

	/**
	 * 手指按在Gallery上时为true,抬起后为false;为true时TopLineActivity把触摸事件直接交给Gallery
	 */
	public boolean isTouch = false;
	private OnItemClick onItemClick;
	private ItemChange itemChange;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The framework listeners call straight into the callbacks, so a missing callback fails on
		// the first click or selection.
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClick.click(position);
			}
		});
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// With the endless adapter, this position is unbounded; the receiver takes it
				// modulo the headline count to find the real item.
				itemChange.change(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// getActionMasked ignores the pointer index, so extra fingers leave isTouch unchanged and
		// only the last finger lifting (or a cancel) clears it.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			isTouch = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouch = false;
			break;
		}
		// The flag is updated before the event is dispatched, so the gallery's own handling
		// already sees the new value.
		return super.dispatchTouchEvent(ev);
	}

	public void setOnItemClick(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}

	public void setOnItemChanged(ItemChange itemChange) {
		this.itemChange = itemChange;
	}

	/**
	 * 画页码点
	 * 
	 * @param size 点数
	 * @param select 选中的点
	 * @param normalResId 未选中点的图
	 * @param selectResId 选中点的图
	 * @param space 相邻两点的间距(像素)
	 */
	public static Bitmap drawPoint(int size, int select, Context context, int normalResId, int selectResId, int space) {
		Drawable normal = context.getResources().getDrawable(normalResId);
		Drawable selected = context.getResources().getDrawable(selectResId);
		int width = normal.getIntrinsicWidth();
		int height = normal.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(space * (size - 1) + width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < size; i++) {
			Drawable point = i == select ? selected : normal;
			point.setBounds(i * space, 0, i * space + width, height);
			point.draw(canvas);
		}
		return bitmap;
	}

	public interface OnItemClick {
		public void click(int position);
	}

	public interface ItemChange {
		public void change(int position);
	}

	/**
	 * 头条图片,位置按头条数取余循环显示
	 */
	public class SpecialTopicGalleryAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<AinformationBean.Top> topList;

		public SpecialTopicGalleryAdapter(Context context, ArrayList<AinformationBean.Top> topList, MyGallery gallery) {
			this.context = context;
			this.topList = topList;
		}

		@Override
		public int getCount() {
			// A near-endless count, so the gallery can scroll in either direction without reaching
			// an end.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			// For example, with 4 headlines position 9 maps to item 1. The list must not be empty,
			// because the modulo by zero would throw.
			return topList.get(position % topList.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// The same image serves as default, loading, failure and no-address placeholder.
			BitmapManager.getInstance(context).display(imageView, topList.get(position % topList.size()).cover,
					R.drawable.img_default, R.drawable.img_default, R.drawable.img_default, R.drawable.img_default);
			return imageView;
		}
	}
}
