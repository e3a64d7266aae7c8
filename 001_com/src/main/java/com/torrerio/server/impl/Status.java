/*
 * Holds a call count and per-method cost totals; getCost adds every stored cost and gives 0 when
 * the map is empty.
 */
package com.torrerio.server.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 方法调用的统计类
 */
class Status {
	public int count = 0;
	public Map<String, Long> methodCost = new ConcurrentHashMap<>();

	public long getCost() {
		long sum = 0;
		for (Map.Entry<String, Long> entry : methodCost.entrySet()) {
			sum += entry.getValue();
		}
		return sum;
	}
}
