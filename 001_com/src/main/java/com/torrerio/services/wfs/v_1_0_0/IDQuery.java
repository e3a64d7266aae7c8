package com.torrerio.services.wfs.v_1_0_0;

/**
 * @description: ID 查询
 */
public class IDQuery extends Query {
    /**
     * Ids passed straight to getFeature as the ids to fetch.
     */
    public int[] ids;
}
