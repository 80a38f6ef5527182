/*
 * Base for HTTP transports: a subclass is built with one of the three request-type constants,
 * which requestData then uses to send a URL and parameter map and return the body.
 */
package com.tormetra.http;

import java.io.IOException;
import java.util.HashMap;

public abstract class AbstractNetworkWrapper {
  public static final int HTTP_TYPE_GET = 1;
  public static final int HTTP_TYPE_POST = 2;
  public static final int HTTP_TYPE_MULTIPART = 3;

  /**
   * In milliseconds, so 30 seconds, used as both connect and read timeout.
   */
  public static final int REQUEST_TIMEOUT = 30000;
  protected int mHttpType = 0;

  public AbstractNetworkWrapper(int httpType) {
    mHttpType = httpType;
  }

  public abstract String requestData(String urlPath, HashMap<String, String> params)
      throws IOException;

  public abstract void disconnect();
}
