/*
 * Holds a method name and a URL as public strings. Its copy constructor and field-wise equals and
 * hashCode let Request deep-copy and compare lists of these entries.
 */
package com.torrerio.services.ogc;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DCPType {

    public String methodName;
    
    public String url;
    
    public DCPType() {
        
    }
    
    /**
     * A null source throws IllegalArgumentException; both String references are shared with the
     * source.
     */
    public DCPType(DCPType other) {
        super();
        if (other == null) {
            throw new IllegalArgumentException();
        }
        this.methodName = other.methodName;
        this.url = other.url;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1181, 1183);
        builder.append(this.methodName);
        builder.append(this.url);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this) || preEqual(obj) && equalFields(obj);
    }
    
    private boolean preEqual(Object obj) {
        // Always true because the superclass is Object, so equality rests on equalFields alone.
        // Two instances match when methodName and url are each equal or both null.
        return DCPType.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }
    
    private boolean equalFields(Object obj) {
        if (!(obj instanceof DCPType)) {
            return false;
        }
        DCPType rhs = (DCPType) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.methodName, rhs.methodName);
        builder.append(this.url, rhs.url);
        return builder.isEquals();
    }
}
