package com.torrerio.sps.core;

import java.util.Objects;

/**
 * Stand-in for the native engine's processing framework (workflow models run by the native
 * library): a model name held as given.
 */
public class NameImpl implements Name {
    private final String namespace;
    private final String name;

    public NameImpl(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NameImpl)) {
            return false;
        }
        NameImpl that = (NameImpl) o;
        return Objects.equals(namespace, that.namespace) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, name);
    }

    @Override
    public String toString() {
        return namespace + ":" + name;
    }
}
