/*
 * Shows a paged grid of magazine subjects: page 1 is requested on start, and the next page is
 * requested each time the grid is scrolled to its last item. process sends the first request and
 * the scroll listener sends the later ones. inflateContentViews receives each parsed
 * AMagazineBean, appends its subjects to allSubjectListBean and advances pagenum.
 * isMagazineRefresh works as a gate: it is cleared when a request goes out and set again only
 * after a page with at least one subject arrives, so scrolling never has two requests pending at
 * once.
 */
package com.tormetra;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.adapter.AMagazineAdapter;
import com.tormetra.bean.AMagazineBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.parse.AMagazineParse;

import java.util.ArrayList;
import java.util.HashMap;

public class AMagazineActivity extends BaseActivity {
	private GridView magazineList;
	private AMagazineAdapter aMagazineAdapter;
	private AMagazineBean aMagazineBean;
	/**
	 * Accumulated subjects shared with the adapter; it stays null until the first non-empty page 1
	 * arrives, and the scroll listener ignores scrolling while it is null.
	 */
	private ArrayList<AMagazineBean.subjectListBean> allSubjectListBean;
	
	/**
	 * Skips the first onScroll callback, which the grid can fire on layout without any user
	 * scroll.
	 */
	boolean isMagazineFirstRun = true;
    boolean isMagazineRefresh = true;
    /**
     * Copied from the latest response; pageIndex equal to pageCount means the last page is already
     * loaded.
     */
    int pageCount;
    int pageIndex;
    /**
     * Next page to request; each non-empty response sets it to its pageIndex plus one, so a
     * response for page 2 makes it 3.
     */
    private int pagenum = 1;
	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = true;
		mHasNavigateBar = true;
		mShowBody = true;
		mIsTop = true;
		mCurrentPage=3;
	}
	@Override
	protected View createHead() {
		View head = getLayoutInflater().inflate(R.layout.app_head, null);
		TextView title=(TextView) head.findViewById(R.id.title);
		title.setText("萌爪社区");
		RelativeLayout rll=(RelativeLayout) head.findViewById(R.id.app_header1);
		rll.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_title));
		return head;
	}
	@Override
	protected View createLinearBody() {
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.amagazineactivity_body, null);
		magazineList=(GridView) view.findViewById(R.id.magazine_list);
		return view;
	}

	@Override
    protected void process(Bundle savedInstanceState) {
		// Clearing the gate before the first request keeps the scroll listener from asking for
		// more while page 1 is still pending.
		pagenum = 1;
        isMagazineRefresh = false;
        
        requestAMagazineNetData(pagenum);   //获取新数据		
		  magazineList.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,int scrollState) {
						}
						@Override
						public void onScroll(
								AbsListView view,
								int firstVisibleItem,
								int visibleItemCount,
								int totalItemCount) {
							
							if (allSubjectListBean == null) {
								return;
							}					
							if (isMagazineFirstRun) {
								isMagazineFirstRun = false;
								return;
							}
				
							// Zero means either no response has arrived yet or the server reported
							// no pages.
							if(pageCount == 0) {
								return;	
							}
				
							if(pageIndex == pageCount) {
								return;
							}   
							// 滚动到底部时加载下一页
							if ((firstVisibleItem+visibleItemCount)== totalItemCount
									&& isMagazineRefresh) {
								// Cleared before the request so the stream of scroll callbacks
								// that follows cannot send the same page twice.
								isMagazineRefresh = false;               
		                        
		                        requestAMagazineNetData(pagenum);   //获取新数据		
								}
							
						}
					});
		  

    }
	
	protected void requestAMagazineNetData(int num) {

        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("Action", "magazineList");		
        dataMap.put("user_id", UserBean.getInstance().getUser_id());
        dataMap.put("test", "tenfen");
        dataMap.put("page", num+"");

        mRequestTask = new DataRequestTask(this);
        mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, AMagazineParse.class, dataMap);
    }
	
	@Override
	public void inflateContentViews(Object contentObj) {
		
		  if (contentObj instanceof AMagazineBean) 
		  {
			  aMagazineBean = (AMagazineBean)contentObj; 
			  pageCount = aMagazineBean.pageCount;
	          pageIndex = aMagazineBean.pageIndex;
	          
	          // An empty or missing list leaves isMagazineRefresh false, so scrolling sends no
	          // further requests after such a response.
	          if(aMagazineBean.subjectList != null && aMagazineBean.subjectList.size()>0) {

	        	  // Page 1 rebuilds the list and the adapter, while later pages append to the
	        	  // existing list and notify the adapter; this needs page 1 to have been handled
	        	  // first so that allSubjectListBean is not null.
	        	  if(aMagazineBean.pageIndex == 1) {
	        		  allSubjectListBean = new ArrayList<AMagazineBean.subjectListBean>();
	        		  allSubjectListBean.addAll(aMagazineBean.subjectList);
	        		  aMagazineAdapter=new AMagazineAdapter(this, allSubjectListBean);
		        	  magazineList.setAdapter(aMagazineAdapter);
	        	  }else {
	        		  allSubjectListBean.addAll(aMagazineBean.subjectList);
	        		  aMagazineAdapter.notifyDataSetChanged();
	        	  }
	        	  pagenum = aMagazineBean.pageIndex + 1;
	        	  isMagazineRefresh = true;
	          }			  
		  }		
	}
	@Override
	protected void onClickClient(View v) {
	}	
}
