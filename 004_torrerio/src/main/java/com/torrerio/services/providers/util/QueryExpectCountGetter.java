/*
 * Supplies the expected result count of a query; the data service implementation returns -1.
 */
package com.torrerio.services.providers.util;

public interface QueryExpectCountGetter {
    int getExpectCount();
}
