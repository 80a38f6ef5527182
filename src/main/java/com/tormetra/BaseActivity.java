/*
 * Builds every screen of the app on one shared frame. In onCreate, the subclass's initialize()
 * sets the layout flags and mIsTop, then the activity joins the top or child page list, inflates
 * the frame, fills its head, body and foot slots from overridable factory methods, and finally
 * calls process(). onResume keeps calling requestNetData while mIsConnected stays false; results
 * come back through inflateContentViews or onDataRequestError. Pages share state through the
 * static display metrics, the SingletonRecord "CURRENTPAGE" entry that keeps the bottom-bar tab in
 * step between top and child pages, and one AlertDialog.Builder reused by every dialog.
 */
package com.tormetra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.bean.BasePageBean;
import com.tormetra.bean.UserBean;
import com.tormetra.bean.UserEntityBean;
import com.tormetra.cache.ImageFactory;
import com.tormetra.cache.ImageInfo;
import com.tormetra.cache.ImageTask;
import com.tormetra.cache.ImageTaskExecutor;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.DataRequestTask;
import com.tormetra.http.ErrorInfo;
import com.tormetra.http.IParser;
import com.tormetra.tools.ActivityModel;
import com.tormetra.tools.CXJsonNode;
import com.tormetra.tools.ClassRepository;
import com.tormetra.tools.Constant;
import com.tormetra.tools.LogPrinter;
import com.tormetra.tools.SingletonChildUtil;
import com.tormetra.tools.SingletonRecord;
import com.tormetra.tools.SingletonTopUtil;
import com.tormetra.tools.StreamTool;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public abstract class BaseActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * Static, so all instances share it. getDisplayMetrics fills it only while it is null, so it
	 * keeps the measurements taken by the first activity that asked.
	 */
	protected static DisplayMetrics dm;
	
	final public HashMap<String, String> paramsMap = new HashMap<String, String>();
	
	protected LinearLayout mRootLayout;//根布局
	
	public int windowsWidth = 0;//手机屏幕宽度
	
	public int windowsHeight = 0; //手机屏幕高度
	
	protected ImageFactory mImageFactory;// 新的缓存类

	protected ImageTaskExecutor mTaskExecutor;// 新的图像请求线程类

	protected DataRequestTask mRequestTask;// 请求数据的任务类
	
	/**
	 * Must be set in initialize(), because addActivityToManager reads it right after. It picks the
	 * top or child page list, decides whether back on tab 1 asks to exit, and decides whether the
	 * page writes CURRENTPAGE (top) or reads it (child).
	 */
	protected boolean mIsTop;
	
	/**
	 * True from onCreate/onStart until onStop. The loading, simple and alertDialog dialogs are
	 * only shown while it is true.
	 */
	protected boolean mIsActive;
	
	/**
	 * Read by checkAndroidHead right after initialize(). requestWindowFeature must run before
	 * setContentView, which createMainLayout calls later, so the flag has to be set in
	 * initialize().
	 */
	protected boolean mHideTitleBar;//是否隐藏系统的标题栏
	
	protected boolean mHasTitle;//是否有标题
	
	protected boolean mHideInfoBar;//是否隐藏
	
	protected boolean mHasNavigateBar;//是否显示底栏
	
	protected boolean mShowBody;//切换中间内容页
	
	protected AlertDialog mSimpleAlertDialog;//普通提示
	
	protected AlertDialog mCustomAlertDialog;//自定义提示框;
	
	/**
	 * The one builder behind almost every dialog here. Title, message, buttons and cancelable
	 * settings persist from one dialog to the next unless overwritten, which is why callers reset
	 * the negative button and the cancelable flag after showing.
	 */
	private AlertDialog.Builder  builer;
	
	protected ImageView mLeftHeadBtn;//左按钮
	
	protected ImageView mRightHeadBtn;//右按钮
	
	private LinearLayout mHeadLayout;//头部布局
	
	private LinearLayout mScrollLayout;//滚动页
	
	private LinearLayout mLinearLayout;//静态页
	
	private LinearLayout mFootLayout;//底部布局
	
	/**
	 * While this stays false, every onResume calls requestNetData again.
	 */
	protected boolean mIsConnected;//是否请求到网络数据
	
	/**
	 * A new ProgressDialog is created for each show. mOnKeyListener is attached so back presses
	 * reach this class while it is up.
	 */
	protected ProgressDialog mLoadingDialog;
	
	public DisplayMetrics mDisplayMetrics;
	
	/**
	 * Loaded once in onCreate from currentPageId, after initialize() has run.
	 */
	protected BasePageBean mBasePageBean;//页面实体对象
	
	/**布局*/
	private RelativeLayout rl_toolbar1;
	private RelativeLayout rl_toolbar2;
	private RelativeLayout rl_toolbar3;
	private RelativeLayout rl_toolbar4;
	/**文本*/
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	
	/**
	 * Tab number 1 to 4 highlighted by changeFocus. Together with mIsTop, the value 1 makes the
	 * back key ask to exit instead of closing.
	 */
	protected int mCurrentPage = 1;//默认一级
	
	/**
	 * Key passed to ActivityModel.getPageConfig in onCreate, so a subclass must assign it before
	 * onCreate reaches getModulesById.
	 */
	protected String currentPageId = "";
	
	/**
	 * 加载对话框的按键监听
	 */
	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

		// Only attached to the loading dialog. A back press closes the dialog; on tab 1 of a top
		// page it then asks to exit, otherwise it cancels a still-running request task and
		// finishes the page. Returning true for every key, including ACTION_UP and non-back keys,
		// consumes them, so the dialog's own back handling never runs.
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			LogPrinter.debugError("onKey");
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// 如果加载对话框正在显示则关闭
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					dismissLoadingDialog();
				}
				if (mIsTop && mCurrentPage==1) {// 如果是主界面，提示退出
					showExitDialog();
				} else {
					// AsyncTask.cancel(true) interrupts the worker and suppresses onPostExecute,
					// so the result is not delivered to a page that is closing.
					if(mRequestTask != null && mRequestTask.getStatus() != AsyncTask.Status.FINISHED){//判断是否存在正在执行的异步任务，
						mRequestTask.cancel(true);
					}
					finish();
				}
			}
			return true;
		}

	};
	
	/**
	 * 初始化mHideTitleBar
	 */
	protected abstract void initialize();

	/**
	 * 处理子类的点击事件
	 */
	protected abstract void onClickClient(View v);

	/**
	 * <p>
	 * 主要是用来填充新布局特性样式
	 * <p>
	 * 
	 * @param savedInstanceState
	 */
	protected void process(Bundle savedInstanceState) {
	}

	/**
	 * The order matters. initialize() sets the flags that everything after it reads. The title
	 * feature is requested before createMainLayout calls setContentView. The metrics exist before
	 * checkFoot sizes the bar. The frame is inflated before checkHead/Body/Foot fill its slots.
	 * process() runs last, so it sees the finished layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsActive = true;
		builer = new AlertDialog.Builder(this);
		LogPrinter.debugError("BaseActivity.onCreate(): " + this);
		initialize();
		checkAndroidHead();//检查是否需要隐藏安卓系统标题
		addActivityToManager();//加入管理类中
		//创建缓存管理类引用
		mImageFactory = new ImageFactory();
		
		this.windowsWidth = getWindowManager().getDefaultDisplay().getWidth();// 获取窗口宽度
		this.windowsHeight = getWindowManager().getDefaultDisplay().getHeight();// 获取窗口高度
		// Also publishes the shared density to Constant for code outside activities.
		BaseActivity.dm = BaseActivity.getDisplayMetrics(this);
		Constant.density = dm.density;
		// Per-instance metrics, measured fresh for this activity. checkFoot uses their density for
		// the bar height.
		mDisplayMetrics = new DisplayMetrics();// 创建了一张白纸
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);// 给白纸设置宽高
		
		getModulesById();
		createMainLayout();//根页面布局
		checkHead();//头部标题页面布局
		checkBody();//切换内容页面布局
		checkFoot();//底部导航栏
		//页面切换效果
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		process(savedInstanceState);
	}
	
	/**
	 * 获取页面配置信息
	 */
	private void getModulesById(){
		mBasePageBean = ActivityModel.getPageConfig(getApplication(), currentPageId);
	}
	
	private final void errorProcess(){
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace();
				LogPrinter.debugError("崩溃时间:"+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())));
				LogPrinter.debugError("崩溃简短信息:"+ex.getMessage());
				LogPrinter.debugError("崩溃线程名称:"+thread.getName()+"崩溃线程ID:"+thread.getId());
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				PrintWriter pw = new PrintWriter(outStream);
				ex.printStackTrace(pw);
				
				Intent intent = new Intent();
				intent.putExtra("errorInfo", outStream.toString());
				startActivity("000000", 0, intent);
				exitApp();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LogPrinter.debugError("BaseActivity.onStart(): " + this);
		mIsActive = true;
		// A fresh executor on every start, because onStop terminates the previous one.
		// inflateImage submits to whichever executor is current.
		mTaskExecutor = new ImageTaskExecutor();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(mIsTop){
			SingletonRecord.getInstance().getRecordMap().put("CURRENTPAGE", Integer.toString(mCurrentPage));
		}else{
			String pageTemp = SingletonRecord.getInstance().getRecordMap().get("CURRENTPAGE");
			if(pageTemp != null && !pageTemp.equals("")){
				mCurrentPage = Integer.parseInt(pageTemp);
			}else{
				mCurrentPage = 1;
			}
		}
			
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
		// Coming back to a top page closes every child page opened over any tab.
		if (mIsTop){
			finishAllChildrenPage();
		}
		
		LogPrinter.debugError("BaseActivity.onResume(): " + this);
		
		if (!mIsConnected) {
			requestNetData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//统计界面
		MobclickAgent.onPause(this);
		LogPrinter.debugError("BaseActivity.onPause(): " + this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogPrinter.debugError("BaseActivity.onStop(): " + this);
		mIsActive = false;
		dismissLoadingDialog();
		dismissSimpleAlertDialog();
		dismissCustomAlertDialog();
		mTaskExecutor.terminateTaskThread();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the cached bitmaps when the page is destroyed. The field is nulled afterwards, so
		// the factory is not reached again from this instance.
		mImageFactory.recycleBitmaps();
		mImageFactory = null;
		overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		
		removeActivityFromManager();
	}

	/**
	 * Hook with no base behaviour. onResume calls it each time mIsConnected is still false.
	 */
	protected void requestNetData() {
	};
	
	/**
	 * <p>
	 * 用于模板框架中完成，后期一般不做修改
	 * <p>
	 * 
	 * @param obj
	 */
	public void inflateContentViews(final Object obj) {
		// The base version only closes the loading dialog. loadLocalJson delivers its parse result
		// here on the UI thread, and an override that skips super leaves the dialog showing.
		dismissLoadingDialog();
	}
	
	@Override
	public void onClick(View v) {
		// Every view that uses this activity as its listener lands in onClickClient. The bottom
		// bar has its own listener and does not come here.
		onClickClient(v);
	}

	/**
	 * 添加Activity至对应的Activity管理队列中
	 */
	private void addActivityToManager(){
		// The lists hold soft references, so a page the system has collected reads back as null.
		// finishAllChildrenPage and finishAllPage skip those entries.
		if(mIsTop){
			SingletonTopUtil.getInstance().getActivityList().add(new SoftReference<Activity>(this));
			LogPrinter.debugError("SingletonTopUtil hashCode: " + SingletonTopUtil.getInstance().hashCode());
		}else{
			SingletonChildUtil.getInstance().getActivityList().add(new SoftReference<Activity>(this));
			LogPrinter.debugError("SingletonChildUtil hashCode : " + SingletonChildUtil.getInstance().hashCode());
		}
	}
	
	/**
	 * 从对应的Activity中移除该Activity
	 */
	private void removeActivityFromManager(){
		if(mIsTop){
			removeReference(SingletonTopUtil.getInstance().getActivityList());
		}else{
			removeReference(SingletonChildUtil.getInstance().getActivityList());
		}
	}

	/**
	 * 队列中保存的是软引用，需按引用的对象移除
	 */
	private void removeReference(ArrayList<SoftReference<Activity>> list){
		// Matches by identity, so only this instance's entry goes, and entries already cleared to
		// null stay in the list. Iterator.remove avoids ConcurrentModificationException while
		// walking the list.
		Iterator<SoftReference<Activity>> iterator = list.iterator();
		while(iterator.hasNext()){
			if(iterator.next().get() == this){
				iterator.remove();
			}
		}
	}

	/**
	 * 改变点击底栏导航到某一页时相应的改变
	 */
	private void changeFocus(){
		// Gives the tab for mCurrentPage the select background and white text, and gives the other
		// three the normal background. Example: with mCurrentPage 3, tv_3 turns white and gets
		// toolbar_3_select, while tv_1, tv_2 and tv_4 get their normal drawables. Values outside
		// 1–4 change nothing. Only the chosen tab's text colour is touched.
		switch (mCurrentPage) {
		case 1:
			tv_1.setTextColor(Color.WHITE);
			tv_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_1_select));
			tv_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_2_normal));
			tv_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_3_normal));
			tv_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_4_normal));
			break;
		case 2:
			tv_2.setTextColor(Color.WHITE);
			tv_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_1_normal));
			tv_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_2_select));
			tv_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_3_normal));
			tv_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_4_normal));
			break;
		case 3:
			tv_3.setTextColor(Color.WHITE);
			tv_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_1_normal));
			tv_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_2_normal));
			tv_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_3_select));
			tv_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_4_normal));
			break;
		case 4:
			tv_4.setTextColor(Color.WHITE);
			tv_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_1_normal));
			tv_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_2_normal));
			tv_3.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_3_normal));
			tv_4.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_4_select));
			break;
		}
		
	}
	/**
	 * 导航栏按钮的点击事件
	 */
	private class NavigateOnclickListener implements View.OnClickListener{

		/**
		 * Child pages are closed before switching tabs. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
		 * existing instance of the target forward rather than stacking a new one, and that
		 * instance then receives onNewIntent. The tag is the Integer set in findNavigateButton,
		 * read back through its string form.
		 */
		public void onClick(View v) {
			Intent it = new Intent();
			it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			//结束之前所有的子页面
			finishAllChildrenPage();
			switch (Integer.parseInt(v.getTag().toString())) {
			case 100000:
				SingletonRecord.getInstance().getRecordMap().put("100000", "1");
				it.setClass(BaseActivity.this, AInformationActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				break;
			case 101000:
				SingletonRecord.getInstance().getRecordMap().put("101000", "2");
				it.setClass(BaseActivity.this, ApplyProbationActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				break;
			case 102000:
				SingletonRecord.getInstance().getRecordMap().put("102000", "3");
				it.setClass(BaseActivity.this, AMagazineActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				break;
			case 103000:
				SingletonRecord.getInstance().getRecordMap().put("103000", "4");
				// The fourth tab opens the user page only when UserBean reports a loaded user.
				// Otherwise it opens LoadingActivity, and the "from" extra names the page
				// requested.
				if(UserBean.getInstance().isLoad()){//若登录则个人中心，未登录跳转验证身份页面
					it.setClass(BaseActivity.this, AMoreActivity.class);
				}else{
					// Pages that read CURRENTPAGE (non-top pages in checkFoot and onRestart) will
					// then highlight tab 4.
					SingletonRecord.getInstance().getRecordMap().put("CURRENTPAGE", "4");
					it.setClass(BaseActivity.this, LoadingActivity.class);
					it.putExtra("from", "AMoreActivity");
				}
				
				startActivity(it);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				break;
			default:
				// A tag outside the four known values starts nothing. It only resets the shared
				// tab to 1.
				SingletonRecord.getInstance().getRecordMap().put("CURRENTPAGE", "1");
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				break;
			}
			LogPrinter.debugError("v.getTag().toString() = " + v.getTag().toString());
		}
		
	}
	
	/**
	 * 底栏导航按钮
	 */
	private void findNavigateButton(){
		// findViewById can only find these views because checkFoot has already added the inflated
		// bar to the root layout set as the content view. One listener instance serves all four
		// tabs.
		NavigateOnclickListener navigateOnclickListener = new NavigateOnclickListener();
		
		/**报名须知*/
		rl_toolbar1 = (RelativeLayout) findViewById(R.id.rl_toolbar_1);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		// These tag values are exactly the cases NavigateOnclickListener switches on.
		rl_toolbar1.setTag(100000);
		rl_toolbar1.setOnClickListener(navigateOnclickListener);
		
		/**预约试读*/
		rl_toolbar2 = (RelativeLayout) findViewById(R.id.rl_toolbar_2);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		rl_toolbar2.setTag(101000);
		rl_toolbar2.setOnClickListener(navigateOnclickListener);
		
		/**精提杂志*/
		rl_toolbar3 = (RelativeLayout) findViewById(R.id.rl_toolbar_3);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		rl_toolbar3.setTag(102000);
		rl_toolbar3.setOnClickListener(navigateOnclickListener);
		
		/**更多*/
		rl_toolbar4 = (RelativeLayout) findViewById(R.id.rl_toolbar_4);
		tv_4 = (TextView) findViewById(R.id.tv_4);
		rl_toolbar4.setTag(103000);
		rl_toolbar4.setOnClickListener(navigateOnclickListener);
	}
	
	/**
	 * 创建根布局
	 */
	private void createMainLayout(){
		// The frame supplies four slots: title bar, scroll body, settled body and foot bar.
		// Setting it as the content view here lets later addView calls into the slots appear on
		// screen.
		mRootLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.frame, null);
		mHeadLayout = (LinearLayout)mRootLayout.findViewById(R.id.titleBar);
		mScrollLayout = (LinearLayout)mRootLayout.findViewById(R.id.scrollBody);
		mLinearLayout = (LinearLayout)mRootLayout.findViewById(R.id.settledBody);
		mFootLayout = (LinearLayout)mRootLayout.findViewById(R.id.footBar);
		setContentView(mRootLayout);
	}

	/**
	 * 检查是否需要隐藏系统标题栏
	 */
	private void checkAndroidHead() {
		// requestWindowFeature throws if called after content is set, which is why onCreate calls
		// this before createMainLayout.
		if (mHideTitleBar) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}
	
	/**
	 * 检查是否需要创建标题
	 */
	private void checkHead(){
		// Nothing is added when the flag is off or createHead returns null.
		if (mHasTitle) {
			LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			View view = createHead();
			if (view != null) {
				mHeadLayout.addView(view, headParams);
			}
		}
	}
	
	/**
	 * Default header: a centred RelativeLayout holding one white 20sp title filling it. Subclasses
	 * override it to supply their own header.
	 */
	protected View createHead(){
		RelativeLayout layout = new RelativeLayout(this);
		layout.setGravity(Gravity.CENTER);
		//标题栏中文字部分“名称”
		TextView titleText = new TextView(this);
		titleText.setText("客户名称");
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(20);
		titleText.setGravity(Gravity.CENTER);
		layout.addView(titleText, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		return layout;
	}
	
	/**
	 * 是否切换中间内容
	 */
	private void checkBody(){
		// If both bodies are supplied the linear one wins, because the scroll body is hidden below
		// even though it was added.
		if(mShowBody){
			//设置中间的布局
			LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// Other cases: with only a scroll body, the scroll slot is shown and the linear slot
			// goes; with neither, both slots go; when mShowBody is false, both keep the frame's
			// own visibility.
			View viewSV = createScrollBody();//动态部分，滚动类布局
			if (viewSV != null) {
				mScrollLayout.setVisibility(View.VISIBLE);
				mScrollLayout.addView(viewSV, bodyParams);
			}else{
				mScrollLayout.setVisibility(View.GONE);
			}
			View viewLL = createLinearBody();//静态部分，纯线性布局
			if (viewLL != null) {
				mLinearLayout.setVisibility(View.VISIBLE);
				mScrollLayout.setVisibility(View.GONE);
				mLinearLayout.addView(viewLL, bodyParams);
			}else{
				mLinearLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 个体创建滚动界面,若不进行设置
	 * @return
	 */
	protected View createScrollBody(){
		// Returning null by default hides the scroll slot in checkBody.
		return null;
	}
	
	protected View createLinearBody(){
		// A non-null view fills the settled slot and hides the scroll slot.
		return null;
	}
	
	private void checkFoot(){
		// The bar height is 59 dp in pixels, truncated by the int cast. Density 2.0 gives 118 px,
		// and density 1.5 gives 88.5, which becomes 88. The tab bookkeeping below applies only to
		// the default bar used when createFoot returns null.
		if(mHasNavigateBar){
			View view = createFoot();
			LinearLayout.LayoutParams footParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,(int)(59 * mDisplayMetrics.density));
			if(view == null){
				LinearLayout footLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.toolbarlinearlayout, null);
				mFootLayout.addView(footLinearLayout, footParams);
				findNavigateButton();
				// Same sync as onRestart, so the bar is highlighted right on first display. The
				// top page writes its tab and a child page reads it, defaulting to 1.
				if(mIsTop){
					SingletonRecord.getInstance().getRecordMap().put("CURRENTPAGE", Integer.toString(mCurrentPage));
				}else{
					String pageTemp = SingletonRecord.getInstance().getRecordMap().get("CURRENTPAGE");
					if(pageTemp != null && !pageTemp.equals("")){
						mCurrentPage = Integer.parseInt(pageTemp);
					}else{
						mCurrentPage = 1;
					}
				}
				changeFocus();
			}else{
				mFootLayout.addView(view, footParams);
			}
		}
	}
	

	/**
	 * 子类可重写以提供自定义底栏，返回null时使用默认导航栏
	 * @return
	 */
	protected View createFoot(){
		// Null selects the default four-tab bar in checkFoot.
		return null;
	}
	
	/**
	 * 重写onKeyDown方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on tab 1 of a top page is consumed and shows the exit dialog. Every other key, on
		// any page, goes to the platform handler followed by the reverse slide animation.
		boolean result = true;
		if (mIsTop && mCurrentPage==1 && keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		} else {
			result = super.onKeyDown(keyCode, event);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}
		return result;
	}

	
	// 退出提示框
	private void showExitDialog() {
		// Shown straight from the builder and not kept in a field, so onStop does not dismiss it.
		// The exit button runs exitApp, and cancel only closes the dialog.
		builer.setTitle("温馨提示").setMessage("是否退出应用？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exitApp();
					}
				}).setNegativeButton("取消", null).show();
		// The builder is shared: a later one-button dialog must not show this cancel button.
		builer.setNegativeButton(null, null);
	}

	/**
	 * 设置ActionBar的单击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent it = new Intent();
		it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Menu item id 6 opens the exit dialog. Every item, including that one, is still passed to
		// super.
		switch (item.getItemId()) {
		case 6:
			showExitDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * <p>
	 * 异步获取图片
	 * <p>
	 * <p>
	 * 
	 * @param imgUrl
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void inflateImage(final String imgUrl, final View view) {

		// The view's tag records the URL it currently wants. A cache hit is shown at once. A miss
		// clears the image and queues a task on mTaskExecutor, whose worker loads the bitmap and
		// posts to a handler. If the view was retagged to a newer URL meanwhile, as happens with
		// reused list rows, the late bitmap is dropped. Any exception, such as a view that is not
		// an ImageView, is only logged.
		try {
			view.setTag(imgUrl);
			final ImageInfo imageInfo = new ImageInfo(imgUrl,
					System.currentTimeMillis());

			Bitmap bmp = mImageFactory.getCachedImage(imageInfo);

			if (bmp != null) {
				((ImageView) view).setImageBitmap(bmp);

				bmp = null;
			} else {
				((ImageView) view).setImageBitmap(null);
				/*
				 * 将请求提交到进程池
				 */
				mTaskExecutor.addNewTask(new ImageTask(imgUrl) {

					Bitmap bmp = null;

					// The handler is created when the task object is built on the calling thread,
					// normally the UI thread, so handleMessage runs there. That is why the bitmap
					// is set from here and not from execute().
					Handler inflateHandler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							if (view instanceof ImageView) {
								if (imgUrl.equals(view.getTag())) {
									((ImageView) view).setImageBitmap(bmp);
									LogPrinter.debugError("imageCallback",
											"imgUrl:" + imgUrl);
								}
							}

						}
					};

					@Override
					public void execute() {

						// Runs on the executor's thread. The empty message just wakes the handler,
						// which reads bmp from this task.
						bmp = mImageFactory
								.getAsynchronousImage(imageInfo);

						Message message = new Message();
						inflateHandler.sendMessage(message);
					}

				});

			}
		} catch (Exception e) {
			LogPrinter.debugError("Error --> BaseActivity.inflateImage(): "
					+ "e = " + e.toString());
		}
	}
	
	/**
	 * 
	 * @param str   显示的文本信息
	 */
	public void showLoadingDialog(String str) {
		// A call made while a loading dialog is already showing is ignored, so that dialog keeps
		// the first message. A call made while the page is inactive does nothing.
		LogPrinter.debugError("showLoadingDialog  mIsActive = " + mIsActive);
		if(mIsActive && (mLoadingDialog == null || !mLoadingDialog.isShowing())){
			mLoadingDialog = new ProgressDialog(this);
			mLoadingDialog.setMessage(str);
			mLoadingDialog.setOnKeyListener(mOnKeyListener);
			mLoadingDialog.show();
		}
	}
	
	public void dismissLoadingDialog(){
		// The null check lets onStop, inflateContentViews and onDataRequestError call this before
		// any loading dialog was ever created.
		if(mLoadingDialog != null){
			mLoadingDialog.dismiss();
		}
	}
	
	/**
	 * 提示框
	 * 
	 * @param alertMessage
	 */
	public void showSimpleAlertDialog(String alertMessage) {
		// Uses the title string resource with the given message.
		showSimpleAlertDialog(getString(R.string.tip_title1), alertMessage);
	}

	/**
	 * 显示提示框
	 * 
	 * @param title
	 *            提示框标题
	 * @param message
	 *            提示框内容
	 */
	protected void showSimpleAlertDialog(String title, String message) {
		// Title, message and positive button overwrite whatever an earlier dialog left on the
		// shared builder. create() is used instead of show() so the dialog is kept in
		// mSimpleAlertDialog for onStop to dismiss.
		if (mIsActive) {
			mSimpleAlertDialog = builer
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(getString(R.string.OK),null).create();
			mSimpleAlertDialog.show();
		}
	}
	
	public void dismissSimpleAlertDialog(){
		if ( mSimpleAlertDialog != null ){
			mSimpleAlertDialog.dismiss();
		}
	}
	
	public void dismissCustomAlertDialog(){
		if ( mCustomAlertDialog != null ){
			mCustomAlertDialog.dismiss();
		}
	}
	
	/**
	 * 数据请求出错时按错误码提示
	 * 
	 * @param errorInfo
	 */
	public void onDataRequestError(ErrorInfo errorInfo) {
		// The progress dialog is closed before the error dialog is shown. The dialogs shown
		// straight from the builder below are not stored, so onStop leaves them alone.
		dismissLoadingDialog();
		// ERROR_CODE_NET exits the app. ERROR_CODE_SERVER and ERROR_CODE_XMLERROR show the server's
		// message with an OK button only.
		// Every other code finishes a child page on OK and leaves a top page open.
		switch (errorInfo.errorCode) {
		case DataRequestTask.ERROR_CODE_IO:
			builer.setTitle("网络不稳定")
					.setMessage("网络不稳定，请检查您的网络")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!mIsTop) {
								finish();
							}
						}
					}).show();
			break;
		case DataRequestTask.ERROR_CODE_JSON:
			builer.setTitle("解析错误").setMessage("数据解析错误！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!mIsTop) {
								finish();
							}
						}
					}).show();
			break;
		case DataRequestTask.ERROR_CODE_NET:
			builer.setTitle("网络不可用")
					.setMessage("请检查后重新启动")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							exitApp();
						}
					}).show();
			break;
		case DataRequestTask.ERROR_CODE_COMMAND:
			builer.setTitle("未知的请求指令")
					.setMessage("未知的请求指令！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!mIsTop) {
								finish();
							}
						}
					}).show();
			break;
		case DataRequestTask.ERROR_CODE_OTHER:
			builer.setTitle("系统内部错误")
					.setMessage("系统内部错误！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!mIsTop) {
								finish();
							}
						}
					}).show();
			break;
		case DataRequestTask.ERROR_CODE_PROTOCOL:
			builer.setTitle("HTTP协议异常").setMessage("HTTP协议异常！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!mIsTop) {
								finish();
							}
						}
					}).show();
			break;
		case DataRequestTask.ERROR_CODE_SERVER:
			showSimpleAlertDialog(errorInfo.errorMsg);
			break;
		case DataRequestTask.ERROR_CODE_XMLERROR:
			showSimpleAlertDialog(errorInfo.errorMsg);
			break;
		default:
			builer.setTitle("网络不稳定")
					.setMessage("网络不稳定，请检查您的网络(Unknown)！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!mIsTop) {
								finish();
							}
						}
					}).show();
			break;
		}
	}
	
	/**
	 * 程序启动器
	 * 参数:开启Activity的ID/启动方式（未使用） Intent：启动时所携带数据
	 */
	public void startActivity(String toActivityId, int type, Intent intent) {
		// Resolves the target class through ClassRepository and fills it into the caller's Intent,
		// which must not be null. An unknown id that yields null, a read failure and a missing
		// class each end in a simple alert instead of a crash.
		try {
			// 根据ID取出对应的类
			Class<?> c = ClassRepository.getClassById(BaseActivity.this,
					toActivityId);
			if (c != null) {
				LogPrinter.debugError("toActivityId = " + toActivityId);
				intent.setClass(BaseActivity.this, c);
				startActivity(intent);
			} else {
				showSimpleAlertDialog("页面ID有问题");
			}

		} catch (IOException e) {
			e.printStackTrace();
			showSimpleAlertDialog("文件读入有异常");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			showSimpleAlertDialog("不存在该页面");
		}
	}
	
	/**
	 * 退出整个应用程序
	 */
	protected void exitApp(){
		// Pages in both lists are finished first, which also clears unsaved user data, before the
		// process is killed.
		finishAllPage();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 使用解析类解析本地数据
	 * 
	 * @param clazz 解析类  
	 * @param localname  文件名称
	 */
	public void loadLocalJson(final Object clazz, final String localname) {
		// Works on a background thread. It waits two seconds, reads
		// assets/jsondata/<localname>.txt, builds a fresh parser, and parses the JSON's "Response"
		// node; "news", for example, reads jsondata/news.txt. The result goes to
		// inflateContentViews on the UI thread. On any caught error the stack trace is printed and
		// inflateContentViews is not called.
		new Thread(new Runnable() {

			public void run() {
				try {
					// An interrupt only cuts the wait short; loading still goes ahead.
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Class<IParser> iParserClazz = (Class<IParser>) clazz;
				try {
					String data = StreamTool.InputStreamToString(getApplication().getAssets().open("jsondata/"+localname+".txt"));
					// clazz must be the Class of an IParser with an accessible no-argument
					// constructor, since newInstance calls it.
					IParser iParser = iParserClazz.newInstance();
					CXJsonNode responseNode = new CXJsonNode(new JSONObject(data))
							.GetSubNode("Response");
					final Object result = iParser.parse(
							getApplicationContext(), responseNode);
					runOnUiThread(new Runnable() {

						public void run() {

							inflateContentViews(result);
						}
					});
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ServerCustomException e) {
					e.printStackTrace();
				} catch (MyException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 自定义回调
	 */
	public interface DialogCallBack {
		/**
		 * Called from the button listeners set in the two alertDialog methods. Both are
		 * null-checked, so a null callback just closes the dialog.
		 */
		void positive();// 确定回调

		void negative();// 取消回调
	}
	
	/**
	 * The dialog last shown by alertDialog. While it is showing, both overloads drop new requests
	 * instead of stacking a second dialog.
	 */
	private AlertDialog ad;

	protected void alertDialog(String title, String message,
			String positiveString, String negativeString, final DialogCallBack dialogcallback) {
		// Blank means empty after trim. A title of "  " gets the default "温馨提示", and an empty or
		// null message gets "暂无信息".
		if (isFinishing() == false && mIsActive && (ad == null || !ad.isShowing())) {
			if (title != null && !"".equals(title.trim()))
				builer.setTitle(title);
			else
				builer.setTitle("温馨提示");
			if (message != null && !"".equals(message.trim()))
				builer.setMessage(message);
			else
				builer.setMessage("暂无信息");
			builer.setPositiveButton(positiveString,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialogcallback != null)
								dialogcallback.positive();
						}
					});
			builer.setNegativeButton(negativeString,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialogcallback != null)
								dialogcallback.negative();
						}
					});
			ad = builer.show();
			// The builder is shared: a later one-button dialog must not show this negative button.
			builer.setNegativeButton(null, null);
		}
	}
	
	protected void alertDialog(String title, String message,
			String positiveString, final DialogCallBack dialogcallback) {
		// Same guards and blank-text defaults as the two-button version. It sets no negative
		// button, so it relies on the other callers clearing theirs from the shared builder after
		// showing.
		if (isFinishing() == false && mIsActive && (ad == null || !ad.isShowing())) {
			if (title != null && !"".equals(title.trim()))
				builer.setTitle(title);
			else
				builer.setTitle("温馨提示");
			if (message != null && !"".equals(message.trim()))
				builer.setMessage(message);
			else
				builer.setMessage("暂无信息");
			builer.setPositiveButton(positiveString,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialogcallback != null)
								dialogcallback.positive();
						}
					});
			// Unlike the two-button version, this dialog cannot be dismissed with back; the shared
			// builder is made cancelable again for later dialogs.
			builer.setCancelable(false);
			ad = builer.show();
			builer.setCancelable(true);
		}
	}
	
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		// The first caller's activity does the measuring. Later calls return the same object
		// unchanged, whichever activity is passed.
		if (BaseActivity.dm == null) {
			BaseActivity.dm = new DisplayMetrics();// 创建了一张白纸
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);// 给白纸设置宽高
		}
		return BaseActivity.dm;

	}
	
	/**
	 * Static, so it works from any page. Every live child page that is not already finishing is
	 * finished, and collected entries are skipped. The list is emptied once after the loop, so
	 * nothing is removed while it is being iterated.
	 */
	public static void finishAllChildrenPage(){
		ArrayList<SoftReference<Activity>> list = SingletonChildUtil.getInstance().getActivityList();
		for(SoftReference<Activity> soft:list){
			Activity activity = soft.get();
			if(activity != null && !activity.isFinishing()){
				activity.finish();
			}
		}
		list.clear();
	}
	
	/**
	 * Children go first, then every top page, emptying both lists. User data is then cleared
	 * unless UserEntityBean reports it as saved.
	 */
	public static void finishAllPage(){
		//结束之前所有的子页面
		finishAllChildrenPage();
		//结束之前所有的主页面
		ArrayList<SoftReference<Activity>> list = SingletonTopUtil.getInstance().getActivityList();
		LogPrinter.debugError(" SingletonTopUtil.getInstance().getActivityList().size() = " + SingletonTopUtil.getInstance().getActivityList().size());
		for(SoftReference<Activity> soft:list){
			Activity activity = soft.get();
			if(activity != null && !activity.isFinishing()){
				activity.finish();
			}
		}
		list.clear();
		//未保存时清除用户数据
		if(!UserEntityBean.getInstance().isSave()){
			UserEntityBean.getInstance().clearUserData();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("onNewIntent", "push_right_in");
		this.setIntent(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
