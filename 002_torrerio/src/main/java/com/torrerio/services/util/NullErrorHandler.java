/*
 * Provides one shared error handler whose handleError ignores every Throwable passed to it.
 */
package com.torrerio.services.util;

final class NullErrorHandler implements DelegatingErrorHandlingCallable.ErrorHandler {

  static final NullErrorHandler instance = new NullErrorHandler();

  private NullErrorHandler() {
  }

  @Override
  public void handleError(Throwable t) {
  }

}
