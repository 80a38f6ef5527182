/*
 * Maps each element of "product_list" to an ApplyBean carrying its id, name, start and end times,
 * two counts and cover. The resulting ArrayList is returned directly, and the public applyList
 * field keeps a reference to that same list after the call.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.ApplyBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;

public class ProbationParser implements IParser {
	private CXJsonNode jsonData;
	private CXJsonNode dataNode;
	private ApplyBean applyBean;
	public ArrayList<ApplyBean> applyList;

	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {

		jsonData = cxJsonNode.getArray("product_list");
		// A new list is made per call, so a list handed out earlier is not changed by a later
		// parse.
		applyList = new ArrayList<ApplyBean>();
		for (int i = 0; i < jsonData.GetArrayLength(); i++) {
			applyBean = new ApplyBean();
			dataNode = jsonData.GetSubNode(i);
			applyBean.id = dataNode.GetString("id");
			applyBean.name = dataNode.GetString("name");
			applyBean.start_time = dataNode.GetString("start_time");
			applyBean.end_time = dataNode.GetString("end_time");
			// Both counts are kept as the strings read, so any arithmetic on them needs parsing by
			// the caller.
			applyBean.totalCount = dataNode.GetString("totalCount");
			applyBean.exchangeCount = dataNode.GetString("exchangeCount");
			applyBean.cover = dataNode.GetString("cover");

			applyList.add(applyBean);

		}

		return applyList;
	}

}
