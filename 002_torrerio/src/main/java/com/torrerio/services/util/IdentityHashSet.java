package com.torrerio.services.util;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 与 {@link java.util.HashSet} 的区别在于，元素之间没有equals、hashcode问题，通过 System.identityHashCode
 * 判断两个元素是否相同，只有是同一对象（==）才认为是相同元素，参见：{@link System#identityHashCode(Object)}
 *
 */
public class IdentityHashSet<E> extends AbstractSet<E> {

	/**
	 * Entries are keyed by identity hash code. Two distinct objects with the same code count as
	 * one element, so add returns false for the second.
	 */
	private ConcurrentHashMap<Integer, E> map = new ConcurrentHashMap<Integer, E>();

	/**
	 * <p>Constructor for IdentityHashSet.</p>
	 */
	public IdentityHashSet() {

		super();
	}

	/**
	 * <p>Constructor for IdentityHashSet.</p>
	 *
	 * @param collection a {@link java.util.Collection} object.
	 */
	public IdentityHashSet(Collection<? extends E> collection) {

		addAll(collection);
	}

	/** {@inheritDoc} */
	@Override
	public boolean add(E e) {

		// Null is hashed to 0, but ConcurrentHashMap rejects null values, so adding null throws.
		return map.putIfAbsent(System.identityHashCode(e), e) == null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean remove(Object o) {

		return map.remove(System.identityHashCode(o)) != null;
	}

	/**
	 * <p>iterator.</p>
	 *
	 * @return a {@link java.util.Iterator} object.
	 */
	@Override
	public Iterator<E> iterator() {

		return map.values().iterator();
	}

	/**
	 * <p>size.</p>
	 *
	 * @return a int.
	 */
	@Override
	public int size() {

		return map.size();
	}

	/**
	 * <p>clear.</p>
	 */
	@Override
	public void clear() {

		map.clear();
	}

	/**
	 * <p>addAll.</p>
	 *
	 * @param arr an array of E object.
	 * @return a boolean.
	 */
	public boolean addAll(E[] arr) {

		// Delegates to add for each element, and returns true if any was new.
		return super.addAll(Arrays.asList(arr));
	}

	/** {@inheritDoc} */
	@Override
	public boolean contains(Object o) {
		
		return map.containsKey(System.identityHashCode(o));
	}
}
