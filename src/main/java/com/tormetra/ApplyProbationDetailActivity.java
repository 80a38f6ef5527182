/*
 * Shows one trial product's detail and lets the user apply for it. process sizes the dialog
 * buttons from the screen width, reads the product id from the launching intent and requests the
 * detail along with the current user id. inflateContentViews branches on the result type: an
 * ApplyDetailBean fills the header and renders the HTML description in a WebView, and an Integer
 * is read as the outcome of an application. The apply button sends a logged-out user to
 * LoadingActivity first, and a successful login result reloads the detail so it reflects that
 * user.
 */
package com.tormetra;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.bean.ApplyDetailBean;
import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.newcache.BitmapManager;
import com.tormetra.parse.ApplyDetailParser;
import com.tormetra.parse.ApplyPopuParser;

import java.util.HashMap;

/**
 * 试用申请详情
 */
public class ApplyProbationDetailActivity extends BaseActivity {
	// 商品试用实体类
	private ApplyDetailBean applyDetailBean;
	// 获取title布局
	private RelativeLayout apply_head;
	/**
	 * Product id from the launching intent; sent with both requests and forwarded to
	 * ApplyNewActivity.
	 */
	private String id;
	// 标题栏的返回键和标题
	private TextView probationDetailBack, probationDetailName;
	private TextView apply_tv_allreport;
	private TextView apply_tv_report;
	// 弹窗按钮的宽和高
	private int width, height;
	private RelativeLayout applyprobationdetail_body, apply_rlyt_tip;
	private ImageView freeapply_iv;
	private TextView freeapply_tv_name, freeapply_tv_pice,
	freeapply_tv_num, freeapply_tv_applynum, freeapply_tv_time;
	TextView freeapply_tv_num1;
	RelativeLayout freeapply_rlyt_num1, freeapply_rlyt_num;
	private PopupWindow apply_popu;
	private RelativeLayout freeapply_iv_apply_btn;
	private TextView freeapply_iv_apply_btn1;
	// 申请试用popuwindow
	private EditText request_et_name, request_et_phone, request_et_address,
	request_et_category;
	private TextView confrimBtn, cancleBtn;
	private ImageView cancle_arrow;
	private Gallery request_gallery_push;
	// 接收 popuwindow 中的推送设置
	private ImageView request_iv_push;
	/**
	 * Indexed by the push state: index 0 shows while push is on (pushFlag 0), index 1 while it is
	 * off (pushFlag 1).
	 */
	private int[] onoff = new int[]{R.drawable.push_yes, R.drawable.push_no};
	// 标示推送的开关
	private int pushFlag=0;
	// 给服务终端的的推送状态：0为停止推送，１为开始推送
	private String receive_statu="1";
	/**
	 * Outcome code of the last application reply; stays -1 until one arrives, and 0 means success.
	 */
	private int code=-1;
	private WebView introduce_web;
	WebView detail_web;
	
	/**
	 * 返回键所在布局
	 */
	View ll_head_left;
	
	@Override
	protected void initialize() {
		mHideInfoBar = true;
		mHideTitleBar = true;
		mHasTitle = true;
		mHasNavigateBar = true;
		mShowBody = true;
		mIsTop = false;
	}
	
	@Override
	protected View createHead() {
		RelativeLayout applyprobation_head = (RelativeLayout) getLayoutInflater().inflate(R.layout.app_head, null);
		probationDetailBack = (TextView) applyprobation_head.findViewById(R.id.tv_head_left);
		RelativeLayout app_header1 = (RelativeLayout)applyprobation_head.findViewById(R.id.app_header1);
		app_header1.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_title));
		ll_head_left = applyprobation_head.findViewById(R.id.ll_head_left);
		// Back is bound to the whole left area of the header, so onClickClient compares against
		// R.id.ll_head_left rather than the text view.
		ll_head_left.setOnClickListener(this);
		
		probationDetailBack.setVisibility(View.VISIBLE);
		probationDetailName=(TextView)applyprobation_head.findViewById(R.id.title);
		probationDetailName.setText("试用详情");
		return applyprobation_head;
	}
	
	@Override
	protected View createScrollBody() {
		applyprobationdetail_body = (RelativeLayout) getLayoutInflater().inflate(R.layout.applyprobationdetail_body, null);
		apply_head=(RelativeLayout)applyprobationdetail_body.findViewById(R.id.apply_head);
		freeapply_iv=(ImageView)apply_head.findViewById(R.id.freeapply_iv);
		freeapply_tv_name=(TextView)apply_head.findViewById(R.id.freeapply_tv_name);
		freeapply_tv_pice=(TextView)apply_head.findViewById(R.id.freeapply_tv_pice);
		freeapply_tv_num=(TextView)apply_head.findViewById(R.id.freeapply_tv_num);
		freeapply_tv_applynum=(TextView)apply_head.findViewById(R.id.freeapply_tv_applynum);
		freeapply_rlyt_num1=(RelativeLayout) apply_head.findViewById(R.id.freeapply_rlyt_num1);
		// Of the header rows, only freeapply_rlyt_num1 (the total count) is shown; the header's
		// own apply button and freeapply_rlyt_num are hidden, and apply_tv_btn in the body takes
		// the clicks instead.
		freeapply_rlyt_num1.setVisibility(View.VISIBLE);
		freeapply_tv_time=(TextView) apply_head.findViewById(R.id.freeapply_tv_time);
		freeapply_iv_apply_btn=(RelativeLayout) apply_head.findViewById(R.id.freeapply_rlyt_apply_btn1);
		freeapply_iv_apply_btn.setVisibility(View.GONE);
		freeapply_rlyt_num=(RelativeLayout) apply_head.findViewById(R.id.freeapply_rlyt_num);
		freeapply_rlyt_num.setVisibility(View.GONE);
		freeapply_tv_num1=(TextView)apply_head.findViewById(R.id.freeapply_tv_num1);
		freeapply_iv_apply_btn1=(TextView)applyprobationdetail_body.findViewById(R.id.apply_tv_btn);
		
		detail_web=(WebView) applyprobationdetail_body.findViewById(R.id.detail_web);
		detail_web.getSettings().setJavaScriptEnabled(true);
		detail_web.getSettings().setSupportZoom(false);  
		detail_web.getSettings().setBuiltInZoomControls(false);
		// Single-column layout with zoom off keeps the description at screen width; the CSS added
		// in inflateContentViews stretches images to match.
		detail_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		freeapply_iv_apply_btn1.setOnClickListener(this);
		
		return applyprobationdetail_body;
	}
	
	@Override
	protected void process(Bundle savedInstanceState) {
		
		// Two buttons share the screen width minus a 10dp gap, and the height keeps a 308:59 ratio
		// with integer division; for a 720px screen at density 2 this gives (720 - 20) / 2 = 350
		// and 350 * 59 / 308 = 67.
		width= (int) ((windowsWidth-10*dm.density)/2);
		height=width*59/308;
		
		Intent intent=getIntent();
		// Only an empty string is skipped; a missing extra returns null and is assigned, so id may
		// be null in the requests.
		if (!"".equals(intent.getStringExtra("id"))) {
			this.id=intent.getStringExtra("id");
		}
		// The detail is fetched at once; the views it fills were already built by createHead and
		// createScrollBody.
		requestDetailNetData();
	}
	
	@Override
	protected void onClickClient(View v) {
		Intent intent = new Intent();
		if (freeapply_iv_apply_btn1.getId()==v.getId()) {
			// Order matters: an existing application blocks the action before the login check, and
			// only a logged-in user reaches ApplyNewActivity. Before the detail has arrived (or
			// when it failed) no application is known, and the server refuses a second one.
			if (applyDetailBean != null && applyDetailBean.exchange_status.equals("1")) {
				Toast.makeText(this, "您已提交过申请", Toast.LENGTH_LONG).show();
			} else if(!UserBean.getInstance().isLoad()){
				intent.setClass(ApplyProbationDetailActivity.this, LoadingActivity.class);
				startActivityForResult(intent, 1111);
			} else {
				intent=new Intent();
				intent.setClass(ApplyProbationDetailActivity.this, ApplyNewActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		}
		// Tested separately from the apply branch; the two views have different ids, so at most
		// one branch acts per click.
		if (R.id.ll_head_left==v.getId()) {
			finish();
		}
	}
	
	private void validateApply(){
		// Fields are checked in form order after trimming and the first empty one stops the chain,
		// so a single hint shows per tap and the request goes out only when all four have text.
		if ("".equals(request_et_name.getText().toString().trim())) {
			// 错误消息提示
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
		} else if("".equals(request_et_phone.getText().toString().trim())){
			Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
		} else if("".equals(request_et_address.getText().toString().trim())){
			Toast.makeText(this, "请填写收件地址", Toast.LENGTH_SHORT).show();
		} else if("".equals(request_et_category.getText().toString().trim())){
			Toast.makeText(this, "请填写宠物品种", Toast.LENGTH_SHORT).show();
		} else {
			requestApplyData();
		}
	}
	
	// 申请popupwindow
	private void ApplyPopuWindow() { 
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.apply_request_popu, null);
		// The last argument makes the popup focusable, which lets its EditText fields take
		// keyboard input.
		apply_popu = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true); 
		apply_popu.showAtLocation(applyprobationdetail_body, Gravity.CENTER, 0, 0); 
		// 需要设置一下此参数，点击外边可消失
		apply_popu.setBackgroundDrawable(new BitmapDrawable()); 
		confrimBtn=(TextView) view.findViewById(R.id.confrim_tv_btn);
		cancleBtn=(TextView) view.findViewById(R.id.cancle_tv_btn);
		// Both dialog buttons take the width and height computed in process.
		confrimBtn.setWidth(width);
		confrimBtn.setHeight(height);
		cancleBtn.setWidth(width);
		cancleBtn.setHeight(height);
		confrimBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		cancle_arrow=(ImageView) view.findViewById(R.id.request_cancle_arrow);
		cancle_arrow.setOnClickListener(this);
		request_et_name=(EditText) view.findViewById(R.id.request_et_name);
		request_et_phone=(EditText) view.findViewById(R.id.request_et_phone);
		request_et_address=(EditText) view.findViewById(R.id.request_et_address);
		request_et_category=(EditText) view.findViewById(R.id.request_et_category);
		request_iv_push=(ImageView) view.findViewById(R.id.request_iv_push);
		
		request_iv_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips pushFlag between 0 and 1 and sets receive_statu to the opposite
				// string, so push off sends "0" and push on sends "1".
				if(pushFlag==0){
					request_iv_push.setBackgroundDrawable(getResources().getDrawable(onoff[1]));
					pushFlag=1;
					receive_statu="0";
				}else if(pushFlag==1){
					request_iv_push.setBackgroundDrawable(getResources().getDrawable(onoff[0]));
					pushFlag=0;
					receive_statu="1";
				}
			}
		});
	}
	
	private void dismissPopu(){
		if (apply_popu!=null && apply_popu.isShowing()) {
			apply_popu.dismiss();
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void requestDetailNetData() {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// Sent with the current user's id, which is why a login result triggers this request
		// again.
		dataMap.put("Action", "productInfo");
		dataMap.put("id", id);
		dataMap.put("user_id", UserBean.getInstance().getUser_id());
		dataMap.put("test", "tenfen");
		// A fresh task per request; mRequestTask keeps only the most recent one.
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE,AbstractNetworkWrapper.HTTP_TYPE_GET,ApplyDetailParser.class,dataMap);
	}
	
	@SuppressWarnings("unchecked")
	private void requestApplyData() {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// Application request: the four trimmed form values plus receive_statu from the push
		// toggle.
		dataMap.put("Action", "productTrial");
		dataMap.put("id", id);
		dataMap.put("user_id", UserBean.getInstance().getUser_id());
		dataMap.put("cmd", "trial_apply");
		dataMap.put("address", request_et_address.getText().toString().trim());//收件人地址 
		dataMap.put("mobile", request_et_phone.getText().toString().trim());//联系电话
		dataMap.put("consignee", request_et_name.getText().toString().trim());//提交时对应收件人
		dataMap.put("pet", request_et_category.getText().toString().trim());//宠物品种
		dataMap.put("receive_statu", receive_statu);//是否推送
		dataMap.put("test", "tenfen");
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE,AbstractNetworkWrapper.HTTP_TYPE_GET,ApplyPopuParser.class,dataMap);
	}
	
	@Override
	public void inflateContentViews(Object obj) {
		if(obj instanceof ApplyDetailBean ){
			applyDetailBean = (ApplyDetailBean) obj;
			// The cover image is loaded by BitmapManager into the header image view.
			BitmapManager.getInstance(ApplyProbationDetailActivity.this).display(freeapply_iv, applyDetailBean.cover, 0, 0, 0, 0);
			freeapply_tv_name.setText(applyDetailBean.title);
			freeapply_tv_pice.setText("￥ "+applyDetailBean.price);
			freeapply_tv_num1.setText("共 "+applyDetailBean.totalCount+" 份");
			freeapply_tv_applynum.setText("已有 "+applyDetailBean.exchangeCount+" 人申请");
			// The trial period in days, from the start date to the end date; left empty when a
			// date does not parse.
			int days = ApplyProbationActivity.getDaysBetween(applyDetailBean.start_time, applyDetailBean.end_time);
			freeapply_tv_time.setText(days < 0 ? "" : "试用期 " + days + " 天");
			// An empty description leaves the WebView untouched; otherwise the HTML fragment is
			// wrapped in a page whose CSS sets body and images to 100% width.
			if(!"".equals(applyDetailBean.description)){
				String beginHtml="<!DOCTYPE HTML>"
						+ "<html>"
						+ "<head>"
						+ "<style type=\"text/css\">"
						+ "body{width:100%;}"
						+ "img{width:100%;}"
						+ "</style>"
						+ "</head>"
						+ "<body>";
				String endHtml="</body>";
				String html=beginHtml+applyDetailBean.description+endHtml;
				detail_web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			}
			// "1" relabels the button, and onClickClient then answers a tap with a toast instead
			// of opening the form.
			if (applyDetailBean.exchange_status.equals("1")) {
				freeapply_iv_apply_btn1.setText("已申请");
			} else if(applyDetailBean.exchange_status.equals("0")){
				
			}
		}else if(obj instanceof Integer){
			// 0 shows success and closes the screen; any other code shows failure and keeps it
			// open.
			this.code = (Integer) obj;
			if (this.code==0) {
				Toast.makeText(this, "申请成功!", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(this, "申请失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent=new Intent();
		// Request 1111 is the LoadingActivity started from onClickClient; a 1111 result reloads
		// the detail for the newly logged-in user.
		if(requestCode==1111 && resultCode==1111){
			requestDetailNetData();
		}else if(requestCode==2222 && resultCode==1111){
			intent.putExtra("id", id);
			intent.setClass(this, FillInApplyReportActivity.class);
			startActivity(intent);
		}else if(requestCode==3333 && resultCode==1111){
			// Opens ApplyReportActivity only after a detail with a non-empty title has loaded,
			// passing the title as the "username" extra that decides the row label there.
			if (applyDetailBean!=null && !"".equals(applyDetailBean.title)) {
				intent.setClass(this, ApplyReportActivity.class);
				intent.putExtra("username", applyDetailBean.title);
				startActivity(intent);
			}
		}
		
	}
}
