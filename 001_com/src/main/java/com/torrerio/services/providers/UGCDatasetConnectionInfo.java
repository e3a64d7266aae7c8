/*
 * Identifies one dataset by workspace connection string, workspace type, datasource name and
 * dataset name, held in public fields. The copy constructor copies all four and rejects a null
 * source. equals and hashCode are built from the same four fields, so two infos naming the same
 * dataset compare and hash alike.
 */
package com.torrerio.services.providers;

import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.Property;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class UGCDatasetConnectionInfo implements Serializable {

    private static final long serialVersionUID = 6887137808487805893L;
    /**
     * Supplies the localized message used when the copy constructor receives null.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    @DataPath
    @Property(propertyName = "workspacePath")
    public String workspaceConnectString;
    public String workspaceType;
    public String datasourceName;
    public String datasetName;

    public UGCDatasetConnectionInfo() {
    }

    public UGCDatasetConnectionInfo(UGCDatasetConnectionInfo ugcdatasetConnectionInfo) {
        if (ugcdatasetConnectionInfo == null) {
            // A null source fails with IllegalArgumentException, whose message comes from the
            // "constructor.argument.null" entry filled in with this class's name.
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    UGCDatasetConnectionInfo.class.getName()));
        }
        this.workspaceConnectString = ugcdatasetConnectionInfo.workspaceConnectString;
        this.workspaceType = ugcdatasetConnectionInfo.workspaceType;
        this.datasourceName = ugcdatasetConnectionInfo.datasourceName;
        this.datasetName = ugcdatasetConnectionInfo.datasetName;
    }

    @Override
    public boolean equals(Object that) {
        boolean isSuperEquals = false;
        boolean isThisEquals = false;
        // 仅当父类不是 Object 时才比较父类
        if (!UGCDatasetConnectionInfo.class.getSuperclass().equals(Object.class)) {
            isSuperEquals = super.equals(that);
        } else {
            // The direct superclass is Object, so this branch is the one taken; Object's
            // identity-based equals is never consulted, and only the four fields decide.
            isSuperEquals = true;
        }
        // A null argument or another type leaves isThisEquals false, so the result is false unless
        // the argument is this very object.
        if (that instanceof UGCDatasetConnectionInfo) {
            isThisEquals = this.equalTo((UGCDatasetConnectionInfo) that);
        }
        return that == this ? true : (isSuperEquals && isThisEquals);
    }

    /**
     * Compares the four fields null-safely; two infos with all fields null are equal.
     */
    private boolean equalTo(UGCDatasetConnectionInfo obj) {
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.workspaceConnectString, obj.workspaceConnectString);
        builder.append(this.workspaceType, obj.workspaceType);
        builder.append(this.datasourceName, obj.datasourceName);
        builder.append(this.datasetName, obj.datasetName);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // 1149 and 1151 are the odd seeds HashCodeBuilder requires; the fields match those in
        // equalTo, so equal objects hash alike.
        HashCodeBuilder builder = new HashCodeBuilder(1149, 1151);
        builder.append(this.workspaceConnectString);
        builder.append(this.workspaceType);
        builder.append(this.datasourceName);
        builder.append(this.datasetName);
        return builder.toHashCode();
    }

}
