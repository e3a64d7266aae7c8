/*
 * Describes a registered bean instance: its owning upper node, the interfaces it exposes and its
 * sequence within the node. Each interface is an InterfaceEntry whose identity is its name
 * together with its interface class name.
 */
package com.torrerio.server.commontypes;

import com.torrerio.server.config.Named;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BeanInstanceRegistryInfo extends Named implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable; changing it makes
     * deserializing them fail.
     */
    private static final long serialVersionUID = -8734659022465396384L;

    /**
     * 所属服务所属上级节点的ID，可以为null，表示该实例属于顶级节点
     */
    public String memberId;

    /**
     * 服务提供的接口标识名称，该标识名称由服务的接口类名和服务的名称组成,
     * 在该服务提供的所有接口中必须是唯一的<br>
     * 注册信息中，由服务的接口类名和name两部分组成
     */
    public InterfaceEntry[] entries;

    /**
     * 该服务实例所在节点内的序列值，该值在注册信息中必须是唯一的。
     */
    public Sequence sequence;

    /***
     * 服务提供的接口
     */
    public static class InterfaceEntry extends Named {

        private static final long serialVersionUID = 8232371064495741448L;

        /**
         * 接口类名
         */
        public String interfaceClassName;

        /**
         * Stores only the class name, so entries stay serializable without holding Class objects;
         * a null interfaceClass throws NullPointerException.
         */
        public InterfaceEntry(Class<?> interfaceClass, String interfaceName) {
            this.interfaceClassName = interfaceClass.getName();
            this.name = interfaceName;
        }

        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (!(object instanceof InterfaceEntry)) {
                return false;
            }
            InterfaceEntry rhs = (InterfaceEntry) object;
            // Two entries match only when both the name and the interface class name are equal, so
            // one name can appear under different interfaces.
            return new EqualsBuilder().append(this.name, rhs.name)
                    .append(this.interfaceClassName, rhs.interfaceClassName).isEquals();
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields as equals, keeping entries consistent in hash sets.
            return new HashCodeBuilder().append(name).append(interfaceClassName).toHashCode();
        }
    }
}
