package com.torrerio.mapping;

import java.util.EventObject;

/**
 * 图层快照“图层快照被移除”事件的信息。
 */
public class LayerSnapshotRemovedEvent extends EventObject
{
    private LayerGroup m_removedGroup;
    private LayerSnapshot m_parentSnapshot;
    /**
     * The index is read before removal; it is -1 if the group was not in the list.
     */
    private int m_index;
    /**
	 * 初始化 LayerSnapshotRemovedEvent 类的新实例。
	 * @param source 事件最初发生在哪个对象
	 * @param removedGroud 被移除的图层组
	 * @param parentSnapshot 被移除的图层组所在图层快照集
	 * @param index 图层组在图层快照集中索引
	 */
    public LayerSnapshotRemovedEvent(Object source, LayerGroup removedGroud, LayerSnapshot parentSnapshot, int index)
    {
        // The source is either the layer collection or the snapshot, depending on which remove
        // path fired the event.
        super(source);
        this.m_parentSnapshot = parentSnapshot;
        this.m_removedGroup = removedGroud;
        this.m_index = index;
    }
    /**
     * 获取被移除的图层组。
     * @return 被移除的图层组。
     */
    public LayerGroup getRemovedGroup()
    {
        return this.m_removedGroup;
    }
    /**
     * 获取被移除的图层所在图层快照集。
     * @return 被移除的图层所在图层快照集。
     */
    public LayerSnapshot getParentSnapshot()
    {
        return this.m_parentSnapshot;
    }
    /**
     * 获取被移除的图层在图层快照集的位置索引。
     * @return 被移除的图层组在图层快照集的索引
     */
    public int getIndex()
    {
        return this.m_index;
    }

}
