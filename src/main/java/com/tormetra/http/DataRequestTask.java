/*
 * Runs one API request off the UI thread and reports the outcome to a BaseActivity. onPreExecute
 * shows a loading dialog unless the task runs in the background, resets mErrorInfo to NO_ERROR and
 * cancels the task when no network is connected; otherwise it takes the shared HttpConnector.
 * doInBackground sends the request, requires the "Response" node's result-code to be 0 and builds
 * the result with the given IParser class. Each failure is turned into an error code in
 * mErrorInfo. onPostExecute passes either the result or the error to the activity, then releases
 * the activity reference.
 */
package com.tormetra.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.tormetra.BaseActivity;
import com.tormetra.R;
import com.tormetra.exception.NetworkUnavailableException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.exception.UndefinedCommandException;
import com.tormetra.tools.CXJsonNode;
import com.tormetra.tools.LogPrinter;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRequestTask extends AsyncTask<Object, Void, Object> {
  public static final int NO_ERROR = 0;
  public static final int ERROR_CODE_IO = 1;
  public static final int ERROR_CODE_JSON = 2;
  public static final int ERROR_CODE_NET = 3;
  public static final int ERROR_CODE_COMMAND = 4;
  public static final int ERROR_CODE_OTHER = 5;
  public static final int ERROR_CODE_PROTOCOL = 6;
  public static final int ERROR_CODE_SERVER = 7;
  public static final int ERROR_CODE_XMLERROR = 8;

  private static final String KEY_ERROR = "error";
  private static final String KEY_RESPONSE = "response";
  private static final String KEY_TEXT = "text";
  private static final String VALUE_ERROR = "error";

  // ==== data members ====
  protected BaseActivity mActivity = null;
  protected HttpConnector mHttpConnector = null;
  protected ErrorInfo mErrorInfo = null;
  protected String mServerErrorMsg = "";
  /**
   * The base URL comes from the system property "tormetra.api", with a built-in default when the
   * property is unset.
   */
  private String loadUrl = System.getProperty("tormetra.api", "http://api.service.example/api/");// 线上资源
  /**
   * 在后台请求，不出现提示框
   */
  private boolean isbackground = false;


  // ==== constructor method ====
  public DataRequestTask(BaseActivity activity) {
    mActivity = activity;
  }

  // 创建是否提示框
  public DataRequestTask(BaseActivity activity, boolean isbackground) {
    mActivity = activity;
    this.isbackground = isbackground;
  }

  @Override
  protected Object doInBackground(Object... params) {
    // execute needs four arguments in this order: an HttpConnector API type, an HTTP type, a
    // parser class and the parameter map. A wrong type throws ClassCastException here, outside the
    // try.
    int apiType = (Integer) params[0];
    int httpType = (Integer) params[1];
    @SuppressWarnings("unchecked")
    Class<IParser> parserClass = (Class<IParser>) params[2];
    @SuppressWarnings("unchecked")
    HashMap<String, String> requestParams = (HashMap<String, String>) params[3];
    Object resultObj = null;

    try {
      String strResponse =
          mHttpConnector.sendRequest(apiType, httpType, loadUrl, requestParams, mActivity);
      LogPrinter.debugError("response = " + strResponse);
      // Turning newlines into tabs keeps a line break inside a JSON string value from being read
      // as an unterminated string.
      String tempStr = strResponse.replace('\n', '\t');
      CXJsonNode response = new CXJsonNode(new JSONObject(tempStr)).GetSubNode("Response");

      int resultcode = response.GetInt("result-code");
      // Any nonzero result-code counts as a server error. A blank result-msg is replaced by a
      // default message, which the ServerCustomException handler below passes to ErrorInfo.
      if (resultcode != 0) {
        mServerErrorMsg = response.GetString("result-msg");
        if ("".equals(mServerErrorMsg.trim())) {
          mServerErrorMsg = "服务器异常";
        }
        throw new ServerCustomException();
      }

      // The parser class needs an accessible no-argument constructor. If instantiation fails, the
      // generic Exception handler sets ERROR_CODE_OTHER.
      IParser parser = parserClass.newInstance();
      resultObj = parser.parse(mActivity.getApplication(), response);
    } catch (NetworkUnavailableException e) {
      e.printStackTrace();
      mErrorInfo = new ErrorInfo(ERROR_CODE_NET);
    } catch (UndefinedCommandException e) {
      e.printStackTrace();
      mErrorInfo = new ErrorInfo(ERROR_CODE_COMMAND);
    } catch (IOException e) {
      e.printStackTrace();
      mErrorInfo = new ErrorInfo(ERROR_CODE_IO);
    } catch (JSONException e) {
      e.printStackTrace();
      mErrorInfo = new ErrorInfo(ERROR_CODE_JSON);
    } catch (ServerCustomException e) {
      e.printStackTrace();
      mErrorInfo = new ErrorInfo(ERROR_CODE_SERVER, mServerErrorMsg);
    } catch (Exception e) {
      e.printStackTrace();
      LogPrinter.debugError("e = " + e.toString());
      mErrorInfo = new ErrorInfo(ERROR_CODE_OTHER);
    }
    return resultObj;
  }

  @Override
  protected void onPostExecute(Object result) {
    if (mErrorInfo.errorCode == NO_ERROR) {
      // A null result, or a task that was cancelled, leaves the views untouched.
      if ((result != null) && !isCancelled()) {
        mActivity.inflateContentViews(result);
        if (!isbackground) {
          mActivity.dismissLoadingDialog();
        }
      }
    } else {
      mActivity.onDataRequestError(mErrorInfo);
      if (!isbackground) {
        mActivity.dismissLoadingDialog();
      }
    }
    // Dropping the reference keeps the finished task from holding on to the activity.
    mActivity = null;
  }

  @Override
  protected void onPreExecute() {
    if (!isbackground) {
      mActivity.showLoadingDialog(mActivity.getString(R.string.loading_prompt));
    }
    mErrorInfo = new ErrorInfo(NO_ERROR);
    ConnectivityManager cm =
        (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      NetworkInfo net = cm.getActiveNetworkInfo();
      // A network is used only if it reports as connected and is in the CONNECTED state.
      if ((net != null) && net.isConnected() && (net.getState() == NetworkInfo.State.CONNECTED)) {
        mHttpConnector = HttpConnector.getHttpConnector();
        return;
      }
    }
    // Cancelling before the task runs means doInBackground is never invoked. AsyncTask then calls
    // onCancelled instead of onPostExecute, and mHttpConnector stays null.
    cancel(true);// AsyncTask
    if (!isbackground) {
      mActivity.dismissLoadingDialog();
    }
    mActivity.showSimpleAlertDialog("网络不可用,请检查!");
    mActivity = null;
  }

  @Override
  protected void onCancelled() {
    mActivity = null;
    LogPrinter.debugError("Cancelled");
    // Aborts any request in progress through the wrapper that the shared connector used last.
    if (mHttpConnector != null) {
      mHttpConnector.disconnect();
    }
  }
}
