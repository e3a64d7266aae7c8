/*
 * Answers a ListStoredQueries request. It takes every stored query listed by the shared
 * StoredQueriesManager and attaches to each one the names of all feature types reported by a
 * DescribeFeatureType run with an empty request.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;
import net.opengis.wfs.v_2_0.ListStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.StoredQueryListItemType;

public class ListStoredQueries {

    private ComponentsWrapper component;

    public ListStoredQueries(ComponentsWrapper component) {
        this.component = component;
    }

    public ListStoredQueriesResponseType execute() throws OGCException {
        ListStoredQueriesResponseType queriesResponseType = new ListStoredQueriesResponseType();
        List<StoredQueryListItemType> storedQueries = StoredQueriesManager.instance().listAll();
        // 默认将所有feature作为返回的feature，供查询服务查询
        List<QName> returnFeatures = getFeatureTypeNames();
        // The same name list is passed to every item, so each stored query advertises identical
        // return feature types.
        for (StoredQueryListItemType storedQueryListItemType : storedQueries) {
            storedQueryListItemType.setReturnFeatureType(returnFeatures);
        }
        queriesResponseType.setStoredQuery(storedQueries);
        return queriesResponseType;
    }

    private List<QName> getFeatureTypeNames() throws OGCException {
        // The request object is built empty. The names are taken in order from each FeatureType
        // the call returns, and any OGCException it raises propagates out of execute.
        DescribeFeatureType describeFeatureType = new DescribeFeatureType(new DescribeFeatureTypeType(), component);
        FeatureType[] features = describeFeatureType.execute();
        List<QName> featureTypeNames = new ArrayList<QName>();

        for (FeatureType feature : features) {
            featureTypeNames.add(feature.name);
        }
        return featureTypeNames;
    }
}
