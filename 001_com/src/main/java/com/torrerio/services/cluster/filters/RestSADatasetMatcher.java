/*
 * Checks whether a node covers every dataset a request names: each non-null requested name must
 * equal an entry in the node's additions. A null request array always matches. A null info or null
 * additions gives an empty set, so any non-null requested name fails.
 */
package com.torrerio.services.cluster.filters;

import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Matches the {@link com.torrerio.services.components.commontypes.ServiceInfo}
 * against handling Request's dataset.
 */
class RestSADatasetMatcher {

    public boolean match(ServiceInfo info, String[] requestDatasets) {
        if (requestDatasets == null) {
            return true;
        }

        boolean result = true;
        int i = -1;
        Set<String> targetNames = info != null && info.additions != null ?
                new HashSet<String>(Arrays.asList(info.additions)) :
                new HashSet<String>();
        // Stops at the first miss, because result turns false and ends the loop.
        while (++i < requestDatasets.length && result) {
            String requestDataset = requestDatasets[i];
            if (requestDataset == null) {
                continue;
            }
            result &= targetNames.contains(requestDataset);
        }
        return result;
    }

    public boolean match(ServiceInfo info, String resultDataset) {
        // A null single name becomes a one-element array holding null, which is skipped, so the
        // result is true.
        return this.match(info, new String[]{resultDataset});
    }
}
