/*
 * Collects static and instance helpers for OGC-style web services: mounting a REST application
 * behind a servlet adapter, turning a request into an upper-cased parameter map, checking service
 * and request names, and writing XML responses, exception reports and provider metadata. For
 * geometry inputs, data flows from setGeometry through fetchGeometry and sendHttpRequest into a
 * parsed DOM, then through the decodeGeometry dispatcher into the polygon, line, point or
 * single-part decoders. Each of those fills a Geometry with a type, a parts array of per-part
 * point counts and one flat points array, using addPoints. The only shared state is the static
 * resource bundles and logger; the instance methods keep no fields.
 */
package com.torrerio.services;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.ogc.ServiceContact;
import com.torrerio.services.ogc.ServiceProvider;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.rest.RestApplication;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.StatusHandler;
import com.torrerio.services.rest.util.BracketFilter;
import com.torrerio.services.rest.util.DefaultResourceFinder;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.opengis.ows.v_1_1_0.ExceptionReport;
import net.opengis.ows.v_1_1_0.ExceptionType;
import net.opengis.wps.v_1_0_0.InputReferenceType;
import net.opengis.wps.v_1_0_0.InputType;

import org.apache.commons.io.IOUtils;
import org.restlet.Context;
import org.restlet.ext.servlet.ServletAdapter;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Utils {

	private static final String ENCODING_UTF8 = "utf-8";

	private static final String ENTITY_KEYWORD = "ENTITY";

	private static final String XML_CONTENT_TYPE = "text/xml";

	private static final String GML_PREFIX = "gml:";
	// 错误信息
	public static final String RESPONSE_CODE = "code";
	public static final String RESPONSE_LOCATOR = "locator";
	public static final String RESPONSE_MESSAGE = "message";

	/**
	 * WMS配置文件路径
	 */
	public final static String WMSRESOURCEFILENAME = "resource/rest/wmsResources.xml";

	// #region 资源文件( 日志、 错误信息)
	private static ResourceManager serviceResources = new ResourceManager("com.torrerio.services.OGCResource");
	/**
	 * Loads the same bundle name as serviceResources, so the two managers resolve messages from
	 * the same resource.
	 */
	private static ResourceManager exceptionMessages = new ResourceManager("com.torrerio.services.OGCResource");
	/**
	 * Fixed to the JVM default locale when the class loads, so localized log text does not follow
	 * the locale of each request.
	 */
	private static final IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = locLoggerFactory.getLocLogger(Utils.class);

	// #endregion

	/**
	 * 获取服务配置文件流
	 *
	 * @param strPath
	 * @return
	 */
	public static InputStream getInputStream(String strPath) {
		// A path starting with "/" is read from the classpath root; any other path is relative to
		// this class's package. Returns null when the resource is absent.
		return Utils.class.getResourceAsStream(strPath);
	}

	/**
	 * 创建挂载 REST 应用的 ServletAdapter
	 * 
	 * @param servletContext
	 * @param restPackagePrefix
	 * @param instances
	 * @param urlPakagePrefix
	 * @param key
	 * @return
	 */
	public static ServletAdapter createServletAdapter(ServletContext servletContext, String restPackagePrefix,
			List<String> instances, String urlPakagePrefix, String key) {

		// The context carries the root path, the optional instance list and the resource finder,
		// and is shared by the application and its status handler.
		RestContext context = new RestContext();
		context.getRestConfig().setRootPath(restPackagePrefix);
		// An empty key skips storing the instances; key must not be null, since isEmpty is called
		// on it.
		if (!key.isEmpty()) {
			context.put(key, instances);
		}
		DefaultResourceFinder defaultResouce = new DefaultResourceFinder(urlPakagePrefix, false);
		List<DefaultResourceFinder> resourceFinderList = new ArrayList<DefaultResourceFinder>();
		resourceFinderList.add(defaultResouce);
		// Only this registration with the context's resource manager makes the finder take part in
		// resolving URLs.
		context.getResourceManager().addResourceFinder(defaultResouce);

		RestApplication restApp = new RestApplication(context);

		// 状态化服务
		restApp.setStatusService(new StatusHandler(context));
		// Runs before the application's resources for every request passed in by the adapter.
		BracketFilter bracketFilter = new BracketFilter(new Context());
		restApp.addFilter(bracketFilter);

		// 挂载 servlet application
		ServletAdapter servletAdapter = new ServletAdapter(servletContext);
		// Links the servlet adapter to the REST application, so requests reaching the adapter are
		// handed to restApp.
		servletAdapter.setNext(restApp);
		return servletAdapter;
	}

	/**
	 * 参数验证 参数与服务名不一致 验证失败
	 * 
	 * @param service
	 * @param key
	 * @param value
	 * @param parameters
	 * @return
	 */
	public boolean validateParameter(String service, String key, String value, Map<String, String> parameters) {

		// An absent value passes, so requests that omit the service name are accepted.
		boolean isNullServiceName = value == null;
		// Case-insensitive: service "WMS" with value "wms" passes, while value "wfs" fills the
		// three response keys and returns false.
		if (!isNullServiceName && (!service.equalsIgnoreCase(value))) {
			parameters.put(RESPONSE_CODE, "InvalidParameterValue");
			parameters.put(RESPONSE_LOCATOR, "service");
			parameters.put(RESPONSE_MESSAGE, serviceResources.getMessage(OGCResource.UNKNOWNSERVICE.name(), value));
			return false;
		}
		return true;
	}

	/**
	 * 编码
	 * 
	 * @param text
	 */
	public String encodeXmlChars(String text) {
		if (text == null) {
			return null;
		}
		// "&" is replaced first so the ampersands in the entities added afterwards are not escaped
		// again; for example "a<b&c" becomes "a&lt;b&amp;c".
		return text.replaceAll("&", "&amp;").replaceAll("%", "&#37;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	/**
	 * 追加标签
	 * 
	 * @param parentNode
	 * @param tagName
	 * @param tagValue
	 * @param defaultValue
	 */
	public void appendTag(Node parentNode, String tagName, String tagValue, String defaultValue) {

		// Nothing is written when both values are null; when only tagValue is null, defaultValue
		// is written as given, without escaping.
		if ((defaultValue == null) && (tagValue == null)) {
			return;
		}

		String value = (tagValue == null) ? defaultValue : encodeXmlChars(tagValue);
		XMLWriter.writeChildNode(parentNode, tagName, value);
	}

	/**
	 * 附加xlink
	 * 
	 * @param parentNode
	 * @param tagName
	 * @param tagValue
	 */
	public void appendXlink(Node parentNode, String tagName, String tagValue) {
		String encodedTagValue = encodeXmlChars(tagValue);
		// The value goes into an xlink:href attribute of an otherwise empty element.
		XMLWriter.writeChildNode(parentNode, tagName, new String[] { "xlink:href" }, new String[] { encodedTagValue });
	}

	/**
	 * 立即生成服务提供者
	 * 
	 * @param buffer
	 * @param provider
	 */
	public void setServiceProviderXML(StringBuilder buffer, ServiceProvider provider) {

		// A new document is created on each call, and the provider element is the root the rest of
		// the method hangs content on.
		Node serviceProviderNode = XMLWriter.writeChildNode(XMLWriter.createDocument("1.0", "UTF-8"),
				"ows:ServiceProvider");
		if (provider != null) {
			appendTag(serviceProviderNode, "ows:ProviderName", provider.providerName, null);
			if (provider.providerSite != null) {
				appendXlink(serviceProviderNode, "ows:ProviderSite", provider.providerSite);
			}
			ServiceContact serviceContact = provider.serviceContact;
			if (serviceContact != null) {
				Node serviceContactNode = XMLWriter.writeChildNode(serviceProviderNode, "ows:ServiceContact");
				appendTag(serviceContactNode, "ows:IndividualName", serviceContact.individualName, null);
				appendTag(serviceContactNode, "ows:PositionName", serviceContact.positionName, null);

				Node contactInfoNode = XMLWriter.writeChildNode(serviceContactNode, "ows:ContactInfo");

				// The Phone element is added only when at least one number exists; appendTag then
				// skips whichever of the two is null.
				if (serviceContact.phoneNumber != null || serviceContact.faxNumber != null) {
					Node phoneNode = XMLWriter.writeChildNode(contactInfoNode, "ows:Phone");
					appendTag(phoneNode, "ows:Voice", serviceContact.phoneNumber, null);
					appendTag(phoneNode, "ows:Facsimile", serviceContact.faxNumber, null);
				}

				// The Address element is always created; when every address field is null it stays
				// empty, because appendTag writes nothing for null values.
				Node addressNode = XMLWriter.writeChildNode(contactInfoNode, "ows:Address");
				appendTag(addressNode, "ows:DeliveryPoint", serviceContact.deliveryPoint, null);
				appendTag(addressNode, "ows:City", serviceContact.addressCity, null);
				appendTag(addressNode, "ows:AdministrativeArea", serviceContact.addressAdministrativeArea, null);
				appendTag(addressNode, "ows:PostalCode", serviceContact.addressPostalCode, null);
				appendTag(addressNode, "ows:Country", serviceContact.addressCountry, null);
				appendTag(addressNode, "ows:ElectronicMailAddress", serviceContact.addressElectronicMailAddress, null);
			}
		} else {
			// With no provider configured, fixed placeholder provider name, site and contact text
			// are written instead.
			appendTag(serviceProviderNode, "ows:ProviderName", "ExampleProvider", null);
			appendXlink(serviceProviderNode, "ows:ProviderSite", "http://www.provider.example");
			XMLWriter.writeChildNode(serviceProviderNode, "ows:ServiceContact", "Map Server User");
		}

		buffer.append(serviceProviderNode.toString());
	}

	/**
	 * 根据Exception(OGCException) 对象生成特定异常描述文档
	 * 
	 * @param ex
	 * @return
	 */
	static public net.opengis.ows.v_1_1_0.ExceptionReport generateExceptionReport(OGCException ex) {
		// This empty report is what is returned when unmarshalling throws, because the assignment
		// below never takes place.
		ExceptionReport report = new ExceptionReport();
		try {
			// Loads a template report from the classpath; if the template yields null, that null
			// is returned.
			report = (net.opengis.ows.v_1_1_0.ExceptionReport) JAXBTools
					.unMarshal(getInputStream("/config/wps/owsExceptionReport.xml"), "wps");
			if (report == null) {
				return report;
			}
			// Clears the template's own exceptions so the report holds exactly one entry, built
			// from the exception's code, locator and message.
			report.unsetException();
			List<ExceptionType> listExceptionType = new ArrayList<>();
			ExceptionType exceptionType = new ExceptionType();
			exceptionType.setExceptionCode(ex.getCode());
			exceptionType.setLocator(ex.getLocator());
			List<String> listExceptionText = new ArrayList<>();
			listExceptionText.add(ex.getMessage());
			exceptionType.setExceptionText(listExceptionText);
			listExceptionType.add(exceptionType);
			report.setException(listExceptionType);

		} catch (JAXBException e) {
			logger.error(e.getMessage(),e.getCause());
		}

		return report;
	}

	/**
	 * 设置几何实体
	 * 
	 * @param input
	 * @return Geometry
	 */
	public Geometry setGeometry(InputType input) {
		String href = "",
				method = "GET";
		Geometry geometry = null;

		// Only reference-type inputs yield a geometry; an input without a reference, or with a
		// null reference, gives null.
		if (input.isSetReference()) {
			InputReferenceType referenceType = input.getReference();
			if (referenceType != null) {
				href = referenceType.getHref();
				method = referenceType.getMethod();
				geometry = fetchGeometry(href, method);
			}
		}
		return geometry;
	}

	/**
	 * 据节点信息创建对象Geometry
	 * 
	 * @param nodeList
	 * @return
	 */
	public Geometry decodeGeometry(NodeList nodeList) {
		// Reads a whitespace-separated "x y x y ..." list from the text of the first child of the
		// first node, for example a posList.
		Geometry geometry = new Geometry();
		// region 暂时指定为REGION
		geometry.type = GeometryType.REGION;
		geometry.parts = new int[1];
		List<Point2D> listPoint2ds = new ArrayList<Point2D>();
		// The first node and its first child must exist; the text must be the direct value of that
		// child.
		String value = nodeList.item(0).getChildNodes().item(0).getNodeValue();
		// A missing or empty coordinate text gives null, not an empty geometry.
		if (value == null || value.length() == 0) {
			return null;
		}
		String[] strings = value.trim().split(" ");

		double x = 0, y = 0;
		// i moves forward inside the loop body, two tokens per point; for example "1 2  3 4" gives
		// (1,2) and (3,4), since the empty token from the double space is skipped.
		for (int i = 0; i < strings.length;) {

			while (strings[i].trim().isEmpty()) {
				i++;
			}
			x = Double.parseDouble(strings[i++]);
			// When the count of numbers is odd, the last x has no matching y, so it is dropped and
			// the loop ends.
			if (i < strings.length) {

				while (strings[i].trim().isEmpty()) {
					i++;
				}
				y = Double.parseDouble(strings[i++]);
				listPoint2ds.add(new Point2D(x, y));
			} else {
				break;
			}
		}
		// Everything becomes one part, so parts[0] equals the total number of points read.
		geometry.parts[0] = listPoint2ds.size();
		geometry.points = listPoint2ds.toArray(new Point2D[listPoint2ds.size()]);
		return geometry;
	}

	/**
	 * 发送Http请求
	 * 
	 * @param href
	 * @param method
	 * @return 封装后的map集合 返回http响应信息
	 */
	private Map<String, Object> sendHttpRequest(String href, String method) throws IOException {
		HttpURLConnection connection = null;
		InputStream entityStream = null;
		Map<String, Object> responseMap = new HashMap<String, Object>();
		URL url = new URL(href);
		connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		// Only POST and PUT are marked for output; other methods send no body.
		if (method.equals("POST") || method.equals("PUT")) {
			connection.setDoOutput(true);
		}
		// 指定提交的数据格式
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// Connection may take up to 40 seconds and each read up to 20 seconds; a timeout surfaces
		// as an IOException to the caller.
		connection.setConnectTimeout(40 * 1000);
		connection.setReadTimeout(20 * 1000);
		connection.connect();
		int status = connection.getResponseCode();
		responseMap.put("status", status);
		// For status 400 or higher the body comes from the error stream, which can be null; in
		// that case the map holds no "entity" key.
		if (status < 400) {
			entityStream = connection.getInputStream();
		} else {
			entityStream = connection.getErrorStream();
		}

		if (entityStream != null) {
			// The caller receives the open stream under "entity" and the Integer status under
			// "status".
			responseMap.put("entity", entityStream);
		}
		return responseMap;
	}

	/**
	 * 抓取几何实体
	 * 
	 * @param href
	 * @param method
	 * @return Geometry
	 */
	private Geometry fetchGeometry(String href, String method) {
		Geometry geometry = null;
		try {
			if (href != null && href.length() > 0) {
				String url = href;
				boolean isXMLFile = false;
				// An href ending in ".xml" is first parsed itself to see whether it points on to
				// another URL.
				if (href.endsWith(".xml")) {
					// 禁止解析外部实体
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// If the parser does not support one of these features, setFeature throws
					// ParserConfigurationException, which the catch below turns into a null
					// result.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setExpandEntityReferences(false);
					Document doc = factory.newDocumentBuilder().parse(href);
					org.w3c.dom.Node node = doc.getElementsByTagName("wfs:Reference").item(0);

					// When a wfs:Reference exists, its text becomes the URL to request and the
					// reply is read as a feature collection; without one, the .xml href itself is
					// requested and read for a gml:posList.
					if (node != null) {
						url = node.getChildNodes().item(0).getNodeValue();
					} else {
						isXMLFile = true;
					}
				}

				// The same HTTP method is used whether the URL came from the href or from the
				// referenced document.
				InputStream inputStream = (InputStream) sendHttpRequest(url, method).get("entity");
				// A missing body gives null, the initial value of geometry.
				if (inputStream == null) {
					return geometry;
				}
				Document document = XMLTool.parse(inputStream);
				if (document == null) {
					return null;
				}
				String prefix = null;

				if (!isXMLFile) {
					// Only the first feature member is used, and only the first geometry element
					// with the matching prefix anywhere in the document is decoded.
					NodeList nodeList = document.getElementsByTagName(GML_PREFIX + "featureMember");
					int length = nodeList.getLength();
					if (length > 0) {
						org.w3c.dom.Node firstChild = nodeList.item(0).getFirstChild();
						// Skips whitespace text nodes to reach the first element inside the
						// member.
						while (firstChild != null && firstChild.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) {
							firstChild = firstChild.getNextSibling();
						}
						String nodeName = firstChild.getNodeName();
						// The prefix is taken from the feature element's name: for "topp:states"
						// it is "topp", so the geometry is searched as "topp:the_geom". The name
						// must contain a colon.
						prefix = nodeName.substring(0, nodeName.indexOf(':'));
						org.w3c.dom.Node itemNode = document.getElementsByTagName(prefix + ":the_geom").item(0);
						if (itemNode != null) {
							return decodeGeometry(itemNode);
						}
					}
				} else {
					NodeList nodeList = document.getElementsByTagName(GML_PREFIX + "posList");
					// The NodeList overload reads a plain "x y" coordinate list rather than
					// comma-separated tuples.
					return decodeGeometry(nodeList);
				}
			}
		} catch (ParserConfigurationException e1) {
			// Parser setup, XML syntax and network errors all give null; geometry also stays null
			// when no feature member or geometry element is found.
			return null;
		} catch (SAXException e1) {
			return null;
		} catch (IOException e1) {
			return null;
		}
		return geometry;
	}

	/**
	 * 要素解析为Geometry对象
	 * 
	 * @param node
	 */
	public Geometry decodeGeometry(org.w3c.dom.Node node) {
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			org.w3c.dom.Node testNode = nodeList.item(i);
			if (testNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				String nodeName = testNode.getNodeName();
				// Strips the prefix when the name contains "gml:", so "gml:MultiPolygon" is
				// compared as "MultiPolygon"; a name with another prefix keeps it and matches
				// nothing.
				if (!nodeName.isEmpty() && nodeName.toLowerCase().contains(GML_PREFIX)) {
					nodeName = nodeName.substring(nodeName.indexOf(GML_PREFIX) + GML_PREFIX.length());
				}
				if (!nodeName.isEmpty()) {
					// The first child element with a known geometry name decides the result;
					// unknown names are skipped, and null is returned if none match.
					if (nodeName.equals("MultiPolygon")) {
						return decodePolygon(testNode, GML_PREFIX);
					} else if (nodeName.equals("Polygon")) {
						// Only the outer ring of a simple polygon is read, from
						// Polygon/outerBoundaryIs/LinearRing.
						return decodeSinglePart(XMLTool.getChildNode(XMLTool.getChildNode(testNode, GML_PREFIX + "outerBoundaryIs"),
								GML_PREFIX + "LinearRing"), GeometryType.REGION);
					} else if (nodeName.equals("MultiLineString")) {
						return decodeLine(testNode);
					} else if (nodeName.equals("LineString")) {
						return decodeSinglePart(testNode, GeometryType.LINE);
					} else if (nodeName.equals("MultiPoint")) {
						// MultiPoint and Point take the same path, and the result is always marked
						// as one part.
						return decodePoint(testNode);
					} else if (nodeName.equals("Point")) {
						return decodePoint(testNode);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds a one-part geometry whose single part count is the number of tuples addPoints reads
	 * from the node.
	 */
	private Geometry decodeSinglePart(org.w3c.dom.Node node, GeometryType type) {
		Geometry geometry = new Geometry();
		geometry.type = type;
		List<Point2D> pGeoList = new ArrayList<Point2D>();
		geometry.parts = new int[] { addPoints(node, pGeoList) };
		geometry.points = pGeoList.toArray(new Point2D[pGeoList.size()]);
		return geometry;
	}

	/**
	 * 要素点数据解析总封装
	 * 
	 * @param node
	 */
	public Geometry decodePoint(org.w3c.dom.Node node) {
		Geometry geometry = new Geometry();
		geometry.type = GeometryType.POINT;
		// parts stays {1} however many points addPoints appends.
		geometry.parts = new int[] { 1 };
		List<Point2D> listPoint2ds = new ArrayList<>();
		addPoints(node, listPoint2ds);
		geometry.points = listPoint2ds.toArray(new Point2D[listPoint2ds.size()]);
		return geometry;
	}

	/**
	 * 要素面解析封装
	 * 
	 * @param node
	 */
	public Geometry decodePolygon(org.w3c.dom.Node node, String sPrefix) {
		// Each polygonMember adds one part; with zero members the geometry has empty parts and
		// points arrays.
		org.w3c.dom.Node[] memberList = XMLTool.getChildNodes(node, sPrefix + "polygonMember");
		Geometry geometry = new Geometry();
		// region 暂时指定为REGION
		geometry.type = GeometryType.REGION;
		geometry.parts = new int[memberList.length];
		List<Point2D> pGeoList = new ArrayList<Point2D>();
		for (int i = 0; i < memberList.length; i++) {
			// Only the outer ring of each member is read; points from all members are appended to
			// one list.
			int nCount = addPoints(XMLTool.getChildNode(
					XMLTool.getChildNode(XMLTool.getChildNode(memberList[i], sPrefix + "Polygon"), sPrefix + "outerBoundaryIs"),
					sPrefix + "LinearRing"), pGeoList);
			// parts[i] records how many points member i added; for example members with 5 and 4
			// ring points give parts {5, 4} and 9 points in total.
			geometry.parts[i] = nCount;

		}

		geometry.points = pGeoList.toArray(new Point2D[pGeoList.size()]);
		return geometry;
	}

	/**
	 * 要素线解析封装
	 * 
	 * @param node
	 */
	public Geometry decodeLine(org.w3c.dom.Node node) {
		// Unlike decodePolygon, this uses a fixed "gml:" prefix for the member and LineString
		// names.
		org.w3c.dom.Node[] memberList = XMLTool.getChildNodes(node, "gml:lineStringMember");
		Geometry geometry = new Geometry();
		geometry.type = GeometryType.LINE;
		geometry.parts = new int[memberList.length];
		List<Point2D> pGeoList = new ArrayList<Point2D>();
		for (int i = 0; i < memberList.length; i++) {
			// Each member's point count becomes its part count, and all points go into one flat
			// list in member order.
			int nCount = addPoints(XMLTool.getChildNode(memberList[i], "gml:LineString"), pGeoList);
			geometry.parts[i] = nCount;

		}

		geometry.points = pGeoList.toArray(new Point2D[pGeoList.size()]);
		return geometry;

	}

	/**
	 * 添加每一个Point2D 过程 并且加入集合
	 * 
	 * @param node
	 * @param pPoint2DSFormats
	 * @return
	 */
	public int addPoints(org.w3c.dom.Node node, List<Point2D> pPoint2DSFormats) {

		NodeList nodeList = node.getChildNodes();

		org.w3c.dom.Node childNode = null;
		// Stops at the first element child; the coordinate text is read from that child.
		for (int i = 0; i < nodeList.getLength(); i++) {
			childNode = nodeList.item(i);
			if (childNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				break;
			}
		}

		String nodeText = XMLTool.getNodeText(childNode);
		// Empty coordinate text adds nothing and counts as a part of zero points.
		if (nodeText == null || nodeText.length() == 0) {
			return 0;
		}

		// Tuples are separated by single spaces and coordinates by commas, e.g. "0,0 10,0 10,10"
		// adds three points and returns 3; only the first two values of each tuple are used.
		String[] pointStrings = nodeText.split(" ");
		int length = pointStrings.length;
		for (int i = 0; i < length; i++) {
			String[] points = pointStrings[i].split(",");
			Point2D point = new Point2D(Double.parseDouble(points[0]), Double.parseDouble(points[1]));
			pPoint2DSFormats.add(point);
		}
		// The return value is the number of tuples read, which callers store as the part's point
		// count.
		return length;
	}

	public String getRequest(Map<String, String> parameters, Map<String, String> requestNames) throws OGCException {
		String request = parameters.get("REQUEST");
		String operation = null;
		if (request != null) {
			// Looks up the lower-cased name, so requestNames keys must be lower-case: "GetMap" is
			// looked up as "getmap".
			operation = requestNames.get(request.toLowerCase(Locale.ENGLISH));
		} // 无效的请求
		// A missing REQUEST parameter and an unknown name both end in the same
		// OperationNotSupported exception.
		if (operation == null) {
			OGCException ex = new OGCException(false, exceptionMessages.getMessage(OGCResource.INVALIDREQUEST.name()));
			ex.setCode("OperationNotSupported");
			ex.setLocator("getCapabilies");
			throw ex;
		}
		return operation;
	}

	public void getXML(HttpServletResponse response, Map<String, String> parameters) throws OGCException, IOException {
		String str = "xml File is not exists!";
		String file = parameters.get("FILE");
		// Without a FILE parameter, the default text is sent as the response body with an XML
		// content type.
		if (file != null && !file.isEmpty()) {
			StringBuffer buffer = new StringBuffer();

			String iserverHome = Tool.getIserverHome();

			File xmlFile = new File(iserverHome + "/" + "output/xml/" + file);
			// 只允许读取输出目录内的文件
			File xmlDir = new File(iserverHome + "/" + "output/xml/");
			// Canonical paths resolve ".." parts and links before the comparison; appending the
			// separator keeps a sibling folder whose name merely starts with the same text from
			// matching.
			if (!xmlFile.getCanonicalPath().startsWith(xmlDir.getCanonicalPath() + File.separator)
					|| !xmlFile.exists()) {
				throw new OGCException(str);
			}

			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(xmlFile);
				// The file is read as UTF-8, matching the charset set on the response below.
				buffer.append(IOUtils.toString(inputStream, ENCODING_UTF8));
				str = buffer.toString();
			} catch (IOException e) {
				throw new OGCException(e.getMessage(), e);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}

		}

		outputString(response, str,ENCODING_UTF8);
	}

	/**
	 * 初始化请求上下文
	 *
	 * @param servletContext
	 * @param strUrl
	 * @param loggerName
	 * @param contentType
	 * @return
	 * @throws MalformedURLException
	 */
	public InterfaceContext initContext(ServletContext servletContext, String strUrl, String loggerName, String contentType)
			throws MalformedURLException {
		InterfaceContext context = null;
		try {
			// contentType is used as a path here and resolved to a real path through the servlet
			// context.
			String strPath = contentType;
			if (contentType != null) {
				strPath = Tool.getRealPathFromServletContext(servletContext, strPath);
			}

			// 目标的URL 请求路径
			String strTargetUrl = strUrl;
			URL targetUrl = new URL(strTargetUrl);
			if (loggerName != null) {
				// The named class must have a public (String, URL) constructor and implement
				// InterfaceContext.
				Class<?> cLogger = Class.forName(loggerName);
				if (cLogger != null) {
					context = (InterfaceContext) cLogger.getConstructor(String.class, URL.class).newInstance(strPath,
							targetUrl);
				}
			}
		} catch (ClassNotFoundException e) {
			logger.warn(e.getMessage(), e.getMessage());
		} catch (Exception e2) {
			// A malformed URL, a failed constructor or a wrong type all end here, so the method
			// returns null instead of throwing.
			logger.warn(e2.getMessage(), e2.getMessage());
		}

		return context;
	}

	/**
	 * 输出响应切说明响应类型的字符串 发送响应
	 *
	 * @param response
	 * @param message
	 * @param Charset
	 * 
	 */
	public void outputString(HttpServletResponse response, String message, String Charset) {
		PrintWriter writer = null;
		try {
			// The character encoding is set before the writer is obtained, so the writer encodes
			// with it.
			response.setCharacterEncoding(Charset);
			response.setContentType(XML_CONTENT_TYPE);
			response.setHeader("Content-Type", XML_CONTENT_TYPE);
			writer = response.getWriter();
			writer.print(message);
		} catch (IOException e) {

			// Write failures are only logged; the caller is not told that the response was not
			// sent.
			logger.error(Tool.getExceptionMsg(exceptionMessages.getMessage(OGCResource.IOEXCEPTION.name()), e), e.getCause());
		} finally {
			try {
				if (writer != null) {
					// Closing the writer completes the response body.
					writer.close();
				}
			} catch (Exception resourceClose) {
				logger.warn(Tool.getExceptionMsg(
						exceptionMessages.getMessage(OGCResource.EXCEPTION_CLOSEPRINTWRITER.name()), resourceClose), resourceClose.getCause());
			}
		}
	}

	/**
	 * 联动替换 response 属性 筛选功能
	 * 
	 * @param response
	 * @param contentType
	 * @param encode
	 */
	public void setContentType(HttpServletResponse response, String contentType, String encode) {
		// Sets the content type both through the servlet API and as a raw header, the same pattern
		// outputString uses.
		response.setCharacterEncoding(encode);
		response.setContentType(contentType);
		response.setHeader("Content-Type", contentType);
	}

	/**
	 * 获取请求参数 Map集合
	 * 
	 * @param request
	 * @param service
	 * @return parameters
	 */
	public Map<String, String> getParameters(HttpServletRequest request, String service) {
		Map<String, String> parameters = new HashMap<String, String>();
		StringBuffer queryString = new StringBuffer();
		// 请求信息编码 //实体编码 Request Entity Charset
		String requestCharset = getRequestEntityCharset(request);
		if (request.getQueryString() != null) {
			String query = request.getQueryString();
			boolean decodeParts = false;
			try {
				// For this special marker segment, the raw query is re-read from ISO-8859-1 bytes
				// as GBK and its parts are not URL-decoded.
				if ("forSuperMap".equalsIgnoreCase(requestCharset)) {
					query = new String(query.getBytes("iso-8859-1"), "gbk");
				} else {
					decodeParts = true;
				}
			} catch (UnsupportedEncodingException e) {
				logger.warn(e.getMessage(), e.getCause());
			}
			if (query != null) {
				// Pairs without a value are dropped, because split("=") on "a=" gives one item;
				// for "a=b=c" the value is taken after the first "=", giving "b=c".
				String[] pairs = query.split("&");
				int length = pairs.length;
				for (int i = 0; i < length; i++) {
					int nValueIndex = pairs[i].split("=").length;
					// K-V 值
					String[] keyValue = pairs[i].split("=");
					// 根据分隔符分割出K-V值
					int nCharIndex = pairs[i].indexOf('=');
					if (nValueIndex > 1) {
						String value = pairs[i].substring(nCharIndex + 1);
						if (decodeParts) {
							keyValue[0] = decodeQueryPart(keyValue[0], requestCharset);
							value = decodeQueryPart(value, requestCharset);
						}
						String key = keyValue[0];
						// Keys are upper-cased with the English locale so that names like
						// "request" become "REQUEST" in any default locale; a later duplicate key
						// replaces an earlier one.
						key = key.toUpperCase(Locale.ENGLISH);
						parameters.put(key, value);
						queryString.append(keyValue[0]).append('=').append(value);
						queryString.append('&');
					}
				}
			}
		}
		if (queryString.length() > 1) {
			queryString.deleteCharAt(queryString.length() - 1);
		}
		// A request with no usable query pairs defaults to a GetCapabilities request for the given
		// service.
		if (parameters.size() == 0) {
			parameters.put("SERVICE", service);
			parameters.put("REQUEST", "GetCapabilities");
		}
		// check the encoding
		try {
			// The marker segment and any charset name Java rejects both fall back to UTF-8 before
			// the body is read.
			if (!"forsupermap".equalsIgnoreCase(requestCharset)) {
				Charset.forName(requestCharset);
			} else {
				requestCharset = ENCODING_UTF8;
			}
		} catch (IllegalCharsetNameException | UnsupportedCharsetException ignore) {
			requestCharset = ENCODING_UTF8;
		}

		// 获得实体
		String entity = null;
		try {
			ServletInputStream inputStream = request.getInputStream();
			if (inputStream != null) {
				// The body is decoded with the checked charset, while query parts were decoded
				// earlier with the raw segment.
				entity = Tool.getTextFromStream(inputStream, requestCharset);
			}
		} catch (IOException e) {
			logger.warn(e.getMessage(), e.getCause());
		}
		// The ENTITY key is always present, holding null when no body could be read.
		parameters.put(ENTITY_KEYWORD, entity);
		return parameters;
	}

	private String decodeQueryPart(String part, String charset) {
		try {
			return URLDecoder.decode(part, charset);
		} catch (UnsupportedEncodingException e) {
			logger.warn(e.getMessage(), e.getCause());
			// When the decoder rejects the charset name, the part is kept undecoded.
			return part;
		}
	}

	/**
	 * 获取编码类型
	 * 
	 * @param request
	 * @return
	 */
	public String getRequestEntityCharset(HttpServletRequest request) {
		String servletpath = request.getContextPath() + request.getServletPath();
		String requestStr = request.getRequestURL().toString();
		// For context "/app", servlet "/svc" and URL ".../app/svc/gbk/wms", reading starts after
		// "/app/svc/" and yields "gbk".
		int beginAt = requestStr.indexOf(servletpath) + servletpath.length() + 1;
		String requestEntityCharset = ENCODING_UTF8;
		// When the URL ends right at the servlet path, beginAt is one past the end, so UTF-8 is
		// kept.
		if (beginAt <= requestStr.length()) {
			requestEntityCharset = requestStr.substring(beginAt);
			int firstIndexof = requestEntityCharset.indexOf('/');
			requestEntityCharset = firstIndexof == -1 ? requestEntityCharset
					: requestEntityCharset.substring(0, requestEntityCharset.indexOf('/'));
		}
		return requestEntityCharset;
	}
}
