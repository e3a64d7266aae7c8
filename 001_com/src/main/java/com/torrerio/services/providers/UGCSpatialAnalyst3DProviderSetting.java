/*
 * Serializable settings for the 3D spatial-analysis provider, holding only the workspace
 * connection string. Copies are made with the copy constructor. Equality and hash code are both
 * based on that single field, so settings with the same string are interchangeable in maps and
 * sets.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 三维空间分析 UGC 提供者使用的配置。
 */

public class UGCSpatialAnalyst3DProviderSetting implements Serializable {

    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    private static final long serialVersionUID = -3673138891625070827L;
    /**
     * 工作空间连接字符串。
     */
    @DataPath
    public String workspaceConnectString;

    public UGCSpatialAnalyst3DProviderSetting() {
    }

    /**
     * A null source throws IllegalArgumentException, with a message from the common resource
     * bundle. Otherwise the connection string is copied.
     */
    public UGCSpatialAnalyst3DProviderSetting(UGCSpatialAnalyst3DProviderSetting src) {
        if (null == src) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", TrafficTransferAnalystSetting.class.getName()));
        }
        this.workspaceConnectString = src.workspaceConnectString;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof UGCSpatialAnalyst3DProviderSetting)) {
            return false;
        }

        // Compares only the connection string. Two null strings count as equal, which matches
        // hashCode.
        return new EqualsBuilder().append(this.workspaceConnectString, ((UGCSpatialAnalyst3DProviderSetting) obj).workspaceConnectString).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd. Changing them changes every stored hash,
        // but equality is not affected.
        return new HashCodeBuilder(179, 175).append(workspaceConnectString).toHashCode();
    }
}
