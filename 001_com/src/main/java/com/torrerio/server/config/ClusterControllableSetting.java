/*
 * Extends ReporterSetting with a control token. The copy constructor, equals and hashCode each add
 * the token on top of the parent's handling.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ClusterControllableSetting extends ReporterSetting {
	public String controlToken;

	/**
	 * @ExcludeFromDocument
	 */
	public ClusterControllableSetting() {
		super();
	}

	/**
	 * @ExcludeFromDocument
	 */
	public ClusterControllableSetting(ClusterControllableSetting controlSetting) {
		super(controlSetting);
		this.controlToken = controlSetting.controlToken;
	}

	/**
	 * The same instance short-circuits. Otherwise ReporterSetting.equals must hold and obj must be
	 * a ClusterControllableSetting with the same control token.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj == this || equalsSuper(obj) && equalsFields(obj);
	}

	private boolean equalsSuper(Object obj) {
		// The superclass here is ReporterSetting, not Object, so the first test is always false
		// and ReporterSetting.equals always decides the parent part.
		return ClusterControllableSetting.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalsFields(Object obj) {
		return obj instanceof ClusterControllableSetting
				&& ObjectUtils.equals(this.controlToken, ((ClusterControllableSetting) obj).controlToken);
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1304171125, 1304171127);
		// The parent's hash is folded in first and the token second, matching the two steps equals
		// checks.
		hashCodeBuilder.append(super.hashCode());
		hashCodeBuilder.append(this.controlToken);
		return hashCodeBuilder.toHashCode();
	}



}
