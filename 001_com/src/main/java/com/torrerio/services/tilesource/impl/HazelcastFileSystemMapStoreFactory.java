/*
 * Hazelcast map store factory that, for any map name, returns a new
 * HazelcastFileSystemPersistenceProvider built from that name and ignores the properties.
 */
package com.torrerio.services.tilesource.impl;

import com.hazelcast.core.MapLoader;
import com.hazelcast.core.MapStoreFactory;

import java.util.Properties;

public class HazelcastFileSystemMapStoreFactory implements MapStoreFactory<String, Object> {

    @Override
    public MapLoader<String, Object> newMapStore(String mapName, Properties properties) {
        return new HazelcastFileSystemPersistenceProvider(mapName);
    }
}
