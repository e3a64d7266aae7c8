/*
 * Output setting that also carries the connection details of a database datasource. The details
 * are attached after construction through the fluent datasourceInfo method. equals and hashCode
 * extend the base versions with that field.
 */
package com.torrerio.machinelearning.commontypes;

import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;

import java.util.Objects;

public class DatabaseOutputSetting extends OutputSetting {

    private static final long serialVersionUID = 4930748862934615151L;

    public DatasourceConnectionInfo datasourceInfo;

    public DatabaseOutputSetting(String outputPath, String datasetName, OutputType type) {
        super(outputPath, datasetName, type);
    }

    /**
     * Returns this so the call can chain onto the constructor. The field is also public and can be
     * set directly.
     */
    public DatabaseOutputSetting datasourceInfo(DatasourceConnectionInfo datasourceInfo) {
        this.datasourceInfo = datasourceInfo;
        return this;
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

        DatabaseOutputSetting setting = (DatabaseOutputSetting) obj;
        return Objects.equals(this.datasourceInfo, setting.datasourceInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), datasourceInfo);
    }

}
