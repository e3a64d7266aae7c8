package com.torrerio.mapping;

import java.util.EventObject;

/**
 * 图层快照集“图层快照集被添加”事件的信息。
 */
public class LayerSnapshotAddedEvent extends EventObject
{
	private LayerGroup m_addedGroup;
	private LayerSnapshot m_parentSnapshot;
	/**
	 * Position within the parent snapshot; for appended groups it may be one past the real slot.
	 */
	private int m_index;
	/**
	 * 初始化 LayerSnapshotAddedEvent 类的新实例。
	 * @param source 事件最初发生在哪个对象
	 * @param addedGroud 被添加的图层组
	 * @param parentSnapshot 被添加的图层组所在图层快照集
	 * @param index 被添加的图层组在图层快照集中的索引
	 */
	public LayerSnapshotAddedEvent(Object source,LayerGroup addedGroud,LayerSnapshot parentSnapshot,int index)
	{
		// The source is either the layer collection or the snapshot, depending on which insert
		// path fired the event.
		super(source);
		this.m_parentSnapshot = parentSnapshot;
		this.m_addedGroup = addedGroud;
		this.m_index = index;
	}
	/**
	 * 获取被添加的图层组。
	 * @return 被添加的图层组。
	 */
	public LayerGroup getAddedGroup()
	{
		return this.m_addedGroup;
	}

	/**
	 * 获取被添加的图层组所在图层快照集。
	 * @return 被添加的图层组所在图层快照集。
	 */
	public LayerSnapshot getParentSnapshot()
	{
		return this.m_parentSnapshot;
	}

	/**
	 * 获取被添加的图层组的位置。
	 * @return 被添加的位置。
	 */
	public int getIndex()
	{
		return this.m_index;
	}
}
