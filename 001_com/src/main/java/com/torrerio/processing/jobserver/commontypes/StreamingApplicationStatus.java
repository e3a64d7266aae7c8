package com.torrerio.processing.jobserver.commontypes;

/**
 * Submission state of a streaming application as seen by the server.
 */
public enum StreamingApplicationStatus {

    UnSubmit,  //未提交
    Submitted, //已提交
    /**
     * Submission failed; the application is not running.
     */
    Failed     //提交失败
}
