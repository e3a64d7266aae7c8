/*
 * Checked exception that wraps the cause of a failed tile store.
 */
package com.torrerio.services.components;

public class StoreTileFailedException extends Exception {
    private static final long serialVersionUID = -6069469548589170362L;

    public StoreTileFailedException(Throwable e) {
        super(e);
    }
}
