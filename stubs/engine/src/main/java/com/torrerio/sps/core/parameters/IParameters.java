package com.torrerio.sps.core.parameters;

/**
 * Stand-in for the native engine's processing framework (workflow models run by the native
 * library): the inputs of a model; getInput answers null for a name that was never set.
 */
public interface IParameters {

    IInput getInput(String name);

    IInput addInput(String name);
}
