/*
 * Sends GET, form POST or multipart POST requests through the Apache HTTP client and returns the
 * response body as a UTF-8 string. requestData picks the branch of doHttpRequest from the type
 * given to the constructor. Each branch sets headers from HttpHeader.getHeaders, builds a fresh
 * DefaultHttpClient with the shared timeouts and returns the body only for status 200. The last
 * request and client are kept in fields so that disconnect can abort the call in progress. Each
 * request replaces them, so disconnect only reaches the most recent one.
 */
package com.tormetra.http;

import android.content.Context;

import com.tormetra.tools.LogPrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ApacheNetworkWrapper extends AbstractNetworkWrapper {
  /**
   * These three fields are overwritten by each request and read by disconnect to abort it.
   */
  private HttpGet mHttpGet = null;
  private HttpPost mHttpPost = null;
  private DefaultHttpClient mHttpClient = null;
  Context mContext;

  public ApacheNetworkWrapper(int httpType, Context context) {
    super(httpType);
    mContext = context;
  }

  @Override
  public String requestData(String urlPath, HashMap<String, String> params) throws IOException {
    String response = null;
    switch (mHttpType) {
      case HTTP_TYPE_GET:
        response = doHttpRequest(HTTP_TYPE_GET, urlPath, params, mContext);
        break;
      case HTTP_TYPE_POST:
        response = doHttpRequest(HTTP_TYPE_POST, urlPath, params, mContext);
        break;
      case HTTP_TYPE_MULTIPART:
        response = doHttpRequest(HTTP_TYPE_MULTIPART, urlPath, params, mContext);
        break;

      // Any type other than the three constants is sent as a form POST.
      default:
        response = doHttpRequest(HTTP_TYPE_POST, urlPath, params, mContext);
        break;
    }

    return response;
  }

  @Override
  public void disconnect() {
    // Only requests not yet aborted are aborted. Shutting down the connection manager closes the
    // client's connections. Any exception here, such as disconnect running before any request, is
    // logged and not thrown.
    try {
      if (mHttpGet != null && !mHttpGet.isAborted()) {
        mHttpGet.abort();
      }
      if (mHttpPost != null && !mHttpPost.isAborted()) {
        mHttpPost.abort();
      }
      mHttpClient.getConnectionManager().shutdown();
    } catch (Exception e) {
      LogPrinter.debugError("Error -- > ApacheNetworkWrapper.disconnect : e = " + e.toString());
    }
  }

  /**
   * The type argument selects the branch. Any status other than 200 throws an IOException with no
   * message, which DataRequestTask reports as ERROR_CODE_IO.
   */
  private String doHttpRequest(int type, String urlPath, HashMap<String, String> params,
      Context mContext) throws IOException {
    if (type == HTTP_TYPE_GET) {
      // The map {a=1, b=2} becomes "?a=1&b=2". Pair order follows HashMap iteration, not insertion
      // order, and values are URL-encoded.
      if (params != null) {
        StringBuffer paramsBuffer = new StringBuffer();
        Set<String> set = params.keySet();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
          String name = iterator.next().trim();
          // Only values are URL-encoded; names are added as they are, after trimming.
          paramsBuffer.append(name + "=" + encode(params.get(name)) + "&");
        }

        if (paramsBuffer.length() != 0) // 如果没有参数就不用删除最后一个字符了，不然会出现数组越界异常
        {
          // Drops the trailing '&', so "a=1&b=2&" becomes "a=1&b=2".
          paramsBuffer.deleteCharAt(paramsBuffer.length() - 1);
        }

        // An empty but non-null map still appends "?", giving "url?".
        urlPath = urlPath + "?" + paramsBuffer.toString().trim();
      }

      LogPrinter.debugError("get url = " + urlPath);

      mHttpGet = new HttpGet(urlPath);
      // Headers go on before execute; HttpHeader reads device and display data from the context.
      setHttpHeaders(mHttpGet, HttpHeader.getHeaders(mContext));
      BasicHttpParams httpParameters = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
      HttpConnectionParams.setSoTimeout(httpParameters, REQUEST_TIMEOUT);
      // A new client per request, so no connection state is shared between calls.
      mHttpClient = new DefaultHttpClient(httpParameters);
      HttpResponse response = mHttpClient.execute(mHttpGet);
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        // 接收数据
        HttpEntity entity = response.getEntity();
        InputStream content = entity.getContent();
        // readLine strips line breaks, so a body "a\nb" is returned as "ab". Unlike the POST
        // branches, this branch does not keep newlines.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
        StringBuffer buffer = new StringBuffer();
        while (true) {
          String str = bufferedReader.readLine();
          if (str != null) {
            buffer.append(str);
          } else {
            break;
          }
        }
        return buffer.toString();
      } else {
        throw new IOException();
      }

    } else if (type == HTTP_TYPE_POST) {
      LogPrinter.debugError("post url = " + urlPath);
      // In a form POST the URL is used unchanged, and all parameters go into the body.
      mHttpPost = new HttpPost(urlPath);
      setHttpHeaders(mHttpPost, HttpHeader.getHeaders(mContext));
      if (params != null) {
        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        String p = "";
        Set<String> set = params.keySet();
        for (Iterator<String> it = set.iterator(); it.hasNext();) {
          String name = it.next();
          postparams.add(new BasicNameValuePair(name, params.get(name)));
          // p is built only for the log line below; its values are not encoded.
          p += name + "=" + params.get(name) + "&";
        }
        LogPrinter.debugError("params = " + p);
        // The form entity encodes names and values as UTF-8 application/x-www-form-urlencoded.
        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postparams, "UTF-8");
        mHttpPost.setEntity(formEntity);
      }
      BasicHttpParams httpParameters = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
      HttpConnectionParams.setSoTimeout(httpParameters, REQUEST_TIMEOUT);
      mHttpClient = new DefaultHttpClient(httpParameters);
      HttpResponse response = mHttpClient.execute(mHttpPost);
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        // 接收数据
        HttpEntity entity = response.getEntity();
        // EntityUtils reads the whole entity and keeps its newlines as they are.
        return EntityUtils.toString(entity, "UTF-8");
      } else {
        throw new IOException();
      }
    } else if (type == HTTP_TYPE_MULTIPART) {
      LogPrinter.debugError("post url = " + urlPath);
      // An IOException in this branch is printed and thrown on, as in the other branches.
      try {
        if (params != null) {
          List<NameValuePair> postparams = new ArrayList<NameValuePair>();
          Set<String> set = params.keySet();
          StringBuffer paramsBuffer = new StringBuffer();
          for (Iterator<String> it = set.iterator(); it.hasNext();) {
            String name = it.next();
            // The keys "cmd" and "Action" (case-sensitive) go into the query string. Every other
            // key becomes a multipart part. For example, {cmd=list, name=x} posts to
            // "url?cmd=list" with a text part named "name".
            if ("cmd".equals(name) || "Action".equals(name)) {
              paramsBuffer.append(name + "=" + encode(params.get(name)) + "&");
              continue;
            }
            postparams.add(new BasicNameValuePair(name, params.get(name)));
          }

          if (paramsBuffer.length() != 0) // 如果没有参数就不用删除最后一个字符了，不然会出现数组越界异常
          {
            paramsBuffer.deleteCharAt(paramsBuffer.length() - 1);
          }

          // If neither key is present, the URL ends in a bare "?".
          urlPath = urlPath + "?" + paramsBuffer.toString().trim();

          mHttpPost = new HttpPost(urlPath);
          setHttpHeaders(mHttpPost, HttpHeader.getHeaders(mContext));
          MultipartEntity multipartEntity =
              new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

          for (int i = 0; i < postparams.size(); i++) {
            // A parameter named "image", in any letter case, is taken as a local file path and
            // sent as a file part. The other parameters are sent as UTF-8 text parts.
            if (postparams.get(i).getName().equalsIgnoreCase("image")) {
              File file = new File(postparams.get(i).getValue());
              multipartEntity.addPart(postparams.get(i).getName(), new FileBody(file));
            } else {
              multipartEntity.addPart(postparams.get(i).getName(), new StringBody(postparams.get(i)
                  .getValue(), Charset.forName("UTF-8")));
            }
          }

          mHttpPost.setEntity(multipartEntity);

        }
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, REQUEST_TIMEOUT);
        mHttpClient = new DefaultHttpClient(httpParameters);
        // Each multipart call gets its own execution context.
        HttpContext localContext = new BasicHttpContext();
        HttpResponse response = mHttpClient.execute(mHttpPost, localContext);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

          // 接收数据
          HttpEntity entity = response.getEntity();
          return EntityUtils.toString(entity, "UTF-8");
        }

        else {
          throw new IOException();
        }
      } catch (IOException e) {
        // The stack trace is printed and the same exception rethrown, so callers still see the
        // IOException.
        e.printStackTrace();
        throw e;
      }

    }
    // Not reached, because requestData always passes one of the three types.
    return null;
  }

  /** A query value URL-encoded as UTF-8; null stays null. */
  private static String encode(String value) throws IOException {
    return value == null ? null : URLEncoder.encode(value, "UTF-8");
  }

  /**
   * 
   * @param path http地址
   * @param params post参数
   */
  public void post(String path, List<NameValuePair> params) {

  }

  /**
   * 设置请求头
   * 
   * @param httpMessage HttpGet等对象
   * @param headers 请求头
   */
  private void setHttpHeaders(AbstractHttpMessage httpMessage, Map<String, String> headers) {
    // setHeader replaces any earlier header with the same name, so each key carries exactly one
    // value.
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      httpMessage.setHeader(entry.getKey(), entry.getValue());
    }
  }

}
