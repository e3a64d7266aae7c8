package com.torrerio.data;

/**
 * <p>
 * 拓扑校验条目类。
 * TopologyValidatingItem 表示拓扑校验条目，即对该条目相关的数据集进行拓扑校验时所依据的校验规则信息，
 * 包括用于检查和维护拓扑的源数据集、校验相关的数据集，以及校验规则。
 * </p>
 */
public class TopologyValidatingItem {
    private DatasetVector m_sourceDataset; // 用于检查和维护拓扑的源数据集。
    private DatasetVector m_validatingDataset; // 与校验相关的数据集。
    /**
     * Defaults to REGION_NO_OVERLAP, so an item made with the no-argument constructor always has a
     * rule but its source dataset stays null.
     */
    private TopologyRule m_rule = TopologyRule.REGION_NO_OVERLAP; // 校验规则

    /**
     * <p>
     * 初始化 TopologyValidatingItem 类的新实例。
     * 初始化 TopologyValidatingItem 类的新实例，拓扑检查规则为默认区面无重叠，即参数 rule 为默认的 TopologyRule.REGION_NO_OVERLAP。
     * </p>
     */
    public TopologyValidatingItem() {

    }

    /**
     * <p>
     * 根据给定的拓扑校验条目，创建一个新的拓扑校验条目对象。
     * </p>
     * 
     * @param topologyValidatingItem 给定的拓扑校验条目对象。
     */
    public TopologyValidatingItem(TopologyValidatingItem topologyValidatingItem) {
        // Copies references, not datasets; a copy is rejected with IllegalStateException if the
        // source item has no source dataset or if either of its datasets has since been released.
        setSourceDataset(topologyValidatingItem.getSourceDataset());
        setValidatingDataset(topologyValidatingItem.getValidatingDataset());
        setRule(topologyValidatingItem.getRule());
    }

    /**
     * <p>
     * 初始化 TopologyValidatingItem 类的新实例。
     * </p>
     * 
     * @param sourceDataset 用于检查和维护拓扑的源数据集。
     * @param validatingDataset 与校验相关的数据集。
     * @param rule 校验规则。
     */
    public TopologyValidatingItem(DatasetVector sourceDataset, DatasetVector validatingDataset, TopologyRule rule) {
        // Goes through the setters so the constructor enforces the same checks: source required
        // and live, validating dataset optional but live when given, rule required.
        setSourceDataset(sourceDataset);
        setValidatingDataset(validatingDataset);
        setRule(rule);
    }

    /**
     * <p>
     * 获取用于检查和维护拓扑的源数据集。
     * </p>
     * 
     * @return 用于检查和维护拓扑的源数据集。
     */
    public DatasetVector getSourceDataset() {
        return m_sourceDataset;
    }

    /**
     * <p>
     * 设置用于检查和维护拓扑的源数据集。如果 sourceDataset 为 null 或已被释放，将会抛出 IllegalStateException 异常。
     * </p>
     * 
     * @param sourceDataset 用于检查和维护拓扑的源数据集。
     */
    public void setSourceDataset(DatasetVector sourceDataset) {
        if (sourceDataset == null) {
            String message = InternalResource.loadString("sourceDataset", "Global_ArgumentNull",
                    "data_resources");
            // A null argument raises IllegalStateException, not IllegalArgumentException, matching
            // the documented contract.
            throw new IllegalStateException(message);
        }

        if (InternalHandle.getHandle(sourceDataset) == 0)
        {
            String message = InternalResource.loadString("sourceDataset", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        m_sourceDataset = sourceDataset;
    }

    /**
     * <p>
     * 获取与校验相关的数据集。源数据集和校验相关的数据集可以为同一数据集，也可以是不同的数据集或者不同的数据集类型。
     * </p>
     * 
     * @return 与校验相关的数据集。
     */
    public DatasetVector getValidatingDataset() {
        return m_validatingDataset;
    }

    /**
     * <p>
     * 设置与校验相关的数据集。源数据集和校验相关的数据集可以为同一数据集，也可以是不同的数据集或者不同的数据集类型。
     * 可以为 null；如果数据集已被释放，将会抛出 IllegalStateException 异常。
     * </p>
     * 
     * @param validatingDataset 与校验相关的数据集。
     */
    public void setValidatingDataset(DatasetVector validatingDataset) {
        // Null is accepted and clears the validating dataset; only a non-null dataset whose handle
        // is 0 is rejected.
        if (validatingDataset != null && InternalHandle.getHandle(validatingDataset) == 0)
        {
            String message = InternalResource.loadString("validatingDataset", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        m_validatingDataset = validatingDataset;
    }

    /**
     * <p>
     * 获取校验规则。
     * </p>
     * 
     * @return 校验规则。
     */
    public TopologyRule getRule() {
        return m_rule;
    }

    /**
     * <p>
     * 设置校验规则。如果设置失败，即 rule 为 null，将会抛出 IllegalStateException 异常。
     * </p>
     * 
     * @param rule 校验规则。
     */
    public void setRule(TopologyRule rule) {
        if (rule == null) {
            String message = InternalResource.loadString("rule", "Global_ArgumentNull",
                    "data_resources");
            // As with the source dataset, a null rule raises IllegalStateException and leaves the
            // previous rule in place.
            throw new IllegalStateException(message);
        }
        m_rule = rule;
    }
}
