/*
 * Holds a list of image provider names and hands out providers from a shared pool by name,
 * dropping a name once the pool fails to supply it.
 */
package com.torrerio.services.providers;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

class ImageDefaultContainer implements InnerImageServiceProviderContainer {

    private List<String> names;
    private InnerImageProviderPool providerPool;
    private Set<String> nameSet;

    /**
     * The names are copied into thread-safe collections: the set serves membership checks, and the
     * list keeps order for getNames and dispose.
     */
    public ImageDefaultContainer(List<String> names, InnerImageProviderPool manager) {
        this.names = new CopyOnWriteArrayList<>(names);
        nameSet = new CopyOnWriteArraySet<>(this.names);
        this.providerPool = manager;
    }

    @Override
    public List<String> getNames() {
        return Collections.unmodifiableList(names);
    }

    @Override
    public InnerUGCImageServiceProvider getProvider(String name) {
        // Unknown names, and names that failed before, return null without reaching the pool.
        if (!nameSet.contains(name)) {
            return null;
        }
        try {
            return providerPool.getProvider(name);
        } catch (IllegalStateException e) {
            //获取失败时，从名称里去掉
            removeName(name);
            // After the removal, later calls for this name return null, while this caller still
            // receives the original exception.
            throw e;
        }
    }

    private void removeName(String name) {
        names.remove(name);
        nameSet.remove(name);
    }

    @Override
    public void dispose() {
        for (String name : names) {
            InnerUGCImageServiceProvider provider = providerPool.getProvider(name);
            provider.dispose();
        }
    }
}
