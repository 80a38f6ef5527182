/*
 * Integer command ids: the negative values mark the POST and GET request kinds, the positive ones
 * specific requests.
 */
package com.tormetra.tools;

public  interface Command {

	public static final int COMMAND_ID_POST = -2;

	public static final int COMMAND_ID_GET = -1;
	//活动主题列表
	public static final int COMMAND_ID_TOPIC_LIST = 133100;
	//获取数字验证码
	public static final int COMMAND_ID_ACTIVE = 12345;
	//附近的门店 130031
	public static final int COMMAND_ID_STORES = 130031;
	
	
}
