package com.torrerio.sps.core.parameters;

/**
 * Stand-in for the native engine's processing framework (workflow models run by the native
 * library): an output of a model holding one value.
 */
public interface ISingleOutput {

    Object getValue();
}
