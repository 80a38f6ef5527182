package com.tormetra.exception;

/**
 * Declared by HttpConnector.sendRequest; DataRequestTask maps it to ERROR_CODE_COMMAND.
 */
public class UndefinedCommandException extends Exception {
  // ~ Static fields/initializers ============================================

  private static final long serialVersionUID = -5142686435698867998L;

  // ~ Constructors ==========================================================

  /**
   * Constructor that allows a specific error message to be thrown when the exception is.
   * 
   * @param detailMessage The error message for this exception.
   */
  public UndefinedCommandException(String detailMessage) {
    super(detailMessage);
  }

  /**
   * Leaves the exception message null.
   */
  public UndefinedCommandException() {

  }
}
