/*
 * Carries the WFS settings that WFSServlet reads from the interface context to choose and
 * configure its request processor.
 */
package com.torrerio.services.wfs;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WFSConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * namespace 配置对象
     */
    public NamespaceConfig namespaceConfig;

    /**
     * WFS 服务能返回的要素最大数量。
     */
    public int maxFeatures;

    /**
     * Only the exact value "2.0.0" selects the 2.0 processor; any other value, including null,
     * selects the 1.0.0 one.
     */
    public String version;

    public boolean needtoReverseXY;

    /**
     * needtoReverseXY takes no part in hashCode or equals, so configs differing only in it are
     * equal.
     */
    @Override
    public final int hashCode() {
        return new HashCodeBuilder(101, 103).append(namespaceConfig).append(maxFeatures).append(version).toHashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof WFSConfig)) {
            return false;
        }
        WFSConfig other = (WFSConfig) obj;

        return new EqualsBuilder().append(this.namespaceConfig, other.namespaceConfig)
                .append(this.maxFeatures, other.maxFeatures).append(this.version, other.version).isEquals();
    }

}
