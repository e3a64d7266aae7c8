/*
 * An unchecked IllegalArgumentException subtype that only forwards its message, giving
 * dataset-name errors their own type.
 */
package com.torrerio.services.providers;

class InvalidDatasetNameException extends IllegalArgumentException {
  private static final long serialVersionUID = -9006270291474959735L;

  public InvalidDatasetNameException(String msg) {
    super(msg);
  }
}
