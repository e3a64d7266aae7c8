/*
 * On start, fetches the RealspaceLoginSharer registered under "host" from the injected Registry
 * and installs it as the shared instance of RealspaceLoginSharerImpl. setRegistry must be called
 * before start. stop does nothing, so the installed instance stays in place.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.api.RealspaceLoginSharer;
import com.torrerio.server.common.RealspaceLoginSharerImpl;
import com.torrerio.server.rpc.Registry;

import java.rmi.RemoteException;

public class RealspaceLoginSharerIniter implements Lifecycle {

    private Registry registry;
    private RealspaceLoginSharer sharer;

    public RealspaceLoginSharerIniter() {
    }

    public RealspaceLoginSharer getSharer() {
        return sharer;
    }

    public void setRegistry(Registry registry) {
        this.registry = registry;
    }

    @Override
    public void start() {
        try {
            initSharer();
        } catch (RemoteException e) {
            // A lookup failure aborts startup as an unchecked exception, leaving sharer
            // unassigned.
            throw new IllegalStateException(e);
        }

    }

    @Override
    public void stop() {

    }

    void initSharer() throws RemoteException {
        sharer = registry.get("host", RealspaceLoginSharer.class);
        // Runs only after a successful lookup, so a failed lookup never replaces the installed
        // instance.
        RealspaceLoginSharerImpl.setInstance(sharer);
    }

}
