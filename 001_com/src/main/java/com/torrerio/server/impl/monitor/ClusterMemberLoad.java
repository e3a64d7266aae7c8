/*
 * Extends ServicesLoad with the cluster member id, IP address and port of a server offering
 * service. It gives the class value equality over those three fields plus whatever
 * ServicesLoad.equals compares. hashCode mixes the superclass hash with the same three fields, so
 * equal objects hash alike.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.server.commontypes.ServicesLoad;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ClusterMemberLoad extends ServicesLoad {

    private static final long serialVersionUID = -8206863234918065929L;

    /**
     * 集群节点 id
     */
    public String memberId;

    /**
     * 可用服务的服务器 ip 地址
     */
    public String ip;

    /**
     * 可用服务的服务或者管理端口
     */
    public int port;

    @Override
    public boolean equals(Object o) {
        return (o == this) || (preEqual(o) && equalTo(o));
    }

    private boolean preEqual(Object o) {
        // ServicesLoad.class.getSuperclass() is the parent of ServicesLoad, not of this class.
        // When that parent is Object the super.equals call is skipped here, though equalTo still
        // applies super.equals through appendSuper.
        return ServicesLoad.class.getSuperclass().equals(Object.class) || super.equals(o);
    }

    private boolean equalTo(Object o) {
        ClusterMemberLoad other = null;
        if (o instanceof ClusterMemberLoad) {
            other = (ClusterMemberLoad) o;
        } else {
            return false;
        }

        EqualsBuilder builder = new EqualsBuilder();
        // The superclass comparison is folded in first, so two loads with the same member, ip and
        // port differ if their ServicesLoad parts differ.
        builder.appendSuper(super.equals(other));
        builder.append(this.memberId, other.memberId);
        builder.append(this.ip, other.ip);
        builder.append(this.port, other.port);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1305152037, 1305152039);
        builder.appendSuper(super.hashCode());
        builder.append(this.memberId);
        builder.append(this.ip);
        builder.append(this.port);
        return builder.toHashCode();
    }

    @Override
    public String toString() {
        // Reflection lists the inherited ServicesLoad fields as well as the three declared here.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
