/*
 * Serializable count of message features plus their child URIs; the list starts null, not empty.
 */
package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.List;

public class MQFeaturesContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mqFeatureCount = 0;

    public List<String> childUriList = null;
}
