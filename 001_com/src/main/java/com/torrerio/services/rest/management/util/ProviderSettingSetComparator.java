/*
 * Orders ProviderSettingSet objects by name in case-sensitive lexicographic order; each argument
 * is cast, so other types raise ClassCastException.
 */
package com.torrerio.services.rest.management.util;

import com.torrerio.server.config.ProviderSettingSet;

import java.io.Serializable;
import java.util.Comparator;

public class ProviderSettingSetComparator implements Serializable, Comparator {

    private static final long serialVersionUID = -758709732662123929L;

    public final int compare(Object a, Object b) {
        return ((ProviderSettingSet) a).name.compareTo(((ProviderSettingSet) b).name);
    }

}
