/*
 * Orders ComponentSettingSet objects by name using String.compareTo, so upper-case names sort
 * before lower-case ones; non-ComponentSettingSet arguments fail the cast with ClassCastException.
 */
package com.torrerio.services.rest.management.util;

import com.torrerio.server.config.ComponentSettingSet;

import java.io.Serializable;
import java.util.Comparator;

/**
 * * 对ComponentSettingSet集合进行排序
 */
public class ComponentSettingSetComparator implements Serializable, Comparator
{
    private static final long serialVersionUID = -758709732662123922L;

    public final int compare(Object a, Object b) {
        return ((ComponentSettingSet) a).name.compareTo(((ComponentSettingSet) b).name);
    }
}
