/*
 * Names a service instance as a two-part name, either joined from its parts or split from a full
 * name at the first slash. Equality and ordering use only the full name; the hash code is computed
 * once at construction from the class name and the full name.
 */
package com.torrerio.server.commontypes;

import com.torrerio.server.common.BeanNameUtils;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class InstanceName implements com.torrerio.services.util.Cloneable<InstanceName>, Serializable, Comparable<InstanceName> {

    private static final long serialVersionUID = 15200328180095598L;

    public String firstPart;
    public String secondPart;
    public String name;
    /**
     * Computed only in the constructors, so reassigning the public name later leaves hashCode
     * based on the original name; the no-arg constructor leaves it 0.
     */
    private int hashValue;

    public InstanceName() {
    }

    public InstanceName(String firstPart, String secondPart) {
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        this.name = BeanNameUtils.getInstanceName(this.firstPart, this.secondPart);
        this.hashValue = new HashCodeBuilder().append(InstanceName.class.getName()).append(this.name).toHashCode();
    }

    /**
     * Example: "iserver/MyMapService" has its slash at 8, giving "iserver" and "MyMapService";
     * with no slash the index is -1, giving "" and the whole name; null gives null parts.
     */
    public InstanceName(String name) {
        int index = StringUtils.indexOf(name, '/');
        this.firstPart = StringUtils.substring(name, 0, Math.max(index, 0));
        this.secondPart = StringUtils.substring(name, index + 1);
        this.name = name;
        this.hashValue = new HashCodeBuilder().append(InstanceName.class.getName()).append(this.name).toHashCode();
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int hashCode() {
        return this.hashValue;
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof InstanceName) && StringUtils.equals(this.name, ((InstanceName) object).name);
    }

    @Override
    public int compareTo(InstanceName o) {
        // Both names must be non-null, or this throws NullPointerException.
        return (this.name.compareTo(o.name));
    }

    @Override
    public InstanceName clone() {
        try {
            // Object.clone copies fields shallowly, which shares only immutable Strings;
            // CloneNotSupportedException is rethrown unchecked.
            return (InstanceName) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
