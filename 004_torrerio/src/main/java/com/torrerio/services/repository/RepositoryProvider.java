/*
 * Defines a key-value store split into named databases: init configures it from a
 * RepositorySetting, then objects are saved with a lifetime, read, listed, updated, removed or
 * tested per database, and destroy ends its use.
 */
package com.torrerio.services.repository;

import java.util.List;
import java.util.Map;

public interface RepositoryProvider {
    public boolean init(RepositorySetting repositorySetting);

    public boolean save(String dbName,String key,Object obj,int lifeTime);

    public Map<String,Object> getAllStatusObject(String dbName);

    public List<String> getAllStatusKeys(String dbName);

    public Object get(String dbName,String key);

    public boolean update(String dbName,String key,Object obj);

    public boolean remove(String dbName,String key);

    public void destroy();

    public boolean contain(String dbName,String key);
}
