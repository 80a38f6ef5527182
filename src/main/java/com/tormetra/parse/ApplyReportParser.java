/*
 * Turns an exchange-record response into an ApplyReportBeanObj. It holds the paging ints and a
 * list built from product_list, one ApplyReportBean for each array entry, in array order.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.ApplyReportBean;
import com.tormetra.bean.ApplyReportBeanObj;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * <br>类描述:申请记录
 */
public class ApplyReportParser implements IParser {
	// 申请记录的JavaBean
	private ApplyReportBean applyReprotBean;
	// 申请记录中需要用到的数组
	private CXJsonNode jsonData,dataNode;
	
	/**
	 * Public and replaced with a new list on each parse, so it can be read from outside after a
	 * call.
	 */
	public ArrayList<ApplyReportBean> applyReportList;

	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		// The wrapper is local; only the item list is also kept on the parser.
		ApplyReportBeanObj apbo = new ApplyReportBeanObj();
		apbo.rowCount = cxJsonNode.GetInt("rowCount");
		apbo.rowsPerPage = cxJsonNode.GetInt("rowsPerPage");
		apbo.pageIndex = cxJsonNode.GetInt("pageIndex");
		apbo.pageCount = cxJsonNode.GetInt("pageCount");
		
		
		// Records come from the product_list array.
		jsonData=cxJsonNode.getArray("product_list");
		applyReportList=new ArrayList<ApplyReportBean>();
		for (int i = 0; i < jsonData.GetArrayLength(); i++) {
			//申请记录数组下的每条信息
			applyReprotBean=new ApplyReportBean();
			dataNode=jsonData.GetSubNode(i);
			
			applyReprotBean.id = dataNode.GetString("id");
			applyReprotBean.product_id = dataNode.GetString("product_id");
			// The title field takes the product_name value.
			applyReprotBean.title = dataNode.GetString("product_name");
			applyReprotBean.content = dataNode.GetString("content"); 
			// image_url is filled from the user_image key.
			applyReprotBean.image_url = dataNode.GetString("user_image"); 
			applyReprotBean.user_name = dataNode.GetString("user_name");
			applyReportList.add(applyReprotBean);
		}
		// The same list object the parser keeps is attached to the returned wrapper.
		apbo.applyReportList=applyReportList;
		return apbo;
	}

}
