/*
 * Builds WMS 1.1.1 responses as strings: capabilities documents, GetFeatureInfo output and service
 * exception reports. encode(WMSCapabilities) writes the root element, then the Service block, then
 * the Capability block, and under it a wrapper Layer that holds the map's layers; writeLayer
 * recurses into sub-layers. Element names and bounding-box layouts come from overridable hooks
 * (writeRootNode, writeServiceNameNode, writeCRSNode, writeSRSBounds, writeLatLonBounds,
 * writeLatLonBoundsAttribute), so a subclass can change them while reusing this order. getVersion
 * feeds the version attributes and decides whether UserDefinedSymbolization is written. Feature
 * info goes out as HTML tables or as XML, depending on the requested format.
 */
package com.torrerio.services.wms;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSFeatureInfo;
import com.torrerio.services.ogc.ContactInformation;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.opengis.sld.v_1_0_0.UserStyleElement;

import org.w3c.dom.DOMException;

/**
 * ClassName:WMSXMLEncoder111
 * <p>
 * WMSXMLEncoder111，WMS111的 XML 编码器
 * 
 */

public class WMSXMLEncoder111 extends AbstractWMSXMLEncoder {

	/**
	 * Matches "<" or "%3C", then at least one character that is not a newline, then ">" or "%3E"
	 * on the same line. For example, "bad <b>x" and "a%3Cscript%3E" match, but "a < b" (no closing
	 * bracket) and "<>" (nothing between) do not. Matching is case-sensitive, so "%3c" is not
	 * recognised.
	 */
	private Pattern tagPattern = Pattern
			.compile("((\\%3C)|<)[^\\n]+((\\%3E)|\\>)");

	private static final String[] bboxAttributeNames = { "minx", "miny",
			"maxx", "maxy" };

	private static final String formatElementName = "Format";

	private static final String onlineResourceName = "OnlineResource";

	/**
	 * Paired by index with the value arrays built later: the xlink namespace, then providerUrl as
	 * href, then "simple" as the type.
	 */
	private static final String[] xlinkAttributeNames = { "xmlns:xlink",
			"xlink:href", "xlink:type" };
	private static final String xlinkTypeSimple = "simple";

	/**
	 * Prefix of every HTML feature-info response; encodeHtml appends one table per feature after
	 * it and ends with htmlFooter.
	 */
	private static final String featureInfoHtmlHeader = "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8 \" /><title>GetFeatureInfo output</title></head><style type=\"text/css\">table.featureInfo, table.featureInfo td, table.featureInfo th {border:1px solid #ddd;border-collapse:collapse;margin:0;padding:0;font-size: 90%;padding:.2em .1em;}table.featureInfo th{padding:.2em .2em;text-transform:uppercase;font-weight:bold;background:#eee;}table.featureInfo td{background:#fff;}table.featureInfo tr.odd td{background:#eee;}table.featureInfo caption{text-align:left;font-size:100%;font-weight:bold;text-transform:uppercase;padding:.2em .2em;}</style><body><table class=\"featureInfo\">";

	private static final String htmlFooter = "</body></html>";

	private static final String htmlRowStart = "<tr>";

	private static final String htmlRowEnd = "</tr>";

	private static final String htmlTableStart = "<table class=\"featureInfo\">";

	/**
	 * 构造函数
	 */
	public WMSXMLEncoder111() {

	}

	public WMSXMLEncoder111(Map<String, String> paramsMap) {
		super(paramsMap);

	}

	@Override
	protected Node writeRootNode(Node xmlDoc) {
		// The DOCTYPE is appended to the document node's value before the root element is added,
		// and only when a DTD location is configured.
		if (capabilitiesDTDOrXSD != null) {
			// 兼容dtd

			xmlDoc.setValue(xmlDoc.getValue()
					+ "<!DOCTYPE WMT_MS_Capabilities SYSTEM \""
					+ capabilitiesDTDOrXSD + "\">");
		}
		String[] rootAttributesNames = { "version" };
		String[] rootAttributesValues = { getVersion() };
		// The version attribute comes from getVersion, so an overriding subclass changes it here
		// without touching this method.
		return XMLWriter.writeChildNode(xmlDoc, "WMT_MS_Capabilities",
				rootAttributesNames, rootAttributesValues);
	}

	@Override
	protected void writeServiceNameNode(Node wmsCapabilitiesNode) {
		XMLWriter.writeChildNode(wmsCapabilitiesNode, "Name", "OGC:WMS");

	}

	protected Node writeServiceNode(Node wmsCapabilitiesNode,
			ServiceDescription serviceDescription) {

		Node tmpNode;

		// Children are written in a fixed order: Name, Title, Abstract, KeywordList,
		// OnlineResource, ContactInformation, Fees, AccessConstraints.
		Node serviceNode = XMLWriter.writeChildNode(wmsCapabilitiesNode,
				"Service");
		// Hook call; this class writes "OGC:WMS" and the 1.3.0 subclass writes "WMS".
		writeServiceNameNode(serviceNode);
		// title
		XMLWriter.writeChildNode(serviceNode, "Title", serviceDescription.title);
		// Abstract
		XMLWriter.writeChildNode(serviceNode, "Abstract",
				serviceDescription.serviceAbstract);
		// keywords
		tmpNode = XMLWriter.writeChildNode(serviceNode, "KeywordList");
		XMLWriter.writeChildNodes(tmpNode, "Keyword", serviceDescription.keywords);
		// Online Resource
		String[] xlinkAttributeValues = { "http://www.w3.org/1999/xlink",
				providerUrl, xlinkTypeSimple };
		tmpNode = XMLWriter.writeChildNode(serviceNode, onlineResourceName,
				xlinkAttributeNames, xlinkAttributeValues);

		// Contact
		Node contactInfoNode = XMLWriter.writeChildNode(serviceNode,
				"ContactInformation");
		Node contactPersonNode = XMLWriter.writeChildNode(contactInfoNode,
				"ContactPersonPrimary");
		// A missing contact block is replaced on the caller's ServiceDescription object itself, so
		// that every contact element below is still written, just with empty fields.
		if (serviceDescription.contactInformation == null)
			serviceDescription.contactInformation = new ContactInformation();
		XMLWriter.writeChildNode(contactPersonNode, "ContactPerson",
				serviceDescription.contactInformation.person);
		XMLWriter.writeChildNode(contactPersonNode, "ContactOrganization",
				serviceDescription.contactInformation.organization);
		XMLWriter.writeChildNode(contactInfoNode, "ContactPosition",
				serviceDescription.contactInformation.position);
		Node contactAddressNode = XMLWriter.writeChildNode(contactInfoNode,
				"ContactAddress");
		XMLWriter.writeChildNode(contactAddressNode, "AddressType",
				serviceDescription.contactInformation.addressType);
		XMLWriter.writeChildNode(contactAddressNode, "Address",
				serviceDescription.contactInformation.address);
		XMLWriter.writeChildNode(contactAddressNode, "City",
				serviceDescription.contactInformation.city);
		XMLWriter.writeChildNode(contactAddressNode, "StateOrProvince",
				serviceDescription.contactInformation.stateOrProvince);
		XMLWriter.writeChildNode(contactAddressNode, "PostCode",
				serviceDescription.contactInformation.postCode);
		XMLWriter.writeChildNode(contactAddressNode, "Country",
				serviceDescription.contactInformation.country);
		XMLWriter.writeChildNode(contactInfoNode, "ContactVoiceTelephone",
				serviceDescription.contactInformation.voiceTelephone);
		XMLWriter.writeChildNode(contactInfoNode, "ContactFacsimileTelephone",
				serviceDescription.contactInformation.facsimileTelephone);
		XMLWriter.writeChildNode(contactInfoNode,
				"ContactElectronicMailAddress",
				serviceDescription.contactInformation.electronicMailAddress);

		XMLWriter.writeChildNode(serviceNode, "Fees", serviceDescription.fees);
		XMLWriter.writeChildNode(serviceNode, "AccessConstraints",
				serviceDescription.accessConstraints);
		return serviceNode;
	}

	protected Node writeCapabilitiesNode(Node wmsCapabilitiesNode,
			WMSCapabilities wmsCapabilities) {
		Node tmpNode, subNode;
		// Writes Request (GetCapabilities, GetMap, GetFeatureInfo), then Exception, then, for
		// version 1.1.1 only, UserDefinedSymbolization. All online resources point at providerUrl.
		Node capabilityNode = XMLWriter.writeChildNode(wmsCapabilitiesNode,
				"Capability");
		Node requestNode = XMLWriter.writeChildNode(capabilityNode, "Request");
		// GetCapabilities
		Node getCapabilitiesNode = XMLWriter.writeChildNode(requestNode,
				"GetCapabilities");
		XMLWriter.writeChildNodes(getCapabilitiesNode, formatElementName,
				wmsCapabilities.featureInfoFormats);
		Node DCPTypeNode = XMLWriter.writeChildNode(getCapabilitiesNode,
				"DCPType");
		Node httpNode = XMLWriter.writeChildNode(DCPTypeNode, "HTTP");
		tmpNode = XMLWriter.writeChildNode(httpNode, "Get");
		String[] xlinkAttributeValues = { "http://www.w3.org/1999/xlink",
				providerUrl, xlinkTypeSimple };
		XMLWriter.writeChildNode(tmpNode, onlineResourceName,
				xlinkAttributeNames, xlinkAttributeValues);
		// GetCapabilities advertises both Get and Post with the same URL; GetMap and
		// GetFeatureInfo get only Get, through onlineResourceElement.
		subNode = XMLWriter.writeChildNode(httpNode, "Post");
		XMLWriter.writeChildNode(subNode, onlineResourceName,
				xlinkAttributeNames, xlinkAttributeValues);

		// GetMap
		tmpNode = XMLWriter.writeChildNode(requestNode, "GetMap");
		XMLWriter.writeChildNodes(tmpNode, formatElementName,
				wmsCapabilities.mapFormats);
		onlineResourceElement(tmpNode);

		// GetFeatureInfo
		tmpNode = XMLWriter.writeChildNode(requestNode, "GetFeatureInfo");
		XMLWriter.writeChildNodes(tmpNode, formatElementName,
				wmsCapabilities.featureInfoFormats);
		onlineResourceElement(tmpNode);

		// Exception
		tmpNode = XMLWriter.writeChildNode(capabilityNode, "Exception");
		XMLWriter.writeChildNodes(tmpNode, formatElementName,
				wmsCapabilities.exceptionTypes);

		// user defined Symbolization
		if (getVersion().equals("1.1.1")) {
			// Reached only when getVersion returns "1.1.1", so a subclass reporting another
			// version skips this element. The flags are fixed: SupportSLD and UserStyle are 1,
			// UserLayer and RemoteWFS are 0.
			tmpNode = XMLWriter.writeChildNode(capabilityNode,
					"UserDefinedSymbolization");
			String[] names = { "SupportSLD", "UserLayer", "UserStyle",
					"RemoteWFS" };
			String[] values = { "1", "0", "1", "0" };
			XMLWriter.writeAttributes(tmpNode, names, values);
		}
		return capabilityNode;
	}

	@Override
	public String encode(WMSCapabilities wmsCapabilities) {
		// Order matters: the root must exist before Service and Capability are attached, and the
		// layer tree hangs under the Capability node that writeCapabilitiesNode returns.
		Node xmlDoc = XMLWriter.createDocument("1.0", "UTF-8");
		// root
		Node rootNode = writeRootNode(xmlDoc);

		// service
		writeServiceNode(rootNode, wmsCapabilities.serviceDescription);
		// capability
		Node mapNode = writeCapabilitiesNode(rootNode, wmsCapabilities);
		// map layer
		// 因为这块增加了一个"Layer"
		// 父节点多嵌套了一层
		Node layerNode = XMLWriter.writeChildNode(mapNode, "Layer",
				new String[] { "queryable" }, new String[] { "0" });
		// If there are no layers, the wrapper Layer stays empty apart from its queryable="0"
		// attribute.
		writerLayers(layerNode, wmsCapabilities);

		return xmlDoc.toString();
	}

	@Override
	protected Node writeLayer(Node layersNode, WMSLayer wmsLayer,
			Rectangle2D bounds, WMSCapabilities wmsCapabilities) {
		// Only layers without sub-layers get a queryable attribute; group layers are written
		// without one.
		String queryable = "0";
		if (wmsLayer.queryable)
			queryable = "1";
		Node node = XMLWriter.writeChildNode(layersNode, "Layer");
		if (wmsLayer.subLayers == null || wmsLayer.subLayers.size() == 0) {
			String[] attrNames = { "queryable" };
			String[] attrValues = { queryable };
			XMLWriter.writeAttributes(node, attrNames, attrValues);
		}
		// Name
		XMLWriter.writeChildNode(node, "Name", wmsLayer.name);
		// Title
		XMLWriter.writeChildNode(node, "Title", wmsLayer.title);

		// CRS
		writeCRSNode(node, wmsLayer);

		// boundingBox
		writeLatLonBounds(node, wmsLayer.latLonBoundingBox);
		writeSRSBounds(node, wmsLayer);

		if (wmsLayer.layerStyles != null) {
			Node styleNode = null;
			for (UserStyleElement style : wmsLayer.layerStyles) {
				styleNode = XMLWriter.writeChildNode(node, "Style");
				writeLayerStyle(styleNode, style);
			}
		}

		// Only sub-layers that are WMSLayer instances are written, recursively and nested inside
		// this layer's node. Other Layer types are passed over, and the same bounds are handed
		// down unchanged.
		if (wmsLayer.subLayers != null) {
			for (int i = 0; i < wmsLayer.subLayers.size(); i++) {
				Layer layer = wmsLayer.subLayers.get(i);
				if (layer instanceof WMSLayer) {
					writeLayer(node, (WMSLayer) layer, bounds,
							wmsCapabilities);
				}
			}
		}
		return node;
	}

	/**
	 * Writes one BoundingBox per CRS entry. For example, leftBottom (100.5, 20.5) and rightTop
	 * (110.5, 30.5) give minx 100.5, miny 20.5, maxx 110.5, maxy 30.5, with the entry's crs in the
	 * SRS attribute.
	 */
	protected void writeSRSBounds(Node layer, WMSLayer wmsLayer) {
		String[] names = { "SRS", "minx", "miny", "maxx", "maxy" };
		String[] values;
		if (wmsLayer.boundsWithCRSs == null) {
			return;
		}
		for (BoundsWithCRS singleCRS : wmsLayer.boundsWithCRSs) {
			// Null entries and entries missing either corner are skipped without writing anything.
			if (singleCRS == null || singleCRS.leftBottom == null
					|| singleCRS.rightTop == null)
				continue;
			values = new String[5];
			values[0] = singleCRS.crs;
			values[1] = String.valueOf(singleCRS.leftBottom.x);
			values[2] = String.valueOf(singleCRS.leftBottom.y);
			values[3] = String.valueOf(singleCRS.rightTop.x);
			values[4] = String.valueOf(singleCRS.rightTop.y);
			XMLWriter.writeChildNode(layer, "BoundingBox", names, values);
		}

	}

	@Override
	protected void writeLayerStyle(Node styleNode, UserStyleElement layerStyle) {
		XMLWriter.writeChildNode(styleNode, "Name", layerStyle.getName());
		// The element name written here is "Title".
		XMLWriter.writeChildNode(styleNode, "Title", layerStyle.getTitle());
		XMLWriter.writeChildNode(styleNode, "Abstract",
				layerStyle.getAbstract());
	}

	@Override
	protected void writeCRSNode(Node layerNode, WMSLayer wmsLayer) {
		// Writes one SRS element per boundsWithCRSs entry, in list order; a null list writes
		// nothing.
		if (wmsLayer.boundsWithCRSs == null) {
			return;
		}
		for (BoundsWithCRS singleCRS : wmsLayer.boundsWithCRSs) {
			XMLWriter.writeChildNode(layerNode, "SRS", singleCRS.crs);
		}
	}

	/**
	 * The LatLonBoundingBox element is always written; its four attributes are added only when
	 * bounds is non-null.
	 */
	protected Node writeLatLonBounds(Node layerNode, Rectangle2D bounds) {
		Node tmpNode = XMLWriter.writeChildNode(layerNode,
				"LatLonBoundingBox");
		if (bounds != null) {
			writeLatLonBoundsAttribute(tmpNode, bounds);
		}
		return tmpNode;
	}

	protected void writeLatLonBoundsAttribute(Node node, Rectangle2D bounds) {
		String[] bboxValues = getBBoxAttributeValue(bounds);
		XMLWriter.writeAttributes(node, bboxAttributeNames, bboxValues);
	}

	/**
	 * Fills the wrapper Layer created by encode. It writes the title, the service-wide SRS list,
	 * and the first layer's geographic and per-CRS bounds, then each top-level layer as a child.
	 */
	protected void writerLayers(Node node, WMSCapabilities wmsCapabilities) {
		if (wmsCapabilities.layers == null
				|| wmsCapabilities.layers.size() == 0) {
			return;
		}
		// Title: the map's; a WMS of all its component's maps has no map title (its requests name
		// no map), and its root layer takes the service's title
		String title = wmsCapabilities.mapTitle != null ? wmsCapabilities.mapTitle
				: wmsCapabilities.serviceDescription.title;
		XMLWriter.writeChildNode(node, "Title", title);
		// CRS
		writeCRSNode(node, wmsCapabilities);

		// The first layer stands in for the whole map: its bounds are copied onto the wrapper and
		// passed to every writeLayer call.
		WMSLayer rootLayer = wmsCapabilities.layers.get(0);
		// bounds
		writeLatLonBounds(node, rootLayer.latLonBoundingBox);
		writeSRSBounds(node, rootLayer);

		for (int i = 0; i < wmsCapabilities.layers.size(); i++) {
			writeLayer(node, wmsCapabilities.layers.get(i),
					rootLayer.bounds, wmsCapabilities);
		}
	}

	protected void writeCRSNode(Node layerNode, WMSCapabilities wmsCapabilities) {
		// Uses the capabilities-level srss list, unlike the per-layer overload, which reads
		// boundsWithCRSs.
		for (String srs : wmsCapabilities.srss) {
			XMLWriter.writeChildNode(layerNode, "SRS", srs);
		}
	}

	// 写OnlineResource
	protected void onlineResourceElement(Node fatherNode) {
		// Writes DCPType/HTTP/Get/OnlineResource under fatherNode, with no Post entry.
		Node DCPTypeNode = XMLWriter.writeChildNode(fatherNode, "DCPType");
		Node httpNode = XMLWriter.writeChildNode(DCPTypeNode, "HTTP");
		Node tmpNode = XMLWriter.writeChildNode(httpNode, "Get");
		String[] xlinkAttributeValues = { "http://www.w3.org/1999/xlink",
				providerUrl, xlinkTypeSimple };
		XMLWriter.writeChildNode(tmpNode, onlineResourceName,
				xlinkAttributeNames, xlinkAttributeValues);
	}

	/**
	 * The order of the values matches bboxAttributeNames: minx, miny, maxx, maxy. A null bounds
	 * yields an array of four nulls.
	 */
	protected String[] getBBoxAttributeValue(Rectangle2D bounds) {
		String[] values = new String[4];
		if (bounds != null) {
			values[0] = String.valueOf(bounds.leftBottom.x);
			values[1] = String.valueOf(bounds.leftBottom.y);
			values[2] = String.valueOf(bounds.rightTop.x);
			values[3] = String.valueOf(bounds.rightTop.y);
		}
		return values;
	}

	@Override
	public String encode(WMSFeatureInfo[] featureInfos, String format) {
		// The comparison ignores case, so "TEXT/HTML" also gets HTML. Any other format, including
		// null, falls back to XML.
		if ("text/html".equalsIgnoreCase(format)) {
			return encodeHtml(featureInfos);
		} else {
			return encodeXml(featureInfos);
		}
	}

	/**
	 * The featureInfos array must be non-null, because the loop iterates it directly.
	 */
	private String encodeHtml(WMSFeatureInfo[] featureInfos) {
		StringBuffer htmlBuffer = new StringBuffer(featureInfoHtmlHeader);

		for (WMSFeatureInfo featureInfo : featureInfos) {
			String[] fieldNames = featureInfo.fieldNames;
			String[] fieldValues = featureInfo.fieldValues;
			StringBuffer fieldNames2 = new StringBuffer(htmlRowStart);
			StringBuffer fieldValues2 = new StringBuffer(htmlRowStart);
			// Loops over fieldNames, so fieldValues must be at least as long as fieldNames;
			// otherwise an ArrayIndexOutOfBoundsException is thrown.
			for (int i = 0; i < fieldNames.length; i++) {
				fieldNames2.append("<th>").append(escapeHtml(fieldNames[i]))
						.append("</th>");
				fieldValues2.append("<td>").append(escapeHtml(fieldValues[i]))
						.append("</td>");
			}

			// Each feature gets a line break and its own table, holding one header row of field
			// names and one row of values.
			htmlBuffer.append("<br/>").append(htmlTableStart);
			htmlBuffer.append(htmlRowStart).append(fieldNames2)
					.append(htmlRowEnd);
			htmlBuffer.append(htmlRowStart).append(fieldValues2)
					.append(htmlRowEnd);
			htmlBuffer.append("</table>");
		}
		htmlBuffer.append(htmlFooter);
		return htmlBuffer.toString();

	}

	/**
	 * Escapes the five HTML-special characters. For example, a<b&"c' becomes
	 * a&lt;b&amp;&quot;c&#39;. A null input returns null, which StringBuffer.append writes as
	 * "null".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes an empty FeatureInfoResponse root when the array is null or empty.
	 */
	private String encodeXml(WMSFeatureInfo[] featureInfos) {
		Node xmlDoc = XMLWriter.createDocument("1.0", "UTF-8");

		Node rootNode = XMLWriter.writeChildNode(xmlDoc,
				"FeatureInfoResponse");

		// featureInfo
		if (featureInfos != null && featureInfos.length != 0) {
			for (int i = 0; i < featureInfos.length; i++) {
				// Each feature becomes one "fields" element, passing its field names and values as
				// the attribute name and value arrays, paired by index.
				XMLWriter.writeChildNode(rootNode, "fields",
						featureInfos[i].fieldNames, featureInfos[i].fieldValues);
			}
		}
		return xmlDoc.toString();
	}

	@Override
	public String encode(OGCException[] exceptions) throws DOMException {

		Node xmlDoc = XMLWriter.createDocument("1.0", "UTF-8");
		// Uses an external DTD reference when one is configured; otherwise it embeds an internal
		// DTD subset that fixes the report version at 1.1.1.
		if (exceptionDTDOrXSD != null) {
			xmlDoc.setValue(xmlDoc.getValue()
					+ "<!DOCTYPE ServiceExceptionReport SYSTEM \""
					+ exceptionDTDOrXSD + "\">");
		} else {
			String dtdPart = "<!ELEMENT ServiceExceptionReport (ServiceException*)><!ATTLIST ServiceExceptionReport version CDATA #FIXED \"1.1.1\"><!ELEMENT ServiceException (#PCDATA)><!ATTLIST ServiceException code CDATA #IMPLIED>";
			StringBuffer tbuf = new StringBuffer(xmlDoc.getValue());
			tbuf.append("<!DOCTYPE ServiceExceptionReport [");
			tbuf.append(dtdPart);
			tbuf.append("]>");
			xmlDoc.setValue(tbuf.toString());
		}

		Node rootNode = XMLWriter.writeChildNode(xmlDoc,
				"ServiceExceptionReport", new String[] { "version" },
				new String[] { getVersion() });

		// exceptions must be non-null. Each exception becomes one ServiceException, in array
		// order.
		for (int i = 0; i < exceptions.length; i++) {
			String message = ensureNoXSS(exceptions[i].getMessage());
			Node node = XMLWriter.writeChildNode(rootNode,
					"ServiceException", message);
			// The code attribute is written only when a code is present.
			if (exceptions[i].getCode() != null) {
				XMLWriter.writeAttributes(node, new String[] { "code" },
						new String[] { exceptions[i].getCode() });
			}
		}
		return xmlDoc.toString();
	}

	/**
	 * The message must be non-null, since Pattern.matcher needs text to scan.
	 */
	protected String ensureNoXSS(String exceptionMessage) {
		String message = exceptionMessage;
		Matcher matcher = tagPattern.matcher(message);

		// Any tag-like match replaces the whole message with the "unknownreason" text from the
		// commontypes resources. For example, "Layer <x> missing" is not echoed back at all.
		if (matcher.find()) {
			message = ResourceManager.getCommontypesResource().getMessage(
					"unknownreason");
		}
		return message;
	}

	/**
	 * Read by writeRootNode, by both exception encoders, and by the UserDefinedSymbolization
	 * check.
	 */
	@Override
	public String getVersion() {
		return "1.1.1";
	}

}
