package com.torrerio.server.config.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

/**
 * Reads one setting object from its XML element of the services or system configuration.
 *
 * @param <T> the setting type
 */
public abstract class NodeSettingParser<T> {

	public abstract T parse(Node node);

	/**
	 * The separated values of the list, trimmed, without empty ones; null for a null list. For
	 * example " a, b ,,c" with "," gives {"a", "b", "c"}.
	 */
	protected String[] stringSplit(String value, String separator) {
		// A null separator splits on whitespace.
		if (value == null) {
			return null;
		}
		List<String> items = new ArrayList<String>();
		// The separator is matched as a whole string, not as a set of characters. "::" splits
		// "a::b:c" into "a" and "b:c".
		for (String item : StringUtils.splitByWholeSeparator(value, separator)) {
			if (StringUtils.isNotBlank(item)) {
				items.add(item.trim());
			}
		}
		// An empty or all-blank list gives an empty array, not null.
		return items.toArray(new String[items.size()]);
	}

	/**
	 * The list joined again after {@link #stringSplit(String, String)}, so "a, b" and "a,b" give
	 * the same value; null for a null list.
	 */
	protected String trimSplitedString(String value, String separator) {
		String[] items = stringSplit(value, separator);
		// With ", " as separator, "a, b , c" gives "a, b, c".
		return items == null ? null : StringUtils.join(items, separator);
	}
}
