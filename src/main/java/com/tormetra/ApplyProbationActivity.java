/*
 * Shows two paged product lists as tabs: samples to apply for (tab 0) and new products to try (tab
 * 1), each in its own ListView. onClickClient shows one list, hides the other, sets `type`, and
 * fetches page 1 for a tab that has no rows yet. process fetches the first page and adds scroll
 * listeners that ask for the next page when the last row comes into view. requestDataforNum sends
 * the request for the current `type` and records which tab it was for. inflateContentViews puts
 * the parsed page into that tab's list, replacing it on page 1 and appending otherwise. Per-tab
 * paging state is kept in two-slot arrays indexed by tab and in paired boolean flags, and
 * getDaysBetween is a static date helper that uses no instance state.
 */
package com.tormetra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.bean.ApplyBean;
import com.tormetra.bean.ApplyBeanObj;
import com.tormetra.bean.ProbationBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.newcache.BitmapManager;
import com.tormetra.parse.ApplylParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class ApplyProbationActivity extends BaseActivity {

    private RelativeLayout applyprobation_tv_freeapply;
    private RelativeLayout applyprobation_tv_newprobation;
    private ListView applyprobation_lv_freeapply;
    private ListView applyprobation_lv_newprobation;
    /**
     * Selects the tab. It decides which request is sent; the list a response is added to is the
     * one of the tab that sent its request (responseType).
     */
    private int type = 0;//类型 0:申请样品；1：新品试用
    /**
     * The tab whose request the response now being delivered answers, set just before
     * inflateContentViews.
     */
    private int responseType = 0;
    private ArrayList<ApplyBean> allApplyList;//申请样品数据列表
    private ArrayList<ApplyBean> allNewProbationList;
    private ArrayList<ProbationBean> probationList;
    private ApplyAdapter applyAdapter;
    private ProbationAdapter probationAdapter;
    /**
     * Paging figures from the last response of each tab, indexed by tab. A tab's scroll listener
     * stops loading when pageCount is 0 or pageIndex has reached pageCount.
     */
    int[] pageCount = new int[2];
    int[] pageIndex = new int[2];
    /**
     * The page number the next request asks for, per tab (indexed by `type`). It starts at 1 and becomes the received page
     * index plus 1 after each non-empty response.
     */
    private int[] pagenum = {1, 1};
    /**
     * The first onScroll call of each list is skipped, so only later calls can trigger a load.
     */
    boolean isApplyFirstRun = true;
    boolean isProbationFirstRun = true;
    /**
     * Load gates, one per tab, that allow a single page request in flight. Each is cleared when a
     * request is sent and set again only when a non-empty page for that tab arrives. An empty page
     * therefore leaves the gate closed, and that list's scrolling loads nothing further.
     */
    boolean isApplyRefresh = true;
    boolean isProbationRefresh = true;
    /**
     * Pattern both arguments of getDaysBetween must match.
     */
    private static final String  datetimeFormater="yyyy-MM-dd HH:mm:ss";


    @Override
    protected void initialize() {
        mHideInfoBar = true;
        mHideTitleBar = true;
        mHasTitle = true;
        mHasNavigateBar = true;
        mShowBody = true;
        mIsTop = true;
        mCurrentPage = 2;
    }

    @Override
    protected View createHead() {
        RelativeLayout applyprobation_head = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.applyprobation_head, null);
        applyprobation_tv_freeapply = (RelativeLayout) applyprobation_head.findViewById(R.id.applyprobation_tv_freeapply);
        applyprobation_tv_freeapply.setOnClickListener(this);
        applyprobation_tv_newprobation = (RelativeLayout) applyprobation_head.findViewById(R.id.applyprobation_tv_newprobation);
        applyprobation_tv_newprobation.setOnClickListener(this);
        return applyprobation_head;
    }

    @Override
    protected View createLinearBody() {
        // Both lists live in one body and are switched only by visibility. process sets scroll
        // listeners on these fields, so they must already exist by then.
        RelativeLayout applyprobation_body = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.applyprobation_body, null);
        applyprobation_lv_freeapply = (ListView) applyprobation_body.findViewById(R.id.applyprobation_lv_freeapply);
        applyprobation_lv_newprobation = (ListView) applyprobation_body.findViewById(R.id.applyprobation_lv_newprobation);
        return applyprobation_body;
    }
    @Override
    protected void onClickClient(View v) {
        if(applyprobation_tv_freeapply.getId() == v.getId()){
            applyprobation_tv_freeapply.setBackgroundDrawable(getResources().getDrawable(R.drawable.freeapply_select));
            applyprobation_tv_newprobation.setBackgroundDrawable(getResources().getDrawable(R.drawable.newprobation_normal));
            applyprobation_lv_newprobation.setVisibility(View.GONE);
            applyprobation_lv_freeapply.setVisibility(View.VISIBLE);
            // `type` must be set before requestDataforNum, because that method picks the request
            // parameters from it.
            type = 0;
            // A tab that already holds rows is only redrawn; otherwise it restarts at page 1, and
            // its gate is closed so scrolling cannot send a second request before this one
            // answers.
            if(applyAdapter != null){
                if(allApplyList != null && allApplyList.size() > 0){
                    applyAdapter.notifyDataSetChanged();
                }else{
                    pagenum[type] = 1;
                    isApplyRefresh = false;
                    requestDataforNum(pagenum[type]);
                }
            }else{
                pagenum[type] = 1;
                isApplyRefresh = false;
                requestDataforNum(pagenum[type]);
            }
        }else if(applyprobation_tv_newprobation.getId() == v.getId()){
            applyprobation_tv_freeapply.setBackgroundDrawable(getResources().getDrawable(R.drawable.freeapply_normal));
            applyprobation_tv_newprobation.setBackgroundDrawable(getResources().getDrawable(R.drawable.newprobation_select));
            applyprobation_lv_freeapply.setVisibility(View.GONE);
            applyprobation_lv_newprobation.setVisibility(View.VISIBLE);
            type = 1;
            if(probationAdapter != null){
                if(allNewProbationList != null && allNewProbationList.size() > 0){
                    probationAdapter.notifyDataSetChanged();
                }else{
                    pagenum[type] = 1;
                    isProbationRefresh = false;
                    requestDataforNum(pagenum[type]);
                }
            }else{
                pagenum[type] = 1;
                isProbationRefresh = false;
                requestDataforNum(pagenum[type]);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mIsConnected = true;
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        // `type` is still 0 here, so the first load is page 1 of the sample list.
        pagenum[type] = 1;
        requestDataforNum(pagenum[type]);
        applyprobation_lv_freeapply.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Nothing loads until the first page has built this list.
                if(allApplyList != null ){
                    if(isApplyFirstRun){
                        isApplyFirstRun = false;
                    }else if(pageCount[0] == 0 || pageIndex[0] == pageCount[0]){
                        // no further pages to load
                    }else if(firstVisibleItem + visibleItemCount == totalItemCount){
                        if(isApplyRefresh){
                            isApplyRefresh = false;
                            // The request parameters come from the current `type`, while the page
                            // number comes from this list's own slot.
                            requestDataforNum(pagenum[0]);
                        }
                    }
                }

            }
        });
        applyprobation_lv_newprobation.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(allNewProbationList != null ){
                    if(isProbationFirstRun){
                        isProbationFirstRun = false;
                    }else if(pageCount[1] == 0 || pageIndex[1] == pageCount[1]){
                        // no further pages to load
                    }else if(firstVisibleItem + visibleItemCount == totalItemCount){
                        if(isProbationRefresh){
                            isProbationRefresh = false;
                            requestDataforNum(pagenum[1]);
                        }
                    }
                }
            }
        });

    }

    protected void requestDataforNum(int num){
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("Action", "productList") ;
        // Tab 0 sends cmd trial_list with type "1", and tab 1 sends cmd recommend_list with type
        // "2". Any other `type` sends neither cmd nor page.
        if(type == 0){
            dataMap.put("cmd", "trial_list") ;
            dataMap.put("type", "1") ;
            dataMap.put("page", num + "");
        }else if(type == 1){
            dataMap.put("cmd", "recommend_list") ;
            dataMap.put("page", num + "");
            dataMap.put("type", "2");
        }
        dataMap.put("user_id",UserBean.getInstance().getUser_id());
        dataMap.put("test","tenfen") ;
        // `type` is captured when the request is sent, so a tab switch before the answer arrives
        // cannot change where the answer goes.
        final int requestType = type;
        mRequestTask = new DataRequestTask(this){
            @Override
            protected void onPostExecute(Object result) {
                // Set before super.onPostExecute, so anything it delivers sees this request's tab.
                responseType = requestType;
                super.onPostExecute(result);
            }
        };
        // Sent as an HTTP GET. ApplylParser is given to the task as the parser class for the
        // response.
        mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, ApplylParser.class, dataMap);
    }

    /**
     * Results go to the list of the tab that sent the request (responseType), even when the user
     * has switched tabs since. pageCount, pageIndex and pagenum are kept per tab, so each tab
     * pages on from its own last response.
     */
    @Override
    public void inflateContentViews(Object obj) {
        // Results of any other type are ignored.
        if(obj instanceof ApplyBeanObj){
            ApplyBeanObj abo = (ApplyBeanObj)obj;
            // Stored even when the page is empty, so the scroll listeners see the latest counts
            // either way.
            pageCount[responseType] = abo.pageCount;
            pageIndex[responseType] = abo.pageIndex;
            if(abo.ApplyBeanList != null && abo.ApplyBeanList.size() > 0){
                if(responseType == 0){
                    // Page 1 replaces the list and the adapter, so a restart drops older rows. A
                    // later page appends to the existing list and adapter, so page 1 must have
                    // arrived first.
                    if(abo.pageIndex == 1){
                        allApplyList = new ArrayList<ApplyBean>();
                        allApplyList.addAll(abo.ApplyBeanList);
                        applyAdapter = new ApplyAdapter(allApplyList);
                        applyprobation_lv_freeapply.setAdapter(applyAdapter);
                    }else{
                        allApplyList.addAll(abo.ApplyBeanList);
                        applyAdapter.notifyDataSetChanged();
                    }
                    // For example, received page 3 sets the next request to page 4.
                    pagenum[responseType] = abo.pageIndex + 1;
                    isApplyRefresh = true;
                }else if (responseType ==1){
                    if(abo.pageIndex == 1){
                        allNewProbationList = new ArrayList<ApplyBean>();
                        allNewProbationList.addAll(abo.ApplyBeanList);
                        probationAdapter = new ProbationAdapter(allNewProbationList);
                        applyprobation_lv_newprobation.setAdapter(probationAdapter);
                    }else{
                        allNewProbationList.addAll(abo.ApplyBeanList);
                        probationAdapter.notifyDataSetChanged();
                    }
                    pagenum[responseType] = abo.pageIndex + 1;
                    isProbationRefresh = true;
                }
            }
        }
    }

    /**
     * Binds sample rows from the list passed in, which is the same object as the activity's
     * allApplyList, so rows appended there show after notifyDataSetChanged.
     */
    private class ApplyAdapter extends BaseAdapter {
        ArrayList<ApplyBean> allApplyList;
        /**
         * Holds only the holder of the row bound last; each getView call reassigns it before use.
         */
        ViewHolder viewHolder;
        public ApplyAdapter(ArrayList<ApplyBean> allApplyList){
            this.allApplyList = allApplyList;
        }

        @Override
        public int getCount() {
            return allApplyList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read the list directly by position, so getItem returns null and every id is 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final  int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when none is recycled; its child views are looked up
            // once and kept in the tag.
            if(convertView==null){
                viewHolder=new ViewHolder();
                convertView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.applyprobation_freeapply_item, null);
                viewHolder.freeapply_rlyt_apply_btn1 = (RelativeLayout)convertView.findViewById(R.id.freeapply_rlyt_apply_btn1);
                viewHolder.freeapply_iv = (ImageView)convertView.findViewById(R.id.freeapply_iv);
                viewHolder.freeapply_tv_name = (TextView)convertView.findViewById(R.id.freeapply_tv_name); //标题
                viewHolder.freeapply_tv_num= (TextView)convertView.findViewById(R.id.freeapply_tv_num); //数量
                viewHolder.freeapply_tv_pice= (TextView)convertView.findViewById(R.id.freeapply_tv_pice); //价格
                viewHolder.freeapply_tv_applynum = (TextView)convertView.findViewById(R.id.freeapply_tv_applynum); //已有多少人申请
                viewHolder.freeapply_tv_time = (TextView)convertView.findViewById(R.id.freeapply_tv_time); //离结束时间
                viewHolder.freeapply_rlyt_apply_btn = (RelativeLayout)convertView.findViewById(R.id.freeapply_rlyt_apply_btn); //申请
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            // Set on every bind, so a recycled row always has this adapter's button background.
            viewHolder.freeapply_rlyt_apply_btn1.setBackgroundResource(R.anim.apply_free_btn_selector);
            //            图片url
            BitmapManager.getInstance(ApplyProbationActivity.this).display(viewHolder.freeapply_iv, allApplyList.get(position).cover, 0, 0,0,0);
            viewHolder.freeapply_tv_name.setText(allApplyList.get(position).title);
            viewHolder.freeapply_tv_pice.setText("￥ " + allApplyList.get(position).price);
            viewHolder.freeapply_tv_num.setText("共 " + allApplyList.get(position).totalCount + " 份");
            viewHolder.freeapply_tv_applynum.setText("已有 " + allApplyList.get(position).exchangeCount + " 人申请");
            // The remaining-days text is shown only when both start_time and end_time are non-empty;
            // otherwise it is cleared, so a recycled row does not keep another item's days.
            if(!"".equals(allApplyList.get(position).start_time) && !"".equals(allApplyList.get(position).end_time)){
                viewHolder.freeapply_tv_time.setText("距离活动结束还有 " + allApplyList.get(position).remaining_days + " 天");
            }else{
                viewHolder.freeapply_tv_time.setText("");
            }
            // Listeners are set again on every bind, with the final position, so a recycled row
            // opens the item it now shows. The image and the apply button both open the detail
            // screen with the item's id as the "id" extra.
            viewHolder.freeapply_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", allApplyList.get(position).id);
                    intent.setClass(ApplyProbationActivity.this, ApplyProbationDetailActivity.class);
                    startActivity(intent);
                }
            });
            viewHolder.freeapply_rlyt_apply_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", allApplyList.get(position).id);
                    intent.setClass(ApplyProbationActivity.this, ApplyProbationDetailActivity.class);
                    startActivity(intent);
                }
            });
            return convertView;
        }
        class ViewHolder{
            RelativeLayout freeapply_rlyt_apply_btn1;
            ImageView freeapply_iv;
            TextView freeapply_tv_name;
            TextView freeapply_tv_num;
            TextView freeapply_tv_pice;
            TextView freeapply_tv_applynum;
            TextView freeapply_tv_time;
            RelativeLayout freeapply_rlyt_apply_btn;
        }

    }

    /**
     * Reuses the sample-row layout for the new-product list. Every row hides the apply block and
     * the price, count and time sections, so it shows only the image, the title and a details
     * button; taps open ProbationDetailActivity instead.
     */
    private class ProbationAdapter extends BaseAdapter {
        ArrayList<ApplyBean> allNewProbationList;
        ViewHolder viewHolder;
        public ProbationAdapter(ArrayList<ApplyBean> allNewProbationList){
            this.allNewProbationList = allNewProbationList;
        }

        @Override
        public int getCount() {
            return allNewProbationList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                viewHolder=new ViewHolder();
                convertView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.applyprobation_freeapply_item, null);
                viewHolder.freeapply_rlyt_apply_btn1 = (RelativeLayout)convertView.findViewById(R.id.freeapply_rlyt_apply_btn1);
                viewHolder.shenqing_shiyong = (TextView)convertView.findViewById(R.id.shenqing_shiyong);
                viewHolder.freeapply_iv = (ImageView)convertView.findViewById(R.id.freeapply_iv);
                viewHolder.freeapply_tv_name = (TextView)convertView.findViewById(R.id.freeapply_tv_name); //标题
                viewHolder.freeapply_rlyt_apply_btn = (RelativeLayout)convertView.findViewById(R.id.freeapply_rlyt_apply_btn);//查看详情
                viewHolder.freeapply_rlyt_price = (RelativeLayout)convertView.findViewById(R.id.freeapply_rlyt_price); //价格
                viewHolder.freeapply_rlyt_num1 = (RelativeLayout)convertView.findViewById(R.id.freeapply_rlyt_num1); //单个
                viewHolder.freeapply_rlyt_num = (RelativeLayout)convertView.findViewById(R.id.freeapply_rlyt_num); //数量
                viewHolder.freeapply_rlyt_num_time = (RelativeLayout)convertView.findViewById(R.id.freeapply_rlyt_num_time); //离结束时间
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            // Hidden on every bind, and this adapter never shows these views, so recycled rows
            // need no restore.
            viewHolder.freeapply_rlyt_apply_btn1.setVisibility(View.GONE);
            viewHolder.freeapply_rlyt_apply_btn1.setBackgroundResource(R.anim.apply_new_btn_selector);
            // Relabels the button text view that the shared layout provides.
            viewHolder.shenqing_shiyong.setText("查看详情");
//          图片url
            BitmapManager.getInstance(ApplyProbationActivity.this).display(viewHolder.freeapply_iv, allNewProbationList.get(position).cover, 0, 0,0,0);
            viewHolder.freeapply_tv_name.setText(allNewProbationList.get(position).title);
            viewHolder.freeapply_rlyt_price.setVisibility(View.GONE);
            viewHolder.freeapply_rlyt_num1.setVisibility(View.GONE);
            viewHolder.freeapply_rlyt_num.setVisibility(View.GONE);
            viewHolder.freeapply_rlyt_num_time.setVisibility(View.GONE);
            // As in ApplyAdapter, the listeners are set again on every bind with the final
            // position, so taps open the item the row now shows.
            viewHolder.freeapply_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", allNewProbationList.get(position).id);
                    intent.setClass(ApplyProbationActivity.this, ProbationDetailActivity.class);
                    startActivity(intent);
                }
            });
            viewHolder.freeapply_rlyt_apply_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id",allNewProbationList.get(position).id);
                    intent.setClass(ApplyProbationActivity.this, ProbationDetailActivity.class);
                    startActivity(intent);
                }
            });
            return convertView;
        }
        class ViewHolder{
            RelativeLayout freeapply_rlyt_apply_btn1;
            ImageView freeapply_iv;
            TextView freeapply_tv_name;
            TextView shenqing_shiyong;
            RelativeLayout freeapply_rlyt_apply_btn;
            RelativeLayout freeapply_rlyt_price; //价格
            RelativeLayout freeapply_rlyt_num1; //单个
            RelativeLayout freeapply_rlyt_num; //数量
            public RelativeLayout freeapply_rlyt_num_time; //离结束时间
        }

    }

    /**
     * Returns the number of calendar days from the date of start to the date of end, both parsed
     * as "yyyy-MM-dd HH:mm:ss", or -1 when either does not parse.
     */
    public static int getDaysBetween(String start,String end){
      // A new formatter is made on each call. It parses in its default time zone, which is also
      // the zone used for the day offsets below.
      SimpleDateFormat df = new SimpleDateFormat(datetimeFormater);
      long startMillis = 0;
      long endMillis =0;
      try {
      startMillis=df.parse(start).getTime();
      endMillis=df.parse(end).getTime();
      } catch (ParseException e) {
      e.printStackTrace();
      // A real result of -1, when end falls one day before start, looks the same as this failure.
      return -1;
      }
      // Whole dates are compared, as local days since the epoch, so a span across a month or year
      // end counts right: day 30 to day 2 of the next month is 3 days in a 31-day month.
      TimeZone tz = df.getTimeZone();
      // Each instant is shifted by its zone offset to local wall time and then divided down to
      // whole days. Start at 23:00 and end at 01:00 the next day gives 1, although only two hours
      // pass.
      int day=(int) ((endMillis + tz.getOffset(endMillis)) / DateUtils.DAY_IN_MILLIS - (startMillis + tz.getOffset(startMillis)) / DateUtils.DAY_IN_MILLIS);
      return day;
    }

}
