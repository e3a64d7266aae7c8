/*
 * Handles data-service requests by reading "method" and an XML "params" string, either from the
 * shared static map or from the request. It cuts the "parameter" element out of the "command"
 * element, then reads single child values from it with a DOM parser whose external entities are
 * off. It runs one of three operations (list datasets, describe a query's fields, compute a
 * statistic) against the Data component that owns the named datasource. The JSON result is written
 * as plain JSON, or wrapped in a validated JSONP callback. setInterfaceContext must run before
 * services, or no Data component can be found.
 */
package com.torrerio.services.handler;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.iserver2.commontypes.Business;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * data服务的操作类。
 * 
 */
public class DataHandler {
	/**
	 * Static, so every DataHandler instance reads the same entries when useParameterMap is true.
	 */
	public static final Map<Object, Object> parameterMap = new HashMap<Object, Object>();

	static boolean useParameterMap = false;
	/**
	 * Initialised per instance, and each getValueFromParams call builds its own DocumentBuilder
	 * from it.
	 */
	private DocumentBuilderFactory documentBuilderFactory = createDocumentBuilderFactory();
	private static IMessageConveyor mc = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory llf = new LocLoggerFactory(mc);
	static LocLogger logger = llf.getLocLogger(DataHandler.class);

	private InterfaceContext interfaceContext = null;

	// 解析请求参数时不加载外部实体
	private static DocumentBuilderFactory createDocumentBuilderFactory() {
		// A feature the parser does not support is only logged, and the factory is still returned
		// with XInclude and entity expansion turned off.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			logger.warn(e.getMessage());
		}
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	/**
	 * 设置接口上下文引用。
	 * 
	 * @param interfaceContext
	 *            上下文
	 */
	public void setInterfaceContext(InterfaceContext interfaceContext) {
		this.interfaceContext = interfaceContext;
	}

	/**
	 * Order of steps: gate the request, read method and params, extract the command's parameter
	 * section, validate the callback, dispatch on method, then write the response. Failures come
	 * out as exceptions for the caller to report.
	 */
	public void services(HttpServletRequest request, HttpServletResponse response) throws MapException,
	IOException, DataException {

		HttpServletRequest req = RequestManeger.receive(request, "dataHandler");
		// A null result from RequestManeger ends the call with an empty response body and no
		// content type set here.
		if (req == null) {
			PrintWriter writer = response.getWriter();
			writer.write("");
			writer.close();
			return;
		}
		String strResponse = null;
		String strCatalog = null;
		String strMethod = null;
		String strParams = null;
		String strEncoding = "utf-8";
		String jsonp = null;
		if (DataHandler.useParameterMap) {
			// On this path all three values come from the static map and are URL-decoded with
			// UTF-8.
			strMethod = URLDecoder.decode((String) DataHandler.parameterMap.get("method"), strEncoding);
			try {
				strParams = URLDecoder.decode((String) DataHandler.parameterMap.get("params"), strEncoding);
			} catch (IllegalArgumentException ex) {
				throw ex;
			}
			jsonp = DataHandler.parameterMap.get("jsonp") == null ? null : URLDecoder.decode((String) DataHandler.parameterMap.get("jsonp"), strEncoding);
		} else {
			strMethod = req.getParameter("method");
			try {
				// Only params is URL-decoded on the request path. method and jsonp are used as the
				// container already decoded them.
				strParams = req.getParameter("params") == null ? null : URLDecoder.decode(req.getParameter("params"), strEncoding);
			} catch (IllegalArgumentException ex) {
				throw ex;
			}
			jsonp = req.getParameter("jsonp");
		}
		if (strMethod == null || strMethod.length() == 0) {
			throw new IllegalArgumentException("Argument method is empty in datahandler.");
		}
		if (strParams == null || strParams.length() == 0) {
			throw new IllegalArgumentException("Argument params is empty in datahandler.");
		}
		String strCommand = getValue(strParams, "command");
		if (strCommand == null || strCommand.length() == 0) {
			throw new IllegalArgumentException("Argument params(" + strParams + ") is illegal in datahandler.");  
		}
		strCatalog = getValue(strCommand, "parameter");
		// The callback checked and used below is always the request's "jsonp" parameter, whichever
		// path filled it above.
		jsonp = req.getParameter("jsonp");
		// The pattern accepts dotted identifier chains such as "app.cb_1" and "$x". It rejects
		// anything with brackets, spaces or a leading digit, such as "cb(1)" or "1a".
		if (jsonp != null && jsonp.length() > 0 && !jsonp.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
			throw new IllegalArgumentException("Argument jsonp is illegal in datahandler.");
		}
		String strMethod1 = strMethod.toLowerCase();
		if (strMethod1.equalsIgnoreCase("getdatasetinfos")) {
			List<DatasetInfo> listDatasetInfos = getDatasetInfoList(strCatalog);
			if (listDatasetInfos != null) {
				strResponse = Business.getDatasetsJson(listDatasetInfos);
			}
		} else if (strMethod1.equalsIgnoreCase("query")) {
			strResponse = queryBySql(strCatalog);
		} else if (strMethod1.equals("statistic")) {
			double result = getStatistic(strCatalog);
			// The reply is a pair made of the result printed as a double (for example "42.0") and
			// the requested field name.
			strResponse = Business.encode(new String[] { result + "", getValueFromParams(strCatalog, "fieldName") });
		} else {
			// An unknown method leaves strResponse null, so the client gets an empty body instead
			// of an error.
			logger.warn("method(" + strMethod1 + ") is not supported in DataHandler."); 
		}

		response.setCharacterEncoding(strEncoding);
		if (jsonp != null && jsonp.length() > 0) {
			response.setContentType("application/javascript");
		} else {
			response.setContentType("application/json");
		}
		response.setHeader("X-Content-Type-Options", "nosniff");
		PrintWriter writer = response.getWriter();

		// An empty or null result is written as an empty body even in JSONP mode, so no callback
		// call is emitted.
		if (jsonp != null && jsonp.length() > 0) {
			if (strResponse != null && strResponse.length() > 0) {
				String temp = jsonp + "(" + strResponse + ")";
				writer.write(temp);
			} else {
				writer.write("");
			}

		} else {
			if (strResponse != null && strResponse.length() > 0) {
				writer.write(strResponse);
			} else {
				writer.write("");
			}
		}
		writer.close();
	}

	/**
	 * All four values are required, and each must be a direct child of the parameter element.
	 * statisticMode must be an integer string, or Integer.parseInt throws NumberFormatException
	 * before any data is touched.
	 */
	private double getStatistic(String strParams) {
		double result = -1;
		String datasourceName = getValueFromParams(strParams, "datasourceName");
		if (datasourceName == null || datasourceName.length() == 0) {
			throw new IllegalArgumentException("Argument datasourceName can not be empty.");
		}
		String datasetName = getValueFromParams(strParams, "datasetName");
		if (datasetName == null || datasetName.length() == 0) {
			throw new IllegalArgumentException("Argument datasetName can not be empty.");
		}
		String fieldName = getValueFromParams(strParams, "fieldName");
		if (fieldName == null || fieldName.length() == 0) {
			throw new IllegalArgumentException("Argument fieldName can not be empty.");
		}
		String strStatisticMode = getValueFromParams(strParams, "statisticMode");
		if (strStatisticMode == null || strStatisticMode.length() == 0) {
			throw new IllegalArgumentException("Argument strStatisticMode can not be empty.");
		}
		StatisticMode statisticMode = Business.getStatisticMode(Integer.parseInt(strStatisticMode));

		try {
			// If no component owns the datasource, getData returns null. The resulting exception
			// is wrapped here into IllegalStateException, along with any failure from the
			// statistic call itself.
			result = getData(datasourceName).statistic(datasourceName, datasetName, fieldName, statisticMode);
		} catch (Exception e) {
			throw new IllegalStateException("Exception happened while processing statistic.", e);
		}
		return result;
	}

	/**
	 * Only field metadata is returned, never records. The result has one recordset holding names,
	 * captions and types for the first query parameter's dataset.
	 */
	private String queryBySql(String param) throws DataException {
		String strDataSourceName = getValueFromParams(param, "dataSourceName");
		String strQueryParameterSet = getValueFromParams(param, "queryParam");
		QueryParameterSet set = Business.getQueryParameterSet(strQueryParameterSet);
		
		if (set == null) {
			throw  new IllegalArgumentException("Argument queryParam('"+ strQueryParameterSet +"')is illegal in queryBySql.");
		}
		
		QueryResult queryResult = null;
		Data data = getData(strDataSourceName);
		// When the parameter set holds no query parameters, queryResult stays null and is passed
		// to getQueryResultJson as is.
		if (set.queryParams != null && set.queryParams.length > 0) {
			queryResult = new QueryResult();
			queryResult.recordsets = new Recordset[1];
			queryResult.recordsets[0] = new Recordset();
			QueryParameter queryParam = set.queryParams[0];
			if (queryParam.name != null) {
				DatasetInfo datasetInfo = null;
				try {
					datasetInfo = data.getDatasetInfo(strDataSourceName, queryParam.name);
				} catch (IllegalArgumentException illegalAgument) {
					return null;
				}
				// Grid datasets have no fields to list, so they also yield null.
				if (DatasetType.GRID.equals(datasetInfo.type)) {
					return null;
				}
				List<FieldInfo> fieldInfos = data.getFieldInfos(strDataSourceName, queryParam.name);
				int fieldCount = fieldInfos.size();

				queryResult.recordsets[0].datasetName = queryParam.name;
				queryResult.recordsets[0].fields = new String[fieldCount];
				queryResult.recordsets[0].fieldCaptions = new String[fieldCount];
				queryResult.recordsets[0].fieldTypes = new FieldType[fieldCount];
				for (int i = 0; i < fieldCount; i++) {
					queryResult.recordsets[0].fields[i] = fieldInfos.get(i).name;
					queryResult.recordsets[0].fieldCaptions[i] = fieldInfos.get(i).caption;
					queryResult.recordsets[0].fieldTypes[i] = fieldInfos.get(i).type;
				}
			}
			// customParam is copied into the result unchanged, but only when queryParams was
			// non-empty.
			String customResponse = getValueFromParams(param, "customParam");
			if (customResponse != null) {
				queryResult.customResponse = customResponse;
			}
		}

		return Business.getQueryResultJson(queryResult);
	}

	/**
	 * Returns null when no interface context is set, because getData then throws before this
	 * point. Otherwise it returns the list from the component that owns the named datasource.
	 */
	private List<DatasetInfo> getDatasetInfoList(String param) throws DataException {
		List<DatasetInfo> list = null;

		String strDataSourceName = getValueFromParams(param, "dataSourceName");
		if (strDataSourceName == null || strDataSourceName.length() == 0) {
			throw new IllegalArgumentException("Argument dataSourceName can not be null in getDatasetInfos");
		}
		Data data = getData(strDataSourceName);
		if (data != null) {
			list = data.getDatasetInfos(strDataSourceName);
		}
		return list;
	}

	/**
	 * A null return means no context has been injected. An empty component list is reported as
	 * DataException instead.
	 */
	protected List<Data> getDataImpls() throws DataException {
		if (interfaceContext != null) {
			List<Data> list = interfaceContext.getComponents(Data.class);
			if (list.size() < 1) {
				throw new DataException("can't find Data conmponents."); 
			}
			return list;
		}
		return null;
	}

	/**
	 * A null name picks the first component. Otherwise the first component whose datasource list
	 * holds an exact, case-sensitive name match wins, and no match returns null.
	 */
	protected Data getData(String sourceName) throws DataException {

		List<Data> mapsList = getDataImpls();
		if (mapsList == null || mapsList.size() < 1) {
			throw new IllegalArgumentException("can't find Map conmponents."); 
		}
		if (sourceName == null) {
			return mapsList.get(0);
		} else {
			for (int i = 0; i < mapsList.size(); i++) {
				Data mapImpl = mapsList.get(i);
				List<DatasourceInfo> datasourceInfoList = mapImpl.getDatasourceInfos();
				for (int j = 0; j < datasourceInfoList.size(); j++) {
					if (sourceName.equals(datasourceInfoList.get(j).name)) {
						return mapImpl;
					}
				}
			}
		}
		return null;
	}

	protected String getValue(String param, String key) {
		if (param != null) {
			int intStartIndex = param.indexOf("<" + key + ">");
			int intEndIndex = param.indexOf("</" + key + ">");
			if (intEndIndex != -1) {
				intEndIndex = intEndIndex + key.length() + 3;
			}
			if (intStartIndex == -1 || intEndIndex == -1) {
				return null;
			}
			return param.substring(intStartIndex, intEndIndex);
		}
		return null;
	}

	/**
	 * Parse failures are logged and give null, the same as a missing element. Only direct children
	 * of the root are searched.
	 */
	protected String getValueFromParams(String strParams, String paramName) {
		if (strParams != null) {
			Document document = null;
			try {
				DocumentBuilder documentBuilder = this.documentBuilderFactory.newDocumentBuilder();
				StringReader stringReader = new StringReader(strParams);
				document = documentBuilder.parse(new InputSource(stringReader));
			} catch (SAXException saxExce) {
				String temp = saxExce.getMessage();
				logger.warn(temp);
			} catch (ParserConfigurationException pceExec) {
				String temp = pceExec.getMessage();
				logger.warn(temp);
			} catch (IOException ioExec) {
				String temp = ioExec.getMessage();
				logger.warn(temp);
			}

			Node child = null;

			if (document != null) {
				Node root = document.getDocumentElement();
				child = DataHandler.getChildNode(root, paramName);
			}

			if (child != null) {
				return DataHandler.getNodeText(child);
			}
		}
		return null;
	}

	protected static Node getChildNode(Node root, String strNodeName) {
		Node result = null;
		if (root != null && root.hasChildNodes()) {
			NodeList nodelist = root.getChildNodes();
			try {
				int count = nodelist.getLength();
				for (int i = 0; i < count; i++) {
					Node current = nodelist.item(i);
					// Names are compared ignoring case, so "datasourcename" also matches
					// "datasourceName". The first match in document order wins.
					if (current.getNodeName().equalsIgnoreCase(strNodeName)) {
						result = current;
						break;
					}
				}
			} catch (Exception e) {
				String temp = Tool.getExceptionMsg("", e);
				logger.warn(temp);
			}
		}
		return result;
	}

	/**
	 * Returns only the first text child, so an element whose content begins with a comment or
	 * CDATA section before its text yields that text. An element with no text child yields null.
	 */
	protected static String getNodeText(Node node) {
		if (node == null) {
			throw new IllegalArgumentException("Argument Node can not be null."); 
		}

		if (node.hasChildNodes()) {
			NodeList childNodes = node.getChildNodes();
			for (int i = 0, n = childNodes.getLength(); i < n; i++) {
				Node childNode = childNodes.item(i);
				if (childNode.getNodeType() == Node.TEXT_NODE) {
					return childNode.getNodeValue();
				}
			}
		}
		return null;
	}

}
