package com.torrerio.services.components.commontypes;

/**
 * Liveness of a data store machine; UNKNOW when it cannot be told.
 */
public enum DataStoreMachineState {
    ALIVE,
    DEAD,
    UNKNOW
}
