package com.tormetra.exception;

/**
 * DataRequestTask throws this on a nonzero result-code; the text travels in mServerErrorMsg.
 */
public class ServerCustomException extends Exception {
  private static final long serialVersionUID = -8681227563474212910L;

  // ~ Constructors ==========================================================

  /**
   * Constructor that allows a specific error message to be thrown when the exception is.
   * 
   * @param detailMessage The error message for this exception.
   */
  public ServerCustomException(String detailMessage) {
    super(detailMessage);
  }

  public ServerCustomException() {

  }
}
