/*
 * Accepts a map name only when it matches one of the given names regardless of case; both sides
 * are lowercased with the English locale before comparing.
 */
package com.torrerio.services.providers;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 按照指定的名称集合过滤地图名，不区分大小写。
 */
class AcceptByCollectionFilter extends MapNameFilter {
    private Set<String> acceptedNames;

    AcceptByCollectionFilter(Collection<String> accpeted) {
        // The English locale keeps lowercasing independent of the default locale. Names that
        // differ only in case collapse into one entry, and a null name throws
        // NullPointerException.
        Set<String> set = new HashSet<String>();
        for (String s : accpeted) {
            set.add(s.toLowerCase(Locale.ENGLISH));
        }
        acceptedNames = set;
    }

    @Override
    boolean accept(String mapName) {
        return acceptedNames.contains(mapName.toLowerCase(Locale.ENGLISH));
    }
}
