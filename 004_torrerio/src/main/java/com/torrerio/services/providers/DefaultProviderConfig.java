/*
 * Marker configuration with no state: every instance equals every other, and all instances share
 * one hash code taken from the class object.
 */
package com.torrerio.services.providers;

import java.io.Serializable;

public class DefaultProviderConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final int HASH_CODE = DefaultProviderConfig.class.hashCode();

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DefaultProviderConfig;
    }

    @Override
    public int hashCode() {
        return HASH_CODE;
    }
}
