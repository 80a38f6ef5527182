/*
 * Shows one page per folder name in a ViewPager. Each page is an inflated layout: its WebView
 * loads the folder's main_<name>.html under the root directory, and its TextView gets the same
 * file's text, read line by line as UTF-8. Layouts are cached in mHashMap by position.
 * instantiateItem reuses a cached layout without adding it again, and destroyItem detaches the
 * view and drops its entry, so the map tracks attached pages. isViewFromObject can compare by
 * identity because instantiateItem returns the layout itself as the page key.
 */
package com.tormetra.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.BaseActivity;
import com.tormetra.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 杂志阅读 viewpagerAdapter
 *
 */
public class ViewPagerPagerAdapter extends PagerAdapter{
	private WebView magazineWebview;//加载html
	private String fileSDUrl;//文件路径
	private ArrayList<String> fileNameList;//杂志文件夹名
	private String readFile;//根目录
	private LinearLayout containerLiyt ;
	/**
	 * Position-to-layout cache; an entry lives from instantiateItem until destroyItem for that
	 * position.
	 */
	private HashMap<Integer,LinearLayout> mHashMap;
	private BaseActivity mActivity;
	private TextView read_magzine_et;

	/**
	 * The folder list is kept by reference, not copied, so getCount follows later changes to it;
	 * readFile is the directory prefixed to every entry when paths are built.
	 */
	@SuppressLint("UseSparseArrays")
	public ViewPagerPagerAdapter (BaseActivity mActivity,ArrayList<String> fileNameList,String readFile) {
		super();
		this.mActivity=mActivity;
		this.fileNameList=fileNameList;
		this.readFile=readFile;
		mHashMap = new HashMap<Integer, LinearLayout>();
	}
	public ViewPagerPagerAdapter(ArrayList<String> fileNameList) {
		super();

	}

	@Override
	public int getCount() {
		return fileNameList.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mHashMap.get(position));
		mHashMap.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	@Override
	public Object instantiateItem(View view, int position) {
		fileSDUrl="file:///"+readFile+"/"+fileNameList.get(position)+"/main_"+fileNameList.get(position)+".html";
		Log.d("ViewPagerPagerAdapter", "fileSDUrl==="+fileSDUrl);
		// A cached layout is already attached, so only a newly inflated one is added to the pager.
		if(mHashMap.containsKey(position)){
			containerLiyt = mHashMap.get(position);
		}else{
			containerLiyt = (LinearLayout)mActivity.getLayoutInflater().inflate(R.layout.read_magazine_viewpager, null);
			mHashMap.put(position, containerLiyt);
			((ViewPager) view).addView(containerLiyt);
		}
		// These fields are overwritten on every call and so refer to the most recently
		// instantiated page, not necessarily the visible one.
		magazineWebview=(WebView) containerLiyt.findViewById(R.id.read_magazine_webview);
		read_magzine_et=(TextView) containerLiyt.findViewById(R.id.read_magzine_et);
		magazineWebview.requestFocus();// 让webView获得焦点
		magazineWebview.setBackgroundColor(Color.TRANSPARENT); // 背景色 首页透明问题
		magazineWebview.getSettings().setJavaScriptEnabled(true);//是否允许js
		magazineWebview.getSettings().setSupportZoom(false);// 设置是否支持缩放
		magazineWebview.getSettings().setBuiltInZoomControls(false);// 设置是否显示缩放按钮 
		magazineWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		magazineWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		magazineWebview.loadUrl(fileSDUrl);
		//populate text
		File file = new File(readFile+"/"+fileNameList.get(position)+"/main_"+fileNameList.get(position)+".html");
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			InputStreamReader input = new InputStreamReader(is, "UTF-8");
			BufferedReader reader = new BufferedReader(input);
			String str = null;
			String allStr = "";
			while((str=reader.readLine())!=null){
				read_magzine_et.append(str);
				read_magzine_et.append("\n");
				allStr = allStr + str + "\n";
				read_magzine_et.setText(allStr);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// This layout is both the attached view and the key isViewFromObject compares against.
		return containerLiyt;
	}
}
