/*
 * Turns WFS 2.0 response objects into XML strings for the servlet reply. Most overloads wrap the
 * object in its JAXB root element from the shared ObjectFactory and marshal it through a new
 * JAXBTools with the "wfs200" key. Any JAXB or I/O error is logged and the method returns null, so
 * callers must handle a null result. The feature-type overload hands the work to
 * FeatureType20Encoder and gives it a root URL built from the current request. The
 * feature-collection overload picks one of three output shapes from the stored-query check and the
 * first member's namespace.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.wfs.WFSConfig;
import com.torrerio.services.wfs.commons.FeatureTypeEncoder;
import com.torrerio.services.wfs.v_2_0.WFSXMLEncoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import net.opengis.ows.v_1_1_0.ExceptionReport;
import net.opengis.ows.v_1_1_0.ExceptionType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.FeatureCollectionType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.ListStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.MemberPropertyType;
import net.opengis.wfs.v_2_0.ObjectFactory;
import net.opengis.wfs.v_2_0.StoredQueryType;
import net.opengis.wfs.v_2_0.TransactionResponseType;
import net.opengis.wfs.v_2_0.ValueCollectionType;
import net.opengis.wfs.v_2_0.WFSCapabilitiesType;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 将对象转换为xml字符串
 */
public class DefaultWFSXMLEncoder implements WFSXMLEncoder {
	// --------------------------------------------------------------------------------
	// 常量申明
	// --------------------------------------------------------------------------------
	private static final ResourceManager resourceManager = new ResourceManager(WFSResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(DefaultWFSXMLEncoder.class, resourceManager);

	// --------------------------------------------------------------------------------
	// 内部变量申明
	// --------------------------------------------------------------------------------
	private WFSConfig wfsConfig;
	private HttpServletRequest request;
	/**
	 * Reused by every encode call to build the JAXBElement wrappers that carry each response's
	 * root element name.
	 */
	private ObjectFactory objectFactory = new ObjectFactory();

	// --------------------------------------------------------------------------------
	// 构造函数
	// --------------------------------------------------------------------------------
	public DefaultWFSXMLEncoder(WFSConfig wfsConfig, HttpServletRequest request) {
		this.wfsConfig = wfsConfig;
		this.request = request;
	}

	@Override
	public String encode(WFSCapabilitiesType wfsCapabilities) {
		String result = null;
		try {
			JAXBTools jaxbTools = new JAXBTools();
			JAXBElement<WFSCapabilitiesType> wfsCapabilitiesElement = objectFactory.createWFSCapabilities(wfsCapabilities);
			// A JAXB failure and an I/O failure are handled the same way: result stays null and
			// that null is returned.
			result = jaxbTools.marshal(wfsCapabilitiesElement, "wfs200");
		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return result;
	}

	@Override
	public String encode(FeatureType[] featureTypes) {
		FeatureTypeEncoder featureTypeEncoder = new FeatureType20Encoder();
		featureTypeEncoder.setWFSVersion("2.0.0");
		featureTypeEncoder.setGMLNamespace("http://www.opengis.net/gml/3.2");
		featureTypeEncoder.setGMLSchemaLocation("http://schemas.opengis.net/gml/3.2.1/gml.xsd");

		String proxyRequestUrl = Tool.getOgcRootURL();
		if (proxyRequestUrl != null) {
			String requestUrl = request.getRequestURL().toString();
			String[] requestUrlArr = requestUrl.split("/");
			for (int i = 3; i < requestUrlArr.length; i++) {
				proxyRequestUrl += ("/" + requestUrlArr[i]);
			}
		} else {
			// With no root URL, the request URL is used unchanged; getRequestURL excludes the
			// query string, which is passed separately below.
			proxyRequestUrl = request.getRequestURL().toString();
		}

		featureTypeEncoder.setWFSRootUrl(proxyRequestUrl);
		featureTypeEncoder.setQueryString(request.getQueryString());
		featureTypeEncoder.setNameSpaceConfig(this.wfsConfig.namespaceConfig);

		// Maps each schema namespace URI to the prefix (colon included) that the encoder writes
		// for types from that namespace.
		Map<String, String> schemaPrefixMap = new HashMap<String, String>();
		schemaPrefixMap.put("http://www.opengis.net/gml/3.2", "gml:");
		schemaPrefixMap.put("http://www.w3.org/2001/XMLSchema", "xs:");
		featureTypeEncoder.setPrefixMap(schemaPrefixMap);

		return featureTypeEncoder.encode(featureTypes);
	}

	@Override
	public String encode(OGCException... exceptions) {
		// Each OGCException becomes one ExceptionType with its code, locator and a single text
		// entry holding its message. Passing no exceptions yields a report with an empty list.
		java.util.List<ExceptionType> exceptionTypeList = new ArrayList<ExceptionType>();
		for (OGCException ogcException : exceptions) {
			ExceptionType exceptionType = new ExceptionType();
			exceptionType.setExceptionCode(ogcException.getCode());
			exceptionType.setLocator(ogcException.getLocator());
			java.util.List<String> exceptionTexts = new ArrayList<String>();
			exceptionTexts.add(ogcException.getMessage());
			exceptionType.setExceptionText(exceptionTexts);
			exceptionTypeList.add(exceptionType);
		}

		ExceptionReport exceptionReport = new ExceptionReport();
		exceptionReport.setVersion("2.0.0");
		exceptionReport.setException(exceptionTypeList);

		try {
			JAXBTools jaxbTools = new JAXBTools();
			return jaxbTools.marshal(exceptionReport, "wfs200");
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String encode(FeatureCollectionType featureCollection, GetFeatureType getFeature) {
		try {

			// Decided before the member checks because the single-feature shortcut applies only to
			// stored queries.
			final boolean hasStoredQuery = hasStoredQuery(getFeature);

			// 只有存储过程带回来一个值，才不再加"featureMember"等一些会增加复杂结构的标签
			if (hasStoredQuery && featureCollection.getMember().size() == 1) {
				// If the presence of a stored query parameter implies that the result of
				// the stored query is only a single feature, the value of the document
				// will directly instantiate an XML Schema global element declaration that
				// is derived from gml: AbstractFeatureType by extension.
				Element featureRawNodeOfGml3 = (Element) featureCollection.getMember().get(0).getContent().get(0);
				// 再添加一个xmlns:gml的属性
				featureRawNodeOfGml3.setAttribute("xmlns:gml", "http://www.opengis.net/gml/3.2");
				// The first content item of the sole member must be a DOM Element for the cast.
				// The xmlns:gml attribute is set on that node in place, so the collection passed
				// in is changed too.
				return XMLTool.toXML(featureRawNodeOfGml3);
			}

			// Only the first member's first content item is inspected. Its namespace decides the
			// schema references for the whole collection.
			if (!featureCollection.getMember().isEmpty() && !featureCollection.getMember().get(0).getContent().isEmpty() && (featureCollection.getMember().get(0).getContent().get(0) instanceof Node)) {
				Node node = (Node) featureCollection.getMember().get(0).getContent().get(0);
				if (StringUtils.isNotBlank(node.getNamespaceURI())) {
					// 带namespace的,要添加一个describe的reference
					String ogcUrl = Tool.getOgcRootURL();
					if (ogcUrl == null) {
						StringBuilder builder = new StringBuilder("http://");
						builder.append(Tool.getLocalHostIP());
						builder.append(":");
						builder.append(Tool.getLocalPort());
						ogcUrl = builder.toString();
					}
					StringBuilder builder = new StringBuilder();
					builder.append(ogcUrl).append(request.getRequestURI()).append("?").append("request=DescribeFeatureType&VERSION=").append("2.0.0").append("&SERVICE=WFS");
					JAXBTools jaxbTools = new JAXBTools();
					return jaxbTools.marshal(objectFactory.createFeatureCollection(featureCollection), "wfs200", "http://www.opengis.net/wfs/2.0", "http://schemas.opengis.net/wfs/2.0/wfs.xsd", "http://www.opengis.net/gml/3.2", "http://schemas.opengis.net/gml/3.2.1/gml.xsd", node.getNamespaceURI(), builder.toString());
				}
			}
			// Reached when there are no members, when the content is not a DOM node, or when the
			// node has no namespace. Only the WFS and GML schema references are passed.
			JAXBTools jaxbTools = new JAXBTools();
			return jaxbTools.marshal(objectFactory.createFeatureCollection(featureCollection), "wfs200", "http://www.opengis.net/wfs/2.0", "http://schemas.opengis.net/wfs/2.0/wfs.xsd", "http://www.opengis.net/gml/3.2", "http://schemas.opengis.net/gml/3.2.1/gml.xsd");

		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Returns true at the first query expression whose JAXBElement declares StoredQueryType. A
	 * null or empty list gives false. Every entry is cast to JAXBElement.
	 */
	private boolean hasStoredQuery(GetFeatureType getFeature) {
		List<?> queries = getFeature.getAbstractQueryExpression();
		if (queries == null) {
			return false;
		}
		for (Object query : queries) {
			if (((JAXBElement<?>) query).getDeclaredType().equals(StoredQueryType.class)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String encode(TransactionResponseType transactionResponse) {
		try {
			JAXBTools jaxbTools = new JAXBTools();
			// Uses the same wrap-and-marshal steps as the capabilities overload, returning null
			// after logging any failure.
			return jaxbTools.marshal(objectFactory.createTransactionResponse(transactionResponse), "wfs200");

		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public String encode(ValueCollectionType valueCollection) {
		try {
			JAXBTools jaxbTools = new JAXBTools();
			return jaxbTools.marshal(objectFactory.createValueCollection(valueCollection), "wfs200");

		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public String encode(ListStoredQueriesResponseType listStoredQueriesResponse) {
		try {
			JAXBTools jaxbTools = new JAXBTools();
			return jaxbTools.marshal(objectFactory.createListStoredQueriesResponse(listStoredQueriesResponse), "wfs200");

		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public String encode(DescribeStoredQueriesResponseType describeStoredQueriesResponse) {
		try {
			JAXBTools jaxbTools = new JAXBTools();
			// Stored-query descriptions marshal the same way; their return feature types have
			// already been filled in by DescribeStoredQueries.
			return jaxbTools.marshal(objectFactory.createDescribeStoredQueriesResponse(describeStoredQueriesResponse), "wfs200");

		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

}
