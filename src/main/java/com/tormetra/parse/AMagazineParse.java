/*
 * Turns a magazine-list JSON response into an AMagazineBean. It copies the header and paging
 * fields, then converts each entry of the subject_list array into a subjectListBean. The entries
 * keep the order they have in the array.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.AMagazineBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * <br>类描述:最新杂志总的解析类
 */
public class AMagazineParse implements IParser {
	//最新杂志总的JavaBean
	private AMagazineBean aMagazineBean;

	/**
	 * Builds a new bean on every call and keeps it in the field, so the field always holds the
	 * result of the latest parse.
	 */
	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		aMagazineBean= new AMagazineBean();
		//将数据赋值到JavaBean中
		aMagazineBean.resultcode = cxJsonNode.GetString("result-code");
		aMagazineBean.APIVersion = cxJsonNode.GetString("APIVersion");
		aMagazineBean.TimeStamp = cxJsonNode.GetString("TimeStamp");
		// The four paging values (row count, rows per page, page index and page count) are read as
		// ints, while the header fields are read as strings.
		aMagazineBean.rowCount=cxJsonNode.GetInt("rowCount");
		aMagazineBean.rowsPerPage=cxJsonNode.GetInt("rowsPerPage");
		aMagazineBean.pageIndex=cxJsonNode.GetInt("pageIndex");
		aMagazineBean.pageCount=cxJsonNode.GetInt("pageCount");
		// The list is created before the loop, so a response with an empty subject_list still
		// yields an empty list rather than null.
		aMagazineBean.subjectList= new ArrayList<AMagazineBean.subjectListBean>();
		
		CXJsonNode subjecLlistNode=cxJsonNode.getArray("subject_list");
		// The array length is looked up again on each pass; the index runs from 0 to length minus
		// 1.
		for (int i = 0; i < subjecLlistNode.GetArrayLength(); i++) {
			//每一个subject_list数组
			CXJsonNode subjecNode=subjecLlistNode.GetSubNode(i);
			// A static nested bean, so no outer AMagazineBean instance is needed to create it.
			AMagazineBean.subjectListBean subjectBean=new AMagazineBean.subjectListBean();
			subjectBean.id=subjecNode.GetString("id");
			subjectBean.name=subjecNode.GetString("name");
			subjectBean.cover=subjecNode.GetString("cover");
			subjectBean.download_path=subjecNode.GetString("download_path");
			subjectBean.issue=subjecNode.GetString("issue");
			subjectBean.description=subjecNode.GetString("description");
			aMagazineBean.subjectList.add(subjectBean);
			}
		return aMagazineBean;
	}


}
