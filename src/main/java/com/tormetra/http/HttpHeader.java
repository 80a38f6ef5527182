/*
 * Builds the request headers: an API version, a client-agent string, the telephony device id and a
 * channel id read from the asset "sourceid.txt". One static map is cleared and refilled on every
 * call, so each caller receives the same map object, and a later call changes what an earlier
 * caller holds.
 */
package com.tormetra.http;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpHeader {
  private static Map<String, String> httpHeaders = null;

  public static Map<String, String> getHeaders(Context mContext) {
    // The map is created on first use and reused, after clearing, on every later call.
    if (httpHeaders == null) {
      httpHeaders = new ConcurrentHashMap<String, String>();
    } else {
      httpHeaders.clear();
    }
    // 请求头
    httpHeaders.put("APIVersion", "1.0");
    // 设置客户端的user agent
    httpHeaders.put("Client-Agent", getClientAgent(mContext));

    // 设备唯一码
    httpHeaders.put("IMEI", readTelephoneSerialNum(mContext));
    //渠道
    String sourceid = getSourcidByAsset(mContext);
    httpHeaders.put("sourceid", sourceid);


    return httpHeaders;
  }

  private static String getSourcidByAsset(Context context) {
    AssetManager assetManager = context.getAssets();
    InputStream inputStream = null;
    try {
      inputStream = assetManager.open("sourceid.txt");
    } catch (IOException e1) {

    }
    // The file content is trimmed, so a trailing newline in the asset is not sent.
    String soucrid = readTextFile(inputStream).trim();

    return soucrid;
  }

  /**
   * Copies the stream in 2 KB chunks until end of stream, closes both streams, and decodes the
   * bytes with the platform default charset.
   */
  private static String readTextFile(InputStream inputStream) {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte buf[] = new byte[1024 * 2];
    int len;
    int i = 0;
    try {
      while ((len = inputStream.read(buf)) != -1) {
        i++;
        outputStream.write(buf, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        outputStream.close();
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return new String(outputStream.toByteArray());
  }

  public static String getClientAgent(Context con) {
    StringBuilder builder = new StringBuilder();
    builder.append(Build.MODEL);
    builder.append("/");
    builder.append("android");
    builder.append("/");
    builder.append(Build.VERSION.RELEASE);
    builder.append("/");
    builder.append(getShowSize(con)).append("/");
    builder.append("1.0");
    // Spaces become "%20", so a model "Model X" gives "Model%20X/android/12/1080*1920/1.0".
    String agent = builder.toString().replaceAll(" ", "%20");
    return agent;
  }



  /**
   * The context must be an Activity because of this cast. The result is the default display's
   * width and height in pixels, for example "1080*1920".
   */
  private static String getShowSize(Context con) {
    String showSize =
        String.valueOf(((Activity) con).getWindowManager().getDefaultDisplay().getWidth()) + "*"
            + String.valueOf(((Activity) con).getWindowManager().getDefaultDisplay().getHeight());
    return showSize;

  }

  public static String readTelephoneSerialNum(Context con) {
    TelephonyManager tm = null;
    try {
      tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
    } catch (Exception e) {
      
    }
   
    // Returns an empty string when the telephony service cannot be obtained or has no device id.
    return tm != null && tm.getDeviceId() != null ? tm.getDeviceId() : "";
  }

}
