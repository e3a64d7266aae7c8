/*
 * Collects the outcome of batched OTS requests in three public, mutable collections: the requests
 * that failed, plus per-string-key lists of successful rows and of failed rows.
 */
package com.torrerio.services.tilesource.impl.ots;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class OTSRequestResultContianer<T, V, I> {

    public List<T> unSuccessfulRequests = Lists.newArrayList();

    public Map<String, List<V>> successfulRowsMap = Maps.newHashMap();

    public Map<String, List<I>> unSuccessfulRowsMap = Maps.newHashMap();

    public OTSRequestResultContianer() {
    }

}
