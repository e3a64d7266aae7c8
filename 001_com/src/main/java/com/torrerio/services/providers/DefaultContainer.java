/*
 * Hands out map providers from a pool, but only for names on its list, which starts as a copy of
 * the given names. A name whose provider fails to open is removed from the list, so later calls
 * for it return null.
 */
package com.torrerio.services.providers;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

class DefaultContainer extends InnerProviderContainer {

    private List<String> validateNames;
    private InnerProviderPool providerPool;
    private Set<String> providerNameSet;

    public DefaultContainer(List<String> validateNames,
                            InnerProviderPool providerPool) {
        // Copy-on-write copies let names be removed while other threads read them; the set gives
        // fast membership checks.
        this.validateNames = new CopyOnWriteArrayList<>(validateNames);
        this.providerNameSet = new CopyOnWriteArraySet<>(this.validateNames);
        this.providerPool = providerPool;
    }

    @Override
    List<String> getNames() {
        // Read-only view over the live list, so it reflects names removed later.
        return Collections.unmodifiableList(this.validateNames);
    }

    @Override
    InnerUGCMapProvider getProvider(String providerName) {
        if (!providerNameSet.contains(providerName)) {
            return null;
        }
        try {
            return this.providerPool.getProvider(providerName);
        } catch (MapOpeningException e) {
            // 打开失败，从集合中删除
            removeProviderName(providerName);
            // MapOpeningException is unchecked, since getProvider declares none; it is rethrown
            // after the name is removed, so only the first caller sees the error.
            throw e;
        }
    }

    private void removeProviderName(String providerName) {
        this.validateNames.remove(providerName);
        this.providerNameSet.remove(providerName);
    }

    @Override
    void dispose() {
    }

    @Override
    List<String> getLoadedNames() {
        return getNames();
    }

}
