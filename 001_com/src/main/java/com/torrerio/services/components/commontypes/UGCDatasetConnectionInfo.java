/*
 * Holds where a dataset lives: workspace connection string, workspace type, datasource name and
 * dataset name. The copy constructor rejects null with a localized message, and equals and
 * hashCode both use exactly these four fields, so equal objects hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * UGC 数据集连接信息。
 */
public class UGCDatasetConnectionInfo implements Serializable {
    
    private static final long     serialVersionUID = 6887137808487805893L;
    

    /**
     * Source of the localized message for the null-argument exception.
     */
    private static final ResourceManager resource         = ResourceManager.getCommontypesResource();

    // / <summary>
    // / 工作空间连接字符串。
    // / </summary>
    public String                 workspaceConnectString;

    // / <summary>
    // / 工作空间类型。
    // / </summary>
    public String                 workspaceType;

    // / <summary>
    // / 数据源名称。
    // / </summary> 
    public String                 datasourceName;

    // / <summary>
    // / 数据集名称。
    // / </summary> 
    public String                 datasetName;

    /**
     * 构造函数
     */
    public UGCDatasetConnectionInfo() {
    }
    
    
    /**
     * 拷贝构造函数
     *
     * @param info UGCDatasetConnectionInfo
     */
    public UGCDatasetConnectionInfo(UGCDatasetConnectionInfo info) {
        // Rejects null with IllegalArgumentException instead of failing later on field access;
        // subclasses such as TurnDatasetInfo rely on this through super(...).
        if (info == null) {
            throw new IllegalArgumentException(resource.getMessage(
                    "constructor.argument.null", UGCDatasetConnectionInfo.class.getName()));
        }
        this.workspaceConnectString = info.workspaceConnectString;
        this.workspaceType = info.workspaceType;
        this.datasourceName = info.datasourceName;
        this.datasetName = info.datasetName;
    }

    @Override
    public boolean equals(Object target) {
        // The direct superclass is Object, so the first test is true and Object.equals, which
        // would demand identity, is skipped; equality then rests on instanceof and the four
        // fields.
        boolean result = (target == this) || ((UGCDatasetConnectionInfo.class.getSuperclass().equals(Object.class) || super.equals(target))
                && (target instanceof UGCDatasetConnectionInfo) && equalTo((UGCDatasetConnectionInfo) target));
        return result;
    }

    private boolean equalTo(UGCDatasetConnectionInfo another) {
        EqualsBuilder b = new EqualsBuilder();
        b.append(this.workspaceConnectString, another.workspaceConnectString);
        b.append(this.workspaceType, another.workspaceType);
        b.append(this.datasourceName, another.datasourceName);
        b.append(this.datasetName, another.datasetName);
        return b.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equalTo compares; null fields are accepted by
        // HashCodeBuilder.
        HashCodeBuilder b = new HashCodeBuilder(1149, 1151);
        b.append(this.workspaceConnectString);
        b.append(this.workspaceType);
        b.append(this.datasourceName);
        b.append(this.datasetName);
        return b.toHashCode();
    }

}
