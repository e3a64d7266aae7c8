package com.torrerio.services.components.commontypes;

/**
 * Renaming a constant changes the text that name() and valueOf() use.
 */
public enum TilesetExportJobRunState {
    RUNNING,
    STOPPED,
    COMPLETED
}
