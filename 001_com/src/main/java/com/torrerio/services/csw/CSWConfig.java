/*
 * Holds the CSW version string as a public, mutable configuration field.
 */
package com.torrerio.services.csw;

public class CSWConfig {
  public String version;
}
