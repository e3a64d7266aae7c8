/*
 * Enumerates the file types an export can produce: workspace, UDB or SHP.
 */
package com.torrerio.services.components.commontypes;

public enum ExportedFileType {
  WORKSPACE, UDB, SHP
}
