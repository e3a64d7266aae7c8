package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.spi.DataProviderSetting;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * DSF 数据服务提供者的配置：外联数据源的连接信息（服务地址、别名、引擎类型）。
 */
public class DSFDataProviderSetting extends DataProviderSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    private DatasourceConnectionInfo connInfo;

    public DatasourceConnectionInfo getConnInfo() {
        return connInfo;
    }

    public void setConnInfo(DatasourceConnectionInfo connInfo) {
        this.connInfo = connInfo;
    }

    @Override
    public boolean equals(Object o) {
        // There is no identity shortcut: super.equals decides first, so the base fields must match
        // before connInfo is compared.
        if (!(o instanceof DSFDataProviderSetting) || !super.equals(o)) {
            return false;
        }
        return new EqualsBuilder().append(connInfo, ((DSFDataProviderSetting) o).connInfo).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, including the superclass hash.
        return new HashCodeBuilder(101, 103).appendSuper(super.hashCode()).append(connInfo).toHashCode();
    }
}
