/*
 * A public unchecked IllegalArgumentException subtype that only forwards its message, giving map
 * errors their own type.
 */
package com.torrerio.services.providers;

public class InvalidMapException extends IllegalArgumentException {
  private static final long serialVersionUID = -8550236184808086063L;

  public InvalidMapException(String msg) {
    super(msg);
  }
}
