package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.TransactionResponse;
import com.torrerio.services.protocols.wfs.WFS;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

/**
 * The operations of a WFS 1.0.0: served by wfs.v_1_0_0.impl.DefaultWFS over the server's data
 * components and by providers.WFSClient over a remote WFS.
 */
public interface WFS100 extends WFS {
    /**
     * The type names arrive as one string, not as a list.
     */
    FeatureType[] describeFeatureType(String typeNames) throws OGCException;

    WFSCapabilities getCapabilities() throws OGCException;

    FeatureCollection getFeature(WFSQueryParameter queryParameter) throws OGCException;

    /**
     * Takes the same query as getFeature but returns the GeoJSON FeatureCollection, not the 1.0.0
     * one.
     */
    com.torrerio.services.ietf.geojson.FeatureCollection getGeojsonFeatureCollection(WFSQueryParameter queryParameter)
            throws OGCException;

    /**
     * Carries the 1.0.0 UpdateParameter, whose properties are the commontypes ones.
     */
    TransactionResponse transaction(TransactionParameter transactionParameter) throws OGCException;
}
