/*
 * Extends HttpServiceSelector with a changeable collection of HttpService entries that can be
 * added, removed, counted and tested for membership.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.HttpService;

public interface CollectionSelector extends HttpServiceSelector {
    
    public void add(HttpService httpService);
    
    public void remove(HttpService httpService);
    
    public int size();
    
    public boolean contains(HttpService httpService);
}
