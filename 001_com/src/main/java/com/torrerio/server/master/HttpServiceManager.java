/*
 * Groups HttpService instances by path. The first service added for a path creates a
 * MultiHttpService backed by a fresh CollectionSelector and registers it with the
 * ServiceDistributor under a distribution path derived by BeanNameUtils. Later services for that
 * path only join the selector. Each Entry's lock and removed flag keep add and remove in step, so
 * add never puts a service into an entry that remove has already unregistered. The selector
 * factory and the distributor must be injected before add is called.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.api.HttpService;
import com.torrerio.server.api.ServiceDistributor;
import com.torrerio.server.common.BeanNameUtils;
import com.torrerio.services.util.Factory;

import java.util.concurrent.ConcurrentMap;

/**
 * HttpService的管理者。按路径管理HttpService，并通过{@link ServiceDistributor}暴露对应的Service。
 *
 */
public class HttpServiceManager {

    /**
     * Keyed by the path the caller passes to add, while each Entry holds the derived distribution
     * path that is used with the distributor.
     */
    private ConcurrentMap<String, Entry> entries = Maps.newConcurrentMap();
    private Factory<CollectionSelector> selectorFactory;
    private ServiceDistributor serviceDistributor;

    /**
     * 将指定的{@link HttpService}添加到目标路径中，建立路径与服务的关系。通常一个路径对应了一组服务，此方法引用了这个集合。
     * <br>如果在service distributor中是空路径的话，就会在里面新建一个路径表示{@code path}的意义，
     * 同时将{@code service}也添加到里面。
     *
     * @param path    目标路径
     * @param service 进行分发的服务
     */
    public void add(String path, HttpService service) {
        // Loops until the service sits in a live entry. It repeats only when a concurrent remove
        // has marked the found entry removed; that remove also took the entry out of the map, so
        // the next putIfAbsent can install a new one.
        while (true) {
            MultiHttpService multiHttpService = new MultiHttpService();
            CollectionSelector selector = selectorFactory.create();
            multiHttpService.setHttpServiceSelector(selector);
            Entry newEntry = new Entry().setService(multiHttpService).setsSelector(selector)
                    .setPath(BeanNameUtils.getDistributionPath(path));
            // A candidate entry is built on every attempt but is installed only when the path has
            // no entry yet; otherwise it is dropped.
            Entry oldEntry = entries.putIfAbsent(path, newEntry);
            if (oldEntry != null) {//说明已经有了一个,就把这个service添加到oldEntry中
                synchronized (oldEntry.lock) {
                    //判断这个oldEntry是不是已经被移除了
                    if (oldEntry.removed) {
                        // The entry has already left the map, so try again and install a fresh
                        // entry rather than adding to a selector that is no longer registered.
                        continue;
                    }
                    oldEntry.selector.add(service);
                    break;
                }
            } else {
                newEntry.selector.add(service);
                // Only the thread whose putIfAbsent installed the entry registers it with the
                // distributor, so each entry is registered once.
                serviceDistributor.add(newEntry.path, newEntry.service);
                break;
            }
        }
    }

    public void setServiceDistributor(ServiceDistributor serviceDistributor) {
        this.serviceDistributor = serviceDistributor;
    }

    /**
     * 清除与{@code paths}相关联的{@link HttpService}，同时在{@link ServiceDistributor}
     * 中将{@code paths}中的每一项的路径删除。
     *
     * @param paths 要清除的服务的路径。这些路径由{@link #add(String, HttpService)}中的{@code path}所给。
     */
    public void clear(String[] paths) {
        for (String path : paths) {
            // Takes the same keys that were given to add. Paths that have no entry are skipped.
            Entry entry = entries.remove(path);
            if (entry != null) {
                serviceDistributor.remove(entry.path);
            }
        }
    }

    /**
     * 在路径{@code path}中移除指定的{@link HttpService}，
     *
     * @param path    所在路径
     * @param service 要移除的服务
     */
    public void remove(String path, HttpService service) {
        Entry entry = entries.get(path);
        if (entry == null) {
            return;
        }
        synchronized (entry.lock) {
            // When the service is the entry's last one, the whole path is unregistered and marked
            // removed under the lock, so a concurrent add retries with a new entry. Example: if
            // the selector holds only S, remove(p, S) unregisters p; if it holds S and T, only S
            // leaves the selector.
            if (entry.selector.size() == 1 && entry.selector.contains(service)) {
                serviceDistributor.remove(entry.path);
                entry.removed = true;
                entries.remove(path);
            }
            entry.selector.remove(service);
        }
    }

    public void setHttpServiceSelectorFactory(Factory<CollectionSelector> selectorFactory) {
        this.selectorFactory = selectorFactory;
    }

    /**
     * State for one path. lock guards the selector and removed, and removed never goes back to
     * false once it is set.
     */
    private class Entry {

        MultiHttpService service;
        CollectionSelector selector;
        String path;
        Object lock = new Object();
        boolean removed = false;

        public Entry setService(MultiHttpService service) {
            this.service = service;
            return this;
        }

        public Entry setPath(String path) {
            this.path = path;
            return this;
        }

        public Entry setsSelector(CollectionSelector selector) {
            this.selector = selector;
            return this;
        }

    }

}
