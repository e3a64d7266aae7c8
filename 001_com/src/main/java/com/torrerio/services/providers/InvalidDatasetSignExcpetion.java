/*
 * An unchecked IllegalArgumentException subtype that only forwards its message, giving this error
 * its own type.
 */
package com.torrerio.services.providers;

class InvalidDatasetSignExcpetion extends IllegalArgumentException {
  private static final long serialVersionUID = 5553071218513884346L;

  public InvalidDatasetSignExcpetion(String msg) {
    super(msg);
  }
}
