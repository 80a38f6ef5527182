/*
 * Callback interface whose single method receives a Boolean success flag.
 */
package com.tormetra.tools;

//压缩，接口
public interface XZipInterface {
	public  void isJieyaJinduWancheng( Boolean isSuccess );// 成功失败
	
}
