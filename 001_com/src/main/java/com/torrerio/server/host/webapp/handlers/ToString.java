/*
 * Holds one array, one iterable and one general object string converter.
 */
package com.torrerio.server.host.webapp.handlers;

class ToString {
    final ArrayToString arrayToString = new ArrayToString();
    final IterableToString iterableToString = new IterableToString();
    final CommonToString objectToString = new CommonToString();
}
