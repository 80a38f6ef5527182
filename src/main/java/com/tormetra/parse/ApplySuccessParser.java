/*
 * Turns a response listing the user's exchanged products into an ApplySuccessBean. It copies the
 * header strings and paging ints, then builds one ApplyProductListBean for each product_list
 * entry. Each one carries the shipping details, counts, and report and exchange status codes with
 * their display names. Everything is gathered into one new bean per call and returned.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.ApplySuccessBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * <br>类描述:申请兑换
 */
public class ApplySuccessParser implements IParser {

	//兑换成功JavaBean
	private ApplySuccessBean applySuccessBean;

	/**
	 * Each call replaces the bean held in the field.
	 */
	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		applySuccessBean = new ApplySuccessBean();
		// The result-code is kept as a string in a field named result_code.
		applySuccessBean.result_code = cxJsonNode.GetString("result-code");
		applySuccessBean.APIVersion = cxJsonNode.GetString("APIVersion");
		applySuccessBean.TimeStamp = cxJsonNode.GetString("TimeStamp");
		applySuccessBean.rowCount = cxJsonNode.GetInt("rowCount");
		applySuccessBean.rowsPerPage = cxJsonNode.GetInt("rowsPerPage");
		applySuccessBean.pageIndex = cxJsonNode.GetInt("pageIndex");
		applySuccessBean.pageCount = cxJsonNode.GetInt("pageCount");
		// The list is set before the loop, so an empty product_list gives an empty list.
		applySuccessBean.productListBean = new ArrayList<ApplySuccessBean.ApplyProductListBean>();
		CXJsonNode product_lists = cxJsonNode.getArray("product_list");
		for (int i = 0; i < product_lists.GetArrayLength(); i++) {
			// A static nested bean, created without an outer instance.
			ApplySuccessBean.ApplyProductListBean applyProductListBean = new ApplySuccessBean.ApplyProductListBean();
			// The array element for index i, read from 0 to length minus 1.
			CXJsonNode product_list = product_lists.GetSubNode(i);
			applyProductListBean.id = product_list.GetString("id");
			applyProductListBean.product_id = product_list
					.GetString("product_id");
			applyProductListBean.product_name = product_list
					.GetString("product_name");
			applyProductListBean.exchangeTime = product_list
					.GetString("exchangeTime");
			applyProductListBean.address = product_list.GetString("address");
			applyProductListBean.consignee = product_list.GetString("consignee");
			applyProductListBean.price = product_list.GetString("price");
			// The counts and price are kept as strings, not numbers.
			applyProductListBean.totalCount = product_list.GetString("totalCount");
			applyProductListBean.exchangeCount = product_list.GetString("exchangeCount");
			// Each status comes as a pair: the report_status code and its report_status_name
			// label; the same holds for exchange_status below.
			applyProductListBean.report_status = product_list.GetString("report_status");
			applyProductListBean.report_status_name = product_list.GetString("report_status_name");
			applyProductListBean.cover = product_list.GetString("cover");
			applyProductListBean.mobile = product_list.GetString("mobile");
			applyProductListBean.exchange_status = product_list.GetString("exchange_status");
			applyProductListBean.exchange_status_name = product_list.GetString("exchange_status_name");

			// Items are appended in array order.
			applySuccessBean.productListBean.add(applyProductListBean);
		}
		// Any read failure propagates before this point, so a partly built bean is never returned.
		return applySuccessBean;
	}

}
