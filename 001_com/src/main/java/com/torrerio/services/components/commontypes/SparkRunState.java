package com.torrerio.services.components.commontypes;

/**
 * The run state of a Spark job, by the names of Spark's application handle states.
 */
public enum SparkRunState {
    /**
     * Keep these names equal to Spark's handle state names, so a state converts by name with
     * valueOf.
     */
    UNKNOWN, CONNECTED, SUBMITTED, RUNNING, FINISHED, FAILED, KILLED, LOST
}
