package com.torrerio.services.providers;

import org.junit.Test;

/**
 * The observer that checks its data sources for updates on a timer and tells its listeners.
 */
public class DefaultDatasourcesObserverTest {

    /** A check that finds an update before any listener is registered goes on quietly. */
    @Test
    public void anUpdateWithNoListenerYetIsNoError() {
        new DefaultDatasourcesObserver().notifyListener();
    }
}
