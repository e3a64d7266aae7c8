package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Base for named service settings. It pairs the name inherited from NamedSetting with a type
 * string and an arbitrary config object. The shorter constructors chain to the three-argument one
 * and leave the omitted values null. equals and hashCode both use name, type and config.
 */
public abstract class AbstractServiceSetting extends NamedSetting implements Serializable{
	private static final long serialVersionUID = 7352994315037768615L;
	
	public Object config;
	public String type;

	public AbstractServiceSetting() {
	}
	
	public AbstractServiceSetting(String name) {
		this(name, null);
	}

	public AbstractServiceSetting(String name, String type) {
		this(name, type, null);
	}

	public AbstractServiceSetting(String name, String type, Object config) {
		this.name = name;
		this.type = type;
		this.config = config;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		// A null argument fails this instanceof test. Because it is instanceof, two different
		// subclasses with matching name, type and config compare equal.
		if (!(obj instanceof AbstractServiceSetting))
			return false;
		AbstractServiceSetting setting = (AbstractServiceSetting) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(name, setting.name);
		equalsBuilder.append(type, setting.type);
		// config is compared through its own equals method.
		equalsBuilder.append(config, setting.config);
		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		// The hash uses fixed odd seeds and the same three fields that equals compares.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(101, 103);
		hashCodeBuilder.append(config);
		hashCodeBuilder.append(name);
		hashCodeBuilder.append(type);
		return hashCodeBuilder.toHashCode();
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
