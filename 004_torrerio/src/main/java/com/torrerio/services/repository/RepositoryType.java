/*
 * Names the repository backends a setting can select, with CUSTOM for any other kind.
 */
package com.torrerio.services.repository;

public enum  RepositoryType {
    Ehcache,
    Caffeine,
    MongoDB,
    Hsqldb,
    Redis,
    Postgres,
    CUSTOM
}
