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
	private AMagazineBean AMagazineBean;

	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		// A new bean is built on every call, so a bean returned earlier is not changed by a later
		// parse.
		AMagazineBean= new AMagazineBean();
		//将数据赋值到JavaBean中
		AMagazineBean.resultcode = cxJsonNode.GetString("result-code");
		AMagazineBean.APIVersion = cxJsonNode.GetString("APIVersion");
		AMagazineBean.TimeStamp = cxJsonNode.GetString("TimeStamp");
		AMagazineBean.rowCount=cxJsonNode.GetInt("rowCount");
		AMagazineBean.rowsPerPage=cxJsonNode.GetInt("rowsPerPage");
		AMagazineBean.pageIndex=cxJsonNode.GetInt("pageIndex");
		AMagazineBean.pageCount=cxJsonNode.GetInt("pageCount");
		// The list is created before the loop, so an empty subject_list gives an empty list, not
		// null.
		AMagazineBean.subjectList= new ArrayList<AMagazineBean.subjectListBean>();
		
		CXJsonNode subjecLlistNode=cxJsonNode.getArray("subject_list");
		for (int i = 0; i < subjecLlistNode.GetArrayLength(); i++) {
			//每一个subject_list数组
			CXJsonNode subjecNode=subjecLlistNode.GetSubNode(i);
			// The field has the same name as its class. In the type argument and the new
			// expression, AMagazineBean names the class; elsewhere it names the field.
			AMagazineBean.subjectListBean subjectListBean1=new AMagazineBean.subjectListBean();
			subjectListBean1.id=subjecNode.GetString("id");
			subjectListBean1.name=subjecNode.GetString("name");
			subjectListBean1.cover=subjecNode.GetString("cover");
			subjectListBean1.download_path=subjecNode.GetString("download_path");
			subjectListBean1.issue=subjecNode.GetString("issue");
			subjectListBean1.description=subjecNode.GetString("description");
			AMagazineBean.subjectList.add(subjectListBean1);
			}
		return AMagazineBean;
	}


}
