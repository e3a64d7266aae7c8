/*
 * Adapts a Storage backend to the StreamStorage interface. By default it uses the instance
 * supplied by StorageManager, or one passed to the constructor or to setStorage. Every put, update
 * and output call creates a new random UUID etag for the backend. Failures are handled unevenly:
 * put and update turn any exception into an IOException. create, output and remove rethrow only
 * IOExceptions and drop all others, and create then returns null.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.StreamStorage;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class StreamStorageWrapper implements StreamStorage {

    private Storage storage;

    public StreamStorageWrapper() {
        this.storage = StorageManager.getInstance().getStorageInstance();
    }

    public StreamStorageWrapper(Storage storage) {
        this.storage = storage;
    }

    public Storage getStorage() {
        return storage;
    }

    public void setStorage(Storage storage) {
        this.storage = storage;
    }

    @Override
    public String create() throws IOException {
        // Stays null when the backend fails with anything other than an IOException.
        String result = null;
        try {
            result = storage.create();
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
        }
        return result;
    }

    @Override
    public void put(String key, InputStream stream, long length) throws IOException {
        try {
            // A new random etag is created for every call.
            String etag = UUID.randomUUID().toString();
            this.storage.add(key, stream, etag, length);
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        }
    }

    @Override
    public void output(String key, OutputStream outputStream, long start, long end) throws IOException {
        try {
            String etag = UUID.randomUUID().toString();
            this.storage.output(key, outputStream, start, end, etag);
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
        }
    }

    @Override
    public void remove(String[] keys) throws IOException {
        try {
            // Keys are deleted in order; a failure stops the loop, leaving earlier keys deleted
            // and later ones untried.
            for (String key : keys) {
                this.storage.delete(key);
            }
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
        }
    }

    @Override
    public void update(String key, InputStream stream, long length) throws IOException {
        String etag = UUID.randomUUID().toString();
        // Any failure is printed and passed on to the caller as an IOException.
        try {
            this.storage.update(key, stream, etag, length);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        }
    }

    @Override
    public StoredItemInfo[] getStoredItemInfos(String[] keys) {
        // The result array has one entry per key, in the same order, each looked up separately.
        StoredItemInfo[] storeds = new StoredItemInfo[keys.length];
        for (int i = 0; i < keys.length; i++) {
            storeds[i] = getStoredItemInfo(keys[i]);
        }
        return storeds;
    }

    @Override
    public StoredItemInfo getStoredItemInfo(String path) {
        return this.storage.getStoredItemInfo(path);
    }
}
