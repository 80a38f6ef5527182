/*
 * Maps a page id to an Activity class using the XML resource classrepository. The pull parser
 * walks events until END_DOCUMENT. At the first activity tag whose id attribute equals idStr, it
 * loads and returns the class named in that tag's class attribute. If no tag matches, or the XML
 * is malformed, null is returned; a parse exception is only printed.
 */
package com.tormetra.tools;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import com.tormetra.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClassRepository {
	/**
	 * 使用pull解析获取不同控件配置文件名称
	 * @param activity	上一级
	 * @param idStr		页面配置文件里面的id
	 * @return	Class<?>
	 * @throws IOException 
	 * @throws ClassNotFoundException 
	 */
	public static Class<?> getClassById( Activity activity, String idStr ) throws IOException, ClassNotFoundException{

			Class<?> classz = null;
            XmlResourceParser parser = activity.getResources().getXml(R.xml.classrepository);
            try {
                //找到文件的开头结尾，文件开始标记：START_DOCUMENT，查找结束标记：END_DOCUMENT，找到开始标记和结束标记之间的值
            	int eventCode = parser.getEventType();//取得解析器当前事件方法
                    while (eventCode != XmlPullParser.END_DOCUMENT) {
                    switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:

                            break;
                    case XmlPullParser.START_TAG:

                            if ("activity".equals(parser.getName())) {
                            String documentId = parser.getAttributeValue(null, "id");
                            if (documentId.equals(idStr))
                            {
                            	String activityStr = parser.getAttributeValue(null, "class");
                            	// ClassNotFoundException is not caught here and reaches the
                            	// caller, but the finally block still closes the parser.
                            	classz = Class.forName(activityStr);
                            	return classz;
                            }
                            }
                    break;

                    default:
                            break;
                    }
                    // Every path that does not return must advance the parser, or the loop would
                    // see the same event forever.
                    eventCode = parser.next();
                    }
		} catch (XmlPullParserException e) {
			  e.printStackTrace();
		}finally{
		    parser.close();
		}
		return classz;
	}
}
