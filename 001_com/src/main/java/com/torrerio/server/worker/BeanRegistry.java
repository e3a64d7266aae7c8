/*
 * Contract for publishing a bean under a name with a sequence, and withdrawing it by name.
 */
package com.torrerio.server.worker;

import com.torrerio.server.commontypes.Sequence;

public interface BeanRegistry {
	public void add(String name, Object bean, Sequence sequence);
	public void remove(String name);
}
