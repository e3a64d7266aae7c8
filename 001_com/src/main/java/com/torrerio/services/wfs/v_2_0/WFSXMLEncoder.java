/*
 * Turns the result objects of WFS 2.0 operations, and exceptions, into XML strings. There is one
 * encode overload per result type, so the caller picks the encoding by the static type of the
 * object it holds.
 */
package com.torrerio.services.wfs.v_2_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

import net.opengis.wfs.v_2_0.DescribeStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.FeatureCollectionType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.ListStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.TransactionResponseType;
import net.opengis.wfs.v_2_0.ValueCollectionType;
import net.opengis.wfs.v_2_0.WFSCapabilitiesType;

/**
 *
 * 编码WFS200服务业务返回的java对象XML字符串
 *
 */
public interface WFSXMLEncoder {

    public String encode(WFSCapabilitiesType obj);

    public String encode(FeatureType[] featuretypes);

    /**
     * Varargs, so a single report can carry one or several exceptions.
     */
    public String encode(OGCException... exceptions);

    /**
     * Unlike the other overloads, this one also receives the GetFeature request that produced the
     * collection.
     */
    public String encode(FeatureCollectionType obj, GetFeatureType getFeatureRequest);

    public String encode(TransactionResponseType obj);

    public String encode(ValueCollectionType obj);

    public String encode(ListStoredQueriesResponseType obj);

    public String encode(DescribeStoredQueriesResponseType obj);
}
