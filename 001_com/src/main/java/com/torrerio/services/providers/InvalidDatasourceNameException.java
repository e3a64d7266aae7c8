/*
 * An unchecked IllegalArgumentException subtype that only forwards its message, giving
 * datasource-name errors their own type.
 */
package com.torrerio.services.providers;

class InvalidDatasourceNameException extends IllegalArgumentException {
  private static final long serialVersionUID = -9006270291474959735L;

  public InvalidDatasourceNameException(String msg) {
    super(msg);
  }
}
