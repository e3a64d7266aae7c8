/*
 * Contract that creates a DataExporter, runs an export with it, and writes files under a component
 * root directory into a stream as a zip archive.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.FileVerificationInfo;

import java.io.IOException;
import java.io.OutputStream;

public interface JobDataExporter {
    DataExporter create();
    void export(DataExporter dataExporter);
    void outputAsZip(String compRootDirStr, String exProjectPath, OutputStream outputStream, FileVerificationInfo[] fileVerificationInfo) throws IOException;
}
