package com.torrerio.server.common;

import com.torrerio.server.commontypes.WorkerId;

/**
 * A service of a worker, by the worker's id, as the pickers choose among them.
 */
public class HttpServiceWithWorkerId {
    /**
     * Tells the picker which worker a service belongs to.
     */
    public WorkerId workerId;
}
