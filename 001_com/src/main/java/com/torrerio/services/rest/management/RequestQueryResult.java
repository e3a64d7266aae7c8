/*
 * A serializable page of instance access records, with the returned count and the overall total.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.commontypes.InstanceAccessRecord;

import java.io.Serializable;

/**
 * Instance access record query result
 */
public class RequestQueryResult implements Serializable {
    private static final long serialVersionUID = 2179630330808501592L;
    /**
     * Starts as an empty array, so callers can iterate it before any records are set.
     */
    public InstanceAccessRecord[] records = new InstanceAccessRecord[0];
    public int currentCount;
    public int totalCount;
}
