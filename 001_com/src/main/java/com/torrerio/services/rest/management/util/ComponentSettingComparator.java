/*
 * Sorts ComponentSetting objects by name in case-sensitive String order; both arguments are cast,
 * so other types throw ClassCastException and a null name throws NullPointerException.
 */
package com.torrerio.services.rest.management.util;

import com.torrerio.server.config.ComponentSetting;

import java.io.Serializable;
import java.util.Comparator;

/**
 * * 对ComponentSetting集合进行排序
 */
public class ComponentSettingComparator implements Serializable, Comparator
{
    private static final long serialVersionUID = -758709732662123921L;

    public final int compare(Object a, Object b) {
        return ((ComponentSetting) a).name.compareTo(((ComponentSetting) b).name);
    }
}
