package com.tormetra.exception;

/**
 * Declared by IParser.parse; DataRequestTask reports it as ERROR_CODE_OTHER.
 */
public class MyException extends Exception {
  /**
   * 构造
   * 
   * @param errorMsg 异常描述
   */
  public MyException(String errorMsg) {
    super(errorMsg);
  }
}
