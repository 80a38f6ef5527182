/*
 * Collects recipient details for a trial application of the item whose id arrives in the launching
 * intent. It checks that every field is filled and sends them as a GET request through
 * DataRequestTask, parsed by ApplyPopuParser. The result comes back through inflateContentViews:
 * an Integer 0 closes the screen with a success toast, and any other Integer shows a failure
 * toast. The header's left area closes the screen without submitting.
 */
package com.tormetra;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.bean.UserBean;
import com.tormetra.http.AbstractNetworkWrapper;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.HttpConnector;
import com.tormetra.parse.ApplyPopuParser;

import java.util.HashMap;

/**
 * 填写申请物料信息界面
 */
public class ApplyNewActivity extends BaseActivity {
	private EditText request_et_name, request_et_phone, request_et_address,
			request_et_category;
	private Gallery request_gallery_push;
	private ImageView request_iv_push;
	private String id = "";
	private TextView request_et_email, tv_head_right, tv_head_left,
			tv_head_title, apply_tv_btn;
	private EditText report_et;
	private ImageView report_iv_one;
	private View ll_head_left;
	private TextView confrimBtn, cancleBtn;
	private ImageView cancle_arrow;
	// 开关
	private int[] onoff = { R.drawable.push_yes, R.drawable.push_no };
	private int pushFlag = 0;
	private String receive_statu = "1";
	Drawable drawable;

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
	protected void onResume() {
		super.onResume();
		// Locks the screen to portrait each time it resumes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void process(Bundle savedInstanceState) {
		Intent in = getIntent();
		// An empty id extra leaves the field at its empty default. Any other value replaces it,
		// including the null that getStringExtra returns when the extra is missing.
		if (!"".equals(in.getStringExtra("id"))) {
			id = in.getStringExtra("id");
		}
	}

	@Override
	protected View createHead() {
		RelativeLayout appreport_head = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.app_head, null);
		tv_head_left = (TextView) appreport_head
				.findViewById(R.id.tv_head_left);
		tv_head_left.setVisibility(View.VISIBLE);

		ll_head_left = appreport_head.findViewById(R.id.ll_head_left);
		ll_head_left.setOnClickListener(this);

		tv_head_title = (TextView) appreport_head.findViewById(R.id.title);
		tv_head_title.setText("填写申请信息");
		return appreport_head;
	}

	@Override
	protected void onClickClient(View v) {
		// Clicks are told apart by view id. The submit button only starts validation, and the
		// request is sent only if validation passes.
		if (apply_tv_btn.getId() == v.getId()) {
			validateApply();

		} else if (ll_head_left.getId() == v.getId()) {
			this.finish();
		}
	}

	@Override
	protected View createScrollBody() {
		RelativeLayout applyreport_body = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.apply_request_new, null);
		request_et_name = (EditText) applyreport_body
				.findViewById(R.id.request_et_name);
		request_et_phone = (EditText) applyreport_body
				.findViewById(R.id.request_et_phone);
		request_et_address = (EditText) applyreport_body
				.findViewById(R.id.request_et_address);
		request_et_category = (EditText) applyreport_body
				.findViewById(R.id.request_et_category);
		request_iv_push = (ImageView) applyreport_body
				.findViewById(R.id.request_iv_push);
		apply_tv_btn = (TextView) applyreport_body
				.findViewById(R.id.apply_tv_btn);
		apply_tv_btn.setOnClickListener(this);
		request_iv_push.setOnClickListener(this);
		request_et_email = (EditText) applyreport_body
				.findViewById(R.id.request_et_email);
		return applyreport_body;
	}

	/**
	 * 数据请求回调
	 */
	private int code = -1;

	@Override
	public void inflateContentViews(Object obj) {
		
		// Only Integer results are handled here; any other object goes straight to the superclass.
		// super.inflateContentViews is called in every case, even after finish() on success.
		if(obj instanceof Integer){
			code=(Integer)obj;
			if(code==0){
				Toast.makeText(this, "申请成功!", Toast.LENGTH_SHORT).show();
				this.finish();
			}else {
				Toast.makeText(this, "申请失败!", Toast.LENGTH_SHORT).show();
			}
		}
		
		super.inflateContentViews(obj);
	}

	/**
	 * 请求服务器申请数据
	 */
	private void requestApplyData() {
		// Fixed Action, cmd and test values go with the item id, the user id from the UserBean
		// singleton, and the trimmed form fields.
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("Action", "productTrial");
		dataMap.put("id", id);
		dataMap.put("user_id",UserBean.getInstance().getUser_id());
		dataMap.put("cmd", "trial_apply");
		dataMap.put("address", request_et_address.getText().toString().trim());
		dataMap.put("mobile", request_et_phone.getText().toString().trim());
		dataMap.put("consignee", request_et_name.getText().toString().trim());
		dataMap.put("pet", request_et_category.getText().toString().trim());
		dataMap.put("email", request_et_email.getText().toString().trim());
		dataMap.put("test", "tenfen");
		// A fresh task is created for each submission.
		mRequestTask = new DataRequestTask(this);
		mRequestTask.execute(HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET,
				ApplyPopuParser.class, dataMap);
	}

	private void validateApply() {
		// Fields are checked in order: name, phone, address, pet category, email. The first blank
		// one shows its toast and stops. For example, a name of "  " trims to "" and prompts for
		// the name. The request is sent only when all five are non-empty after trimming.
		if ("".equals(request_et_name.getText().toString().trim())) {
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
		} else if ("".equals(request_et_phone.getText().toString().trim())) {
			Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
		} else if ("".equals(request_et_address.getText().toString().trim())) {
			Toast.makeText(this, "请填写收件地址", Toast.LENGTH_SHORT).show();
		} else if ("".equals(request_et_category.getText().toString().trim())) {
			Toast.makeText(this, "请填写宠物品种", Toast.LENGTH_SHORT).show();
		} else if ("".equals(request_et_email.getText().toString().trim())) {
			Toast.makeText(this, "请填写邮箱地址", Toast.LENGTH_SHORT).show();
		} else
			requestApplyData();
	}
}
