package com.torrerio.services.tilesource.impl;

import com.hazelcast.core.MapStore;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SerializationUtils;

/**
 * Keeps the entries of one Hazelcast map on the file system, so that a map (the tiles and tileset
 * descriptions of the Hazelcast tile store) outlives its cluster: one file per key, named by the
 * URL-encoded key, holding the serialized value, in output/hazelcast/{map name} of the server.
 */
public class HazelcastFileSystemPersistenceProvider implements MapStore<String, Object> {
    private static final String ENCODING = "UTF-8";

    private File directory;

    public HazelcastFileSystemPersistenceProvider(String mapName) {
        // Each map has its own directory, so two maps with the same key do not share a file.
        this.directory = new File(Tool.getOutputPath("output/hazelcast"), mapName);
    }

    @Override
    public Object load(String key) {
        File file = file(key);
        // A key that was never stored has no file, and Hazelcast takes null as no entry for it.
        if (!file.isFile()) {
            return null;
        }
        try {
            // Read failures are rethrown unchecked because load declares no checked exception.
            return SerializationUtils.deserialize(FileUtils.readFileToByteArray(file));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Map<String, Object> loadAll(Collection<String> keys) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (String key : keys) {
            // Keys with no file are left out of the result rather than mapped to null.
            Object value = load(key);
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    @Override
    public Iterable<String> loadAllKeys() {
        Set<String> keys = new HashSet<String>();
        // list() gives null when the directory does not exist yet, so an empty store yields no
        // keys.
        String[] names = directory.list();
        if (names != null) {
            for (String name : names) {
                try {
                    // File names are the URL-encoded keys, so decoding gives back the keys that
                    // store wrote.
                    keys.add(URLDecoder.decode(name, ENCODING));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return keys;
    }

    @Override
    public void store(String key, Object value) {
        try {
            // Values must be Serializable; any other value fails this cast with a
            // ClassCastException.
            FileUtils.writeByteArrayToFile(file(key), SerializationUtils.serialize((Serializable) value));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void storeAll(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            store(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void delete(String key) {
        // Deleting a key that has no file is not an error.
        FileUtils.deleteQuietly(file(key));
    }

    @Override
    public void deleteAll(Collection<String> keys) {
        for (String key : keys) {
            delete(key);
        }
    }

    private File file(String key) {
        try {
            // URL encoding keeps separators out of file names, e.g. key "a/b" becomes file
            // "a%2Fb".
            return new File(directory, URLEncoder.encode(key, ENCODING));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
