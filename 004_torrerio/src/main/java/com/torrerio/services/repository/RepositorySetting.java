/*
 * Serializable base setting for a repository that names its backend type and leaves each subclass
 * to report whether it is shareable.
 */
package com.torrerio.services.repository;

import java.io.Serializable;

public abstract class RepositorySetting implements Serializable{
    private static final long serialVersionUID = -1440788183143676277L;
    public RepositoryType type;

    public abstract boolean shareable();
}
