/*
 * Map-name filter that accepts every name; one shared INSTANCE serves all callers.
 */
package com.torrerio.services.providers;

/**
 * 接受所有地图名的过滤器。
 */
class AcceptAllFilter extends MapNameFilter {
    static final AcceptAllFilter INSTANCE = new AcceptAllFilter();

    @Override
    boolean accept(String mapName) {
        return true;
    }
}
