/*
 * Base for WMS capabilities encoders, holding the schema or DTD references and the provider URL
 * that subclasses write into their documents. The final accessors keep this shared state uniform,
 * and subclasses supply the node writers for root, layers, service name, CRS and styles.
 */
package com.torrerio.services.wms;

import com.torrerio.services.Node;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;

import java.util.Map;

import net.opengis.sld.v_1_0_0.UserStyleElement;

public abstract class AbstractWMSXMLEncoder implements WMSXMLEncoder {
	/**
	 * Element names for the coordinate system of a layer: SRS is used by older WMS versions, CRS
	 * by newer ones.
	 */
	protected static final String SRS = "SRS";
	protected static final String CRS = "CRS";
	protected static final String OGC_NAMESPACE_URL = "http://www.opengis.net/ogc";
	protected static final String WMS_NAMESPACE_URL = "http://www.opengis.net/wms";
	protected String capabilitiesDTDOrXSD = null;
	protected String providerUrl;
	protected String exceptionDTDOrXSD = null;
	protected String featureDTDOrXSD;

	protected AbstractWMSXMLEncoder() {

	}

	/**
	 * The keys are case-sensitive and only the first starts with a capital letter; a missing key
	 * leaves its field null. The provider URL stored here is not normalized as it is by
	 * setProviderUrl.
	 */
	protected AbstractWMSXMLEncoder(Map<String, String> wmsConfigure) {
		this.capabilitiesDTDOrXSD = wmsConfigure.get("CapabilitiesDTDOrXSD");
		this.providerUrl = wmsConfigure.get("providerUrl");
		this.exceptionDTDOrXSD = wmsConfigure.get("exceptionDTDOrXSD");
		this.featureDTDOrXSD = wmsConfigure.get("featureDTDOrXSD");
	}

	@Override
	public final void setProviderUrl(String providerUrl) {
		if (providerUrl.endsWith("?") || providerUrl.endsWith("&")) {
			this.providerUrl = providerUrl;
		} else if (providerUrl.indexOf('?') < 0) {
			this.providerUrl = (providerUrl + "?");
		} else {
			this.providerUrl = (providerUrl + "&");
		}
	}

	@Override
	public final void setCapabilitiesDTDOrXSD(String dtdOrXSD) {
		this.capabilitiesDTDOrXSD = dtdOrXSD;
	}

	@Override
	public final void setExceptionDTDOrXSD(String dtdOrXSD) {
		this.exceptionDTDOrXSD = dtdOrXSD;
	}

	@Override
	public final void setFeatureDTDOrXSD(String dtdOrXSD) {
		this.featureDTDOrXSD = dtdOrXSD;
	}

	@Override
	public final String getCapabilitiesDTDOrXSD() {
		return this.capabilitiesDTDOrXSD;
	}

	@Override
	public final String getExceptionDTDOrXSD() {
		return this.exceptionDTDOrXSD;
	}

	@Override
	public final String getFeatureDTDOrXSD() {
		return this.featureDTDOrXSD;
	}

	protected abstract Node writeRootNode(Node xmlDoc);

	protected abstract Node writeLayer(Node layersNode, WMSLayer wmsLayer,
			Rectangle2D bounds, WMSCapabilities wmsCapabilities);

	protected abstract void writeServiceNameNode(Node wmsCapabilitiesNode);

	protected abstract void writeCRSNode(Node layerNode, WMSLayer wmsLayer);

	protected abstract void writeLayerStyle(Node styleNode,
			UserStyleElement layerStyle);
}
