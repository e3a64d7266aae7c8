package com.torrerio.data;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the native engine's Java API: describes one named parameter of a plug-in (its name,
 * value type, description, whether it is required and its default value).
 */
public class Parameter<T> {
	public final String name;
	public final Class<T> type;
	public final String description;
	public final boolean required;
	private final T m_defaultValue;

	public Parameter(String name, Class<T> type, String description, boolean required, T defaultValue) {
		this.name = name;
		this.type = type;
		this.description = description;
		this.required = required;
		m_defaultValue = defaultValue;
	}

	/** The value given for this parameter in params, or null when it has none. */
	public Object find(Map<Parameter, Serializable> params) {
		return params == null ? null : params.get(this);
	}

	public T getDefaultValue() {
		return m_defaultValue;
	}
}
