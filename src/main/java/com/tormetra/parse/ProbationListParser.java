/*
 * Turns the "product_list" array into an ArrayList of ProbationBean, one per element in array
 * order, copying id, name, title and cover as strings. The list itself is returned rather than a
 * wrapper bean, and the same list is also left in the public probationList field.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.ProbationBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;

public class ProbationListParser implements IParser {
	private CXJsonNode jsonData;
	private CXJsonNode dataNode;
	private ProbationBean probationBean;
	/**
	 * Public and reassigned to a new list on each parse call, so it refers to the most recent
	 * result only.
	 */
	public ArrayList<ProbationBean> probationList;

	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {

		jsonData = cxJsonNode.getArray("product_list");
		probationList = new ArrayList<ProbationBean>();
		for (int i = 0; i < jsonData.GetArrayLength(); i++) {
			probationBean = new ProbationBean();
			dataNode = jsonData.GetSubNode(i);
			probationBean.id = dataNode.GetString("id");
			probationBean.name = dataNode.GetString("name");
			probationBean.title = dataNode.GetString("title");
			probationBean.cover = dataNode.GetString("cover");
			
			probationList.add(probationBean);

		}

		return probationList;
	}

}
