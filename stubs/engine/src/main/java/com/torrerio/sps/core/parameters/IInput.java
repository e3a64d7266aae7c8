package com.torrerio.sps.core.parameters;

/**
 * Stand-in for the native engine's processing framework (workflow models run by the native
 * library): one input of a model, by name, with its value.
 */
public interface IInput {

    String getName();

    Object getValue();

    void setValue(Object value);
}
