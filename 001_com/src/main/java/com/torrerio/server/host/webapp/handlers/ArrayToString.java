/*
 * Joins an Object[] into one comma-separated string; non-arrays fail the cast.
 */
package com.torrerio.server.host.webapp.handlers;

import org.apache.commons.lang3.StringUtils;

class ArrayToString implements ToStringAble {

    @Override
    public String toString(Object arg) {
        return StringUtils.join((Object[]) arg, ',');
    }

}
