package com.torrerio.services.components.spi.ogc;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.MapException;

/**
 * A Web Map Service of version 1.1.1 or 1.3.0: served by wms.DefaultWMS over the server's map
 * components and by WMSClient over a remote WMS.
 */
public interface WMS {

    /**
     * version is the requested WMS version, 1.1.1 or 1.3.0, in every method.
     */
    WMSCapabilities getCapabilities(String version) throws OGCException;

    WMSFeatureInfo[] getFeatureInfo(String version, WMSQueryParameter wmsQueryParam) throws OGCException;

    byte[] getMap(String version, WMSMapParameter wmsMapParam) throws OGCException;

    /**
     * Throws MapException rather than OGCException, unlike the other three methods.
     */
    byte[] getLegendGraphic(String version, WMSMapParameter wmsMapParam) throws MapException;
}
