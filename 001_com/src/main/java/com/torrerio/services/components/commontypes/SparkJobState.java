package com.torrerio.services.components.commontypes;

/**
 * The state of a Spark job: run state, times in milliseconds, whether it has ended, and the error
 * of a failed launch.
 */
public class SparkJobState {

    public SparkRunState runState;

    public long startTime;

    public long endTime;

    public long elapsedTime;

    public long publisherelapsedTime;

    public boolean endState;

    public String errorMsg;

    public SparkJobState() {
    }

    /**
     * Every other field keeps its default: zero times, not ended, no error message.
     */
    public SparkJobState(SparkRunState runState) {
        this.runState = runState;
    }

    /**
     * Copies every field. All of them are primitives, enum constants or strings, so the copy
     * shares nothing mutable with the source.
     */
    public SparkJobState(SparkJobState state) {
        this.runState = state.runState;
        this.startTime = state.startTime;
        this.endTime = state.endTime;
        this.elapsedTime = state.elapsedTime;
        this.publisherelapsedTime = state.publisherelapsedTime;
        this.endState = state.endState;
        this.errorMsg = state.errorMsg;
    }
}
