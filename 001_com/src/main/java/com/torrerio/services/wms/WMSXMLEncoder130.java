/*
 * Adapts the 1.1.1 encoder to WMS 1.3.0 by overriding its hooks, so the inherited encode methods
 * keep their order but emit 1.3.0 names and layouts. The root becomes WMS_Capabilities, with an
 * optional namespace and schema location in place of a DOCTYPE. SRS becomes CRS, and the
 * geographic box becomes EX_GeographicBoundingBox with four child elements. Per-CRS boxes swap
 * coordinates for north-east axis orders, and exception reports can carry a locator. Because
 * getVersion returns "1.3.0", the inherited writeCapabilitiesNode leaves out
 * UserDefinedSymbolization; feature-info encoding is inherited unchanged.
 */
package com.torrerio.services.wms;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.AxisOrder;
import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.Map;

public class WMSXMLEncoder130 extends WMSXMLEncoder111 {

	protected static final String NODE_ATT_VERSION = "version";
	protected static final String NODE_ATT_XMLNS = "xmlns";
	protected static final String NODE_ATT_XSI = "xmlns:xsi";
	protected static final String NODE_ATT_SCHEMALOCATION = "xsi:schemaLocation";

	public WMSXMLEncoder130() {

	}

	public WMSXMLEncoder130(Map<String, String> paramsMap) {
		super(paramsMap);

	}

	@Override
	protected Node writeRootNode(Node xmlDoc) {
		Node rootNode = null;
		// Without a configured schema, only the version attribute is written. With one, the root
		// also gets the WMS namespace, the xsi namespace, and a schemaLocation that pairs the WMS
		// namespace with the configured location, separated by a space.
		if (capabilitiesDTDOrXSD == null) {
			String[] rootAttributesNames = { NODE_ATT_VERSION };
			String[] rootAttributesValues = { getVersion() };
			rootNode = XMLWriter.writeChildNode(xmlDoc, "WMS_Capabilities",
					rootAttributesNames, rootAttributesValues);
		} else {
			String[] rootAttributesNames = { NODE_ATT_VERSION, NODE_ATT_XMLNS,
					NODE_ATT_XSI, NODE_ATT_SCHEMALOCATION };
			String[] rootAttributesValues = {
					getVersion(),
					"http://www.opengis.net/wms",
					"http://www.w3.org/2001/XMLSchema-instance",
					"http://www.opengis.net/wms"
							+ " "
							+ capabilitiesDTDOrXSD
			};

			rootNode = XMLWriter.writeChildNode(xmlDoc, "WMS_Capabilities",
					rootAttributesNames, rootAttributesValues);
		}
		return rootNode;
	}

	@Override
	protected Node writeLatLonBounds(Node layerNode, Rectangle2D bounds) {
		// As in the parent class, the element is always written, but it is filled only when bounds
		// is non-null.
		Node tmpNode = XMLWriter.writeChildNode(layerNode,
				"EX_GeographicBoundingBox");
		if (bounds != null) {
			writeLatLonBoundsAttribute(tmpNode, bounds);
		}
		return tmpNode;
	}

	@Override
	protected void writeLatLonBoundsAttribute(Node node, Rectangle2D bounds) {
		// Writes child elements rather than attributes, in the order west, east, south, north. The
		// x values give longitudes and the y values give latitudes. bounds must be non-null, which
		// writeLatLonBounds checks before calling.
		XMLWriter.writeChildNode(node, "westBoundLongitude",
				String.valueOf(bounds.leftBottom.x));
		XMLWriter.writeChildNode(node, "eastBoundLongitude",
				String.valueOf(bounds.rightTop.x));
		XMLWriter.writeChildNode(node, "southBoundLatitude",
				String.valueOf(bounds.leftBottom.y));
		XMLWriter.writeChildNode(node, "northBoundLatitude",
				String.valueOf(bounds.rightTop.y));
	}

	@Override
	protected void writeServiceNameNode(Node wmsCapabilitiesNode) {
		XMLWriter.writeChildNode(wmsCapabilitiesNode, "Name", "WMS");

	}

	@Override
	protected void writeCRSNode(Node layerNode, WMSCapabilities wmsCapabilities) {
		// Reads the capabilities-level crss list rather than the srss list used by the parent
		// class.
		for (String crs : wmsCapabilities.crss) {
			XMLWriter.writeChildNode(layerNode, "CRS", crs);
		}
	}

	@Override
	protected void writeCRSNode(Node layerNode, WMSLayer wmsLayer) {
		if (wmsLayer.boundsWithCRSs == null) {
			return;
		}
		for (BoundsWithCRS singleCRS : wmsLayer.boundsWithCRSs) {
			XMLWriter.writeChildNode(layerNode, "CRS", singleCRS.crs);
		}
	}

	@Override
	protected void writeSRSBounds(Node layer, WMSLayer wmsLayer) {
		String[] names = { "CRS", "minx", "miny", "maxx", "maxy" };
		String[] values;
		if (wmsLayer.boundsWithCRSs == null) {
			return;
		}
		for (BoundsWithCRS singleCRS : wmsLayer.boundsWithCRSs) {
			if (singleCRS == null || singleCRS.leftBottom == null
					|| singleCRS.rightTop == null)
				continue;
			values = new String[5];
			values[0] = singleCRS.crs;

			// 轴序为北东时，先写纬度再写经度
			AxisOrder axisOrder = PrjCoordSysConversionTool
					.getAxisOrder(singleCRS.crs);
			// For example, with leftBottom (100.5, 20.5) and rightTop (110.5, 30.5), a CRS that
			// reports NORTH_EAST gives minx 20.5, miny 100.5, maxx 30.5, maxy 110.5. Any other
			// result, including null, keeps x first.
			if (AxisOrder.NORTH_EAST.equals(axisOrder)) {
				values[1] = String.valueOf(singleCRS.leftBottom.y);
				values[2] = String.valueOf(singleCRS.leftBottom.x);
				values[3] = String.valueOf(singleCRS.rightTop.y);
				values[4] = String.valueOf(singleCRS.rightTop.x);
			} else {
				values[1] = String.valueOf(singleCRS.leftBottom.x);
				values[2] = String.valueOf(singleCRS.leftBottom.y);
				values[3] = String.valueOf(singleCRS.rightTop.x);
				values[4] = String.valueOf(singleCRS.rightTop.y);
			}

			XMLWriter.writeChildNode(layer, "BoundingBox", names, values);
		}
	}

	@Override
	public String encode(OGCException[] exceptions) {
		Node xmlDoc = XMLWriter.createDocument("1.0", "UTF-8");
		Node rootNode = null;
		// No DOCTYPE is written in 1.3.0; a configured location becomes a schemaLocation paired
		// with the OGC namespace instead.
		if (exceptionDTDOrXSD == null) {
			String[] rootAttributesNames = { NODE_ATT_VERSION };
			String[] rootAttributesValues = { getVersion() };
			rootNode = XMLWriter.writeChildNode(xmlDoc,
					"ServiceExceptionReport", rootAttributesNames,
					rootAttributesValues);
		} else {
			String[] rootAttributesNames = { NODE_ATT_VERSION, NODE_ATT_XMLNS,
					NODE_ATT_XSI, NODE_ATT_SCHEMALOCATION };
			String[] rootAttributesValues = {
					getVersion(),
					"http://www.opengis.net/ogc",
					"http://www.w3.org/2001/XMLSchema-instance",
					"http://www.opengis.net/ogc"
							+ " "
							+ exceptionDTDOrXSD
			};

			rootNode = XMLWriter.writeChildNode(xmlDoc,
					"ServiceExceptionReport", rootAttributesNames,
					rootAttributesValues);
		}

		String[] codeLocatorNames = { "code", "locator" };
		String[] codeNames = { "code" };

		for (int i = 0; i < exceptions.length; i++) {

			String message = ensureNoXSS(exceptions[i].getMessage());
			Node node = XMLWriter.writeChildNode(rootNode,
					"ServiceException", message);
			// A code together with a locator writes both attributes, and a code alone writes just
			// code. A locator without a code writes no attributes at all.
			if ((exceptions[i].getCode() != null)
					&& (exceptions[i].getLocator() != null)) {
				String[] codeLocatorValues = { exceptions[i].getCode(),
						exceptions[i].getLocator() };
				XMLWriter.writeAttributes(node, codeLocatorNames,
						codeLocatorValues);
			} else if ((exceptions[i].getCode() != null)
					&& (exceptions[i].getLocator() == null)) {
				String[] codeValues = { exceptions[i].getCode() };
				XMLWriter.writeAttributes(node, codeNames, codeValues);
			}
		}
		return xmlDoc.toString();
	}

	@Override
	public String getVersion() {
		return "1.3.0";
	}

}
