/*
 * Feeds each map entry to the visitor in the map's iteration order and stops as soon as the
 * visitor returns false.
 */
package com.torrerio.services.util;

import java.util.Map;

public class MapVisitUtils {
	public static interface Visitor<K, T> {
		boolean visit(K key, T value);
	}
	
	public static <K, T> void visit(Map<K, T> map, Visitor<K, T> visitor) {
		for (Map.Entry<K, T> entry : map.entrySet()) {
			if (!visitor.visit(entry.getKey(), entry.getValue()))
				break;
		}
	}
}
