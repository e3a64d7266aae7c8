package com.torrerio.services.components.spi;

/**
 * A provider or component that holds resources to be released when it is taken down.
 */
public interface Disposable {

    /**
     * DisposableCollection calls this once for each resource added to it.
     */
    void dispose();
}
