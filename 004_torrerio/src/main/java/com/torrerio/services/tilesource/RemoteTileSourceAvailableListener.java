package com.torrerio.services.tilesource;

/**
 * Told when a remote tile source becomes reachable or unreachable.
 */
public interface RemoteTileSourceAvailableListener {

    /**
     * Receives both the previous and the new reachability state.
     */
    void onAvailableStateChanged(boolean oldAvailable, boolean newAvailable);
}
