package com.torrerio.services.components.spi.ogc;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.MapException;

/**
 * The operations of a WMS: those a remote WMS answers through WMSClient, and those this server's
 * WMS answers (DefaultWMS). Each call names the WMS version it speaks.
 */
public interface WMS {
    public WMSCapabilities getCapabilities(String version) throws OGCException;

    public WMSFeatureInfo[] getFeatureInfo(String version, WMSQueryParameter wmsQueryParam) throws OGCException;

    public byte[] getMap(String version, WMSMapParameter wmsMapParam) throws OGCException;

    public byte[] getLegendGraphic(String version, WMSMapParameter wmsMapParam) throws MapException;
}
