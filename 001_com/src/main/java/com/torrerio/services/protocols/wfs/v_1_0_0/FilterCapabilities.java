/*
 * Lists the filter operators and functions that a service supports. The copy constructor starts
 * from the empty defaults and fills them with copies of the source's values.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import java.util.ArrayList;
import java.util.List;

/**
 * 在Capabilities文档中由DescribeFilterType描述的Filter支持
 */
public class FilterCapabilities {

    /**
     * 支持的空间运算符列表，每个运算符由它在Filter DTD中所用的词命名为一个字符串
     */
    public List<String> spatialOperators;
    /**
     * 获取或设置一个样本，以表示是否支持逻辑表达式
     */
    public boolean supportLogicalOperators;
    /**
     * 支持的比较表达式列表，每个表达式由它在Filter DTD中所用的词命名为一个字符串
     */
    public List<String> comparisonOperators;
    /**
     * 获取或设置一个样本，以表示是否支持简单的算术表达式
     */
    public boolean supportSimpleArithmetic;
    /**
     * 获取或设置独立函数列表
     */
    public List<Function> functionList;

    /**
     * The lists start empty and the flags false, so a new instance never has null lists.
     */
    public FilterCapabilities() {
        spatialOperators = new ArrayList<String>();
        supportLogicalOperators = false;
        comparisonOperators = new ArrayList<String>();
        supportSimpleArithmetic = false;
        functionList = new ArrayList<Function>();
    }

    public FilterCapabilities(FilterCapabilities capabilities) {
        // Runs first so the lists exist before addAll fills them. When a source list is null, the
        // copy keeps an empty list.
        this();
        if (capabilities == null) {
            // A null source is rejected before any field is read.
            throw new IllegalArgumentException();
        } else {
            if (capabilities.spatialOperators != null) {
                // Copies into a new list, so later changes to either list's contents do not affect
                // the other.
                this.spatialOperators.addAll(capabilities.spatialOperators);
            }
            this.supportLogicalOperators = capabilities.supportLogicalOperators;
            this.supportSimpleArithmetic = capabilities.supportSimpleArithmetic;
            if (capabilities.comparisonOperators != null) {
                this.comparisonOperators.addAll(capabilities.comparisonOperators);
            }
            if (capabilities.functionList != null) {
                for (int i = 0; i < capabilities.functionList.size(); i++) {
                    // Each Function is copied through its own copy constructor, so a null element
                    // throws IllegalArgumentException.
                    this.functionList.add(new Function(capabilities.functionList.get(i)));
                }
            }
        }
    }
}
