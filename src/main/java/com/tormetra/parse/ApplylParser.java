/*
 * Turns an exchange-item list response into an ApplyBeanObj. It copies the paging ints, then
 * builds one ApplyBean for each product_list entry, in order. The list and the wrapper are also
 * left in public fields after the call.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.ApplyBean;
import com.tormetra.bean.ApplyBeanObj;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * <br>
 * 类描述:兑换项目总的解析类
 */
public class ApplylParser implements IParser {
	// 兑换项目总的JavaBean
	private ApplyBean applyBean;
	// 兑换项目中需要用到的数组
	private CXJsonNode jsonData, dataNode;

	/**
	 * Replaced on each parse; it is the same list that is attached to abo.
	 */
	public ArrayList<ApplyBean> applyList;

	/**
	 * The last wrapper built, the same object parse returns.
	 */
	public ApplyBeanObj abo;

	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		// A fresh wrapper is made per call, so earlier results are not mutated.
		abo = new ApplyBeanObj();
		abo.rowCount = cxJsonNode.GetInt("rowCount");
		abo.rowsPerPage = cxJsonNode.GetInt("rowsPerPage");
		abo.pageIndex = cxJsonNode.GetInt("pageIndex");
		abo.pageCount = cxJsonNode.GetInt("pageCount");

		// Items are read from the product_list array.
		jsonData = cxJsonNode.getArray("product_list");
		applyList = new ArrayList<ApplyBean>();
		for (int i = 0; i < jsonData.GetArrayLength(); i++) {
			// 兑换项目数组下的每条信息
			applyBean = new ApplyBean();
			// The node for one array element; it is an instance field and is overwritten each
			// pass.
			dataNode = jsonData.GetSubNode(i);

			applyBean.id = dataNode.GetString("id");
			applyBean.name = dataNode.GetString("name");
			applyBean.title = dataNode.GetString("title");
			applyBean.start_time = dataNode.GetString("start_time");
			applyBean.end_time = dataNode.GetString("end_time");
			applyBean.totalCount = dataNode.GetString("totalCount");
			applyBean.exchangeCount = dataNode.GetString("exchangeCount");
			// remaining_days is kept as a string, just as the response gives it.
			applyBean.remaining_days = dataNode.GetString("remaining_days");
			applyBean.cover = dataNode.GetString("cover");
			applyBean.price = dataNode.GetString("price");
			applyList.add(applyBean);
		}
		// The finished list is attached only after the loop ends.
		abo.ApplyBeanList = applyList;
		return abo;

	}

}
