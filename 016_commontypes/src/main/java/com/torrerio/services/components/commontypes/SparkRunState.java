package com.torrerio.services.components.commontypes;

public enum SparkRunState {
    RUNNING,
    FINISHED,
    FAILED,
    KILLED,
    LOST,
    UNKNOWN
}
