/*
 * Shows the headline screen: a banner gallery of top stories above a paged list of feed items.
 * process reads the first page (top items, feeds, channels and page counters) from the launching
 * intent's extras, fills the gallery through initNewsGallery and the list through initListView,
 * and installs a scroll listener. When the list is scrolled to its end, requestNetDataforNum asks
 * the server for page pagenum, and DataRequestTask hands the parsed AinformationBean to
 * inflateContentViews, which appends its feeds. isToplineRefresh gates this loop, so no further
 * page is requested until a non-empty page has arrived.
 */
package com.tormetra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tormetra.adapter.FeedListAdapter;
import com.tormetra.bean.AinformationBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.parse.AinformationParser;
import com.tormetra.view.MyGallery;

import java.util.ArrayList;

/**
 * 头条（新闻）
 * 
 */
public class TopLineActivity extends BaseActivity {

	private RelativeLayout topline_body;
	private ListView topline_listView;
	private Intent intent;
	private Bundle extras;
	/**
	 * Backing list shared with feedListAdapter; pages are appended to it in place, and list click
	 * positions index into it offset by one for the header.
	 */
	private ArrayList<AinformationBean.Feed> allfeedArrayList;
	private RelativeLayout myGalleryLayout;
	private ArrayList<AinformationBean.Top> topArrayList;
	private ArrayList<AinformationBean.Feed> feedArrayList;
	private ArrayList<AinformationBean.Channel> channelList;
	private FeedListAdapter feedListAdapter;
	private MyGallery.SpecialTopicGalleryAdapter galleryAdapter;
	private MyGallery myGallery;
	/**
	 * Swallows the first onScroll callback, which AbsListView delivers as soon as the listener is
	 * set, so a short first page does not trigger a request at once.
	 */
	boolean isToplineFirstRun = true;
	/**
	 * Open while a new page may be requested; closed when a request starts and reopened only when
	 * a page with feeds arrives.
	 */
	boolean isToplineRefresh = true;
	int pageCount;
	/**
	 * Next page to request: starts at the passed pageIndex + 1 and becomes the server's pageIndex
	 * + 1 after each loaded page.
	 */
	private int pagenum = 1;
	int pageIndex;

	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = false;
		mHasNavigateBar = false;
		mShowBody = true;
		mIsTop = true;
	}

	@Override
	protected View createLinearBody() {

		topline_body = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.topline_body, null);
		topline_listView = (ListView) topline_body
				.findViewById(R.id.topline_list);
		myGalleryLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.mygallery, null);

		return topline_body;
	}
	
	/**
	 * Clears the inherited paramsMap first so keys from an earlier request are not sent again; the
	 * page goes out as a decimal string, and the reply arrives asynchronously in
	 * inflateContentViews.
	 */
	protected void requestNetDataforNum(int num){
		paramsMap.clear();
		paramsMap.put("Action", "topstory");
		paramsMap.put("user_id", UserBean.getInstance().getUser_id());
		paramsMap.put("Client-Type", "3");
		paramsMap.put("page", num + "");
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET,
				AinformationParser.class, paramsMap);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void process(Bundle savedInstanceState) {
		intent = getIntent();
		extras = intent.getExtras();
		// getIntent() must carry extras, since extras is dereferenced without a check; the lists
		// are read back as serialized ArrayLists under these keys.
		topArrayList = (ArrayList<AinformationBean.Top>) extras.getSerializable("toplist");
		feedArrayList = (ArrayList<AinformationBean.Feed>) extras.getSerializable("feedlist");
		channelList = (ArrayList<AinformationBean.Channel>) extras.getSerializable("channelList");
		pageCount = extras.getInt("pageCount");
		pageIndex = extras.getInt("pageIndex");

		// A missing or empty top list hides the header layout instead of building a gallery with
		// no items.
		if (topArrayList != null && topArrayList.size() > 0) {
			myGalleryLayout.setVisibility(View.VISIBLE);
			initNewsGallery(topArrayList);
		} else {
			myGalleryLayout.setVisibility(View.GONE);
		}

		// For example, pageIndex 1 in the extras makes the first end-of-list scroll request page
		// 2.
		pagenum = pageIndex + 1;
		// feedArrayList must not be null here, because ArrayList.addAll(null) throws a
		// NullPointerException.
		initListView(feedArrayList);
		topline_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the end of the list is reached
				if (allfeedArrayList != null) {
					if (isToplineFirstRun) {
						isToplineFirstRun = false;
					} else {
						// pageCount 0 means no paging information; pageIndex equal to pageCount
						// means the last page is shown, e.g. pageIndex 3 of pageCount 3 stops
						// requests.
						if (pageCount != 0 && pageIndex != pageCount) {
							// The last visible row is the last row exactly when this sum equals
							// totalItemCount; the header row is counted on both sides.
							if (firstVisibleItem + visibleItemCount == totalItemCount
									&& isToplineRefresh) {
								// Closed before the request so the repeated onScroll calls while
								// the list rests at its end do not start duplicate requests.
								isToplineRefresh = false;
								requestNetDataforNum(pagenum);
							}
						}
					}
				}
			}
		});
	}
	@Override
	public void inflateContentViews(Object result) {
		if (result instanceof AinformationBean) {
			AinformationBean ainformationBean = (AinformationBean) result;
			// The server's counters replace the local ones, so the scroll listener's stop test
			// follows the latest response.
			pageCount = ainformationBean.pageCount;
			pageIndex = ainformationBean.pageIndex;
			// An empty page leaves isToplineRefresh false, so scrolling requests no further pages.
			if (ainformationBean.feedLsit != null
					&& ainformationBean.feedLsit.size() > 0) {
				// Page 1 rebuilds the list and adapter; later pages append to the same list and
				// notify the adapter.
				if (ainformationBean.pageIndex == 1) {
					
					allfeedArrayList = new ArrayList<AinformationBean.Feed>();
					allfeedArrayList.addAll(ainformationBean.feedLsit);
					
					feedListAdapter = new FeedListAdapter(this, 
							allfeedArrayList, ainformationBean.channelList);
					topline_listView.addHeaderView(myGalleryLayout);
					topline_listView.setAdapter(feedListAdapter);
				} else {
					allfeedArrayList.addAll(ainformationBean.feedLsit);
					feedListAdapter.notifyDataSetChanged();
				}
				pagenum = ainformationBean.pageIndex + 1;
				isToplineRefresh = true;
			}

		}

	}

	/**
	 * 加载新闻列表
	 * 
	 * @param feedlist
	 */
	public void initListView(ArrayList<AinformationBean.Feed> feedlist) {

		// This intent and bundle are reused by every item click below; each click overwrites
		// feed_id before starting the detail screen.
		intent = new Intent();
		extras = new Bundle();

		// Copies the incoming list, so later page appends change allfeedArrayList only and not the
		// list taken from the extras.
		allfeedArrayList = new ArrayList<AinformationBean.Feed>();
		allfeedArrayList.addAll(feedlist);
		
		feedListAdapter = new FeedListAdapter(this, 
				allfeedArrayList, channelList);
		// The header goes in before setAdapter, so list positions run one ahead of
		// allfeedArrayList indices.
		topline_listView.addHeaderView(myGalleryLayout);
		topline_listView.setAdapter(feedListAdapter);
		topline_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the gallery header, whose pictures open their own pages
				if (position == 0) {
					return;
				}
				intent.setClass(TopLineActivity.this,
						ArticleDetailActivity.class);
				// position - 1 maps a list row back to allfeedArrayList, e.g. row 3 opens the feed
				// at index 2.
				extras.putString("feed_id",
						allfeedArrayList.get(position - 1).feed_id);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});

	}

	/**
	 * 加载广告
	 * 
	 * @param homeBanner
	 */
	public void initNewsGallery(final ArrayList<AinformationBean.Top> homeBanner) {

		// Looks up views inside the header layout inflated in createLinearBody, which must
		// therefore have run first.
		myGallery = (MyGallery) myGalleryLayout
				.findViewById(R.id.my_gallery);
		final ImageView imgPoint = (ImageView) myGalleryLayout
				.findViewById(R.id.my_point);
		final int size = homeBanner.size();
		// A size of 0 would make the modulo operations divide by zero, hence this guard and the
		// same one in both listeners; 0 % size selects the first dot.
		if (size != 0) {

			Bitmap bitmap = MyGallery.drawPoint(size, 0 % size, this,
					R.drawable.my_point_normall, R.drawable.my_point_select,
					(int) (12 * mDisplayMetrics.density));
			imgPoint.setImageBitmap(bitmap);
		}
		myGallery.setOnItemClick(new MyGallery.OnItemClick() {

			@Override
			public void click(int position) {
				if (size != 0) {
					// The position is reduced modulo size, so with 5 banners position 12 opens
					// banner 2.
					int index = position % size;
					final String feed_type = homeBanner.get(index).feed_type;

					// "1" opens the special-topic screen with title and sid, "2" the article
					// detail by feed_id, "3" the web view with title, content and feed_id; any
					// other value does nothing.
					if (feed_type.equals("1")) {
						intent = new Intent();
						extras = new Bundle();
						extras.putString("title", homeBanner.get(index).title);
						extras.putString("sid",
								homeBanner.get(index).feed_id);
						intent.setClass(TopLineActivity.this,
								SpecailSecondActivity.class);
						intent.putExtras(extras);
						startActivity(intent);

					} else if (feed_type.equals("2")) {
						intent = new Intent();
						extras = new Bundle();
						extras.putString("feed_id",
								homeBanner.get(index).feed_id);
						intent.setClass(TopLineActivity.this,
								ArticleDetailActivity.class);
						intent.putExtras(extras);
						startActivity(intent);

					} else if (feed_type.equals("3")) {
						intent = new Intent();
						extras = new Bundle();
						extras.putString("title", homeBanner.get(index).title);
						extras.putString("content",
								homeBanner.get(index).content);
						extras.putString("feed_id",
								homeBanner.get(index).feed_id);
						intent.setClass(TopLineActivity.this,
								WebViewActivity.class);
						intent.putExtras(extras);
						startActivity(intent);
					}
				}
			}
		});

		myGallery.setOnItemChanged(new MyGallery.ItemChange() {

			@Override
			public void change(int position) {
				if (size != 0) {
					// Redraws the dot indicator with the current banner selected; dots are 12
					// density-independent pixels converted to pixels.
					Bitmap bitmap = MyGallery.drawPoint(size, position % size,
							TopLineActivity.this,
							R.drawable.my_point_normall,
							R.drawable.my_point_select,
							(int) (12 * mDisplayMetrics.density));
					imgPoint.setImageBitmap(bitmap);

				}
			}
		});

		galleryAdapter = myGallery.new SpecialTopicGalleryAdapter(this,
				homeBanner, myGallery);
		// After the adapter is set, the gallery takes the full screen width at a 480:225 ratio,
		// e.g. 1080 px wide gives 1080*225/480 = 506 px tall after integer division.
		myGallery.setAdapter(galleryAdapter);

		// 设置GALLERY的高度
		myGallery.setLayoutParams(new RelativeLayout.LayoutParams(
				mDisplayMetrics.widthPixels, mDisplayMetrics.widthPixels * 225
						/ 480));
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the gallery reports a touch in progress, every touch event goes straight to it,
		// bypassing the activity's normal dispatch to the list.
		if (null != myGallery && myGallery.isTouch) {
			return myGallery.dispatchTouchEvent(ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	protected void onClickClient(View v) {
	}

	public void showPopuWindow() {
	}

}
