/*
 * On start, fetches the VectorStyleUpdater registered under "host" from the injected Registry and
 * installs it as the shared instance of DefaultVectorStyleUpdater. setRegistry must be called
 * before start, and stop does nothing.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.rpc.Registry;
import com.torrerio.services.components.vectortile.DefaultVectorStyleUpdater;
import com.torrerio.services.components.vectortile.VectorStyleUpdater;

import java.rmi.RemoteException;

public class VectorStyleUpdaterIniter implements Lifecycle {

    private Registry registry;
    private VectorStyleUpdater vectorStyleUpdater;

    public VectorStyleUpdaterIniter() {
    }

    public VectorStyleUpdater getVectorStyleUpdater() {
        return vectorStyleUpdater;
    }

    public void setRegistry(Registry registry) {
        this.registry = registry;
    }

    @Override
    public void start() {
        try {
            initUpdater();
        } catch (RemoteException e) {
            // A lookup failure aborts startup as an unchecked exception, leaving
            // vectorStyleUpdater unassigned.
            throw new IllegalStateException(e);
        }

    }

    @Override
    public void stop() {

    }

    void initUpdater() throws RemoteException {
        vectorStyleUpdater = registry.get("host", VectorStyleUpdater.class);
        // Runs only after a successful lookup, so a failure never replaces the installed instance.
        DefaultVectorStyleUpdater.setInstance(vectorStyleUpdater);
    }

}
