/*
 * Serializable holder for a traffic network's name and its child resources, with the list starting
 * empty rather than null.
 */
package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrafficNetworkResourceContent implements Serializable {
    private static final long serialVersionUID = 396650564104646530L;
    public String networkName;
    public List<ChildResourceInfo> childResourceInfos = new ArrayList<ChildResourceInfo>();   
}
