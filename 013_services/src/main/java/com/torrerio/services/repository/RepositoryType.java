/*
 * Backend kinds a repository setting can report through its type getter.
 */
package com.torrerio.services.repository;

public enum RepositoryType {
    Ehcache, MongoDB
}
