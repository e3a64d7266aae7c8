/*
 * Value object pairing a name with a capabilities string; entries compare by both fields.
 */
package com.torrerio.server.impl;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class GeneralComponentEntry {

    public String name = null;
    public String capabilties = null;

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof GeneralComponentEntry) {
            GeneralComponentEntry entry = (GeneralComponentEntry) obj;
            // Both fields must be equal, and a null field matches only null.
            result = new EqualsBuilder()
                    .append(this.name, entry.name)
                    .append(this.capabilties, entry.capabilties)
                    .isEquals();
        }

        return result;
    }

    @Override
    public int hashCode() {
        // The hash is taken from name, class name and capabilities joined together, so equal
        // entries hash alike; a null field appends "null".
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.name);
        buffer.append(this.getClass().getName());
        buffer.append(this.capabilties);

        return buffer.toString().hashCode();
    }

}
