/*
 * Settings handed to a repository provider's init, reporting which backend type they describe.
 */
package com.torrerio.services.repository;

public interface RepositorySetting {
    public RepositoryType getType();
}
