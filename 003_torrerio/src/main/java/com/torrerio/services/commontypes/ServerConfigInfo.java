/*
 * Keeps a server configuration as an XML DOM and converts between it and plain holder objects for
 * the server, its applications, workspace maps, map settings, the cluster monitor and a cache
 * serialization task. parse builds an instance from an XML source. Readers walk down from the
 * configuration element and copy attributes and text into new holders, while writers find or
 * create the matching elements and write holder values back. Element names match ignoring case,
 * while name attributes match exactly in some lookups and ignoring case in others. Most public
 * methods synchronize on the instance because they share one mutable document, and serialization
 * carries that document as a string snapshot.
 */
package com.torrerio.services.commontypes;

import com.torrerio.services.utility.Tool;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServerConfigInfo {
	/**
	 * Element names used in the configuration tree. getChildNode and getChildNodes compare element
	 * names with equalsIgnoreCase, so "mapsettings" here also finds a "mapSettings" element and
	 * "mapsetting" also finds "mapSetting".
	 */
	private static final String NODENAME_CONFIGURATION = "configuration";
	private static final String NODENAME_SERVER = "server";
	private static final String NODENAME_APPLICATION = "application";
	private static final String NODENAME_WORKSPACE = "workspace";
	private static final String NODENAME_MAP = "map";
	private static final String NODENAME_OUTPUTSETTING = "outputSetting";
	private static final String NODENAME_DEFAULTOUTPUTSETTING = "defaultOutputSetting";
	private static final String NODENAME_DEFAULTCLUSTERREPORTSETTING = "defaultClusterReportSetting";
	private static final String NODENAME_SERVICES = "services";
	private static final String NODENAME_CLUSTERREPORTSETTING = "clusterReportSetting";
	private static final String NODENAME_MAPSERVICE = "mapService";
	private static final String NODENAME_DEFAULTMAPSETTING = "defaultMapSetting";
	private static final String NODENAME_MAPSETTINGS = "mapsettings";
	private static final String NODENAME_MAPSETTING = "mapsetting";
	private static final String NODENAME_DATASERVICE = "dataService";
	private static final String NODENAME_SPATIALANALYSTSERVICE = "spatialAnalystService";
	private static final String NODENAME_NETWORKANALYSTSERVICE = "networkAnalystService";
	private static final String NODENAME_TRAFFICTRANSFERANALYSTSERVICE = "trafficTransferAnalystService";
	private static final String NODENAME_CUSTOMSERVICE = "customService";
	private static final String NODENAME_GRIDSERVICE = "gridService";
	private static final String NODENAME_CLUSTERSERVER = "clusterServer";
	private static final String NODENAME_CLUSTERMONITORSETTING = "clusterMonitorSetting";
	private static final String NODENAME_AUTOTASKS = "autoTasks";
	private static final String NODENAME_AUTOTASK = "autoTask";
	
	// default temp document
	private transient Document document;
	/**
	 * The DOM field above is transient, so the document travels through serialization only as this
	 * string. store refreshes it and runs from parse and writeObject; restore turns it back into a
	 * document.
	 */
	private String strDocument = "";
	/**
	 * Transient cache that getTransformer fills on first use and that store and export share.
	 * After deserialization it is null and is rebuilt the next time it is needed.
	 */
	private transient Transformer transformer;

	/**
	 * Server-wide settings read by getServerInfo. The field initializers are the values kept when
	 * the server element lacks the matching optional attribute. Each holder here is a non-static
	 * inner class, so callers create it through an instance, as config.new ServerInfo().
	 */
	public class ServerInfo {// 服务器基本信息，ServerConfig.path参数取值
		public int port;
		public ReportSetting defaultReportSetting = null;
		public OutputSetting defaultOutputSetting = null;
		public int managerProcessPort = 10113;
		public int clusterProcessPort = 10213;
		public String logLevel = "FINE";
		public int rmiPort = 0;
		public boolean logEnable=false;
		public boolean multithreading=false;//是否使用多线程
	}

	/**
	 * Output directory and URL. When read from the file, backslashes in outputDir become the
	 * platform separator and a localhost host in url is replaced by a local address.
	 */
	public class OutputSetting {
		public String outputDir = "";
		public String url = "";
	}

	/**
	 * Cluster report target. getDefaultReportSetting keeps the initial port and interval when the
	 * server has no defaultClusterReportSetting element.
	 */
	public class ReportSetting {// 统计报告设置，ServerConfig.path参数取值
		public int port = 14000;
		public int reportInterval = 4000;
		public String ipAddress = "";
	}

	/**
	 * Values read from clusterServer/clusterMonitorSetting; a missing child leaves the matching
	 * field at 0.
	 */
	public class ClusterServerInfo {
		public int listenPort;
		public int reportTimeout;
		public int rmiPort;
	}
	
	/**
	 * runMode is true unless the task's runMode attribute says "off".
	 */
	public class AutoTaskInfo{
		public String name;
		public boolean runMode=true;
	}
	
	/**
	 * Hour and minute are kept as strings split from an HH:mm serializeTime and stay null when the
	 * time is absent or cannot be parsed. serializeInterval stays 0 when its element is missing.
	 */
	public class CacheSerializeTaskInfo extends AutoTaskInfo{
		public String hourOfSerializeTime;//定时器首次执行时间:hour
		public String minuteOfSerializeTime;//定时器首次执行时间:minute
		public int serializeInterval=0;//缓存序列化的时间间隔
	}

	/**
	 * Highlight style split by geometry kind. A null part means the highlightStyle element has no
	 * point, line or region child, and writing a null part removes that child.
	 */
	public class HighlightStyleInfo {
		public PointStyleInfo pointStyleInfo;
		public LineStyleInfo lineStyleInfo;
		public RegionStyleInfo regionStyleInfo;
	}

	/**
	 * Maps to the point element: lineColor is penColor, markerSize is symbolSize, markerSymbolID
	 * is symbolStyle and markerAngle is symbolRotation.
	 */
	public class PointStyleInfo {// 符号
		public int lineColor;
		public double markerSize;
		public int markerSymbolID;
		public double markerAngle;
	}

	/**
	 * Maps to the line element: lineColor is penColor, lineSymbolID is penStyle and lineWidth is
	 * penWidth.
	 */
	public class LineStyleInfo {
		public int lineColor;
		public int lineSymbolID;
		public int lineWidth;
	}

	/**
	 * Maps to the region element. fillBackOpaque is stored inverted as brushBackTransparent, so
	 * true here is written as "false".
	 */
	public class RegionStyleInfo {
		public int lineColor;
		public int fillBackColor;
		public boolean fillBackOpaque = false;
		public int fillColor;
		public int fillSymbolID;
	}

	/**
	 * A workspace map and the map setting it names. mapSetting is resolved against the
	 * application's mapService when the object is built, and stays null when no setting with that
	 * exact name exists.
	 */
	public class MapInfo {// map service config info
		public String name;
		public MapSettingInfo mapSetting;
		public boolean openOnStartup;

		/**
		 * Resolves the application's mapService through the enclosing configuration; an unknown
		 * application leaves mapSetting null.
		 */
		public MapInfo(String name, String applicationName, String mapSettingName) {
			this(name, getMapServiceNode(applicationName), mapSettingName);
		}

		/**
		 * Looks up mapSettingName in mapServiceNode's mapsettings container with an exact,
		 * case-sensitive match; openOnStartup is set to true in every case.
		 */
		protected MapInfo(String name, Node mapServiceNode, String mapSettingName) {
			this.name = name;
			if (mapServiceNode != null) {
				this.mapSetting = getMapSettingInfo(mapSettingName, mapServiceNode);
			}
			this.openOnStartup = true;
		}

		public boolean setMapSetting(String name, String applicationName) {
			boolean isSetOK = false;
			Node mapServiceNode = getMapServiceNode(applicationName);
			if (mapServiceNode != null) {
				isSetOK = true;
			}
			return isSetOK;
		}
	}

	/**
	 * Named map setting: name defaults to empty, while cacheManagerClass and highlightStyleInfo
	 * default to null.
	 */
	public class MapSettingInfo {
		public String name = "";
		public String cacheManagerClass;
		public HighlightStyleInfo highlightStyleInfo;

		/**
		 * Builds a fresh default setting rather than changing this one. Its name stays empty and
		 * cacheManagerClass null; only the highlight style is filled. addMapServiceInfo uses it
		 * for a missing default setting and addMapSettingInfo for a missing highlight style.
		 */
		public MapSettingInfo getDefaultMapSettingInfo() {
			MapSettingInfo defaultMSInfo = new MapSettingInfo();
			HighlightStyleInfo highlightStyleInfo = new HighlightStyleInfo();
			highlightStyleInfo.lineStyleInfo = new LineStyleInfo();
			highlightStyleInfo.lineStyleInfo.lineColor = 16711680;
			highlightStyleInfo.lineStyleInfo.lineSymbolID = 0;
			highlightStyleInfo.lineStyleInfo.lineWidth = 1;
			highlightStyleInfo.pointStyleInfo = new PointStyleInfo();
			highlightStyleInfo.pointStyleInfo.lineColor = 255;
			highlightStyleInfo.pointStyleInfo.markerSize = 3;
			highlightStyleInfo.pointStyleInfo.markerSymbolID = 0;
			highlightStyleInfo.pointStyleInfo.markerAngle = 0;
			highlightStyleInfo.regionStyleInfo = new RegionStyleInfo();
			highlightStyleInfo.regionStyleInfo.fillBackColor = 0;
			highlightStyleInfo.regionStyleInfo.fillBackOpaque = true;
			highlightStyleInfo.regionStyleInfo.fillColor = 0;
			highlightStyleInfo.regionStyleInfo.fillSymbolID = 2;
			highlightStyleInfo.regionStyleInfo.lineColor = 255;
			defaultMSInfo.highlightStyleInfo = highlightStyleInfo;
			return defaultMSInfo;
		}
	}

	/**
	 * Map service element: its attributes, its defaultMapSetting child and the settings in its
	 * mapsettings container. loadnum is raised to at least 1 when read.
	 */
	public class MapServiceInfo {
		public String name = "";
		public String mapContainerClass = "";
		public int loadnum = 1;
		public MapSettingInfo defaultMapSetting;
		public MapSettingInfo[] mapSettings = new MapSettingInfo[0];

		// a name is valid when it is not empty and no existing map setting uses it
		public boolean isValidMapSettingName(String name) {
			// Names are compared ignoring case, and the entries of mapSettings must not be null.
			// For example, with settings "Base" and "Roads", "roads" is rejected and "Rivers" is
			// accepted, while null or "" is rejected in every case.
			boolean isValid;
			if (name == null || name.length() == 0) {
				isValid = false;
			} else {
				if (mapSettings != null) {
					int count = mapSettings.length;
					if (count == 0) {
						isValid = true;
					} else {
						isValid = true;
						for (int i = 0; i < count; i++) {
							if (name.equalsIgnoreCase(this.mapSettings[i].name)) {
								isValid = false;
								break;
							}
						}
					}
				} else {
					isValid = true;
				}
			}

			return isValid;

		}
	}

	/**
	 * Data service attributes; getDataServiceInfo raises a loadnum below 1 to 1.
	 */
	public class DataServiceInfo {
		public String name = "";
		public int loadnum = 1;
	}

	public class NetworkAnalystServiceInfo {
		public String name = "";
		public int loadnum = 1;
	}

	public class SpatialAnalystServiceInfo {
		public String name = "";
		public int loadnum = 1;
	}

	public class TrafficTransferAnalystServiceInfo {
		public String name = "";
		public int loadnum = 1;
	}

	/**
	 * customClass is written and read as the customService element's customClass attribute.
	 */
	public class CustomServiceInfo {
		public String customClass = "";
		public String name = "";
		public int loadnum = 1;
	}

	/**
	 * Workspace element: path and password are attributes and mapInfos are its map children.
	 * mapInfos is null when there are no maps or the application has no mapService.
	 */
	public class WorkspaceInfo {// about workspace server info
		public String path = "";
		public String password = "";
		public MapInfo[] mapInfos = null;
	}
	
	/**
	 * Snapshot of one application element built by getApplicationInfo. A service field is null
	 * when the services element has no child of that kind.
	 */
	public class ApplicationInfo {
		public NetworkAnalystServiceInfo networkAnalystServiceInfo = null;
		public SpatialAnalystServiceInfo spatialAnalystServiceInfo = null;
		public DataServiceInfo dataServiceInfo = null;
		public MapServiceInfo mapServiceInfo = null;
		public ReportSetting reportSetting = null;
		public OutputSetting outputSetting = null;
		public boolean joinCluster = false;
		public String name = "";
		public WorkspaceInfo workspaceInfo = null;
		public TrafficTransferAnalystServiceInfo trafficTransferAnalystServiceInfo=null;
		public CustomServiceInfo customServiceInfo = null;
		public GridAnalystServiceInfo gridAnalystServiceInfo=null;
	}

	/**
	 * Read from the gridService element; a loadnum below 1 becomes 1.
	 */
	public class GridAnalystServiceInfo{
		public String name = "";
		public int loadnum = 1;
	}

	// end -----------------------------------------------------
	// serverconfig内部类

	// -------------------------------------------serial
	private void writeObject(ObjectOutputStream o) throws IOException {
		// The DOM is transient, so the string snapshot must be refreshed before the default fields
		// are written. Without this step the stream would carry whatever was stored last.
		store();
		o.defaultWriteObject();
	}

	/**
	 * Fields are read first so that strDocument is filled; restore then rebuilds the transient
	 * document from it. The transformer stays null until getTransformer is next called.
	 */
	private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException {
		o.defaultReadObject();
		restore();
	}

	/**
	 * Serializes the whole document to strDocument through the cached transformer. Nothing happens
	 * when there is no document, and a failed transform leaves the previous snapshot in place.
	 */
	public void store() {
		if (this.document != null) {
			try {
				DOMSource source = new DOMSource(this.document);
				StringWriter sw = new StringWriter();
				StreamResult sr = new StreamResult(sw);
				getTransformer().transform(source, sr);
				this.strDocument = sw.toString();
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	/**
	 * Parses strDocument into a new DOM with external entities and external DTD loading turned
	 * off. An empty snapshot leaves document untouched, and a parse failure leaves document as it
	 * was.
	 */
	public void restore() {
		if (this.strDocument != null && this.strDocument.length() > 0) {
			DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
			try {
				df.setFeature("http://xml.org/sax/features/external-general-entities", false);
				df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				df.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = df.newDocumentBuilder();
				StringReader sr = new StringReader(this.strDocument);
				this.document = builder.parse(new InputSource(sr));
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	// end --------------------------------------------serial

	private ServerConfigInfo() {

	}

	/**
	 * DocumentBuilder.parse treats the source string as a URI. External entities and external DTD
	 * loading are disabled before parsing, and the string snapshot is taken at once. Any failure
	 * is caught and null is returned, so callers must check the result.
	 */
	public synchronized static ServerConfigInfo parse(String source) {
		ServerConfigInfo info = null;
		DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
		try {
			df.setFeature("http://xml.org/sax/features/external-general-entities", false);
			df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			df.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = df.newDocumentBuilder().parse(source);
			// The private constructor is used only here, so instances built in code always start
			// with a parsed document.
			info = new ServerConfigInfo();
			info.document = document;
			info.store();
		} catch (Exception e) {
			e.getMessage();
		}
		return info;
	}

	// server info process
	public synchronized ServerInfo getServerInfo() {
		// Reads the server element's attributes. port must be present, since its attribute node is
		// dereferenced directly. clusterProcessPort, managerProcessPort, logLevel, rmiPort,
		// logEnable and multithreading are optional and keep the ServerInfo defaults when missing.
		// The default output and report settings come from the server's child elements.
		ServerInfo serverInfo = new ServerInfo();
		Node serverNode = getServerNode();
		NamedNodeMap map = serverNode.getAttributes();
		serverInfo.port = Tool.parseInt(map.getNamedItem("port").getNodeValue());
		serverInfo.defaultReportSetting = getDefaultReportSetting();
		serverInfo.defaultOutputSetting = getDefaultOutputSetting();
		if (map.getNamedItem("clusterProcessPort") != null) {
			serverInfo.clusterProcessPort = Tool.parseInt(map.getNamedItem("clusterProcessPort").getNodeValue());
		}
		if (map.getNamedItem("managerProcessPort") != null) {
			serverInfo.managerProcessPort = Tool.parseInt(map.getNamedItem("managerProcessPort").getNodeValue());
		}
		if (map.getNamedItem("logLevel") != null) {
			serverInfo.logLevel = map.getNamedItem("logLevel").getNodeValue();
		}
		if(map.getNamedItem("rmiPort") != null){
			serverInfo.rmiPort = Tool.parseInt(map.getNamedItem("rmiPort").getNodeValue());
		}
		if(map.getNamedItem("logEnable") != null){
			serverInfo.logEnable = Tool.parseBoolean(map.getNamedItem("logEnable").getNodeValue());
		}
		if(map.getNamedItem("multithreading") != null){
			serverInfo.multithreading = Tool.parseBoolean(map.getNamedItem("multithreading").getNodeValue());
		}
		return serverInfo;
	}

	/**
	 * Writes a ServerInfo back; the port attribute must already exist. managerProcessPort,
	 * clusterProcessPort and logLevel are updated only when already present. rmiPort, logEnable
	 * and multithreading go through setAttribute, which adds them, or removes them when the value
	 * is empty. serverInfo.defaultOutputSetting must be non-null.
	 */
	public synchronized void setServerInfo(ServerInfo serverInfo) {
		if (serverInfo != null) {
			Node serverNode = getServerNode();
			NamedNodeMap map = serverNode.getAttributes();
			map.getNamedItem("port").setNodeValue(Tool.valueOf(serverInfo.port));
			if (map.getNamedItem("managerProcessPort") != null) {
				map.getNamedItem("managerProcessPort").setNodeValue(Tool.valueOf(serverInfo.managerProcessPort));
			}
			if (map.getNamedItem("clusterProcessPort") != null) {
				map.getNamedItem("clusterProcessPort").setNodeValue(Tool.valueOf(serverInfo.clusterProcessPort));
			}
			if(map.getNamedItem("logLevel")!=null){
				map.getNamedItem("logLevel").setNodeValue(serverInfo.logLevel);
			}
			setAttribute(serverNode, "rmiPort", Tool.valueOf(serverInfo.rmiPort));
			setAttribute(serverNode, "logEnable", String.valueOf(serverInfo.logEnable));
			setAttribute(serverNode, "multithreading", String.valueOf(serverInfo.multithreading));
			// A missing defaultOutputSetting is created with both of its children. An existing one
			// must already contain outputDir and url, because setNodeText rejects a null node.
			Node defaultOutputSetting = getChildNode(serverNode, NODENAME_DEFAULTOUTPUTSETTING);
			if (defaultOutputSetting == null) {
				defaultOutputSetting = createChildNode(serverNode, NODENAME_DEFAULTOUTPUTSETTING);
				Node outputDirNode = createChildNode(defaultOutputSetting, "outputDir");
				setNodeText(outputDirNode, serverInfo.defaultOutputSetting.outputDir);
				Node urlNode = createChildNode(defaultOutputSetting, "url");
				setNodeText(urlNode, serverInfo.defaultOutputSetting.url);
			} else {
				Node defOutputDir = getChildNode(defaultOutputSetting, "outputDir");
				Node defUrl = getChildNode(defaultOutputSetting, "url");
				setNodeText(defOutputDir, serverInfo.defaultOutputSetting.outputDir);
				setNodeText(defUrl, serverInfo.defaultOutputSetting.url);
			}
			// The report element is created if needed. setReportSetting then fills ipAddress,
			// reportInterval and port, and does nothing when defaultReportSetting is null.
			Node defaultReportSetting = getChildNode(serverNode, NODENAME_DEFAULTCLUSTERREPORTSETTING);
			if (defaultReportSetting == null) {
				defaultReportSetting = createChildNode(serverNode,
						NODENAME_DEFAULTCLUSTERREPORTSETTING);
			}
			setReportSetting(defaultReportSetting, serverInfo.defaultReportSetting);
		}
	}

	/**
	 * Writes the current document to the named file with the cached transformer. No file is
	 * written when there is no document, and transform errors are only printed.
	 */
	public synchronized void export(String strFileName) {
		try {
			if (this.document != null) {
				DOMSource source = new DOMSource(this.document);
				StreamResult sr = new StreamResult(new File(strFileName));
				Transformer t = getTransformer();
				t.transform(source, sr);
			}
		} catch (TransformerConfigurationException e) {
			String message = e.getMessage();
			System.out.println(message);
		} catch (TransformerException e) {
			String message = e.getMessage();
			System.out.println(message);
		}

	}

	/**
	 * Returns an empty OutputSetting, not null, when the server has no defaultOutputSetting
	 * element; when the element exists, getNodeText requires both the outputDir and url children.
	 * Backslashes become File.separatorChar, so "out\maps" reads as "out/maps" where the separator
	 * is '/'. The url passes through replaceLocalhost.
	 */
	private OutputSetting getDefaultOutputSetting() {
		Node serverNode = getServerNode();
		OutputSetting os = new OutputSetting();
		Node outputNode = getChildNode(serverNode, NODENAME_DEFAULTOUTPUTSETTING);
		if (outputNode == null) {
			return os;
		}
		Node outputDirNode = getChildNode(outputNode, "outputDir");
		Node urlNode = getChildNode(outputNode, "url");
		os.outputDir = getNodeText(outputDirNode);
		os.url = getNodeText(urlNode);
		if (os.outputDir != null && os.outputDir.indexOf("\\") != -1) {
			if (os.outputDir != null && os.outputDir.indexOf("\\") != -1) {
				char[] cOutputDir = os.outputDir.toCharArray();
				for (int i = 0; i < cOutputDir.length; i++) {
					if (cOutputDir[i] == '\\') {
						cOutputDir[i] = File.separatorChar;
					}
				}
				os.outputDir = new String(cOutputDir);
			}
		}
		os.url = replaceLocalhost(os.url);
		return os;
	}

	/**
	 * Per-application counterpart of getDefaultOutputSetting with the same separator and localhost
	 * handling. It returns null when the application or its outputSetting element is absent, and
	 * the application is matched exactly by its name attribute.
	 */
	private OutputSetting getOutputSetting(String applicationName) {
		Node serverNode = getServerNode();
		OutputSetting os = null;
		Node applicationNode = getChildNode(serverNode, NODENAME_APPLICATION, "name",
				applicationName);
		if (applicationNode != null) {
			Node outputNode = getChildNode(applicationNode, NODENAME_OUTPUTSETTING);
			if (outputNode != null) {
				os = new OutputSetting();
				Node outputDirNode = getChildNode(outputNode, "outputDir");
				Node urlNode = getChildNode(outputNode, "url");
				os.outputDir = getNodeText(outputDirNode);
				if (os.outputDir != null && os.outputDir.indexOf("\\") != -1) {
					char[] cOutputDir = os.outputDir.toCharArray();
					for (int i = 0; i < cOutputDir.length; i++) {
						if (cOutputDir[i] == '\\') {
							cOutputDir[i] = File.separatorChar;
						}
					}
					os.outputDir = new String(cOutputDir);
				}
				os.url = getNodeText(urlNode);
				os.url = replaceLocalhost(os.url);
			}
		}
		return os;
	}

	/**
	 * Creates or updates the application's outputSetting; a null setting or an unknown application
	 * changes nothing. The surrounding text nodes only indent the new element in the written file.
	 */
	private void setOutputSetting(String applicationName, OutputSetting os) {
		if (os != null) {
			Node serverNode = getServerNode();
			Node applicationNode = getChildNode(serverNode, NODENAME_APPLICATION, "name",
					applicationName);
			if (applicationNode != null) {
				Node outputNode = getChildNode(applicationNode, NODENAME_OUTPUTSETTING);
				if (outputNode == null) {
					applicationNode.appendChild(document.createTextNode("\n\t\t\t"));
					outputNode = createChildNode(applicationNode, NODENAME_OUTPUTSETTING);
					Node outputDirNode = createChildNode(outputNode, "outputDir");
					setNodeText(outputDirNode, os.outputDir);
					Node urlNode = createChildNode(outputNode, "url");
					setNodeText(urlNode, os.url);
					applicationNode.appendChild(document.createTextNode("\n\t\t\t"));
				} else {
					Node outputDirNode = getChildNode(outputNode, "outputDir");
					Node urlNode = getChildNode(outputNode, "url");
					setNodeText(outputDirNode, os.outputDir);
					setNodeText(urlNode, os.url);
				}
			}
		}
	}

	/**
	 * Starts from the ReportSetting defaults and overwrites them only when the
	 * defaultClusterReportSetting element exists. In that case the ipAddress, reportInterval and
	 * port children must all be present, because getNodeText rejects a null node.
	 */
	private ReportSetting getDefaultReportSetting() {
		ReportSetting rs = new ReportSetting();
		Node serverNode = getServerNode();
		Node clusterReportSettingNode = getChildNode(serverNode, NODENAME_DEFAULTCLUSTERREPORTSETTING);
		if (clusterReportSettingNode != null) {
			Node ipAddressNode = getChildNode(clusterReportSettingNode, "ipAddress");
			Node reportIntervalNode = getChildNode(clusterReportSettingNode, "reportInterval");
			Node portNode = getChildNode(clusterReportSettingNode, "port");
			rs.ipAddress = getNodeText(ipAddressNode);
			rs.reportInterval = Tool.parseInt(getNodeText(reportIntervalNode));
			rs.port = Tool.parseInt(getNodeText(portNode));
		}
		return rs;
	}

	/**
	 * Application-level report setting. It returns null when the application or its
	 * clusterReportSetting element is absent; otherwise all three children are required.
	 */
	private ReportSetting getReportSetting(String applicationName) {
		Node serverNode = getServerNode();
		ReportSetting rs = null;
		Node applicationNode = getChildNode(serverNode, NODENAME_APPLICATION, "name",
				applicationName);
		if (applicationNode != null) {
			Node clusterReportSettingNode = getChildNode(applicationNode, NODENAME_CLUSTERREPORTSETTING);
			if (clusterReportSettingNode != null) {
				rs = new ReportSetting();
				Node ipAddressNode = getChildNode(clusterReportSettingNode, "ipAddress");
				Node reportIntervalNode = getChildNode(clusterReportSettingNode, "reportInterval");
				Node portNode = getChildNode(clusterReportSettingNode, "port");
				rs.ipAddress = getNodeText(ipAddressNode);
				rs.reportInterval = Tool.parseInt(getNodeText(reportIntervalNode));
				rs.port = Tool.parseInt(getNodeText(portNode));
			}
		}
		return rs;
	}

	/**
	 * Removes the first mapService under the application's services and reports whether a node was
	 * removed. It returns false when the application, services or mapService is missing.
	 */
	public synchronized boolean removeMapServiceInfo(String applicationName) {
		boolean result = false;
		Node serverNode = getServerNode();
		Node applicationNode = getChildNode(serverNode, NODENAME_APPLICATION, "name",
				applicationName);
		if (applicationNode != null) {
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if (servicesNode != null) {
				Node mapServiceNode=getChildNode(servicesNode, NODENAME_MAPSERVICE);
				if(mapServiceNode==null){
					return result;
				}
				result = (servicesNode.removeChild(mapServiceNode) != null);
			}
		}
		return result;
	}

	/**
	 * Adds a mapService only when the application has none; an existing one is left unchanged.
	 * Missing values are filled into the caller's serviceInfo before writing: an empty
	 * mapContainerClass gets the class name below, and a null defaultMapSetting gets the built-in
	 * default. A missing services element is created.
	 */
	public synchronized void addMapServiceInfo(String applicationName, MapServiceInfo serviceInfo) {
		if (serviceInfo == null || serviceInfo.name == null || serviceInfo.name.length() == 0) {
			return;
		}
		if (serviceInfo.mapContainerClass == null || serviceInfo.mapContainerClass.length() == 0) {
			serviceInfo.mapContainerClass = "com.torrerio.services.MapContainer";
		}
		if (serviceInfo.defaultMapSetting == null) {
			serviceInfo.defaultMapSetting = (new MapSettingInfo()).getDefaultMapSettingInfo();
		}
		// getApplicationNode matches the name attribute exactly; an unknown application is
		// reported on the console and ignored.
		Node applicationNode = getApplicationNode(applicationName);
		if (applicationNode == null) {
			System.out.println("application 节点为空。");
			return;
		}
		Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
		if (servicesNode == null) {
			servicesNode = document.createElement(NODENAME_SERVICES);
			applicationNode.appendChild(servicesNode);
		}
		Node mapServiceNode = getChildNode(servicesNode, NODENAME_MAPSERVICE);
		if (mapServiceNode == null) {
			mapServiceNode = createChildNodeByForce(servicesNode, NODENAME_MAPSERVICE);
			setMapServiceInfo(mapServiceNode, serviceInfo);
		}
	}

	/**
	 * Requires a named serviceInfo and an existing mapService for the application and throws
	 * IllegalArgumentException otherwise. It then syncs the node with the private overload.
	 */
	public synchronized void setMapServiceInfo(String applicationName, MapServiceInfo serviceInfo) {
		if (serviceInfo == null || serviceInfo.name == null || serviceInfo.name.length() == 0) {
			throw new IllegalArgumentException("应用程序名称不能为空");
		}
		Node mapServiceNode = getMapServiceNode(applicationName);
		if (mapServiceNode == null) {
			throw new IllegalArgumentException("对应的服务节点为空");
		}
		setMapServiceInfo(mapServiceNode, serviceInfo);
	}

	/**
	 * Makes the mapService element match serviceInfo. It writes the attributes, rewrites
	 * defaultMapSetting, then updates, removes and adds entries in the mapsettings container so
	 * that their names equal those in serviceInfo.mapSettings. Names are compared with equals, so
	 * case matters. For example, with A and B in the file and B and C in serviceInfo, B is
	 * rewritten in place, A is removed and C is appended.
	 */
	private void setMapServiceInfo(Node mapServiceNode, MapServiceInfo serviceInfo) {
		// 设置mapservice的主要节点
		setAttribute(mapServiceNode, "name", serviceInfo.name);
		setAttribute(mapServiceNode, "mapContainerClass", serviceInfo.mapContainerClass);
		setAttribute(mapServiceNode, "loadnum", Tool.valueOf(serviceInfo.loadnum));

		// A missing defaultMapSetting is created before writing; a null
		// serviceInfo.defaultMapSetting makes setMapSetting remove it again.
		Node defaultMapSettingNode = getDefaultMapSettingNode(mapServiceNode);
		if (defaultMapSettingNode == null) {
			mapServiceNode.appendChild(document.createTextNode("\n\t\t\t\t"));
			defaultMapSettingNode = createChildNode(mapServiceNode, NODENAME_DEFAULTMAPSETTING);
		}
		setMapSetting(defaultMapSettingNode, serviceInfo.defaultMapSetting);

		// 更新已有的节点，并记录需要删除的节点
		ArrayList<String> listDeleteNode = new ArrayList<String>();
		// First pass: each existing entry with a matching name is rewritten in place, and names
		// with no match are collected for removal.
		Node[] configMapSettingNodes = getMapSettingNodes(mapServiceNode);
		for (int i = 0; i < configMapSettingNodes.length; i++) {
			Node node = configMapSettingNodes[i];
			MapSettingInfo msi = getMapSettingInfo(node);
			if (msi != null && msi.name != null) {
				boolean isDelete = true;
				if (serviceInfo.mapSettings != null) {
					for (int j = 0; j < serviceInfo.mapSettings.length; j++) {
						MapSettingInfo mwsi = serviceInfo.mapSettings[j];
						if (mwsi != null && msi.name.equals(mwsi.name)) {
							setMapSetting(node, mwsi);
							isDelete = false;
							break;
						}
					}
				}
				if (isDelete) {
					listDeleteNode.add(msi.name);
				}
			}
		}
		// 配置文件中存在而serviceInfo中不存在的节点，从配置文件中删除
		for (int i = 0; i < listDeleteNode.size(); i++) {
			// the stale node is removed from this mapService's mapsettings container
			Node deleteNode = getMapSettingNode(listDeleteNode.get(i), mapServiceNode);
			if (deleteNode != null) {
				deleteNode.getParentNode().removeChild(deleteNode);
			}
		}

		// The list is read again after the removals, so the last pass compares only against
		// entries that remain. Each serviceInfo entry whose name has no match is appended as a new
		// mapSetting element.
		Node[] newConfigMapsettings = getMapSettingNodes(mapServiceNode);
		if (serviceInfo.mapSettings != null) {
			for (int j = 0; j < serviceInfo.mapSettings.length; j++) {
				MapSettingInfo mwsi = serviceInfo.mapSettings[j];
				if (mwsi != null) {
					if (mwsi.name != null) {
						boolean isAdd = false;
						for (int i = 0; i < newConfigMapsettings.length; i++) {
							Node newNode = newConfigMapsettings[i];
							MapSettingInfo nmci = getMapSettingInfo(newNode);
							if (nmci != null) {
								if (mwsi.name.equals(nmci.name)) {
									isAdd = true;
									break;
								}
							}
						}
						if (!isAdd) {
							// createChildNode reuses an existing mapsettings container and creates
							// one only when there is none.
							Node mapSettingsNode = createChildNode(mapServiceNode, NODENAME_MAPSETTINGS);
							mapSettingsNode.appendChild(document.createTextNode("\n\t\t\t\t\t"));
							// Appended under the mapsettings container that getMapSettingNodes reads.
							Element elementMapSetting = document.createElement("mapSetting");
							mapSettingsNode.appendChild(elementMapSetting);
							setMapSetting(elementMapSetting, mwsi);
						}
					}
				}
			}
		}

	}

	// map config process
	public synchronized boolean removeMapInfo(String mapName, String applicationName) {
		// Removes the first map in the application's workspace whose name attribute equals mapName
		// ignoring case; a map without a name attribute compares as an empty string. Returns false
		// when nothing was removed.
		boolean delOK = false;
		Node mapNodeDel = null;
		Node applicationNode = getApplicationNode(applicationName);
		if (applicationNode != null) {
			Node workspaceNode = getChildNode(applicationNode, NODENAME_WORKSPACE);
			if (workspaceNode != null) {
				Node[] mapNodes = getChildNodes(workspaceNode, NODENAME_MAP);
				if (mapNodes != null) {
					for (int j = 0; j < mapNodes.length; j++) {
						if (getAttribute(mapNodes[j], "name").equalsIgnoreCase(mapName)) {
							mapNodeDel = workspaceNode.removeChild(mapNodes[j]);
							break;
						}
					}
				}
			}
		}
		delOK = (mapNodeDel != null);
		return delOK;
	}

	/**
	 * Appends a map element to the application's workspace unless a map with the same name,
	 * ignoring case, already exists; such a duplicate returns false. The application, its services
	 * element and a mapService are required, and IllegalArgumentException is thrown when any is
	 * missing. mapInfo itself must not be null.
	 */
	public synchronized boolean addMapInfo(MapInfo mapInfo, String applicationName) {
		boolean addOK = false;
		Node mapNewChild = null;
		if (mapInfo != null && mapInfo.name != null && mapInfo.name.length() == 0) {
		}
		// [begin]对 mapInfo进行校验
		Node applicationNode = getApplicationNode(applicationName);
		if (applicationNode == null) {
			throw new IllegalArgumentException("applicaiton node not exist");
		}
		// getMapNodes returns an empty array when there is no workspace, so the duplicate scan is
		// skipped and the workspace is created below.
		Node[] mapNodes = getMapNodes(applicationNode);
		Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
		if (servicesNode == null) {
			throw new IllegalArgumentException("services node not exist.");
		}
		Node mapServiceNode = getChildNode(servicesNode, NODENAME_MAPSERVICE);
		if (mapServiceNode == null) {
			throw new IllegalArgumentException("mapService node not exist while adding mapInfo.");
		}
		boolean isValidate = false;
		// isValidate becomes true when a duplicate is found, which blocks the append.
		for (int i = 0; i < mapNodes.length; i++) {
			MapInfo mi = getMapInfo(mapNodes[i], mapServiceNode);
			if (mi != null && mi.name != null) {
				if (mi.name.equalsIgnoreCase(mapInfo.name)) {
					isValidate = true;
					break;
				}
			}
		}
		// end-------------
		if (!isValidate) {
			Node workspace = getChildNode(applicationNode, NODENAME_WORKSPACE);
			if (workspace == null) {
				workspace = createChildNode(applicationNode, NODENAME_WORKSPACE);
			}
			mapNewChild = workspace.appendChild(createMapNode(mapInfo));
		}
		addOK = (mapNewChild != null);
		return addOK;
	}

	private boolean setMapInfo(Node mapNode, MapInfo mapInfo) {
		// 将mapconfig 填充到map当中
		if (mapNode == null) {
			document.createElement("map");
		} else {
			// An empty or missing setting name removes the mapSetting attribute, because
			// setAttribute drops empty values.
			setAttribute(mapNode, "name", mapInfo.name);
			if (mapInfo.mapSetting == null) {
				setAttribute(mapNode, "mapSetting", "");
			} else {
				setAttribute(mapNode, "mapSetting", mapInfo.mapSetting.name);
			}
		}
		return true;
	}

	// mapsetting config mapservice:mapsettings-mapsetting
	public synchronized boolean removeMapSetting(String mapSettingName, String applicationName) {
		// Removes the map setting whose name equals mapSettingName, ignoring case, from the
		// application's mapsettings container. Returns false when the application, services,
		// mapService or a matching entry is missing.
		boolean isRemove = false;
		Node applicationNode = getApplicationNode(applicationName);
		if (applicationNode == null) {
			return isRemove;
		}
		Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
		if (servicesNode == null) {
			return isRemove;
		}
		Node mapTestService = getChildNode(servicesNode, NODENAME_MAPSERVICE);
		Node mapSettingNodes = getMapSettingsNode(mapTestService);
		Node removedChild = null;
		if (mapTestService != null) {
			Node[] nodes = getMapSettingNodes(mapTestService);
			if (nodes != null) {
				for (int i = 0; i < nodes.length; i++) {
					MapSettingInfo msi = getMapSettingInfo(nodes[i]);
					if (msi.name.equalsIgnoreCase(mapSettingName)) {
						removedChild = mapSettingNodes.removeChild(nodes[i]);
						break;
					}
				}
			}
		}
		isRemove = (removedChild != null);
		return isRemove;
	}

	/**
	 * Adds a new mapSetting element to the application's map service. It returns false for an
	 * empty name, a missing application or services element, or a name already used ignoring case,
	 * and throws IllegalArgumentException when mapService is missing. Before writing, a null
	 * highlight style on the caller's object is replaced by the built-in default.
	 */
	public synchronized boolean addMapSettingInfo(MapSettingInfo mapSettingInfo, String applicationName) {
		boolean addOK = false;
		Node newChild = null;
		if (mapSettingInfo != null && mapSettingInfo.name != null && mapSettingInfo.name.length() != 0) {
			Node applicationNode = getApplicationNode(applicationName);
			if (applicationNode != null) {
				Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
				if (servicesNode != null) {
					Node mapServiceNode = getChildNode(servicesNode, NODENAME_MAPSERVICE);
					if (mapServiceNode == null) {
						throw new IllegalArgumentException(
								"ConfigInfo.addMapSettingInfo.mapServiceNode.notExist");
					}
					Node[] mapSettingNodes = getMapSettingNodes(mapServiceNode);
					for (int i = 0; i < mapSettingNodes.length; i++) {
						MapSettingInfo mc = getMapSettingInfo(mapSettingNodes[i]);
						if (mc != null && mc.name != null && mc.name.equalsIgnoreCase(mapSettingInfo.name)) {
							return addOK;
						}
					}
					Node mapSettingsNode = getMapSettingsNode(mapServiceNode);
					if ((mapSettingInfo.highlightStyleInfo == null) && (mapSettingInfo.name != null)) {
						mapSettingInfo.highlightStyleInfo = (new MapSettingInfo()).getDefaultMapSettingInfo().highlightStyleInfo;
					}
					if (mapSettingsNode == null) {
						// The container is created as "mapSettings"; getMapSettingsNode still
						// finds it because names are compared ignoring case.
						mapSettingsNode = createChildNode(mapServiceNode, "mapSettings");
					}
					newChild = mapSettingsNode.appendChild(createMapSettingNode(mapSettingInfo));
				}
			}
			addOK = (newChild != null);
		}
		return addOK;
	}

	/**
	 * Deep-copies an existing map setting, renames the copy and appends it to the same mapsettings
	 * container. If the application or services element is absent, it returns false. The
	 * mapService and a setting named exactly mapSettingName must exist.
	 */
	public synchronized boolean cloneMapSetting(String mapSettingName, String applicationName) {
		boolean isClone = false;
		Node applicationNode = getApplicationNode(applicationName);
		if (applicationNode == null) {
			return isClone;
		}
		Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
		if (servicesNode == null) {
			return isClone;
		}
		Node mapTestService = getChildNode(servicesNode, NODENAME_MAPSERVICE);
		Node mapSettingsNode = getMapSettingsNode(mapTestService);
		
		Node oldSetting = getMapSettingNode(mapSettingName, mapTestService);
		Node newSetting = oldSetting.cloneNode(true);
		NamedNodeMap atts = newSetting.getAttributes();
		Node nAttr = atts.getNamedItem("name");
		
		MapServiceInfo info = getMapServiceInfo(mapTestService);
		
		MapSettingInfo[] infos = info.mapSettings;
		
		// The new name is "mapSetting" plus one more than the largest numeric suffix among names
		// with that case-sensitive prefix, skipping suffixes Tool.parseInt rejects. With
		// mapSetting2 and mapSetting5 the copy becomes mapSetting6. When no suffix reaches 1, as
		// with none or only mapSetting0, it becomes mapSetting1.
		String nMapSettingName = "mapSetting";
		int nMax = -1;
		for(int i = 0; i<infos.length;i++){
			String msName = infos[i].name;
			if(msName.startsWith(nMapSettingName)){
				String cName = msName.substring(nMapSettingName.length());
				try {
					int value = Tool.parseInt(cName);
					if(value>nMax){
						nMax = value;
					}
				} catch (Exception e) {
					//do nothing
				}
			}
		}
		if(nMax<1){
			nMapSettingName = nMapSettingName+"1";
		}else{
			nMax+=1;
			nMapSettingName = nMapSettingName+nMax;
		}
		nAttr.setNodeValue(nMapSettingName);
		if (mapSettingsNode.appendChild(newSetting) != null) {
			isClone = true;
		}
		return isClone;
	}

	/**
	 * Writes a MapSettingInfo onto an existing element: the name attribute, the cacheManagerClass
	 * text (empty when null) and the highlightStyle child. A null info removes the element from
	 * its parent instead, so in that case the node must already be attached.
	 */
	private void setMapSetting(Node mapSettingNode, MapSettingInfo mapSettingInfo) {
		if (mapSettingNode == null) {
			throw new IllegalArgumentException("ConfigInfo.addMapSettingInfo.mapServiceNode.notExist");
		}
		if (mapSettingInfo == null) {
			mapSettingNode.getParentNode().removeChild(mapSettingNode);
		} else {
			setAttribute(mapSettingNode, "name", mapSettingInfo.name);
			Node cacheManagerClassNode = getChildNode(mapSettingNode, "cacheManagerClass");
			if (cacheManagerClassNode == null) {
				mapSettingNode.appendChild(document.createTextNode("\n\t\t\t\t\t"));
				cacheManagerClassNode = createChildNode(mapSettingNode, "cacheManagerClass");
			}
			if(mapSettingInfo.cacheManagerClass!=null){
				setNodeText(cacheManagerClassNode, mapSettingInfo.cacheManagerClass);
			}else{
				setNodeText(cacheManagerClassNode, "");
			}
			// Children are created only when absent, so rewriting keeps a single cacheManagerClass
			// and a single highlightStyle per setting.
			Node highlightStyleNode = getChildNode(mapSettingNode, "highlightStyle");
			if (highlightStyleNode == null) {
				mapSettingNode.appendChild(document.createTextNode("\n\t\t\t\t\t"));
				highlightStyleNode = createChildNode(mapSettingNode, "highlightStyle");
			}
			setHighlightStyleInfo(highlightStyleNode, mapSettingInfo.highlightStyleInfo);
		}
	}

	// cluster server config info
	public synchronized ClusterServerInfo getClusterServerInfo() {
		// getChildNode returns null for a null parent, so a missing clusterServer or monitor
		// element yields a ClusterServerInfo with every field at 0.
		ClusterServerInfo clusterServerInfo = new ClusterServerInfo();
		Node monitorSettingNode = getMonitorSettingNode();
		Node listenPortNode = getChildNode(monitorSettingNode, "listenPort");
		if (listenPortNode != null) {
			clusterServerInfo.listenPort = Tool.parseInt(getNodeText(listenPortNode));
		}
		Node reportTimeoutNode = getChildNode(monitorSettingNode, "reportTimeout");
		if (reportTimeoutNode != null) {
			clusterServerInfo.reportTimeout = Tool.parseInt(getNodeText(reportTimeoutNode));
		}
		Node rmiPortNode = getChildNode(monitorSettingNode, "rmiPort");
		if (rmiPortNode != null) {
			clusterServerInfo.rmiPort = Tool.parseInt(getNodeText(rmiPortNode));
		}
		return clusterServerInfo;
	}

	/**
	 * Writes the monitor settings under clusterServer, creating clusterServer under configuration
	 * when it is absent; info must not be null. createChildNode reuses the existing monitor and
	 * child elements, so repeated calls overwrite the values instead of adding copies.
	 */
	public synchronized void setClusterServerInfo(ClusterServerInfo info) {
		Node clusterNode = getClusterServerNode();
		if (clusterNode == null) {
			Node configurationNode = getConfigurationNode();
			if (configurationNode == null) {
				throw new IllegalStateException("配置节点不能为空");
			} else {
				clusterNode =createChildNode(configurationNode, NODENAME_CLUSTERSERVER);
			}
		}
		//重新添加配置信息，而不重置配置文件
		Node monitorNode = createChildNode(clusterNode, NODENAME_CLUSTERMONITORSETTING);
		Node listenNode = createChildNode(monitorNode, "listenPort");
		setNodeText(listenNode, Tool.valueOf(info.listenPort));
		Node reportNode = createChildNode(monitorNode, "reportTimeout");
		setNodeText(reportNode, Tool.valueOf(info.reportTimeout));
		Node rmiPortNode = createChildNode(monitorNode, "rmiPort");
		setNodeText(rmiPortNode, Tool.valueOf(info.rmiPort));
	}
	
	/**
	 * Reads the autoTask named cacheSerialize. A missing runMode counts as "on", and any value
	 * other than "off", ignoring case, keeps the task enabled. When it is off, runMode is false
	 * and the time and interval are not read. A missing task returns the holder's defaults.
	 */
	public synchronized CacheSerializeTaskInfo getCacheSerializeTaskInfo(){
		CacheSerializeTaskInfo taskInfo = new CacheSerializeTaskInfo();
		Node taskNode = getAutoTaskNode("cacheSerialize");
		if(taskNode != null){
			NamedNodeMap map = taskNode.getAttributes();
			if(map.getNamedItem("name") != null){
				taskInfo.name = map.getNamedItem("name").getNodeValue();
			}
			String strUse = "on";//默认参数
			if(map.getNamedItem("runMode") != null){
				strUse = map.getNamedItem("runMode").getNodeValue();
			}
			if(!strUse.equalsIgnoreCase("off")){
				Node cNode = getChildNode(taskNode, "serializeTime");
				if(cNode != null){
					String strTime = getNodeText(cNode);
			        // Only the hour and minute fields are used: "02:30" gives hour "2" and minute
			        // "30", without leading zeros. A parse failure leaves both null.
			        SimpleDateFormat format =   new SimpleDateFormat("HH:mm");
					try {
						format.parse(strTime);
						Calendar c = format.getCalendar();
						taskInfo.hourOfSerializeTime = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
						taskInfo.minuteOfSerializeTime = String.valueOf(c.get(Calendar.MINUTE));
					} catch (Exception e) {
						//若格式非法，保持原参数
					}
				}
				Node intervalNode = getChildNode(taskNode, "serializeInterval");
				if(intervalNode != null){
					taskInfo.serializeInterval = Tool.parseInt(getNodeText(intervalNode));
				}
		    		}else{
		    			taskInfo.runMode = false;
		    		}
		}
		return taskInfo;
	}
	
	/**
	 * Writes a CacheSerializeTaskInfo; a null argument does nothing. When no cacheSerialize task
	 * exists, one is created with that name under configuration/autoTasks. The name and runMode
	 * attributes are rewritten only when already present, so a newly created task gets no runMode,
	 * which getCacheSerializeTaskInfo reads as on.
	 */
	public synchronized void setCacheSerializeTaskInfo(CacheSerializeTaskInfo taskInfo){
		if(taskInfo != null){
			Node taskNode = getAutoTaskNode("cacheSerialize");
			if(taskNode == null){
				// Requires an autoTasks element under configuration; createChildNodeByForce throws
				// if it is absent.
				Node autoTasksNode = getChildNode(getConfigurationNode(), NODENAME_AUTOTASKS);
				taskNode = createChildNodeByForce(autoTasksNode, NODENAME_AUTOTASK);
				setAttribute(taskNode, "name", "cacheSerialize");
			}
			NamedNodeMap map = taskNode.getAttributes();
			if(map.getNamedItem("name") != null && taskInfo.name != null){
				map.getNamedItem("name").setNodeValue(taskInfo.name);
			}
			if(map.getNamedItem("runMode") != null){
				String strUse = "on";
				if(!taskInfo.runMode){
					strUse = "off";
				}
				map.getNamedItem("runMode").setNodeValue(strUse);
			}
			Node cNode = getChildNode(taskNode, "serializeTime");
			if(cNode == null){
				cNode = createChildNode(taskNode, "serializeTime");
			}
			// The time is written only when both parts are set, joined as hour:minute, so "2" and
			// "30" become "2:30"; otherwise any existing time text is kept.
			if(taskInfo.hourOfSerializeTime != null && taskInfo.minuteOfSerializeTime != null){
				setNodeText(cNode, taskInfo.hourOfSerializeTime+":"+taskInfo.minuteOfSerializeTime);
	    	}
			cNode = getChildNode(taskNode, "serializeInterval");
			if(cNode == null){
				cNode = createChildNode(taskNode, "serializeInterval");
			}
			setNodeText(cNode, String.valueOf(taskInfo.serializeInterval));
		}
	}
	
	// get mapservice config info
	private MapServiceInfo getMapServiceInfo(Node mapServiceNode) {// 用map的子节点生成MapServiceInfo
		// Builds a MapServiceInfo from a mapService element, or returns null for a null node.
		// loadnum values below 1, such as 0 or -2, become 1, and entries come from the mapsettings
		// container in document order.
		MapServiceInfo result = null;
		if (mapServiceNode != null) {
			result = new MapServiceInfo();
			result.name = getAttribute(mapServiceNode, "name");
			result.mapContainerClass = getAttribute(mapServiceNode, "mapContainerClass");
			result.loadnum = Tool.parseInt(getAttribute(mapServiceNode, "loadnum"));
			if (result.loadnum < 1) {
				result.loadnum = 1;
			}
			Node defaultMapSettingNode = getDefaultMapSettingNode(mapServiceNode);
			MapSettingInfo defaultMapSettingInfo = getMapSettingInfo(defaultMapSettingNode);
			// Without a readable defaultMapSetting, an empty MapSettingInfo is written into a new,
			// never-attached element and read back. The result has an empty name, an empty
			// cacheManagerClass and no highlight style, and the document itself does not change.
			if (defaultMapSettingInfo == null) {
				defaultMapSettingNode = createMapSettingNode(new MapSettingInfo());
				defaultMapSettingInfo = getMapSettingInfo(defaultMapSettingNode);
			}
			result.defaultMapSetting = defaultMapSettingInfo;
			Node[] mapSettingsNode = getMapSettingNodes(mapServiceNode);
			if (mapSettingsNode != null) {
				int count = mapSettingsNode.length;
				result.mapSettings = new MapSettingInfo[count];
				for (int i = 0; i < count; i++) {
					result.mapSettings[i] = getMapSettingInfo(mapSettingsNode[i]);
				}
			}
		}
		return result;
	}

	// get mapInfo config info
	private MapInfo getMapInfo(Node mapNode, Node mapServiceNode) {
		// Builds a MapInfo from a map element's name and mapSetting attributes, resolving the
		// setting against mapServiceNode. Missing attributes read as empty strings, and an empty
		// setting name gives a null mapSetting.
		MapInfo mapInfo = null;
		if (mapNode != null) {
			NamedNodeMap nodeAtts = mapNode.getAttributes();
			String name = getAttribute(mapNode, "name");
			String mapSetting = getAttribute(mapNode, "mapSetting");
			mapInfo = new MapInfo(name, mapServiceNode, mapSetting);
		}
		return mapInfo;
	}

	/**
	 * Resolves a setting by exact name in the mapService's container; returns null when not found.
	 */
	private MapSettingInfo getMapSettingInfo(String mapSettingName, Node mapServiceNode) {
		Node mapsettingNode = getMapSettingNode(mapSettingName, mapServiceNode);
		return getMapSettingInfo(mapsettingNode);
	}

	/**
	 * Copies one map setting element. A missing name attribute leaves name empty, and a missing
	 * cacheManagerClass or highlightStyle child leaves that field null.
	 */
	private MapSettingInfo getMapSettingInfo(Node mapSettingNode) {
		MapSettingInfo info = null;
		if (mapSettingNode != null) {
			info = new MapSettingInfo();// 为自定义的name赋值
			NamedNodeMap nodeAtts = mapSettingNode.getAttributes();
			Node name = nodeAtts.getNamedItem("name");
			if (name != null) {
				info.name = name.getNodeValue();
			}
			Node cacheManagerClassNode = getChildNode(mapSettingNode, "cacheManagerClass");
			if (cacheManagerClassNode != null) {
				info.cacheManagerClass = getNodeText(cacheManagerClassNode);
			}
			Node highlightStyle = getChildNode(mapSettingNode, "highlightStyle");
			info.highlightStyleInfo = getHighlightStyleInfo(highlightStyle);
		}
		return info;
	}

	/**
	 * Reads the point, line and region children of a highlightStyle element. A missing kind leaves
	 * its field null, and a missing value element leaves that number at 0 or the opacity at false.
	 */
	private HighlightStyleInfo getHighlightStyleInfo(Node highlightStyle) {
		HighlightStyleInfo info = null;
		if (highlightStyle != null) {
			info = new HighlightStyleInfo();
			Node point = getChildNode(highlightStyle, "point");
			if (point != null) {
				PointStyleInfo pointInfo = new PointStyleInfo();
				Node penColorNode = getChildNode(point, "penColor");
				if (penColorNode != null) {
					pointInfo.lineColor = Tool.parseInt(getNodeText(penColorNode));
				}
				Node symbolSizeNode = getChildNode(point, "symbolSize");
				if (symbolSizeNode != null) {
					pointInfo.markerSize = Tool.parseDouble(getNodeText(symbolSizeNode));
				}

				Node symbolStyleNode = getChildNode(point, "symbolStyle");
				if (symbolStyleNode != null) {
					pointInfo.markerSymbolID = Tool.parseInt(getNodeText(symbolStyleNode));
				}
				Node symbolRotationNode = getChildNode(point, "symbolRotation");
				if (symbolRotationNode != null) {
					pointInfo.markerAngle = Tool.parseDouble(getNodeText(symbolRotationNode));
				}
				info.pointStyleInfo = pointInfo;

			}
			Node line = getChildNode(highlightStyle, "line");
			if (line != null) {
				LineStyleInfo lineInfo = new LineStyleInfo();
				Node penColorNode = getChildNode(line, "penColor");
				if (penColorNode != null) {
					lineInfo.lineColor = Tool.parseInt(getNodeText(penColorNode));
				}
				Node penStyleNode = getChildNode(line, "penStyle");
				if (penStyleNode != null) {
					lineInfo.lineSymbolID = Tool.parseInt(getNodeText(penStyleNode));
				}
				Node penWidthNode = getChildNode(line, "penWidth");
				if (penWidthNode != null) {
					lineInfo.lineWidth = Tool.parseInt(getNodeText(penWidthNode));
				}
				info.lineStyleInfo = lineInfo;
			}
			Node region = getChildNode(highlightStyle, "region");
			if (region != null) {
				RegionStyleInfo regionInfo = new RegionStyleInfo();
				Node penColorNode = getChildNode(region, "penColor");
				if (penColorNode != null) {
					regionInfo.lineColor = Tool.parseInt(getNodeText(penColorNode));
				}
				Node backColorNode = getChildNode(region, "brushBackcolor");
				if (backColorNode != null) {
					regionInfo.fillBackColor = Tool.parseInt(getNodeText(backColorNode));
				}
				Node backTransparentNode = getChildNode(region, "brushBackTransparent");
				if (backTransparentNode != null) {
					// the stored value is the transparency, the opposite of opacity
					regionInfo.fillBackOpaque = !Tool.parseBoolean(getNodeText(backTransparentNode));
				}
				Node fillColorNode = getChildNode(region, "brushColor");
				if (fillColorNode != null) {
					regionInfo.fillColor = Tool.parseInt(getNodeText(fillColorNode));
				}
				Node fillSymbolIDNode = getChildNode(region, "brushStyle");
				if (fillSymbolIDNode != null) {
					regionInfo.fillSymbolID = Tool.parseInt(getNodeText(fillSymbolIDNode));
				}
				info.regionStyleInfo = regionInfo;
			}
		}
		return info;
	}

	/**
	 * Rewrites the point, line and region children of an attached highlightStyle element; a null
	 * info removes the element itself. Each part is first found or created with createChildNode,
	 * then removed again when the matching info part is null, so a part absent from the info is
	 * dropped from the file.
	 */
	private void setHighlightStyleInfo(Node highlightStyle, HighlightStyleInfo highlightStyleInfo) {
		if (highlightStyle == null) {
			throw new IllegalArgumentException(
					"ConfigInfo.setHighlightStyleInfo.highlightStyleNode.null");
		}
		if (highlightStyleInfo == null) {
			highlightStyle.getParentNode().removeChild(highlightStyle);
		} else {
			// point
			Node pointNode = createChildNode(highlightStyle, "point");
			PointStyleInfo point = highlightStyleInfo.pointStyleInfo;

			if (point == null) {
				highlightStyle.removeChild(pointNode);
			} else {
				Node penColor = createChildNode(pointNode, "penColor");
				setNodeText(penColor, Tool.valueOf(point.lineColor));
				Node symbolSize = createChildNode(pointNode, "symbolSize");
				setNodeText(symbolSize, Tool.valueOf(point.markerSize));
				Node symbolStyle = createChildNode(pointNode, "symbolStyle");
				setNodeText(symbolStyle, Tool.valueOf(point.markerSymbolID));
				Node symbolRotation = createChildNode(pointNode, "symbolRotation");
				setNodeText(symbolRotation, Tool.valueOf(point.markerAngle));
				highlightStyleInfo.pointStyleInfo = point;
			}
			// line
			Node lineNode = createChildNode(highlightStyle, "line");
			LineStyleInfo line = highlightStyleInfo.lineStyleInfo;
			if (line == null) {
				highlightStyle.removeChild(lineNode);
			} else {
				Node penColor = createChildNode(lineNode, "penColor");
				setNodeText(penColor, Tool.valueOf(line.lineColor));
				Node penStyle = createChildNode(lineNode, "penStyle");
				setNodeText(penStyle, Tool.valueOf(line.lineSymbolID));
				Node penWidth = createChildNode(lineNode, "penWidth");
				setNodeText(penWidth, Tool.valueOf(line.lineWidth));
				highlightStyleInfo.lineStyleInfo = line;
			}
			// region
			Node regionNode = createChildNode(highlightStyle, "region");
			RegionStyleInfo region = highlightStyleInfo.regionStyleInfo;
			if (region == null) {
				highlightStyle.removeChild(regionNode);
			} else {
				Node penColor = createChildNode(regionNode, "penColor");
				setNodeText(penColor, Tool.valueOf(region.lineColor));
				Node brushBackcolor = createChildNode(regionNode, "brushBackcolor");
				setNodeText(brushBackcolor, Tool.valueOf(region.fillBackColor));
				Node brushBackTransparent = createChildNode(regionNode, "brushBackTransparent");
				// the stored value is the transparency, the opposite of opacity
				setNodeText(brushBackTransparent, String.valueOf(!region.fillBackOpaque));
				Node brushColor = createChildNode(regionNode, "brushColor");
				setNodeText(brushColor, Tool.valueOf(region.fillColor));
				Node brushStyle = createChildNode(regionNode, "brushStyle");
				setNodeText(brushStyle, Tool.valueOf(region.fillSymbolID));
				highlightStyleInfo.regionStyleInfo = region;
			}

		}
	}

	// default doc nodes and get its property
	private Node getConfigurationNode() {
		// Top-level configuration element of the document, or null when the root has another name.
		return getChildNode(this.document, NODENAME_CONFIGURATION);
	}

	// ServerConfig.Document Server node
	private Node getServerNode() {
		// The server element under configuration. Many callers dereference the result without a
		// null check, so the document is expected to contain it.
		Node config = getConfigurationNode();
		return getChildNode(config, NODENAME_SERVER);
	}

	// ServerConfig.Document application node
	private Node getApplicationNode(String applicationName) {
		// Finds an application by exact, case-sensitive name and returns the first match or null.
		// A missing name attribute reads as empty and never matches a non-empty name.
		Node serverNode = getServerNode();
		Node[] applicationNodes = getChildNodes(serverNode, NODENAME_APPLICATION);
		Node result = null;
		if (applicationNodes != null) {
			for (int i = 0; i < applicationNodes.length; i++) {
				Node applicationNode = applicationNodes[i];
				String name = getAttribute(applicationNode, "name");
				if (name.equals(applicationName)) {
					result = applicationNode;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first autoTask under configuration/autoTasks whose name attribute equals
	 * autoTaskName exactly, or null when there is no match or no autoTasks element.
	 */
	private Node getAutoTaskNode(String autoTaskName){
		Node node = getChildNode(getConfigurationNode(), NODENAME_AUTOTASKS);
		if(node != null){
			Node[] nodes = getChildNodes(node, NODENAME_AUTOTASK);
			for(int i = 0; i<nodes.length; i++){
				NamedNodeMap map = nodes[i].getAttributes();
				if(map.getNamedItem("name") != null && map.getNamedItem("name").getNodeValue().equals(autoTaskName)){
					return nodes[i];
				}
			}
		}
		return null;
	}
	// ---------------------------------------------------------------------------------
	// [begin] about MapServiceNode

	private Node getMapServiceNode(String applicationName) {
		// Follows server/application[name]/services/mapService and returns null when any step is
		// missing.
		Node applicationNode = getChildNode(getServerNode(), NODENAME_APPLICATION, "name",
				applicationName);
		Node mapServiceNode = null;
		if (applicationNode != null) {
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if (servicesNode != null) {
				mapServiceNode = getChildNode(servicesNode, NODENAME_MAPSERVICE);
			}
		}
		return mapServiceNode;
	}
	
	private Node getWorkspaceNode(Node appNode){
		return getChildNode(appNode, NODENAME_WORKSPACE);
	}
	
	/**
	 * Reads the path and password attributes and the map children; returns null without a
	 * workspace element. Maps are read only when the application also has a mapService.
	 */
	private WorkspaceInfo getWorkspaceInfo(Node appNode){
		WorkspaceInfo result = null;
		if(appNode!=null){
			Node workspaceNode = getChildNode(appNode, NODENAME_WORKSPACE);
			Node servicesNode = getChildNode(appNode, NODENAME_SERVICES);
			Node mapServiceNode = getChildNode(servicesNode, NODENAME_MAPSERVICE);
			if(workspaceNode!=null){
				result = new WorkspaceInfo();
				result.path = getAttribute(workspaceNode, "path");
				result.password = getAttribute(workspaceNode, "password");
				if(mapServiceNode != null){
					Node[] mapNodes = getChildNodes(workspaceNode,NODENAME_MAP);
					if(mapNodes!=null&&mapNodes.length>0){
						MapInfo[] mapInfos = new MapInfo[mapNodes.length];
						for(int i=0;i<mapInfos.length;i++){
							MapInfo mapInfo = getMapInfo(mapNodes[i], mapServiceNode);
							mapInfos[i] = mapInfo;
						}
						result.mapInfos = mapInfos;
					}
				}
			}
		}
		return result;
	}
	/**
	 * Map children of the application's workspace, or an empty array when the workspace is absent,
	 * since getChildNodes accepts a null parent.
	 */
	private Node[] getMapNodes(Node appNode){
		return getChildNodes(getWorkspaceNode(appNode), NODENAME_MAP);
	}
	
	private Node getMapNode(Node appNode,String mapNodeName){
		Node workspaceNode = getWorkspaceNode(appNode);
		if(workspaceNode==null) return null;
		return getChildNode(workspaceNode, NODENAME_MAP,"name",mapNodeName);
	}

	/*
	 * elementMap必须是ServiceConfig，即中转变量doc里面的，不能是defaultDoc
	 */
	private Node createMapNode(MapInfo mapinfo) {
		// Builds a detached map element in this document; the caller appends it. An empty setting
		// name removes, rather than sets, the mapSetting attribute.
		Element mapElement = document.createElement(NODENAME_MAP);
		if (mapinfo.mapSetting != null) {// The mapSetting property has been set
			setAttribute(mapElement, "mapSetting", mapinfo.mapSetting.name);
		} else {
			setAttribute(mapElement, "mapSetting", "");
		}
		setAttribute(mapElement, "name", mapinfo.name);
		return mapElement;
	}

	/**
	 * Creates a detached mapSetting element and fills it via setMapSetting. The element name
	 * differs in case from NODENAME_MAPSETTING, but the case-insensitive lookups still find it.
	 */
	private Node createMapSettingNode(MapSettingInfo mapSettingInfo) {
		Element mapSettingElement = document.createElement("mapSetting");
		setMapSetting(mapSettingElement, mapSettingInfo);
		return mapSettingElement;
	}

	private Node getDefaultMapSettingNode(Node mapTestService) {
		return getChildNode(mapTestService, NODENAME_DEFAULTMAPSETTING);
	}

	private Node getMapSettingsNode(Node mapTestService) {
		return getChildNode(mapTestService, NODENAME_MAPSETTINGS);
	}

	/**
	 * Entries of the mapsettings container in document order, or an empty array; never null.
	 */
	private Node[] getMapSettingNodes(Node mapTestService) {
		Node[] mapsettingNodes;
		Node mapSettingsNode = getMapSettingsNode(mapTestService);
		if (mapSettingsNode == null) {
			mapsettingNodes = new Node[] {};
		} else {
			mapsettingNodes = getChildNodes(mapSettingsNode, NODENAME_MAPSETTING);
		}
		return mapsettingNodes;
	}

	/**
	 * Returns null for a null or empty name or a missing container; otherwise the first mapsetting
	 * whose name attribute equals mapSettingName exactly.
	 */
	private Node getMapSettingNode(String mapSettingName, Node mapTestService) {
		Node mapSettingNode = null;
		if (mapSettingName != null && mapSettingName.length() > 0) {
			Node mapSettingsNode = getMapSettingsNode(mapTestService);
			if (mapSettingsNode != null) {
				mapSettingNode = getChildNode(mapSettingsNode, NODENAME_MAPSETTING, "name",
						mapSettingName);
			}
		}
		return mapSettingNode;
	}

	// [end]-----------------------------------------------------------

	// ------------------------------------------------------------------------
	// [begin] cluster
	private Node getClusterServerNode() {
		return getChildNode(this.getConfigurationNode(), NODENAME_CLUSTERSERVER);
	}

	private Node getReportSettingNode(String applicationName) {
		Node node = getChildNode(getServerNode(), applicationName);
		Node result = null;
		if (node != null) {
			Node reportNode = getChildNode(node, NODENAME_CLUSTERREPORTSETTING);
			result = reportNode;
		}
		return result;
	}

	// cluster:monitorSettings
	private Node getMonitorSettingNode() {
		return getChildNode(getClusterServerNode(), NODENAME_CLUSTERMONITORSETTING);
	}

	// [end]---------------------------------------------------------------------------------

	// ------------------------------------------------------------------------
	// [begin] node:name,attribute:name and its method
	static Node getChildNode(Node parent, String name) {
		// Returns the first direct child whose node name equals name ignoring case, or null for a
		// null parent or no match. Text and comment children are compared under their DOM names,
		// such as "#text", so they do not match the element names used here.
		Node node = null;
		if (parent != null && parent.hasChildNodes()) {
			NodeList nodes = parent.getChildNodes();
			try {
				int count = nodes.getLength();
				for (int i = 0; i < count; i++) {
					Node currentNode = nodes.item(i);
					if (currentNode.getNodeName().equalsIgnoreCase(name)) {
						node = currentNode;
						break;
					}
				}
			} catch (Exception e) {
				String message = e.getMessage();
				System.out.println(message);
			}
		}
		return node;
	}

	/**
	 * Returns the value of the first direct text child, or null when the element has none. A null
	 * node throws IllegalArgumentException, so callers must check optional children before reading
	 * them.
	 */
	static String getNodeText(Node node) {
		if (node == null) {
			throw new IllegalArgumentException("ConfigInfo.getNodeText.node.null");
		}
		String textValue = null;
		if (node.hasChildNodes()) {
			NodeList nodes = node.getChildNodes();
			int count = nodes.getLength();
			for (int i = 0; i < count; i++) {
				Node currentNode = nodes.item(i);
				if (currentNode.getNodeType() == Node.TEXT_NODE) {
					textValue = currentNode.getNodeValue();
					break;
				}
			}
		}
		return textValue;
	}

	/**
	 * Overwrites the first direct text child, or appends one when there is none, and leaves other
	 * children alone. A null node throws IllegalArgumentException.
	 */
	private void setNodeText(Node node, String text) {
		if (node == null) {
			throw new IllegalArgumentException("ConfigInfo.setNodeText.node.null");
		}
		Node textNode = null;
		if (node.hasChildNodes()) {
			NodeList nodes = node.getChildNodes();
			int count = nodes.getLength();
			for (int i = 0; i < count; i++) {
				Node currentNode = nodes.item(i);
				if (currentNode.getNodeType() == Node.TEXT_NODE) {
					textNode = currentNode;
					break;
				}
			}
		}
		if (textNode == null) {
			node.appendChild(document.createTextNode(text));
		} else {
			textNode.setNodeValue(text);
		}
	}

	// 获取一个节点，如果不存在则自动创建
	private Node createChildNode(Node parentNode, String childNodeName) {
		// Returns the existing child of that name, matched ignoring case, or appends a new
		// element, so repeated calls never add a second copy. A null parent or an empty name
		// throws IllegalArgumentException.
		Node childNode = null;
		if (parentNode == null) {
			throw new IllegalArgumentException("ConfigInfo.createChildNode.parentNode.null");
		} else if (childNodeName == null || childNodeName.length() == 0) {
			throw new IllegalArgumentException("ConfigInfo.createChildNode.childNodeName.null");
		} else {
			childNode = getChildNode(parentNode, childNodeName);
			if (childNode == null) {
				childNode = document.createElement(childNodeName);
				parentNode.appendChild(childNode);
			}
		}
		return childNode;
	}

	/**
	 * Unlike createChildNode, this always appends a new element, so several children with the same
	 * name can coexist; setWorkspaceInfo uses it for map entries.
	 */
	private Node createDifferentChildNode(Node parentNode, String childNodeName) {
		Node childNode = null;
		if (parentNode == null) {
			throw new IllegalArgumentException("ConfigInfo.createChildNode.parentNode.null");
		} else if (childNodeName == null || childNodeName.length() == 0) {
			throw new IllegalArgumentException("ConfigInfo.createChildNode.childNodeName.null");
		} else {
			childNode = document.createElement(childNodeName);
			parentNode.appendChild(childNode);
		}
		return childNode;
	}

	// always creates a new child, even if one with the same name exists
	private Node createChildNodeByForce(Node parentNode, String childNodeName) {
		// Used where a second element with the same name may be needed, such as an extra autoTask
		// or a new mapService.
		Node childNode = null;
		if (parentNode == null) {
			throw new IllegalArgumentException("ConfigInfo.createChildNodeByForce.parentNode.null");
		} else if (childNodeName == null || childNodeName.length() == 0) {
			throw new IllegalArgumentException(
					"ConfigInfo.createChildNodeByForce.childNodeName.null");
		} else {
			childNode = document.createElement(childNodeName);
			parentNode.appendChild(childNode);
		}
		return childNode;
	}

	/**
	 * Finds the first child whose element name matches ignoring case and whose identifying
	 * attribute equals identifiyValue exactly. Each child with a matching element name must carry
	 * that attribute, because the getNamedItem result is dereferenced, and identifiyValue must not
	 * be null.
	 */
	static Node getChildNode(Node parentNode, String childNodeName, String identifiyNodeName,
			String identifiyValue) {
		Node childNode = null;
		if (parentNode != null && parentNode.hasChildNodes()) {
			NodeList nodes = parentNode.getChildNodes();
			int count = nodes.getLength();
			for (int i = 0; i < count; i++) {
				Node currentNode = nodes.item(i);
				if (currentNode.getNodeName().equalsIgnoreCase(childNodeName)) {
					String toValue = currentNode.getAttributes().getNamedItem(identifiyNodeName).getNodeValue();
					if (identifiyValue.equals(toValue)) {
						childNode = currentNode;
						break;
					} else {
						continue;
					}
				}
			}
		}
		return childNode;
	}

	/**
	 * Collects every direct child whose name matches ignoring case, in document order. The result
	 * is a fresh array and is empty, never null, for a null parent or no match.
	 */
	static Node[] getChildNodes(Node parentNode, String nodeName) {
		ArrayList childNodesName = new ArrayList();
		if (parentNode != null && parentNode.hasChildNodes()) {
			NodeList nodes = parentNode.getChildNodes();
			int count = nodes.getLength();
			for (int i = 0; i < count; i++) {
				Node currentNode = nodes.item(i);
				if (currentNode.getNodeName().equalsIgnoreCase(nodeName)) {
					childNodesName.add(currentNode);
				}
			}
		}
		int size = childNodesName.size();
		Node[] result = new Node[size];
		for (int i = 0; i < size; i++) {
			result[i] = (Node) childNodesName.get(i);
		}
		return result;
	}

	/**
	 * Sets the attribute on an Element, or removes it when the value is null or empty. For
	 * example, writing an empty password deletes the password attribute, and getAttribute then
	 * reads it back as "".
	 */
	private void setAttribute(Node node, String attributeName, String attributeValue) {
		if (node == null) {
			throw new IllegalArgumentException("ConfigInfo.setAttribute.node.null");
		}
		if (!(node instanceof Element)) {
			throw new IllegalArgumentException("ConfigInfo.setAttribute.node.notElement");
		}
		Element el = (Element) node;
		if (attributeValue != null && attributeValue.length() > 0) {
			el.setAttribute(attributeName, attributeValue);
		} else {
			el.removeAttribute(attributeName);
		}
	}

	/**
	 * Returns the attribute value, or an empty string when the attribute is absent; a null node
	 * throws IllegalArgumentException.
	 */
	static String getAttribute(Node node, String attributeName) {
		if (node == null) {
			throw new IllegalArgumentException("ConfigInfo.getAttribute.node.null");
		}
		String result = "";
		NamedNodeMap map = node.getAttributes();
		Node temp = map.getNamedItem(attributeName);// this note may be null and not exists in exitnode
		if (temp != null) {
			result = temp.getNodeValue();
		}
		return result;
	}

	// ------------------------------------------------------------------------
	// about xml write InputStream to OutputStream api
	private Transformer getTransformer() {
		// Creates the identity transformer on first use and caches it in the transient field; if
		// creation fails, the field stays null.
		if (transformer == null) {
			try {
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				transformer = transformerFactory.newTransformer();
			} catch (Exception ex) {

			}
		}
		return transformer;
	}
	
	
	//-----------------------
	// about workspaceinfo
	public synchronized void addWorkspceInfo(String applicationName, WorkspaceInfo workspaceInfo){
		// Same as setWorkspaceInfo; an existing workspace is overwritten, not duplicated.
		setWorkspaceInfo(applicationName, workspaceInfo);
	}
	/**
	 * Writes workspace info for the named application, creating the workspace element if needed;
	 * an unknown application is ignored.
	 */
	public synchronized void setWorkspaceInfo(String applicationName, WorkspaceInfo workspaceInfo){
		Node applicationNode = getApplicationNode(applicationName);
		if(applicationNode!=null){
			Node workspaceNode = getChildNode(applicationNode, NODENAME_WORKSPACE);
			if(workspaceNode == null){
				workspaceNode = createChildNode(applicationNode, NODENAME_WORKSPACE);
			}
			setWorkspaceInfo(workspaceNode, workspaceInfo);
		}
	}
	
	/**
	 * Replaces the workspace's attributes and all of its map children with the contents of
	 * workspaceInfo. A null or empty mapInfos removes every map. With two maps in the file and one
	 * MapInfo given, both old map elements are removed and one new element is written.
	 */
	private void setWorkspaceInfo(Node workspaceNode,WorkspaceInfo workspaceInfo){
		if(workspaceNode!=null&&workspaceInfo!=null){
			setAttribute(workspaceNode, "path", workspaceInfo.path);
			setAttribute(workspaceNode, "password", workspaceInfo.password);
			MapInfo[] mapInfos = workspaceInfo.mapInfos;
			// Old maps are removed before new ones are appended, so the written list matches
			// mapInfos exactly and in order.
			Node[] mapNodes = getChildNodes(workspaceNode, NODENAME_MAP);
			if(mapNodes!=null&&mapNodes.length>0){
				for(int i=0;i<mapNodes.length;i++){
					workspaceNode.removeChild(mapNodes[i]);
				}
			}
			if(mapInfos!=null&&mapInfos.length>0){
				for(int i=0;i<mapInfos.length;i++){
					Node node = createDifferentChildNode(workspaceNode, "map");
					setMapInfo(node, mapInfos[i]);
				}
			}
		}
	}
	/**
	 * Builds an ApplicationInfo for each application element in order, and returns null, not an
	 * empty array, when there are none. Lookups are by name, so two applications with the same
	 * name both yield the first one's data.
	 */
	public synchronized ApplicationInfo[] getAllApplicationInfos(){
		Node serverNode = getServerNode();
		Node[] applicationNodes = getChildNodes(serverNode, NODENAME_APPLICATION);
		ApplicationInfo[] infos = null;
		if(applicationNodes!=null&&applicationNodes.length>0){
			infos = new ApplicationInfo[applicationNodes.length];
			for(int i=0;i<infos.length;i++){
				String name = getAttribute(applicationNodes[i], "name");
				infos[i] = getApplicationInfo(name);
			}
		}
		return infos;
	}
	
	
	/**
	 * Collects everything known about one application, matched by exact name; joinCluster comes
	 * from its attribute through Tool.parseBoolean. A service holder is null when its element is
	 * missing. outputSetting and the service holders are read only when the services element
	 * exists, while reportSetting and workspaceInfo are read either way.
	 */
	public synchronized ApplicationInfo getApplicationInfo(String applicationName){
		Node serverNode = getServerNode();
		ApplicationInfo info = null;
		Node applicationNode = getChildNode(serverNode, NODENAME_APPLICATION, "name", applicationName);
		if(applicationNode!=null){
			info = new ApplicationInfo();
			info.name = applicationName;
			info.joinCluster = Tool.parseBoolean(getAttribute(applicationNode, "joinCluster"));
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode!=null){
				// mapService
				Node mapNode = getChildNode(servicesNode,NODENAME_MAPSERVICE);
				MapServiceInfo mapServiceInfo = getMapServiceInfo(mapNode);
				info.mapServiceInfo = mapServiceInfo;
				// data
				Node dataNode = getChildNode(servicesNode,NODENAME_DATASERVICE);
				DataServiceInfo dataServiceInfo = getDataServiceInfo(dataNode);
				info.dataServiceInfo = dataServiceInfo;
				// spatial analyst
				Node spatialNode = getChildNode(servicesNode,NODENAME_SPATIALANALYSTSERVICE);
				SpatialAnalystServiceInfo spatialAnalystServiceInfo = getSpatialAnalystServiceInfo(spatialNode);
				info.spatialAnalystServiceInfo = spatialAnalystServiceInfo;
				// network analyst
				Node networkNode = getChildNode(servicesNode, NODENAME_NETWORKANALYSTSERVICE);
				NetworkAnalystServiceInfo networkAnalystServiceInfo = getNetworkAnalystServiceInfo(networkNode);
				info.networkAnalystServiceInfo = networkAnalystServiceInfo;
				// traffic transfer analyst
				Node trafficNode = getChildNode(servicesNode, NODENAME_TRAFFICTRANSFERANALYSTSERVICE);
				TrafficTransferAnalystServiceInfo trafficTransferAnalystServiceInfo = getTrafficTransferAnalystServiceInfo(trafficNode);
				info.trafficTransferAnalystServiceInfo = trafficTransferAnalystServiceInfo;
				// custom
				Node customServiceNode = getChildNode(servicesNode,NODENAME_CUSTOMSERVICE );
				CustomServiceInfo customServiceInfo = getCustomServiceInfo(customServiceNode);
				info.customServiceInfo = customServiceInfo;
				
				info.outputSetting=getOutputSetting(applicationName);
				info.gridAnalystServiceInfo = getGridServiceInfo(getChildNode(servicesNode, NODENAME_GRIDSERVICE));
			}
			info.reportSetting = getReportSetting(applicationName);
			// map WorkspaceInfo workspaceInfo
			info.workspaceInfo = getWorkspaceInfo(applicationNode);
		}
		return info;
	}
	// about spatial info
	private SpatialAnalystServiceInfo getSpatialAnalystServiceInfo(Node serviceNode){
		// Reads the name and loadnum attributes; a loadnum below 1 becomes 1, and a null node
		// gives null. The data, network, traffic, custom and grid readers below follow the same
		// pattern.
		SpatialAnalystServiceInfo result = null;
		if(serviceNode!=null){
			result = new SpatialAnalystServiceInfo();
			result.name = getAttribute(serviceNode, "name");
			int loadnum = Tool.parseInt(getAttribute(serviceNode, "loadnum"));
			if (loadnum < 1) {
				loadnum = 1;
			}
			result.loadnum = loadnum;
		}
		return result;
	}
	// about data info
	private DataServiceInfo getDataServiceInfo(Node serviceNode){
		DataServiceInfo result = null;
		if(serviceNode!=null){
			result = new DataServiceInfo();
			result.name = getAttribute(serviceNode, "name");
			int loadnum = Tool.parseInt(getAttribute(serviceNode, "loadnum"));
			if (loadnum < 1) {
				loadnum = 1;
			}
			result.loadnum = loadnum;
		}
		return result;
	}
	// about network info
	private NetworkAnalystServiceInfo getNetworkAnalystServiceInfo(Node serviceNode){
		NetworkAnalystServiceInfo result = null;
		if(serviceNode!=null){
			result = new NetworkAnalystServiceInfo();
			result.name = getAttribute(serviceNode, "name");
			int loadnum = Tool.parseInt(getAttribute(serviceNode, "loadnum"));
			if (loadnum < 1) {
				loadnum = 1;
			}
			result.loadnum = loadnum;
		}
		return result;
	}
	
	private TrafficTransferAnalystServiceInfo getTrafficTransferAnalystServiceInfo(Node serviceNode){
		TrafficTransferAnalystServiceInfo result = null;
		if(serviceNode!=null){
			result = new TrafficTransferAnalystServiceInfo();
			result.name = getAttribute(serviceNode, "name");
			int loadnum = Tool.parseInt(getAttribute(serviceNode, "loadnum"));
			if (loadnum < 1) {
				loadnum = 1;
			}
			result.loadnum = loadnum;
		}
		return result;
	}
	/**
	 * 获得customService 操作
	 */
	private CustomServiceInfo getCustomServiceInfo(Node serviceNode) {
		// Adds the customClass attribute to the common service-reading pattern.
		CustomServiceInfo result = null;
		if(serviceNode!=null){
			result = new CustomServiceInfo();
			result.name = getAttribute(serviceNode, "name");
			result.customClass = getAttribute(serviceNode, "customClass");
			int loadnum = Tool.parseInt(getAttribute(serviceNode, "loadnum"));
			if (loadnum < 1) {
				loadnum = 1;
			}
			result.loadnum = loadnum;
		}
		return result;
	}
	
	/**
	 * 获得gridService 操作
	 */
	private GridAnalystServiceInfo getGridServiceInfo(Node serviceNode) {
		GridAnalystServiceInfo result=null;
		if(serviceNode!=null){
			result=new GridAnalystServiceInfo();
			result.name=getAttribute(serviceNode, "name");
			int loadnum = Tool.parseInt(getAttribute(serviceNode, "loadnum"));
			if (loadnum < 1) {
				loadnum = 1;
			}
			result.loadnum = loadnum;
		}
		return result;
	}
	
	/**
	 * Appends a new application element, then fills it. A null info or name, or a name already
	 * used exactly, is ignored. On the caller's appInfo, a missing output or report setting is
	 * copied from the server defaults and a missing workspace becomes an empty one.
	 */
	public synchronized void addApplicationInfo(ApplicationInfo appInfo){
		if(appInfo == null || appInfo.name == null){
			return;
		}
		Node serverNode = getServerNode();
		Node applicationNode = getChildNode(serverNode, NODENAME_APPLICATION, "name", appInfo.name);
		if(applicationNode != null){
			System.out.println("application "+appInfo.name+" has been existed.");
			return;
		}
		// The element is attached before setApplicationInfo runs because setOutputSetting finds
		// the application again by name under the server element; a detached node would not be
		// found, and no outputSetting would be written.
		applicationNode = document.createElement(NODENAME_APPLICATION);
		serverNode.appendChild(applicationNode);
		serverNode.appendChild(document.createTextNode("\n\t\t"));
		if(appInfo.outputSetting==null){
			// getServerInfo requires the server element's port attribute.
			ServerInfo serverInfo = getServerInfo();
			appInfo.outputSetting = serverInfo.defaultOutputSetting;
		}
		if(appInfo.reportSetting==null){
			ServerInfo serverInfo = getServerInfo();
			appInfo.reportSetting = serverInfo.defaultReportSetting;
		}
		if(appInfo.workspaceInfo==null){
			appInfo.workspaceInfo =new WorkspaceInfo();
		}
		setApplicationInfo(applicationNode, appInfo);
	}
	
	/**
	 * Writes the name and joinCluster attributes, then the workspace, report setting, output
	 * setting and services, in that order; an empty name returns without change. Only the map,
	 * data, network, spatial and traffic services are written here, each into an element that is
	 * created when missing.
	 */
	private void setApplicationInfo(Node applicationNode,ApplicationInfo appInfo){
		if(applicationNode == null||appInfo==null||appInfo.name == null || appInfo.name.length()<=0){
			return;
		}
		setAttribute(applicationNode, "name", appInfo.name);
		// The name is rewritten first, so a call for application "a" with appInfo.name "b" renames
		// the element, and the later setOutputSetting lookup uses the new name.
		setAttribute(applicationNode, "joinCluster", String.valueOf(appInfo.joinCluster));
		
		Node workspaceNode = getChildNode(applicationNode, NODENAME_WORKSPACE);
		if(workspaceNode == null){
			applicationNode.appendChild(document.createTextNode("\n\t\t\t"));
			workspaceNode = document.createElement(NODENAME_WORKSPACE);
			applicationNode.appendChild(workspaceNode);
		}
		if(appInfo.workspaceInfo!=null){
			setWorkspaceInfo(workspaceNode, appInfo.workspaceInfo);
		}
		
		if(appInfo.reportSetting != null){
			Node reportNode = getChildNode(applicationNode, NODENAME_CLUSTERREPORTSETTING);
			if(reportNode == null){
				applicationNode.appendChild(document.createTextNode("\n\t\t\t"));
				reportNode = document.createElement(NODENAME_CLUSTERREPORTSETTING);
				applicationNode.appendChild(reportNode);
			}
			setReportSetting(reportNode, appInfo.reportSetting);
		}
		
		//outputsetting
		if(appInfo.outputSetting!=null){
			setOutputSetting(appInfo.name,appInfo.outputSetting);
		}
		
		Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
		if(servicesNode == null){
			servicesNode = document.createElement(NODENAME_SERVICES);
			applicationNode.appendChild(servicesNode);
		}
		
		if(appInfo.mapServiceInfo != null){
			Node mapServiceNode = getChildNode(servicesNode, NODENAME_MAPSERVICE);
			if(mapServiceNode == null){
				servicesNode.appendChild(document.createTextNode("\n\t\t\t"));
				mapServiceNode = document.createElement(NODENAME_MAPSERVICE);
				servicesNode.appendChild(mapServiceNode);
			}
			setMapServiceInfo(mapServiceNode, appInfo.mapServiceInfo);
		}
		
		if(appInfo.dataServiceInfo != null){
			Node dataServiceNode = getChildNode(servicesNode, NODENAME_DATASERVICE);
			if(dataServiceNode == null){
				servicesNode.appendChild(document.createTextNode("\n\t\t\t"));
				dataServiceNode = document.createElement(NODENAME_DATASERVICE);
				servicesNode.appendChild(dataServiceNode);
			}
			setDataServiceInfo(dataServiceNode, appInfo.dataServiceInfo);
		}
		
		if(appInfo.networkAnalystServiceInfo != null){
			Node networkAnalystServiceNode = getChildNode(servicesNode, NODENAME_NETWORKANALYSTSERVICE);
			if(networkAnalystServiceNode == null){
				servicesNode.appendChild(document.createTextNode("\n\t\t\t"));
				networkAnalystServiceNode = document.createElement(NODENAME_NETWORKANALYSTSERVICE);
				servicesNode.appendChild(networkAnalystServiceNode);
			}
			setNetworkAnalystServiceInfo(networkAnalystServiceNode, appInfo.networkAnalystServiceInfo);
		}
		
		if(appInfo.spatialAnalystServiceInfo != null){
			Node spatialAnalystServiceNode = getChildNode(servicesNode, NODENAME_SPATIALANALYSTSERVICE);
			if(spatialAnalystServiceNode == null){
				servicesNode.appendChild(document.createTextNode("\n\t\t\t"));
				spatialAnalystServiceNode = document.createElement(NODENAME_SPATIALANALYSTSERVICE);
				servicesNode.appendChild(spatialAnalystServiceNode);
			}
			setSpatialAnalystServiceInfo(spatialAnalystServiceNode, appInfo.spatialAnalystServiceInfo);
		}
		
		if(appInfo.trafficTransferAnalystServiceInfo != null){
			Node trafficTransferAnalystServiceNode = getChildNode(servicesNode, NODENAME_TRAFFICTRANSFERANALYSTSERVICE);
			if(trafficTransferAnalystServiceNode == null){
				servicesNode.appendChild(document.createTextNode("\n\t\t\t"));
				trafficTransferAnalystServiceNode = document.createElement(NODENAME_TRAFFICTRANSFERANALYSTSERVICE);
				servicesNode.appendChild(trafficTransferAnalystServiceNode);
			}
			setTrafficTransferAnalystServiceInfo(trafficTransferAnalystServiceNode, appInfo.trafficTransferAnalystServiceInfo);
		}
	}
	
	/**
	 * An empty name removes the attribute; loadnum is always written as decimal text.
	 */
	private void setDataServiceInfo(Node dataServiceNode, DataServiceInfo info){
		if(dataServiceNode!=null&&info!=null){
			setAttribute(dataServiceNode, "name", info.name);
			setAttribute(dataServiceNode, "loadnum", ""+info.loadnum);
		}
	}
	
	private void setNetworkAnalystServiceInfo(Node networkAnalystServiceNode,NetworkAnalystServiceInfo info){
		if(networkAnalystServiceNode!=null&&info!=null){
			setAttribute(networkAnalystServiceNode, "name", info.name);
			setAttribute(networkAnalystServiceNode, "loadnum", ""+info.loadnum);
		}
	}
	
	private void setSpatialAnalystServiceInfo(Node spatialAnalystServiceNode,SpatialAnalystServiceInfo info){
		if(spatialAnalystServiceNode!=null&&info!=null){
			setAttribute(spatialAnalystServiceNode, "name", info.name);
			setAttribute(spatialAnalystServiceNode, "loadnum", ""+info.loadnum);
		}
	}

	/**
	 * Writes customClass alongside name and loadnum; empty strings remove the attributes.
	 */
	private void setCustomAnalystServiceInfo(Node customNode, CustomServiceInfo info){
		if(customNode!=null&&info!=null){
			setAttribute(customNode, "name", info.name);
			setAttribute(customNode, "customClass", info.customClass);
			setAttribute(customNode, "loadnum", ""+info.loadnum);
		}
	}
	
	/**
	 * Creates any missing ipAddress, reportInterval or port child, each preceded by an indentation
	 * text node, and writes the values as text. A null node or setting does nothing.
	 */
	private void setReportSetting(Node reportSettingNode,ReportSetting resportSettings){
		if(reportSettingNode!= null&&resportSettings!=null){
			Node ipAddressNode = getChildNode(reportSettingNode, "ipAddress");
			if(ipAddressNode == null){
				reportSettingNode.appendChild(document.createTextNode("\n\t\t\t\t"));
				ipAddressNode = document.createElement("ipAddress");
				reportSettingNode.appendChild(ipAddressNode);
			}
			setNodeText(ipAddressNode, resportSettings.ipAddress);
			Node reportIntervalNode = getChildNode(reportSettingNode, "reportInterval");
			if(reportIntervalNode == null){
				reportSettingNode.appendChild(document.createTextNode("\n\t\t\t\t"));
				reportIntervalNode = document.createElement("reportInterval");
				reportSettingNode.appendChild(reportIntervalNode);
			}
			setNodeText(reportIntervalNode, String.valueOf(resportSettings.reportInterval));
			Node portNode = getChildNode(reportSettingNode, "port");
			if(portNode == null){
				reportSettingNode.appendChild(document.createTextNode("\n\t\t\t\t"));
				portNode = document.createElement("port");
				reportSettingNode.appendChild(portNode);
			}
			setNodeText(portNode, String.valueOf(resportSettings.port));
		}
	}
	
	/**
	 * Removes the application element with the exact name from server; returns false when none
	 * matches.
	 */
	public synchronized boolean removeApplicationInfo(String applicationName){
		boolean isOK = false;
		Node serverNode = getServerNode();
		Node applicationNode = getApplicationNode(applicationName);
		if(applicationNode == null){
			return isOK;
		}
		Node removeNode = serverNode.removeChild(applicationNode);
		isOK = (removeNode!= null);
		return isOK;
	}

	/**
	 * Rewrites an existing application found by applicationName. An unknown application, or an
	 * info without a name, changes nothing.
	 */
	public synchronized void setApplicationInfo(String applicationName,ApplicationInfo appInfo){
		if(appInfo == null || appInfo.name == null || appInfo.name.length()<=0){
			return;
		}
		Node applicationNode = getApplicationNode(applicationName);
		if(applicationNode != null){
			setApplicationInfo(applicationNode, appInfo);
		}
	}
	
	/**
	 * Adds a networkAnalystService when the application has none, creating services if needed. An
	 * existing service is left unchanged and only reported on the console. info must not be null
	 * when the service is added.
	 */
	public synchronized void addNetworkAnalystServiceInfo(String applicationName,NetworkAnalystServiceInfo info){
		Node applicationNode = getApplicationNode(applicationName);
		if(applicationNode!=null){
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode == null){
				servicesNode = document.createElement(NODENAME_SERVICES);
				applicationNode.appendChild(servicesNode);
			}
			Node networkNode = getChildNode(servicesNode, NODENAME_NETWORKANALYSTSERVICE);
			if(networkNode!=null){
				System.out.println("networkservice existed.");
				return;
			}else{
				networkNode = createChildNode(servicesNode, NODENAME_NETWORKANALYSTSERVICE);
				setAttribute(networkNode, "name", info.name);
				setAttribute(networkNode, "loadnum", String.valueOf(info.loadnum));
			}
		}
	}
	
	/**
	 * Removes the first networkAnalystService child and reports whether a node was removed.
	 */
	public synchronized boolean removeNetworkAnalystServiceInfo(String applicationName){
		boolean isRemove = false;
		Node applicationNode = getApplicationNode(applicationName);
		Node removeNode = null;
		if(applicationNode!=null){
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode!=null){
				Node networkAnalystNode = getChildNode(servicesNode, NODENAME_NETWORKANALYSTSERVICE);
				if(networkAnalystNode!=null){
					removeNode = servicesNode.removeChild(networkAnalystNode);
				}
			}
		}
		isRemove = (removeNode!=null);
		return isRemove;
	}
	
	/**
	 * Creates the service element when missing and writes info, but only when the application and
	 * its services element exist; a null info writes nothing.
	 */
	public synchronized void setNetworkAnalystServiceInfo(String applicationName,NetworkAnalystServiceInfo info){
		Node applicationNode = getApplicationNode(applicationName);
		if(applicationNode!=null){
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode!=null){
				Node networkAnalystServiceNode = getChildNode(servicesNode, NODENAME_NETWORKANALYSTSERVICE);
				if(networkAnalystServiceNode == null){
					networkAnalystServiceNode = createChildNode(servicesNode, NODENAME_NETWORKANALYSTSERVICE);
				}
				setNetworkAnalystServiceInfo(networkAnalystServiceNode, info);
			}
		}
	}
	
	/**
	 * Like setNetworkAnalystServiceInfo, this acts only when the services element already exists;
	 * a missing customService element is created.
	 */
	public synchronized void setCustomAnalystServiceInfo(String applicationName,CustomServiceInfo info){
		Node applicationNode = getApplicationNode(applicationName);
		if(applicationNode!=null){
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode!=null){
				Node customAnalystServiceNode = getChildNode(servicesNode, NODENAME_CUSTOMSERVICE);
				if(customAnalystServiceNode == null){
					customAnalystServiceNode = createChildNode(servicesNode, NODENAME_CUSTOMSERVICE);
				}
				setCustomAnalystServiceInfo(customAnalystServiceNode, info);
			}
		}
	}
	
	/**
	 * Same as addNetworkAnalystServiceInfo, for the spatialAnalystService element.
	 */
	public synchronized void addSpatialAnalystServiceInfo(String applicationName,SpatialAnalystServiceInfo info){
		Node applicationNode = getApplicationNode(applicationName);
		if(applicationNode!=null){
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode == null){
				servicesNode = document.createElement(NODENAME_SERVICES);
				applicationNode.appendChild(servicesNode);
			}
			Node networkNode = getChildNode(servicesNode, NODENAME_SPATIALANALYSTSERVICE);
			if(networkNode!=null){
				System.out.println("SpatialAnalystService existed.");
				return;
			}else{
				networkNode = createChildNode(servicesNode, NODENAME_SPATIALANALYSTSERVICE);
				setAttribute(networkNode, "name", info.name);
				setAttribute(networkNode, "loadnum", String.valueOf(info.loadnum));
			}
		}
	}
	
	/**
	 * Removes the first spatialAnalystService child; returns false when any step is missing.
	 */
	public synchronized boolean removeSpatialAnalystServiceInfo(String applicationName){
		boolean isRemove = false;
		Node applicationNode = getApplicationNode(applicationName);
		Node removeNode = null;
		if(applicationNode!=null){
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode!=null){
				Node spatialAnalystNode =  getChildNode(servicesNode, NODENAME_SPATIALANALYSTSERVICE);
				if(spatialAnalystNode!=null){
					removeNode = servicesNode.removeChild(spatialAnalystNode);
				}
			}
		}
		isRemove = (removeNode!=null);
		return isRemove;
	}
	
	/**
	 * When the application or services element is missing, the node stays null and the helper
	 * writes nothing.
	 */
	public synchronized void setSpatialAnalystService(String applicationName,SpatialAnalystServiceInfo info){
		Node applicationNode = getApplicationNode(applicationName);
		Node spatialAnalystServiceNode = null;
		if(applicationNode!=null){
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode!=null){
				spatialAnalystServiceNode = getChildNode(servicesNode, NODENAME_SPATIALANALYSTSERVICE);
				if(spatialAnalystServiceNode == null){
					spatialAnalystServiceNode = createChildNode(servicesNode, NODENAME_SPATIALANALYSTSERVICE);
				}
			}
		}
		setSpatialAnalystServiceInfo(spatialAnalystServiceNode, info);
	}
	
	/**
	 * Unlike the network and spatial adders, an existing trafficTransferAnalystService is
	 * overwritten with info after the console message, so this behaves like
	 * setTrafficTransferAnalystServiceInfo.
	 */
	public synchronized void addTrafficTransferAnalystServiceInfo(String applicationName,TrafficTransferAnalystServiceInfo info){
		Node applicationNode = getApplicationNode(applicationName);
		if(applicationNode!=null){
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode == null){
				servicesNode = document.createElement(NODENAME_SERVICES);
				applicationNode.appendChild(servicesNode);
			}
			Node trafficNode = getChildNode(servicesNode, NODENAME_TRAFFICTRANSFERANALYSTSERVICE);
			if(trafficNode!=null){
				System.out.println(NODENAME_TRAFFICTRANSFERANALYSTSERVICE+" existed");
			}else{
				trafficNode = createChildNode(servicesNode, NODENAME_TRAFFICTRANSFERANALYSTSERVICE);
			}
			setTrafficTransferAnalystServiceInfo(trafficNode, info);
		}
	}
	
	/**
	 * Like the traffic adder, an existing customService is overwritten with info rather than kept.
	 */
	public synchronized void addCustomAnalystServiceInfo(String applicationName, CustomServiceInfo info){
		Node applicationNode = getApplicationNode(applicationName);
		if(applicationNode!=null){
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode == null){
				servicesNode = document.createElement(NODENAME_SERVICES);
				applicationNode.appendChild(servicesNode);
			}
			Node trafficNode = getChildNode(servicesNode, NODENAME_CUSTOMSERVICE);
			if(trafficNode!=null){
				System.out.println(NODENAME_CUSTOMSERVICE+" existed");
			}else{
				trafficNode = createChildNode(servicesNode, NODENAME_CUSTOMSERVICE);
			}
			setCustomAnalystServiceInfo(trafficNode, info);
		}
	}
	
	public synchronized void setTrafficTransferAnalystServiceInfo(String applicationName,TrafficTransferAnalystServiceInfo info){
		Node applicationNode = getApplicationNode(applicationName);
		if(applicationNode!=null){
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode == null){
				servicesNode = document.createElement(NODENAME_SERVICES);
				applicationNode.appendChild(servicesNode);
			}
			Node trafficNode = getChildNode(servicesNode, NODENAME_TRAFFICTRANSFERANALYSTSERVICE);
			if(trafficNode!=null){
				System.out.println(NODENAME_TRAFFICTRANSFERANALYSTSERVICE+" existed");
			}else{
				trafficNode = createChildNode(servicesNode, NODENAME_TRAFFICTRANSFERANALYSTSERVICE);
			}
			setTrafficTransferAnalystServiceInfo(trafficNode, info);
		}
	}
	
	/**
	 * Returns false for a null or empty name before any lookup; otherwise removes the first
	 * trafficTransferAnalystService child.
	 */
	public synchronized boolean removeTrafficTransferAnalystServiceInfo(String applicationName){
		boolean remove = false;
		Node removeChild = null;
		if(applicationName!=null&&applicationName.length()>0){
			Node applicationNode = getApplicationNode(applicationName);
			if(applicationNode!=null){
				Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
				if(servicesNode!=null){
					Node traficNode = getChildNode(servicesNode, NODENAME_TRAFFICTRANSFERANALYSTSERVICE);
					if(traficNode!=null){
						removeChild = servicesNode.removeChild(traficNode);
					}
				}
			}
		}
		remove = (removeChild!=null);
		return remove;
	}
	
	/**
	 * 删除customAnalystService 操作
	 */
	public synchronized boolean removeCustomAnalystServiceInfo(String applicationName){
		// Returns false for a null or empty name without a lookup; otherwise removes the first
		// customService child.
		boolean remove = false;
		Node removeChild = null;
		if(applicationName!=null&&applicationName.length()>0){
			Node applicationNode = getApplicationNode(applicationName);
			if(applicationNode!=null){
				Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
				if(servicesNode!=null){
					Node costumNode = getChildNode(servicesNode, NODENAME_CUSTOMSERVICE);
					if(costumNode!=null){
						removeChild = servicesNode.removeChild(costumNode);
					}
				}
			}
		}
		remove = (removeChild!=null);
		return remove;
	}
	
	/**
	 * info must not be null when the node exists; an empty name removes the attribute.
	 */
	private void setTrafficTransferAnalystServiceInfo(Node trafficNode,TrafficTransferAnalystServiceInfo info){
		if(trafficNode!=null){
			setAttribute(trafficNode, "name", info.name);
			setAttribute(trafficNode, "loadnum", ""+info.loadnum);
		}
	}
	
	/**
	 * Creates dataService when it is missing and always writes info, so an existing entry is
	 * overwritten.
	 */
	public synchronized void addDataServiceInfo(String applicationName,DataServiceInfo info){
		Node applicationNode = getApplicationNode(applicationName);
		if(applicationNode!=null){
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode == null){
				servicesNode = document.createElement(NODENAME_SERVICES);
				applicationNode.appendChild(servicesNode);
			}
			Node dataNode = getChildNode(servicesNode, NODENAME_DATASERVICE);
			if(dataNode!=null){
				System.out.println(NODENAME_DATASERVICE+" existed");
			}else{
				dataNode = createChildNode(servicesNode, NODENAME_DATASERVICE);
			}
			setDataServiceInfo(dataNode, info);
		}
	}
	
	/**
	 * Identical to addDataServiceInfo: the dataService is created when missing and always
	 * rewritten.
	 */
	public synchronized void setDataServiceInfo(String applicationName,DataServiceInfo info){
		Node applicationNode = getApplicationNode(applicationName);
		if(applicationNode!=null){
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode == null){
				servicesNode = document.createElement(NODENAME_SERVICES);
				applicationNode.appendChild(servicesNode);
			}
			Node dataNode = getChildNode(servicesNode, NODENAME_DATASERVICE);
			if(dataNode!=null){
				System.out.println(NODENAME_DATASERVICE+" existed");
			}else{
				dataNode = createChildNode(servicesNode, NODENAME_DATASERVICE);
			}
			setDataServiceInfo(dataNode, info);
		}
	}
	
	/**
	 * Returns false early for a null or empty name; otherwise removes the first dataService child.
	 */
	public synchronized boolean removeDataServiceInfo(String applicationName){
		boolean remove = false;
		Node removeChild = null;
		if(applicationName==null||applicationName.length()<=0){
			return remove;
		}
		Node applicationNode = getApplicationNode(applicationName);
		if(applicationNode!=null){
			Node servicesNode = getChildNode(applicationNode, NODENAME_SERVICES);
			if(servicesNode!=null){
				Node dataNode = getChildNode(servicesNode, NODENAME_DATASERVICE);
				if(dataNode!=null){
					removeChild = servicesNode.removeChild(dataNode);
				}
			}
		}
		remove = (removeChild!=null);
		return remove;
	}
	private String replaceLocalhost(String strURL) {
		String ip = null;
		if (strURL != null && strURL.toLowerCase().indexOf("localhost") != -1) {
	        String hostAddress = null;
	        try {
	            // Enum local addresses
	            hostAddress = InetAddress.getLocalHost().getHostAddress();
	            // A loopback local address triggers a scan of all interfaces, and the last address
	            // that neither starts with 127 nor contains a colon wins. If none qualifies, the
	            // loopback address is used.
	            if (hostAddress.trim().startsWith("127.")) {
	                Enumeration<NetworkInterface> e = null;
	                try {
	                    e = NetworkInterface.getNetworkInterfaces();
	                } catch (SocketException e1) {
	                    e1.printStackTrace();
	                }
	                while (e.hasMoreElements()) {
	                    NetworkInterface ni = e.nextElement();
	                    Enumeration<InetAddress> ee = ni.getInetAddresses();
	                    while (ee.hasMoreElements()) {
	                        InetAddress ia = ee.nextElement();
	                        String address = ia.getHostAddress().toString();
	                        if (!address.startsWith("127")
	                                && address.indexOf(":") == -1
	                                && address.indexOf(":") == -1) {
	                            hostAddress = address;
	                        }
	                    }
	                }
	            }
	        } catch (UnknownHostException ex) {
	            ex.printStackTrace();
	        }

	        if (hostAddress != null) {
	            // The position is found in the lowercased copy and used to cut the original, so
	            // the rest of the URL keeps its case.
	            int beginIndex = strURL.toLowerCase().indexOf("localhost");
	            String strResult = strURL.substring(0, beginIndex);
	            strResult += hostAddress;
	            strResult += strURL.substring(beginIndex + "localhost".length(),
	                    strURL.length());
	            ip = strResult;
	        }
		}else{
			if(strURL!=null){
				ip = strURL;
			}else{
				ip = "";
			}
		}
		
		
		return ip;
	}

		/**
		 * clone Application
		 * @param applicationName
		 * @return
		 */
	public synchronized boolean cloneApplicationInfo(String applicationName){
		// Deep-copies an application, renames the copy and its services, and appends it to the
		// server element; returns false when no application has that exact name. The copy becomes
		// "application" plus one more than the largest numeric suffix: with application1 and
		// application3 present it becomes application4, and with none numbered it becomes
		// application1.
		Node serverNode = getServerNode();
		Node ApplicationNode = getChildNode(serverNode, NODENAME_APPLICATION, "name", applicationName);
		if(ApplicationNode == null){
			return false;
		}
		Node newApplication = ApplicationNode.cloneNode(true);
		NamedNodeMap atts = newApplication.getAttributes();
		Node nAttr = atts.getNamedItem("name");
		
		ApplicationInfo[] infos = this.getAllApplicationInfos();
		String nNodeName = null;
		String nMapSettingName = null;
		int nMax = -1;
		Node sNode = getChildNode(newApplication, NODENAME_SERVICES);
		Node mNode = null;
		Node dNode = null;
		Node saNode = null;
		Node naNode = null;
		Node taNode = null;
		// Only services present in the copy are renamed. A missing kind leaves its node null, and
		// setTargetNodeName ignores null nodes.
		if(sNode != null){
			mNode = getChildNode(sNode, NODENAME_MAPSERVICE);
			dNode = getChildNode(sNode, NODENAME_DATASERVICE);
			saNode = getChildNode(sNode, NODENAME_SPATIALANALYSTSERVICE);
			naNode = getChildNode(sNode, NODENAME_NETWORKANALYSTSERVICE);
			taNode = getChildNode(sNode, NODENAME_TRAFFICTRANSFERANALYSTSERVICE);
			getChildNode(sNode, NODENAME_CUSTOMSERVICE);
		}
		int msNumber = -1;
		int dsNumber = -1;
		int saNumber = -1;
		int naNumber = -1;
		int taNumber = -1;
		
		if(infos!= null){
			for(int k = 0; k<infos.length; k++){
				
				nNodeName = infos[k].name;
				nMax = getCurrtentNodeNum(nNodeName, "application",
						nMax);
				
				// Each service kind is numbered from the names of that kind across all
				// applications, the source included, and only when the copy has that service.
				if(infos[k].mapServiceInfo!=null && mNode!=null){
					nMapSettingName = infos[k].mapServiceInfo.name;
					msNumber = getCurrtentNodeNum(nMapSettingName,
							"mapService", msNumber);
				}
				
				if(infos[k].dataServiceInfo!=null && dNode!=null){
					nMapSettingName = infos[k].dataServiceInfo.name;
					dsNumber = getCurrtentNodeNum(nMapSettingName,
							"dataService", dsNumber);
				}
				
				if(infos[k].spatialAnalystServiceInfo!=null && saNode!=null){
					nMapSettingName = infos[k].spatialAnalystServiceInfo.name;
					saNumber = getCurrtentNodeNum(nMapSettingName,
							"spatialAnalystService", saNumber);
				}
				
				if(infos[k].networkAnalystServiceInfo!=null && naNode!=null){
					nMapSettingName = infos[k].networkAnalystServiceInfo.name;
					naNumber = getCurrtentNodeNum(nMapSettingName,
							"networkAnalystService", naNumber);
				}
				
				if(infos[k].trafficTransferAnalystServiceInfo!=null && taNode!=null){
					nMapSettingName = infos[k].trafficTransferAnalystServiceInfo.name;
					taNumber = getCurrtentNodeNum(nMapSettingName,
							"trafficTransferAnalystService", taNumber);
				}
			}
			
			// Each counter is raised by one; a counter that was -1 or 0 becomes 0 or 1, and
			// setTargetNodeName turns both into suffix 1.
			msNumber += 1;
			setTargetNodeName(mNode, msNumber, "mapService");
			dsNumber += 1;
			setTargetNodeName(dNode, dsNumber, "dataService");
			saNumber += 1;
			setTargetNodeName(saNode, saNumber, "spatialAnalystService");
			naNumber += 1;
			setTargetNodeName(naNode, naNumber, "networkAnalystService");
			taNumber += 1;
			setTargetNodeName(taNode, taNumber, "trafficTransferAnalystService");
		}
		nMax += 1;
		setTargetNodeName(newApplication, nMax, "application");
		
		return (serverNode.appendChild(newApplication) != null);
	}

	/**
	 * Sets the name attribute to subNodeName plus nMax, using 1 for any nMax below 1, so nMax 0
	 * with "dataService" gives "dataService1". A null node, or a node without a name attribute, is
	 * left unchanged.
	 */
	private void setTargetNodeName(Node Node, int nMax,
			String subNodeName) {
		String nMapSettingName;
		if (nMax < 1) {
			nMapSettingName = subNodeName + "1";
		} else {
			nMapSettingName = subNodeName + nMax;
		}
		if(Node!=null){
			NamedNodeMap atts = Node.getAttributes();
			if(atts!=null){
				Node nAttr = atts.getNamedItem("name");
				if(nAttr!=null){
					nAttr.setNodeValue(nMapSettingName);
				}
			}
		}
	}

	/**
	 * Returns the larger of nMax and the number after the prefix when nNodeName starts with
	 * subNodeName, compared case-sensitively; otherwise nMax is returned unchanged. "mapService7"
	 * with prefix "mapService" and nMax 3 returns 7, while "MapService7" returns 3. A suffix that
	 * Tool.parseInt rejects with an exception is skipped. nNodeName must not be null.
	 */
	private int getCurrtentNodeNum(String nNodeName, String subNodeName,
			int nMax) {
		int tmp;
		if (nNodeName.startsWith(subNodeName)) {
			String cName = nNodeName.substring(subNodeName.length());
			try {
				tmp = Tool.parseInt(cName);
				if (tmp > nMax) {
					nMax = tmp;
				}
			} catch (Exception e) {
				// do nothing
			}
		}
		return nMax;
	}
}
