/*
 * Sorts InstanceInfo objects by name with String.compareTo; Serializable so a serialized sorted
 * collection such as a TreeSet can carry it.
 */
package com.torrerio.services.rest.management.util;

import com.torrerio.server.config.InstanceInfo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * * 对InstanceInfo集合进行排序
 */
public class InstanceInfoComparator implements Serializable, Comparator
{
    private static final long serialVersionUID = -758709732662123923L;

    public final int compare(Object a, Object b) {
        return ((InstanceInfo) a).name.compareTo(((InstanceInfo) b).name);
    }
}
