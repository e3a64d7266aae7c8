package com.torrerio.services.providers;

enum QueryType {

    /**
     * Marks a query whose type could not be determined.
     */
    Invalid,
    /**
     * 按 ID 过滤，但除了ID之外的其它过滤也有可能存在
     */
    QueryByIDs,
    /**
     * 按矩形范围过滤
     */
    QueryByBBOX,
    /**
     * 按其它条件过滤
     */
    QueryByFilter,
    /**
     * 只按查询数据集过滤，此时读取查询数据集的全部记录
     */
    QueryByTypeNameOnly
}
