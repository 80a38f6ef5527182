/*
 * Looks up one page's settings in the App.json asset and returns them in a single shared static
 * BasePageBean. A request for the page id already held returns that bean at once, without reading
 * the file. Otherwise the whole pageidlist array is scanned, and each matching entry overwrites
 * the bean's id, names and module table. Every caller receives the same object, so a later call
 * for another page changes what earlier callers hold.
 */
package com.tormetra.tools;

import android.app.Application;

import com.tormetra.bean.BasePageBean;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

//读取页面配置文件App.json activity页面初始化关联文件
public class ActivityModel {
	
	/**
	 * Cache and result for every call; its id decides whether the file is read again.
	 */
	private static BasePageBean basePageBean = new BasePageBean();
	
    /*
     * 获取页面配置信息
     *  (读取文件解析json)
     * @param application 用于读取assets下的App.json
     * @param currentPageId 当前页面id
     * @return BasePageBean
     */
    public static BasePageBean getPageConfig(Application application,String currentPageId){
    	if (basePageBean.id.equals(currentPageId)){
    		return basePageBean;
    	}
		// 读App.json 以json格式返回
		// 得到对应页面ID的配置文件名,并解析出里面的模块名
		InputStream in = null;
		try {
			in = application.getAssets().open("App.json");
			JSONObject jsonObj = new JSONObject(new String(StreamTool.readInputStream(in)));
			JSONArray pageListArray = jsonObj.getJSONArray("pageidlist");//获取页面总列表
			int pageListObjLength = pageListArray.length();
			for(int index = 0; index < pageListObjLength; index++){//循环遍历每个页面对象
				JSONObject pageListObj = pageListArray.optJSONObject(index);//页面对象
				if( pageListObj != null ){ //非空验证
					String pageId = pageListObj.getString("pageid").trim();
					//判断当前页面的ID是否与当前所请求的页面id相同  相同则处理
					if( pageId.equals(currentPageId) ){
						basePageBean.id = pageId;									//获取&设置页面ID
						basePageBean.pageName = pageListObj.optString("pagename").trim();	//获取&设置页面名称
						basePageBean.modelName = pageListObj.optString("name").trim();		//获取&设置配置文件名
						JSONArray moduleListArray = pageListObj.optJSONArray("modulelist");//获取当前页面下模块列表
						// Without a modulelist, modulesId is cleared (null, as on a fresh bean).
						basePageBean.modulesId = null;
						if(moduleListArray != null ){ //获取页面下模块列表是否为空
							int modulesLen = moduleListArray.length();
							// One row per modulelist entry, holding {id, name}, both trimmed. An
							// entry that is not a JSON object leaves its row as {null, null}:
							// three entries whose second is a number give models[1] = {null,
							// null}.
							String[][] models = new String[modulesLen][2]; //用于存放模块名称和id
							for(int j = 0; j < modulesLen; j ++) {//循环取出模块列表中每个模块配置信息
								JSONObject modelObj = moduleListArray.optJSONObject(j);//当个模块对象
								if( modelObj != null ){
									String moduleId = modelObj.optString("id");
									if( moduleId != null ){
										String moduleName = modelObj.optString("name");
										if (moduleName != null){
											models[j][0] = moduleId.trim();
											models[j][1] = moduleName.trim();
										}
									}
								}
							}
							basePageBean.modulesId = models;
							System.out.println("basePageBean = " + basePageBean);
						}
					}
				}
			}
		} catch (Exception e) {
			// Read or parse errors are only printed, and the bean is still returned, holding
			// whatever this or the previous call left in it.
			e.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return basePageBean;
    }

}
