/*
 * A singleton MapFactory whose createMap returns a new Map on every call. The private constructor
 * makes INSTANCE the only instance.
 */
package com.torrerio.services.providers;

import com.torrerio.mapping.Map;

/**
 * 继承自 MapFactory，实现 MapFactory.createMap()。该方法返回 Map 类新实例。
 *
 */
class DefaultMapFactory extends MapFactory {

    private DefaultMapFactory() {
    }

    static final DefaultMapFactory INSTANCE = new DefaultMapFactory();

    @Override
    Map createMap() {
        return new Map();
    }
}
