/*
 * Stores arbitrary objects under unique names by wrapping each in a private Named subclass held in
 * a NamedCollection, and unwraps the values again when removing or reading by name.
 */
package com.torrerio.server.commontypes;

import com.torrerio.server.config.Named;

import java.util.Collection;

public class ServiceBeanCollection {

	private NamedCollection<NamedBean> beans;

	public ServiceBeanCollection() {
		super();
		beans = new NamedCollection<NamedBean>();
	}

	public void add(String name, Object object) {
		// Throws IllegalArgumentException when the name is already taken.
		beans.add(new NamedBean(name, object));
	}

	public Object[] remove(String[] names) {
		return toObjectArray(beans.remove(names).toList());
	}

	private static class NamedBean extends Named {
		private static final long serialVersionUID = -2405700645174844491L;

		Object value;

		NamedBean(String name, Object value) {
			super();
			this.name = name;
			this.value = value;
		}
	};

	public Object[] get(String[] names) {
		// Names with no entry are skipped, so the array can be shorter than names and follows
		// collection order, not the order asked for.
		return toObjectArray(beans.get(names));
	}

	private Object[] toObjectArray(Collection<NamedBean> namedBeans) {
		Object[] array = new Object[namedBeans.size()];
		int i = 0;
		for (NamedBean namedBean : namedBeans) {
			array[i++] = namedBean.value;
		}
		return array;
	}

	public int size() {
		return beans.size();
	}

	public boolean contains(String name) {
		return beans.contains(name);
	}

}
