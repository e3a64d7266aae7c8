/*
 * Orders InterfaceSetting objects by name lexicographically and case-sensitively; both arguments
 * are cast, so other types throw ClassCastException.
 */
package com.torrerio.services.rest.management.util;

import com.torrerio.server.config.InterfaceSetting;

import java.io.Serializable;
import java.util.Comparator;

public class InterfaceSettingComparator implements Serializable, Comparator
{
    private static final long serialVersionUID = -758709732662123924L;

    public final int compare(Object a, Object b) {
        return ((InterfaceSetting) a).name.compareTo(((InterfaceSetting) b).name);
    }
}
