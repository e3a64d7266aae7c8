/*
 * A marker interface for worker manager listeners; it declares no methods.
 */
package com.torrerio.server.master;

public interface WorkerManagerListener {
}
