/*
 * Declares a builder that turns a JobState into a running job state, given a NoValueCalculator
 * through its setter.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.JobState;

public interface RuntimeJobStateBuilder {

    /**
     * 设置背景色处理的计算器
     * @param calculator
     */
    public void setNoValueCalculator(NoValueCalculator calculator);

    /**
     * 构造运行中的任务
     * @param jobState
     * @return
     */
    public AbstractRuntimeJobState build(JobState jobState);
}
