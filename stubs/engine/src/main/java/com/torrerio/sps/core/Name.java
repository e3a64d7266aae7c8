package com.torrerio.sps.core;

/**
 * Stand-in for the native engine's processing framework (workflow models run by the native
 * library): the qualified name of a model, a namespace (its folder) and a local name.
 */
public interface Name {

    String getNamespace();

    String getName();
}
