/*
 * Serializable listing of data stores: a count plus lists of store names and child URIs. The count
 * starts at zero and the lists start empty rather than null.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据源目录信息对象，包含数据源总个数、数据源名字列表、子 URI 列表
 */
public class DataStoresContent implements Serializable {

    private static final long serialVersionUID = 2135116194353780874L;
    /**
     * 数据源总个数
     */
    public int datastoreCount = 0;
    /**
     * 数据源名称列表
     */
    public List<String> datastoreNames = new ArrayList<>();
    /**
     * 子 URI 列表
     */
    public List<String> childUriList = new ArrayList<>();
}
