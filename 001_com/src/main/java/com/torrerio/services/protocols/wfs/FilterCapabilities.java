/*
 * Lists the filter support a service reports: spatial and comparison operator names, flags for
 * logical operators and simple arithmetic, and the functions it offers with their argument counts.
 */
package com.torrerio.services.protocols.wfs;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求，用于写WFS文档的能力封装对象。
 */
public class FilterCapabilities {

    public List<String> spatialOperators = new ArrayList<String>();
    public boolean supportLogicalOperators = false;
    public List<String> comparisonOperators = new ArrayList<String>();
    public boolean supportSimpleArithmetic = false;
    public List<Function> functionList = new ArrayList<Function>();

    public FilterCapabilities() {
    }

    public FilterCapabilities(FilterCapabilities obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        }

        // A null list in the source leaves the copy's list empty rather than null.
        if (obj.spatialOperators != null) {
            this.spatialOperators.addAll(obj.spatialOperators);
        }

        this.supportLogicalOperators = obj.supportLogicalOperators;
        this.supportSimpleArithmetic = obj.supportSimpleArithmetic;


        if (obj.comparisonOperators != null) {
            this.comparisonOperators.addAll(obj.comparisonOperators);
        }

        // Each function is copied through its own copy constructor, so a null entry in the source
        // list throws IllegalArgumentException.
        if (obj.functionList != null) {
            for (int i = 0; i < obj.functionList.size(); i++) {
                this.functionList.add(new Function(obj.functionList.get(i)));
            }
        }
    }
}
