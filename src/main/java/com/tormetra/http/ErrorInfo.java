/*
 * Pairs an error code, one of the DataRequestTask constants, with an optional message that
 * defaults to empty.
 */
package com.tormetra.http;

public class ErrorInfo {
  public int errorCode = 0;
  public String errorMsg = "";

  public ErrorInfo(int errorCode) {
    this.errorCode = errorCode;
  }

  public ErrorInfo(int errorCode, String errorMsg) {
    this.errorCode = errorCode;
    this.errorMsg = errorMsg;
  }

}
