package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

/**
 * @explain 表示查询或编辑地图要素后返回的结果集。
 * @field 查询或编辑地图要素后返回的记录集数组。
 * @field 查询或编辑地图数据 后返回的结果集中记录总数。返回结果集的总记录数用于判断后续能否有记录，若有可将 startRecord 指定为 currentCount +1，实现按序返回查询或编辑到的各记录信息。
 * @field 查询或编辑地图数据 后返回的结果集中实际记录数。
 * @field 当查询逻辑因整体查询设计原因设置了自用定制返回字段时，如果最终 ReturnContent 设定 为仅返回属性的模式，则返回自用定制字段的内容，以便获知其返回结果。本字段不一定有值，需要根据查询逻辑是否附加特别设计的参数进行决定。 用户开发一般不涉及该字段，该字段为 SuperMap iServer Java 版保留，内部使用。
 */
class ResultSet implements Serializable {
    /**
     * The constructor gives recordSets an empty array, not null, so callers can iterate without a
     * null check.
     */
    private static final long serialVersionUID = 1L;

    public ResultSet() {
        recordSets = new RecordSet[0];
    }

    public RecordSet[] recordSets;

    public int totalCount;

    public int currentCount;

    public String customResponse;
}
