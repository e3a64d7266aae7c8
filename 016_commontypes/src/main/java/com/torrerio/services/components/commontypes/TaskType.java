package com.torrerio.services.components.commontypes;

/**
 * Serialized by name; renaming a constant breaks stored values.
 */
public enum TaskType {
    TILETASK,
    DATAPREPROCESSTASK
}
