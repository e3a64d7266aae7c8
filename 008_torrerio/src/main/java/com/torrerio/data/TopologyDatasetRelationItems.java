/*
 * Keeps a Java-side list of relation-item wrappers that mirrors the relation items held by the
 * native topology object, reached through its handle. The constructor fills the list by asking
 * native code for the count and wrapping each index. add, remove and clear call native code first
 * and change the list only to match. Each public method first checks that the owning topology
 * still has a nonzero handle and throws IllegalStateException if not. getCount reads the native
 * side while get and contain read the cached list, so the two must stay in step.
 */
package com.torrerio.data;

import java.util.ArrayList;

/**
 * <p>
 * 拓扑数据集关系条目集合类。
 * TopologyDatasetRelationItems 表示拓扑数据集中的拓扑数据集关系条目的集合，用来对其中特定拓扑数据集关系条目进行添加、获取和删除。
 * </p>
 * <p>
 * 拓扑数据集关系条目 TopologyDatasetRelationItem 是指要对一个拓扑数据集的数据进行拓扑完整性检查和维护时，
 * 所依赖的数据或者拓扑数据集。例如，要生成一个面要素的节点拓扑，通常还要依赖该面要素对应的线要素类。记录这种拓扑数据集关系
 * 的条目，就对应一个 TopologyDatasetRelationItem 对象。但是，一般情况下需要管理的是各个 TopologyDatasetRelationItem
 * 对象的集合，因而就需要通过 TopologyDatasetRelationItems 对象来完成这项工作。
 * </p>
 */
public class TopologyDatasetRelationItems {
    /**
     * Owning topology; clearHandle sets it to null, after which every public method throws
     * IllegalStateException.
     */
    private DatasetTopology m_datasetTopology;
    /**
     * Cached wrappers, where position i wraps native item i.
     */
    private ArrayList<TopologyDatasetRelationItem> m_topologyRelationItems;

    /**
     * <p>
     * 根据给定参数创建一个拓扑数据集关系条目集合对象。
     * </p>
     * 
     * @param datasetTopology 拓扑数据集对象。
     */
    TopologyDatasetRelationItems(DatasetTopology datasetTopology)
    {
        m_datasetTopology = datasetTopology;
        m_topologyRelationItems = new ArrayList<TopologyDatasetRelationItem>();
        // getCount throws if the topology handle is already zero, so construction needs a live
        // topology; for example, a native count of 3 gives wrappers for indices 0, 1 and 2.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            TopologyDatasetRelationItem item = new TopologyDatasetRelationItem(m_datasetTopology, i);
            m_topologyRelationItems.add(item);
        }
    }

    /**
     * <p>
     * 返回拓扑数据集关系条目总数。
     * </p>
     * 
     * @return 拓扑数据集关系条目总数。
     */
    public int getCount()
    {
        if (m_datasetTopology == null || m_datasetTopology.getHandle() == 0) {
            String message = InternalResource.loadString("m_datasetTopology", "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // The count comes from native code, not from the cached list size.
        return DatasetTopologyNative.jni_GetRelationItemsCount(m_datasetTopology.getHandle());
    }

    /**
     * <p>
     * 根据指定的索引值，返回拓扑数据集关系条目集合中相应的拓扑数据集关系条目。
     * </p>
     * 
     * @param index 指定的索引值。
     * @return 拓扑数据集关系条目。
     */
    public TopologyDatasetRelationItem get(int index)
    {
        if (m_datasetTopology == null || m_datasetTopology.getHandle() == 0) {
            String message = InternalResource.loadString("m_datasetTopology", "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // Valid indices run from 0 to getCount() - 1; with 3 items, index 3 throws
        // IllegalArgumentException here, while remove throws IndexOutOfBoundsException for the
        // same case.
        if (index < 0 || index >= getCount()) {
            String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        return m_topologyRelationItems.get(index);
    }

    /**
     * <p>
     * 将指定的拓扑数据集关系条目添加到拓扑数据中。新增条目排列顺序为上次添加条目的后面一位。
     * 添加时，对该参数的检查规则有：item 不能为 null、Dataset 所在数据源应和该拓扑数据
     * 集的数据源一致，且不能是该拓扑数据集已经包含的数据集，否则会抛出 IllegalArgumentException，添加失败。
     * </p>
     * 
     * @param item 拓扑数据集关系条目。
     * @return 如果添加成功，返回添加的 TopologyDatasetRelationItem 对象在集合中的索引值，如果添加失败，返回-1。
     */
    public int add(TopologyDatasetRelationItem item)
    {
        if (m_datasetTopology == null || m_datasetTopology.getHandle() == 0) {
            String message = InternalResource.loadString("m_datasetTopology", "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        if (null == item) {
            String message = InternalResource.loadString("item", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Datasources are compared with equals; an item whose getDataset() returns null fails here
        // with a NullPointerException.
        if (!item.getDataset().getDatasource().equals(m_datasetTopology.getDatasource())) {
            String message = InternalResource.loadString("item",
                    "TopologyDatasetRelationItem_DatasetMustBeInTopologyDatasetDatasource",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        int count = getCount();
        String itemDataset = item.getDataset().getName();
        // The duplicate check matches dataset names exactly and case-sensitively against the
        // cached wrappers, and reuses the datasource-mismatch message key.
        for (int i = 0; i < count; i++)
        {
            if (itemDataset.equals(m_topologyRelationItems.get(i).getDataset().getName()))
            {
                String message = InternalResource.loadString("item",
                        "TopologyDatasetRelationItem_DatasetMustBeInTopologyDatasetDatasource",
                        "data_resources");
                throw new IllegalArgumentException(message);
            }
        }

        long datasetHandle = item.getDataset().getHandle();
        int index = -1;
        // If native code rejects the item, the list is left unchanged and -1 is returned.
        if (DatasetTopologyNative.jni_AddRelationItem(m_datasetTopology.getHandle(), datasetHandle, item.getPrecisionOrder())) {
            // getCount() is read after the native add, so the new wrapper takes the last native
            // index; with 2 items before, the count becomes 3, the wrapper gets index 2, and 2 is
            // returned.
            m_topologyRelationItems.add(new TopologyDatasetRelationItem(m_datasetTopology, getCount() - 1));
            index = m_topologyRelationItems.size() - 1;
        }
        return index;
    }

    /**
     * <p>
     * 从拓扑数据集关系条目集合中移除指定索引值的关系条目。如果索引值超出范围，将会抛出 IndexOutOfBoundsException 异常。
     * </p>
     * 
     * @param index 指定的索引值。
     * @return 移除成功，则返回 true；否则，返回 false。
     */
    public boolean remove(int index)
    {
        boolean isRemoved;

        if (m_datasetTopology == null || m_datasetTopology.getHandle() == 0) {
            String message = InternalResource.loadString("m_datasetTopology", "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        if (index < 0 || index >= getCount()) {
            String message = InternalResource.loadString("index", "Global_IndexOutOfBounds",
                    "data_resources");
            throw new IndexOutOfBoundsException(message);
        }

        // Native removal runs first; on false the cached list is left unchanged.
        isRemoved = DatasetTopologyNative.jni_RemoveRelationItem(m_datasetTopology.getHandle(), index);
        if (isRemoved) {
            // Wrappers after the removed one are rebuilt so each takes its new native index.
            m_topologyRelationItems.remove(index);
            // For example, removing index 1 of 4 leaves 3 entries, and the wrappers at positions 1
            // and 2 are rebuilt with indices 1 and 2.
            for (int i = index; i < m_topologyRelationItems.size(); i++) {
                m_topologyRelationItems.set(i, new TopologyDatasetRelationItem(m_datasetTopology, i));
            }
        }
        return isRemoved;
    }

    /**
     * <p>
     * 从拓扑数据集关系集合中移除所有拓扑数据集关系条目。
     * </p>
     */
    public void clear()
    {
        if (m_datasetTopology == null || m_datasetTopology.getHandle() == 0) {
            String message = InternalResource.loadString("m_datasetTopology", "Global_OwnerHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // The native items are cleared first, then the cached wrappers, so both sides are emptied
        // together.
        DatasetTopologyNative.jni_ClearRelationItem(m_datasetTopology.getHandle());
        m_topologyRelationItems.clear();
    }

    /**
     * 清除对象句柄
     */
    protected void clearHandle()
    {
        // Also clears the owning topology's handle and drops the reference; public methods then
        // throw, but contain still reads the cached list.
        if (m_datasetTopology != null) {
            m_datasetTopology.clearHandle();
            m_datasetTopology = null;
        }
    }
    
    /**
     * 判断当前依赖数据集中，是否包含某数据集
     * 
     * @param name 数据集名称，比较时不区分大小写。
     * @return 包含则返回 true；否则，返回 false。
     */
    boolean contain(String name) {
        boolean isContain = false;
        
        // Matches names case-insensitively, unlike add's case-sensitive check, and stops at the
        // first match; an empty list gives false.
        for (int i = 0, size = m_topologyRelationItems.size(); i < size; i++) {
            if (m_topologyRelationItems.get(i).getDataset().getName().equalsIgnoreCase(name)) {
                isContain = true;
                break;
            }
        }
        
        return isContain;
    }

}
