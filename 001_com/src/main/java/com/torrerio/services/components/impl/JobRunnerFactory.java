/*
 * Declares one method, newRunner, which supplies a JobRunner instance.
 */
package com.torrerio.services.components.impl;

/**
 * 用于创建具体的任务执行器。
 */
public interface JobRunnerFactory {

    JobRunner newRunner();
}
