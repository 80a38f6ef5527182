/*
 * Logs a no-parser message and returns null for any command id.
 */
package com.tormetra.http;

import com.tormetra.tools.LogPrinter;

public class ParserFactory {
  public static IParser newInstance(int commandId) {
    LogPrinter.debugError("There is no such parser instance !");
    return null;
  }
}
