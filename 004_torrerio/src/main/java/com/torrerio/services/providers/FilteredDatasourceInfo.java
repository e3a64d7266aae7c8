/*
 * Names a datasource, its connection info and the dataset names to include from it, with value
 * equality over all three public fields so instances can be compared or used as keys.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class FilteredDatasourceInfo implements Serializable {
    private static final long     serialVersionUID = 1L;
    public DatasourceConnectionInfo    connInfo;
    /**
     * equals compares this with List.equals, so the same names in a different order make two
     * instances unequal.
     */
    public List<String> includedDatasetNames;
    public String datasourceName;

    public FilteredDatasourceInfo() {

    }

    public FilteredDatasourceInfo(DatasourceConnectionInfo dsInfo, List<String> includedDatasetNames, String datasourceName) {
        this.connInfo = dsInfo;
        this.includedDatasetNames = includedDatasetNames;
        this.datasourceName = datasourceName;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(obj == this) {
            return true;
        }
        if( ! (obj instanceof FilteredDatasourceInfo)) {
            return false;
        }
        FilteredDatasourceInfo instance = (FilteredDatasourceInfo) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(connInfo, instance.connInfo);
        builder.append(includedDatasetNames, instance.includedDatasetNames);
        builder.append(datasourceName, instance.datasourceName);

        return builder.isEquals();
    }

    /**
     * Built from the same three fields that equals compares, so equal instances hash alike;
     * because the fields are public and mutable, changing one after the object is stored in a hash
     * set or map changes its hash.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(connInfo);
        builder.append(includedDatasetNames);
        builder.append(datasourceName);
        return builder.toHashCode();
    }
}
