/*
 * Holds InstanceName values in a linked list and converts them to arrays or lists of their full
 * names. It can be built from full-name strings or from name parts, and clone gives a new list
 * sharing the same elements.
 */
package com.torrerio.server.commontypes;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;

public class InstanceNameCollection extends LinkedList<InstanceName> implements com.torrerio.services.util.Cloneable<InstanceNameCollection> {
    private static final long serialVersionUID = -6746952760220812047L;

    @Override
    public InstanceName[] toArray() {
        // Returns a typed array instead of Object[].
        return super.toArray(new InstanceName[size()]);
    }

    public String[] toStringArray() {
        List<String> list = toStringList();
        return list.toArray(new String[list.size()]);
    }

    public List<String> toStringList() {
        // Lists.transform returns a live view: later changes to this collection show in the
        // returned list, which reads input.name on each access.
        return Lists.transform(this, new Function<InstanceName, String>() {
            @Override
            public String apply(InstanceName input) {
                return input.name;
            }
        });
    }

    @Override
    public InstanceNameCollection clone() {
        // Shallow copy: adding to or removing from the clone leaves this list unchanged, but both
        // share the InstanceName objects.
        InstanceNameCollection result = new InstanceNameCollection();
        result.addAll(this);
        return result;
    }

    /**
     * Each string is split at its first slash by InstanceName; no arguments give an empty
     * collection.
     */
    public static InstanceNameCollection from(String... instanceNames) {
        InstanceNameCollection result = new InstanceNameCollection();
        for (String instanceName : instanceNames) {
            result.add(new InstanceName(instanceName));
        }
        return result;
    }

    public void add(String firstPart, String secondPart) {
        add(new InstanceName(firstPart, secondPart));
    }
}
