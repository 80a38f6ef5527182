/*
 * Shared constant keys, default values, button-style codes and page ids used across the app.
 */
package com.tormetra.tools;

//常量
public class Constant {
	public static final String appversion="1.0";
	/**
	 * Not final, and 0 until some code assigns it.
	 */
	public static float density;
	public static final String ERROR_INFO = "errorInfo";
	public static final String ISINAMAGAZINE="isinamagazine";
	public static final String EXCEPTION_FLAG="0";
	public static final String  FILESIZE="fileSize";
	public static final String ISZIP="iszip";
	public static final String  CURRENTPAGE="CURRENTPAGE";
	public static final int TITLE_HEIGHT=45;

	public static final int checkLand = 1;//选择文件状态图片城里性为land
	public static final String home_barner = "";	//首页banner

	public static final String nickName = "nickname";
	/**
	 * ShareUserId uses this value both as the SharedPreferences file name and as the key under
	 * which the user id is stored.
	 */
	public static final String USERID = "user";
	public static final String  userSession= "usersession";                //存储上次登录的userID

	
    /**
     * Button style codes run from 1 to 6, each value distinct, so one int can select the style.
     */
    public static final  int BUTTON_TYPE_MENU=1;  //按钮样式
    
    public static final int BUTTON_TYPE_IMAGE=2;  //普通图片按钮样式
    
    public static final int BUTTON_TYPE_LIST=3;        //列表样式
    
    public static final int BUTTON_TYPE_SECKILL=4;		//秒杀
    
    public static final int BUTTON_TYPE_BUNNER=5;	//新闻
	public static final int BUTTON_TYPE_REJUMP=6; //重定向
    
    public static final String response = "response";      //回应字符串
    public static final String MyListAdapterRecordStr="MyListAdapterRecord";
    public static final String suffixPink ="_p"; //粉红字
    /**
     * Unlike its neighbours, this and ISOFFMESSAGE are not final and can be reassigned at run
     * time.
     */
    public static String USERINFO = "userinfo";         //存储userinfo
    public static final String suffixRed ="_r";   //  红颜色
    public static String ISOFFMESSAGE = "isoffmessage";   //是否收到消息
	public static final String PAGE_ID_HOME = "100000";
	public static final String PAGE_ID_SEARCH = "101000";
	public static final String PAGE_ID_BRAND = "102000";
	public static final String PAGE_ID_MORE = "103000";
}
