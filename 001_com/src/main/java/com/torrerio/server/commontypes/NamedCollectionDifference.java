package com.torrerio.server.commontypes;

import com.torrerio.server.config.Named;

/**
 * 同一类型的两个NamedCollection 的差异
 *
 * @param <T>
 */
public class NamedCollectionDifference<T extends Named> {
	/**
	 * 修改的资源(包含资源)
	 */
	public NamedCollection<T> updated;
	/**
	 * 增加的资源
	 */
	public NamedCollection<T> added;
	/**
	 * 删除的资源
	 */
	public NamedCollection<T> removed;
}
