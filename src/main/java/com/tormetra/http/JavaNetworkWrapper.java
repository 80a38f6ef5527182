/*
 * Wrapper that HttpConnector selects for API_TYPE_JAVA. Its requestData returns null without
 * sending anything, and its disconnect does nothing.
 */
package com.tormetra.http;

import java.io.IOException;
import java.util.HashMap;

public class JavaNetworkWrapper extends AbstractNetworkWrapper {

  public JavaNetworkWrapper(int httpType) {
    super(httpType);
  }

  @Override
  public String requestData(String urlPath, HashMap<String, String> params) throws IOException {

    return null;
  }

  @Override
  public void disconnect() {

  }
}
