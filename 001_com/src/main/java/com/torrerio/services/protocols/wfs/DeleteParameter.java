package com.torrerio.services.protocols.wfs;

import com.torrerio.services.ogc.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/** 指定删除要素 */
public class DeleteParameter {
    /**
     * 通过设置TypeName属性指定要删除要素的名称
     * the name of a feature type to be deleted.
     */
    public String typeName;

    /**
     * Zero or more Filter predicates are used to select feature instances for deletion.
     */
    public List<Filter> filters = new ArrayList<Filter>();

    /**
     * 要被删除的要素的ID，是一个数组
     */
    public String[] featureIDs;

    /**
     * Something provided by the service to identify the operation.
     */
    public String handle;
}
