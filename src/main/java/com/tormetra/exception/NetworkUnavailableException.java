package com.tormetra.exception;

/**
 * Declared by HttpConnector.sendRequest; DataRequestTask maps it to ERROR_CODE_NET.
 */
public class NetworkUnavailableException extends Exception {
  // ~ Static fields/initializers ============================================

  private static final long serialVersionUID = 885467034530465002L;

  // ~ Constructors ==========================================================

  /**
   * Constructor that allows a specific error message to be thrown when the exception is.
   * 
   * @param detailMessage The error message for this exception.
   */
  public NetworkUnavailableException(String detailMessage) {
    super(detailMessage);
  }

  /**
   * Leaves the exception message null.
   */
  public NetworkUnavailableException() {

  }
}
