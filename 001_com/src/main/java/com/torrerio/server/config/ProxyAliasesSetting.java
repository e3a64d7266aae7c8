/*
 * Wraps one aliases string behind accessors that normalise blank input. The getter turns a missing
 * or blank value into "", and the setter ignores blank input. copy() reads the field directly,
 * bypassing both.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;

public class ProxyAliasesSetting implements Serializable {

    private static final long serialVersionUID = 272103738331416172L;
    private String aliases;

    public ProxyAliasesSetting() {
    }

    public String getAliases() {
        // Null, "" and whitespace-only values all read as "", so callers never get null from this
        // getter.
        if (StringUtils.isBlank(this.aliases)) {
            return "";
        }
        return aliases;
    }

    public void setAliases(String aliases) {
        // A blank argument leaves the current value in place, so this setter cannot clear aliases
        // once they are set.
        if (StringUtils.isNotBlank(aliases)) {
            this.aliases = aliases;
        }
    }

    public ProxyAliasesSetting copy() {
        ProxyAliasesSetting copy = new ProxyAliasesSetting();
        copy.aliases = this.aliases;
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ProxyAliasesSetting)) {
            return false;
        }
        ProxyAliasesSetting that = (ProxyAliasesSetting) other;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // Compares the raw field, so a null value and a whitespace-only value count as different
        // even though both read back as "".
        equalsBuilder.append(this.aliases, that.aliases);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1113, 1115);
        hashCodeBuilder.append(this.aliases);
        return hashCodeBuilder.toHashCode();
    }
}
