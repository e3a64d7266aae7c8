/*
 * Renders an Iterable value as its elements joined by commas; any other type fails the cast with
 * ClassCastException.
 */
package com.torrerio.server.host.webapp.handlers;

import org.apache.commons.lang3.StringUtils;

class IterableToString implements ToStringAble {
    @Override
    public String toString(Object value) {
        return StringUtils.join((Iterable) value, ',');
    }
}
