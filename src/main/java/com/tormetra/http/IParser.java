package com.tormetra.http;

import android.content.Context;

import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.tools.CXJsonNode;

import org.json.JSONException;

/**
 * 有关如何解析Json数据的接口定义
 * <p>
 * 
 */
public interface IParser {
  /**
   * 
   * <p>
   * 
   * @param app 应用类实例,为了方便使用其app间共享数据的功能
   * @param jsonNode Json结点对象
   * @return 解析后的结果,若不需要可返回<code>null</code>
   * @throws JSONException
   * @throws MyException
   */
  public Object parse(Context app, CXJsonNode jsonNode) throws JSONException, ServerCustomException,
      MyException;
}
