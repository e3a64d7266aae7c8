/*
 * Describes one configurable entry with a name, a display name, a type, a required flag and a
 * default value. Equality and hash codes use all five fields, so equal instances behave as one key
 * in sets and maps.
 */
package com.torrerio.services.rest.management;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class JsConfig {

    public String name;
    public String chName;
    public String fileType;
    public boolean isNecessay;
    public Object defaultValue;

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        return hcb.append(name).append(chName).append(fileType).
                append(isNecessay).append(defaultValue).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match rather than instanceof, so a subclass instance never equals a plain
        // JsConfig.
        if (getClass() != obj.getClass()) {
            return false;
        }
        JsConfig other = (JsConfig) obj;
        EqualsBuilder eb = new EqualsBuilder();
        return eb.append(name, other.name).append(chName, other.chName).
                append(fileType, other.fileType).
                append(isNecessay, other.isNecessay).append(defaultValue, other.defaultValue).isEquals();
    }
}
