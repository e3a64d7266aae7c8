/*
 * Renders a value with its own toString; null throws NullPointerException.
 */
package com.torrerio.server.host.webapp.handlers;

class CommonToString implements ToStringAble {

    @Override
    public String toString(Object arg) {
        return arg.toString();
    }
}
