package com.torrerio.services.cluster.api;

import com.torrerio.services.components.spi.Disposable;

/**
 * Hands something of this server on to the cluster's members: it follows the members as they
 * join, change and leave, and lets go of them when disposed.
 */
public interface Deploy extends ClusterMembersListener, Disposable {
}
