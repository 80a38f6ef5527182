/*
 * A process-wide singleton that creates a network wrapper for each request and keeps the latest
 * one. This lets disconnect stop the request in progress, as DataRequestTask.onCancelled does.
 */
package com.tormetra.http;

import android.content.Context;

import com.tormetra.exception.NetworkUnavailableException;
import com.tormetra.exception.UndefinedCommandException;

import java.io.IOException;
import java.util.HashMap;

public class HttpConnector {

  public static final int API_TYPE_JAVA = 3;
  public static final int API_TYPE_APACHE = 4;
  private AbstractNetworkWrapper mNetworkWrapper = null;

  private HttpConnector() {

  }

  /**
   * The holder class is initialised on the first getHttpConnector call, and JVM class
   * initialisation creates exactly one instance even across threads.
   */
  private static class SingletonHolder {
    private static HttpConnector instance = new HttpConnector();
  }

  public static HttpConnector getHttpConnector() {
    return SingletonHolder.instance;
  }

  public String sendRequest(int apiType, int httpType, String urlPath,
      HashMap<String, String> params, Context context) throws NetworkUnavailableException,
      UndefinedCommandException, IOException {
    // A new wrapper is created on every call. Any API type other than the two constants uses the
    // Apache wrapper.
    switch (apiType) {
      case API_TYPE_JAVA:
        mNetworkWrapper = new JavaNetworkWrapper(httpType);
        break;
      case API_TYPE_APACHE:
        mNetworkWrapper = new ApacheNetworkWrapper(httpType, context);
        break;

      default:
        mNetworkWrapper = new ApacheNetworkWrapper(httpType, context);
    }

    // Because the connector is shared, a later request replaces mNetworkWrapper, and disconnect
    // then reaches only that newer one.
    return mNetworkWrapper.requestData(urlPath, params);
  }

  public void disconnect() {
    if (mNetworkWrapper != null) {
      mNetworkWrapper.disconnect();
    }
  }

}
