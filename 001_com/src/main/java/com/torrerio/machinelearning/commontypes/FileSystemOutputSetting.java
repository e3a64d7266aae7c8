/*
 * Output setting for a file datasource that adds the datasource path to the base fields. equals
 * and hashCode extend the base versions with that path.
 */
package com.torrerio.machinelearning.commontypes;

import java.util.Objects;

public class FileSystemOutputSetting extends OutputSetting {
    private static final long serialVersionUID = 2262358234152048963L;

    public String udbPath;

    public FileSystemOutputSetting(String outputPath, String datasetName, String datasourcePath, OutputType outputType) {
        super(outputPath, datasetName, outputType);
        // The datasourcePath argument is kept as udbPath. DefaultWorkspaceCreater compares udbPath
        // values to decide whether the source and the result share a datasource.
        this.udbPath = datasourcePath;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        FileSystemOutputSetting setting = (FileSystemOutputSetting) obj;
        return Objects.equals(this.udbPath, setting.udbPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), udbPath);
    }

}
