/*
 * Records the files and dataset names one configuration uses, in two hash sets. matches reports
 * any overlap, merge returns a fresh union, and cleanBy trims this object in place to what it
 * shares with another. NULL_FOR_MERGE serves as a starting point for merging, since merging into
 * it hands back the argument.
 */
package com.torrerio.server.common;

import com.google.common.collect.Sets;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * 一个服务配置所使用的数据标识，包括数据文件和数据集标识。
 * 可以用set操作进行比较，判断两个DataIdentity是否使用了相同的数据。
 */
class DataIdentity implements com.torrerio.services.util.Cloneable<DataIdentity> {

	/**
	 * The merge override returns its argument itself, not a copy, so the result is the caller's
	 * own object.
	 */
	public static final DataIdentity NULL_FOR_MERGE = new NullForMerge();
	// 所使用的文件。
	private Set<File> files = Sets.newHashSet();
	// 所使用的数据。
	private Set<String> names = Sets.newHashSet();

	public void add(String datasetIdentity) {
		names.add(datasetIdentity);
	}

	public void cleanBy(DataIdentity other) {
		retainCommon(files, other.files);
		retainCommon(names, other.names);
	}

	private <T> void retainCommon(Set<T> thisSet, Set<T> otherSet) {
		Iterator<T> nameIt = thisSet.iterator();
		while (nameIt.hasNext()) {
			T name = nameIt.next();
			if (!otherSet.contains(name)) {
				nameIt.remove();
			}
		}
	}

	public DataIdentity merge(DataIdentity that) {
		DataIdentity result = new DataIdentity();
		result.files.addAll(that.files);
		result.files.addAll(files);
		result.names.addAll(that.names);
		result.names.addAll(names);
		return result;
	}

	public void add(File file) {
		if (file != null) {
			files.add(file);
		}
	}

	boolean matches(DataIdentity another) {
		// True if at least one file or one name is shared; two empty identities do not match.
		return !(CollectionUtils.intersection(files, another.files).isEmpty() && CollectionUtils
				.intersection(names, another.names).isEmpty());
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.MULTI_LINE_STYLE);
	}

	@Override
	public DataIdentity clone() {
		DataIdentity theClone;
		try {
			theClone = (DataIdentity) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		// super.clone shares the sets, so fresh copies keep later adds apart; cloning
		// NULL_FOR_MERGE still yields a NullForMerge.
		theClone.names = Sets.newHashSet(names);
		theClone.files = Sets.newHashSet(files);
		return theClone;
	}

	private static class NullForMerge extends DataIdentity {

		@Override
		public DataIdentity merge(DataIdentity that) {
			return that;
		}
	}
}
