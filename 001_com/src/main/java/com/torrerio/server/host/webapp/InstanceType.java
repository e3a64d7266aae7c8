/*
 * Value object that pairs a component type with an interface type so the pair can serve as a key.
 * Equality and hash code both use both public fields, and toString joins them with a slash.
 */
package com.torrerio.server.host.webapp;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 实例类型。
 *
 */
public class InstanceType {

    /**
     * Public and mutable; changing either field after the object is put in a hash-based collection
     * changes its hash and makes the entry unreachable.
     */
    public String componentType;

    public String interfaceType;

    public InstanceType(String componentType,String interfaceType){
        this.componentType = componentType;
        this.interfaceType = interfaceType;
    }
    public InstanceType(){
    }

    /**
     * Uses the same two fields as equals, so equal instances always hash alike; null fields are
     * accepted.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.componentType);
        builder.append(this.interfaceType);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check also rejects null and accepts subclasses.
        if(!(obj instanceof InstanceType)) {
            return false;
        }
        return isSameAs((InstanceType)obj);
    }

    private boolean isSameAs(InstanceType obj) {
        // EqualsBuilder treats two null values as equal, so two empty instances are equal.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(componentType, obj.componentType);
        builder.append(interfaceType, obj.interfaceType);
        return builder.isEquals();
    }

    @Override
    public String toString() {
        // Produces "component/interface", for example "a/b"; a null field prints as "null".
        StringBuilder builder = new StringBuilder();
        builder.append(componentType);
        builder.append("/");
        builder.append(interfaceType);
        return builder.toString();
    }
}
