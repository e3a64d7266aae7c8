/*
 * Implements the WFS20 service by delegating each operation to a new operation object built on the
 * shared component wrapper and, where the operation takes it, the WFS configuration. No request
 * state is kept between calls. Only GetCapabilities rewrites its input, replacing the request
 * URL's scheme and host with a configured OGC root, and converts DataException and JAXBException
 * into OGCException.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.ietf.geojson.FeatureCollection;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.v_2_0.WFS20;
import com.torrerio.services.util.Tool;
import com.torrerio.services.wfs.WFSConfig;

import java.util.List;

import javax.xml.bind.JAXBException;

import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesType;
import net.opengis.wfs.v_2_0.FeatureCollectionType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.GetPropertyValueType;
import net.opengis.wfs.v_2_0.ListStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.TransactionResponseType;
import net.opengis.wfs.v_2_0.TransactionType;
import net.opengis.wfs.v_2_0.ValueCollectionType;
import net.opengis.wfs.v_2_0.WFSCapabilitiesType;

/**
 * 
 * {@link WFS20}接口的默认实现类
 * 
 */
public class DefaultWFS implements WFS20 {
    /**
     * Built once from the raw component list and shared by every operation object this class
     * creates.
     */
    private ComponentsWrapper components;

    /**
     * Passed to GetCapabilities, GetFeature and GetPropertyValue; the other operations do not
     * receive it.
     */
    private WFSConfig wfsConfig;

    public DefaultWFS(List<Object> components, WFSConfig wfsConfig) {
        this.components = new ComponentsWrapper(components);
        this.wfsConfig = wfsConfig;
    }

    @Override
    public WFSCapabilitiesType getCapabilitiesType(String urlString) throws OGCException {
        GetCapabilities getCapabilities = new GetCapabilities(components, wfsConfig);
        try {
            // 配置了 OGC 根地址时，用其替换请求地址中的协议与主机部分
            String root = Tool.getOgcRootURL();
            if (root != null) {
                String[] segments = urlString.split("/");
                for (int i = 3; i < segments.length; i++) {
                    root = root + "/";
                    root = root + segments[i];
                }
                urlString = root;
            }
            return getCapabilities.execute(urlString);
        } catch (DataException e) {
            // Both data and JAXB failures are reported as NoApplicableCode with an empty locator,
            // keeping the original message and cause.
            throw new OGCException(false, e.getMessage(), "NoApplicableCode", "", e);
        } catch (JAXBException e) {
            throw new OGCException(false, e.getMessage(), "NoApplicableCode", "", e);
        }
    }

    @Override
    public FeatureType[] describeFeatureType(DescribeFeatureTypeType describeFeatureTypeType) throws OGCException {
        DescribeFeatureType describeFeatureType = new DescribeFeatureType(describeFeatureTypeType, components);
        return describeFeatureType.execute();
    }

    @Override
    public FeatureCollectionType getFeature(GetFeatureType getFetureType) throws OGCException {
        return new GetFeature(getFetureType, components, wfsConfig).execute();
    }

    @Override
    public FeatureCollection getGeojsonFeatureCollection(GetFeatureType getFeatureType) throws OGCException {
        // The same GetFeature request type serves both output forms: execute gives the WFS feature
        // collection, and this method gives a GeoJSON one.
        return new GetFeature(getFeatureType, components, wfsConfig).executeGetGeojsonFeatureCollection();
    }

    @Override
    public TransactionResponseType transaction(TransactionType transactionType) throws OGCException {
        // Transaction is built from the request and the components only.
        return new Transaction(transactionType, components).execute();
    }

    @Override
    public ValueCollectionType getPropertyValue(GetPropertyValueType getPropertyValueType) throws OGCException {
        return new GetPropertyValue(getPropertyValueType, components, wfsConfig).execute();
    }

    @Override
    public ListStoredQueriesResponseType listStoredQueries() throws OGCException {
        // Listing stored queries takes no request input.
        return new ListStoredQueries(components).execute();
    }

    @Override
    public DescribeStoredQueriesResponseType describeStoredQueries(DescribeStoredQueriesType describeStoredQueriesType)
            throws OGCException {
        return new DescribeStoredQueries(describeStoredQueriesType, components).execute();
    }
}
