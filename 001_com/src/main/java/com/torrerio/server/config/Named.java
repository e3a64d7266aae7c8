/*
 * Serializable holder of a name, compared by that name only.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;

public class Named implements Serializable{
	private static final long serialVersionUID = -5039491073177736389L;
	public String name;

    public Named() {

    }

	@Override
	public boolean equals(Object obj) {
		// StringUtils.equals is null-safe, so two instances with null names are equal; any
		// subclass instance with the same name also matches.
		return obj == this || (obj instanceof Named && StringUtils.equals(((Named) obj).name, this.name));
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(1504241401, 1504241403).append(name).toHashCode();
	}
}
