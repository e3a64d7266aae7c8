/*
 * Extends a service description with the id of the server it belongs to. That id is taken from a
 * source item or from a prefix in the service name.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ClusteredServiceItem extends ServiceInfo {

    private static final long serialVersionUID = -2465790794457008575L;

    public String serverId;

    /**
     * Starts at the smallest long value until it is set.
     */
    public long lastAccess = Long.MIN_VALUE;

    public ClusteredServiceItem() {}

    public ClusteredServiceItem(ServiceInfo info) {
        super(info);
        if (info instanceof ClusteredServiceItem) {
            ClusteredServiceItem cluster = (ClusteredServiceItem) info;
            this.serverId = cluster.serverId;
        }
        // 名称以 "serverId_" 开头时，拆分出 serverId 和服务名。
        if (null != info.name) {
            int index = info.name.indexOf('_');
            // The split happens at the first underscore, and the resulting serverId overrides any
            // value copied above. For example, "s1_world_map" gives serverId "s1" and name
            // "world_map".
            if (index != -1) {
                this.serverId = info.name.substring(0, index);
                this.name = name.substring(index + 1);
            }
        }
    }

    public ClusteredServiceItem(ClusteredServiceItem input) {
        // This overload copies serverId as it is and never splits the name.
        super(input);
        this.serverId = input.serverId;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
