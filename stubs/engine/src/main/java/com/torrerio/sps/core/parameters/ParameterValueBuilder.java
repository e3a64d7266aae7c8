package com.torrerio.sps.core.parameters;

import com.torrerio.sps.core.workflow.IProcess;

/**
 * Stand-in for the native engine's processing framework (workflow models run by the native
 * library): sets a model's inputs by name, one call after another.
 */
public class ParameterValueBuilder {
    private final IProcess process;

    public ParameterValueBuilder(IProcess process) {
        this.process = process;
    }

    /**
     * Sets the input named name; with create, an input the model does not hold yet is added.
     */
    public ParameterValueBuilder setValue(String name, Object value, boolean create) {
        IInput input = process.getParameters().getInput(name);
        if (input == null && create) {
            input = process.getParameters().addInput(name);
        }
        if (input != null) {
            input.setValue(value);
        }
        return this;
    }
}
