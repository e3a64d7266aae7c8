/*
 * Sorts ProviderSetting objects by name via String.compareTo; a null name or a non-ProviderSetting
 * argument throws an exception.
 */
package com.torrerio.services.rest.management.util;

import com.torrerio.server.config.ProviderSetting;

import java.io.Serializable;
import java.util.Comparator;

public class ProviderSettingComparator implements Serializable, Comparator
{
    private static final long serialVersionUID = -758709732662123926L;

    public final int compare(Object a, Object b) {
        return ((ProviderSetting) a).name.compareTo(((ProviderSetting) b).name);
    }

}
