package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

/**
 * @explain 表示记录集。
 * @field 记录数组
 * @field 记录集中的返回字段名称数组
 * @field 记录集中要返回的字段的类型数组
 * @field 记录集中的返回字段的别名数组
 * @field 后端使用，图层名称
 */
class RecordSet implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public RecordSet() {

    }
    /**
     * Null until assigned; the constructor creates nothing.
     */
    public Record[] records;
    
    public String[] returnFields;

    public FieldType[] returnFieldTypes;

    public String[] returnFieldCaptions;
    
    public String layerName;
}
