/*
 * Keeps beans keyed by their name in a concurrent map, with one bean per name, and offers add,
 * lookup, bulk replace and removal by name. Lookups and list conversions return unmodifiable
 * snapshot copies, while toMap and values return live read-only views. Two collections can be
 * compared for equality or diffed into added, removed and updated parts through a comparator,
 * which defaults to equals on each bean. Bulk operations such as set, remain and diff build on
 * add, remove, names and get, so the rule that add rejects a name already present carries through
 * to them.
 */
package com.torrerio.server.commontypes;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.server.config.Named;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class NamedCollection<T extends Named> implements Serializable {
	private static final long serialVersionUID = 753846422333029029L;

	/**
	 * Key is the bean's name at the time it was stored; ConcurrentHashMap rejects null keys and
	 * values and has no defined iteration order, which is the order every list and array here
	 * follows.
	 */
	private ConcurrentMap<String, T> backStore = new ConcurrentHashMap<String, T>();
	

	public NamedCollection<T> add(T bean) {
		// putIfAbsent leaves an existing entry untouched and returns it, so a second bean with the
		// same name raises IllegalArgumentException and the first stays; a null name fails inside
		// the map with NullPointerException.
		Preconditions.checkArgument(backStore.putIfAbsent(bean.name, bean) == null);
		return this;
	}
	public NamedCollection<T> addQuietly(T bean) {
		try {
			// Any failure from add, including a duplicate or null name, is dropped and the
			// collection is left as it was.
			add(bean);
		} catch (Exception e) {
			// 忽略异常
		}
		return this;
	}

	public NamedCollection<T> remove(String[] names) {
		return remove(Arrays.asList(names));
	}

	/**
	 * Returns the removed beans as a new collection. A name that is not present is skipped.
	 */
	public NamedCollection<T> remove(Iterable<String> names) {
		NamedCollection<T> collection = new NamedCollection<T>();
		for (String name : names) {
			T removed = remove(name);
			if (removed != null) {
				// Writes straight into the new map, since these beans came out of this one and
				// their names are already unique.
				collection.backStore.put(name, removed);
			}
		}
		return collection;
	}

	public T remove(String name) {
		return backStore.remove(name);
	}

	public Collection<T> get(String[] names) {
		if (ArrayUtils.isEmpty(names)) {
			// ArrayUtils.isEmpty is true for null as well as zero length, so both yield an
			// immutable empty list.
			return Collections.emptyList();
		}
		return doGet(Sets.newHashSet(names));
	}

	private Collection<T> doGet(final HashSet<String> names) {
		// Copies the matching values and wraps the copy read-only; the result follows map order,
		// not the order of the requested names. The HashSet collapses repeated names, so each bean
		// appears at most once, and a name with no bean adds nothing. Matching uses each bean's
		// own name field rather than the map key.
		return Collections.unmodifiableCollection(Lists.newArrayList(Iterables.filter(backStore.values(), new Predicate<Named>() {
			@Override
			public boolean apply(Named bean) {
				return names.contains(bean.name);
			}
		})));
	}

	public String[] names() {
		Set<String> names = backStore.keySet();
		// Snapshot of the keys at call time; later changes do not show in the array.
		return names.toArray(new String[names.size()]);
	}

	public T get(String name) {
		return backStore.get(name);
	}

	public void set(String name, T bean) {
		// replace acts only when the name is already mapped and returns null otherwise, so setting
		// an unknown name throws NullPointerException instead of adding it; the bean is stored
		// under the given name whatever its own name field says.
		Preconditions.checkNotNull(backStore.replace(name, bean));
	}

	public Map<String, T> toMap() {
		// Read-only view over the live map, so later adds and removes show through it.
		return Collections.unmodifiableMap(backStore);
	}

	public NamedCollection<T> set(T[] beans) {
		// Clears first, then uses put rather than add, so when two beans in the array share a name
		// the later one wins without error.
		backStore.clear();
		for (Named bean : beans) {
			backStore.put(bean.name, (T) bean);
		}
		return this;
	}

	public List<T> toList() {
		return Collections.unmodifiableList(Lists.newArrayList(backStore.values()));
	}
	public <F> List<F> toList(Function<T, F> function){
		// Lists.newArrayList drains the lazy transform at once, so function runs once per bean
		// here, not on each later read.
		return Collections.unmodifiableList(Lists.newArrayList(Iterables.transform(backStore.values(), function)));
	}

	public int size() {
		return backStore.size();
	}

	public Collection<T> get(Iterable<String> names) {
		// Unlike the array overload there is no empty shortcut; an empty iterable gives an empty
		// set and so an empty result through doGet.
		return doGet(Sets.newHashSet(names));
	}

	/**
	 * True only when both hold the same set of names and the comparator returns 0 for every pair;
	 * the size check is a quick exit before the key sets are compared. The comparator receives the
	 * other collection's bean first and this one's second.
	 */
	public boolean equals(NamedCollection<T> u2, Comparator<T> comparator) {
		if (u2.backStore.size() != backStore.size()) {
			return false;
		}
		if (!(backStore.keySet().equals(u2.backStore.keySet()))) {
			return false;
		}
		for (Map.Entry<String, T> u1En : backStore.entrySet()) {
			String uid1 = u1En.getKey();
			T user2 = u2.backStore.get(uid1);
			int compareUser = comparator.compare(user2, u1En.getValue());
			if (compareUser != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof NamedCollection<?>)) {
			return false;
		}
		// The raw cast lets the Object-typed comparator stand in for Comparator<T>, so equality
		// falls back to each bean's equals; for example, two collections each holding equal beans
		// named a are equal.
		return equals((NamedCollection<T>) obj, (Comparator) equalComparator);
	}

	@Override
	public int hashCode() {
		// Hashes the map itself, whose hash sums its key and value hashes, so collections equal
		// under the default comparator get the same hash.
		HashCodeBuilder builder = new HashCodeBuilder(101, 103);
		if (backStore != null) {
			builder.append(backStore);
		}
		return builder.hashCode();
	}

	/**
	 * Gives 0 only for equal or both-null arguments and -1 for everything else, so it answers
	 * equal or not and is not an ordering.
	 */
	private static Comparator<Object> equalComparator = new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			if ((o1 == null && o2 == null) || o1 == o2) {
				return 0;
			}
			if (o1 == null || o2 == null) {
				return -1;
			}
			return o1.equals(o2) ? 0 : -1;
		}
	};
	public NamedCollection<T> set(List<T> list) {
		// Cleared before the emptiness check, so a null or empty list leaves the collection empty.
		// Because add is used, a duplicate name in the list throws after the earlier beans were
		// already stored.
		backStore.clear();
		if(CollectionUtils.isEmpty(list)){
			return this;
		}
		for (T t : list) {
			add(t);
		}
		return this;
	}
	/**
	 * 只保留传入的names, 删去其余的, 此函数和remove函数相反
	 */
	public NamedCollection<T> remain(Iterable<String> names) {
		// Example: holding a, b, c and keeping b and x, the list becomes a, c after removeAll and
		// those two are removed, leaving b; x is ignored since it was never present.
		LinkedList<String> remove = Lists.newLinkedList(Arrays.asList(names()));
		remove.removeAll(Lists.newArrayList(names));
		remove(remove);
		return this;
	}

	@Override
	public String toString() {
		return  backStore.values().toString();
	}
	public NamedCollectionDifference<T> diff(NamedCollection<T> des,Comparator<T> comparator) {

		NamedCollectionDifference<T> diff = new NamedCollectionDifference<T>();
		// removeElements drops one occurrence per listed element, and names are unique per map, so
		// removeNames ends up as the names only this holds and addNames as the names only des
		// holds.
		String[] removeNames = ArrayUtils.removeElements(this.names(), des.names());
		String[] addNames = ArrayUtils.removeElements(des.names(), this.names());
		// des names minus those only in des leaves the names both hold.
		String[] sameNames = ArrayUtils.removeElements(des.names(), addNames);

		// Example: with this holding a, b and des holding b, c, removed gets a from this, added
		// gets c from des, and b goes to the comparator.
		diff.removed = this.subCollection(removeNames);
		diff.added = des.subCollection(addNames);
		diff.updated = new NamedCollection<T>();
		
		for (String sameName : sameNames) {
			int compare = comparator.compare(this.backStore.get(sameName), des.backStore.get(sameName));
			if(compare!=0){
				// The updated entry holds the bean from des, not the one from this.
				diff.updated.add(des.backStore.get(sameName));
			}
		}

		return diff;
	}

	public NamedCollection<T> subCollection(String[] removeNames) {
		// get skips names with no bean and the new collection is filled through add, so the result
		// holds only names that exist here.
		return new NamedCollection<T>().set(Lists.newArrayList(get(removeNames)));
	}
	
	public NamedCollectionDifference<T> diff(NamedCollection<T> des) {
		// Same diff with the equals-based comparator, so a common name counts as updated whenever
		// its two beans are not equal.
		return diff(des, (Comparator) equalComparator);
	}

	public boolean contains(String name) {
		return backStore.containsKey(name);
	}
	public boolean containsByName(T bean) {
		return backStore.containsKey(bean.name);
	}
	public boolean isNotEmpty() {
		return !backStore.isEmpty();
	}
	public void addAll(NamedCollection<T> namedCollection) {
		// Goes through a snapshot list from toList.
		addAll(namedCollection.toList());
	}
	
	public void addAll(Iterable<T> t) {
		for (T t2 : t) {
			// Stops at the first duplicate name with IllegalArgumentException; beans added before
			// it stay.
			this.add(t2);
		}
	}
	public void addAllQuietly(NamedCollection<T> namedCollection) {
		addAllQuietly(namedCollection.toList());
	}
	
	public void addAllQuietly(Iterable<T> t) {
		for (T t2 : t) {
			// Each duplicate is skipped and the rest are still added.
			this.addQuietly(t2);
		}
	}
	public void clear() {
		backStore.clear();
	}
	public Collection<T> values() {
		// Read-only live view, unlike toList, which copies.
		return Collections.unmodifiableCollection(backStore.values());
	}
}
