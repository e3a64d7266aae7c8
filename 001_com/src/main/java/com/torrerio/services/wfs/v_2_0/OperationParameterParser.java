/*
 * Declares the parsing step that turns one incoming WFS 2.0 request into the typed request object
 * for DescribeFeatureType, GetFeature, Transaction, GetPropertyValue or DescribeStoredQueries.
 * Every method signals unusable input with OGCException.
 */
package com.torrerio.services.wfs.v_2_0;

import com.torrerio.services.OGCException;

import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.GetPropertyValueType;
import net.opengis.wfs.v_2_0.TransactionType;

/**
 *
 * Service Request对应的参数解析接口
 *
 */
public interface OperationParameterParser {

    public DescribeFeatureTypeType describeFeatureTypeParameter() throws OGCException;

    public GetFeatureType getFeaturePrameter() throws OGCException;

    public TransactionType transactionPrameter() throws OGCException;

    public GetPropertyValueType getPropertyValuePrameter() throws OGCException;

    public DescribeStoredQueriesType describeStoredQueriesParameter() throws OGCException;
}
