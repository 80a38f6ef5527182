/*
 * Turns the latest-news response into an AinformationBean made of three lists: channels, each with
 * its own sub-list, then pinned items, then feed items. Unlike the other parsers shown, it reads
 * no result-code, APIVersion or TimeStamp, only the paging ints and the arrays. The JSON nodes it
 * walks are kept in instance fields and overwritten as it goes. After a call, they point at the
 * last nodes visited.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.AinformationBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * <br>类描述:"最新情报"总的解析类
 */
public class AinformationParser implements IParser {
	//最新情报总的JavaBean
	private AinformationBean ainformationBean;
	// 频道集合
	private CXJsonNode channelNode;
	// 置顶集合
	private CXJsonNode topNode;
	// 列表集合
	private CXJsonNode feedNode;
	//临时变量
	private CXJsonNode subNode,itemNode,subListNode,dataNode;
	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		// All three lists are created before any array is read, so a missing or empty section
		// still leaves an empty list, never null.
		ainformationBean= new AinformationBean();
		ainformationBean.channelList=new ArrayList<AinformationBean.Channel>();
		ainformationBean.topList=new ArrayList<AinformationBean.Top>();
		ainformationBean.feedLsit=new ArrayList<AinformationBean.Feed>();
		
		// The paging fields are copied straight from the top level of the response.
		ainformationBean.rowCount=cxJsonNode.GetInt("rowCount");
		ainformationBean.rowsPerPage=cxJsonNode.GetInt("rowsPerPage");
		ainformationBean.pageIndex=cxJsonNode.GetInt("pageIndex");
		ainformationBean.pageCount=cxJsonNode.GetInt("pageCount");
		//频道集合
		channelNode=cxJsonNode.getArray("channel_list");
		// Each channel gets its own subList, filled by the inner loop before the channel is added.
		for (int i = 0; i < channelNode.GetArrayLength(); i++) {
			itemNode=channelNode.GetSubNode(i);
			// Channel, Sub, Top and Feed are inner (non-static) classes, so each one is created
			// through the ainformationBean instance.
			AinformationBean.Channel channel=ainformationBean.new Channel();
			channel.Action = itemNode.GetString("Action");
			channel.id=itemNode.GetString("id");
			channel.name=itemNode.GetString("name");
			//子栏目
			subListNode=itemNode.getArray("sub_list");
			// A new list per channel keeps each channel's sub-items apart.
			channel.subList= new ArrayList<AinformationBean.Sub>();
			for (int j = 0; j < subListNode.GetArrayLength(); j++) {
				subNode=subListNode.GetSubNode(j);
					AinformationBean.Sub sub=ainformationBean.new Sub();
					sub.name=subNode.GetString("name");
					// The JSON key is id but the bean field is sid.
					sub.sid=subNode.GetString("id");
					
					channel.subList.add(sub);

			}
			ainformationBean.channelList.add(channel);
		}
		//置顶集合
		topNode=cxJsonNode.getArray("top_list");
		for (int i = 0; i < topNode.GetArrayLength(); i++) {
			itemNode=topNode.GetSubNode(i);
			AinformationBean.Top top=ainformationBean.new Top();
			top.content=itemNode.GetString("content");
			top.cover=itemNode.GetString("cover");
			top.feed_id=itemNode.GetString("feed_id");
			// Pinned items store their type under the JSON key top_type, which is copied into the
			// field named feed_type.
			top.feed_type=itemNode.GetString("top_type");
			top.time=itemNode.GetString("time");
			top.title=itemNode.GetString("title");
			ainformationBean.topList.add(top);
		}
		//列表集合
		feedNode=cxJsonNode.getArray("feed_list");
		// Feed items read their type from feed_type itself, unlike the pinned items above.
		for (int i = 0; i < feedNode.GetArrayLength(); i++) {
			itemNode=feedNode.GetSubNode(i);
			AinformationBean.Feed feed=ainformationBean.new Feed();
			feed.content= itemNode.GetString("content") ;
			feed.cover= itemNode.GetString("cover") ;
			feed.feed_id= itemNode.GetString("feed_id") ;
			feed.time= itemNode.GetString("time") ;
			feed.title= itemNode.GetString("title") ;
			feed.feed_type= itemNode.GetString("feed_type") ;
			ainformationBean.feedLsit.add(feed);
		}
		
		// Any exception thrown while reading a node propagates before this return, so the caller
		// gets no bean.
		return ainformationBean;
	}

}
