/*
 * Adds an alias to Named, and both name and alias decide equality and hash.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;

public class NamedSetting extends Named implements Serializable {

	private static final long serialVersionUID = -2436553704856097540L;
	public String alias;

    public NamedSetting() {

    }

	@Override
	public boolean equals(Object obj) {
		// Only another NamedSetting can match, so a plain Named with the same name is not equal to
		// this object.
		return obj == this || (obj instanceof NamedSetting && StringUtils.equals(((NamedSetting) obj).name, this.name)
				&& StringUtils.equals(((NamedSetting) obj).alias, this.alias));
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(1409231643, 1409231645).append(this.name).append(this.alias).toHashCode();
	}
}
