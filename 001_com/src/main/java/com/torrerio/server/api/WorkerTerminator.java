/*
 * Single no-argument operation with no result; implementations define what stopping means.
 */
package com.torrerio.server.api;

/**
 * 停止server的接口.
 */
public interface WorkerTerminator {
    void terminate();
}
