package com.torrerio.sps.core.workflow;

import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.parameters.IParameters;

import java.util.List;

/**
 * Stand-in for the native engine's processing framework (workflow models run by the native
 * library): a model ready to run: its inputs, its run and the outputs of the last run.
 */
public interface IProcess {

    IParameters getParameters();

    boolean execute() throws ExecutionInterruptedException;

    List<Object> getOutputs();
}
