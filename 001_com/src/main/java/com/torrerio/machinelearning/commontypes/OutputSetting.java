/*
 * Serializable base describing where an output goes: its path, dataset name and storage type.
 * equals requires the exact same class and matching path, name and type, and hashCode hashes the
 * same three fields.
 */
package com.torrerio.machinelearning.commontypes;

import java.io.Serializable;
import java.util.Objects;

public class OutputSetting implements Serializable {
    private static final long serialVersionUID = -6926024918446704671L;

    public OutputType type;

    /**
     * Every constructor call replaces this initial value, even when null is passed.
     */
    public String datasetName = "analystResult";

    public String outputPath;

    public OutputSetting(String outputPath, String datasetName, OutputType type) {
        this.outputPath = outputPath;
        this.datasetName = datasetName;
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        OutputSetting setting = (OutputSetting) obj;
        return this.outputPath.equals(setting.outputPath) && Objects.equals(this.datasetName, setting.datasetName) &&
                this.type == setting.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(outputPath, datasetName, type);
    }

}
