/*
 * Contract for turning WMS capabilities, feature-info results and OGC exceptions into XML strings.
 * Implementations also carry a provider URL, a version, and a DTD or XSD reference for each kind
 * of document.
 */
package com.torrerio.services.wms;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSFeatureInfo;

public interface WMSXMLEncoder 
{
    public void setProviderUrl(String url);

    public String encode(WMSCapabilities wmsCapabilities);

    /**
     * The title is passed separately from the feature-info array.
     */
    public String encode(WMSFeatureInfo[] featureInfos, String featureTitle);

    public String encode(OGCException[] ogcExceptions);

    public String getVersion();

    public void setCapabilitiesDTDOrXSD(String capabilitiesXSD);

    public String getCapabilitiesDTDOrXSD();
    
    public void setExceptionDTDOrXSD(String exceptionXSD);
    
    public String getExceptionDTDOrXSD();
    
    public void setFeatureDTDOrXSD(String featureXSD);
    
    public String getFeatureDTDOrXSD();
}
