/*
 * Reads each WFS 2.0 operation's request from a RequestParameters source. When a POST body element
 * is present, it is serialized back to XML, wrapped as a UTF-8 stream and unmarshalled with JAXB
 * into the operation's request type; otherwise the key/value parameters are used, either parsed
 * here or handed to a per-operation GET parser. For a POSTed GetFeature, the PropertyName elements
 * under each Query are then re-read from the DOM and set as that query's projection. JAXB failures
 * become InvalidParameterValue exceptions located at the operation name, and Transaction accepts
 * only a POST body.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.wfs.v_2_0.OperationParameterParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import net.opengis.filter.v_2_0.AbstractQueryExpressionType;
import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.GetPropertyValueType;
import net.opengis.wfs.v_2_0.ObjectFactory;
import net.opengis.wfs.v_2_0.QueryType;
import net.opengis.wfs.v_2_0.TransactionType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * Service Request对应的参数解析默认实现类
 *
 */
public class DefaultOperationParameterParser implements OperationParameterParser {
    /**
     * Shared lookup for the WFS resource messages used in the exceptions below.
     */
    private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);

    /**
     * Source of both inputs: postEntity() is the POST body element or null, and getParameters()
     * holds the key/value parameters. The POST body is checked first in every method.
     */
    private RequestParameters requestParameters;

    /**
     * JAXB helper reused by every method except describeFeatureTypeParameter, which creates its
     * own.
     */
    private JAXBTools jaxbTools;

    public DefaultOperationParameterParser(RequestParameters requestParameters) {
        this.jaxbTools = new JAXBTools();
        this.requestParameters = requestParameters;
    }

    @Override
    public DescribeFeatureTypeType describeFeatureTypeParameter() throws OGCException {
        if (requestParameters.postEntity() != null) {
            // The DOM element is turned back into XML text so JAXB can read it from a stream.
            String postXML = XMLTool.toXML(requestParameters.postEntity());
            InputStream postEntityStream = CommonUtil.getStream(postXML);
            JAXBElement<DescribeFeatureTypeType> jaxbElement = null;
            try {
                jaxbElement = (JAXBElement<DescribeFeatureTypeType>) (new JAXBTools().unMarshal(postEntityStream,
                        Constants.WFS200));
            } catch (JAXBException e) {
                throw new OGCException(
                        false,
                        resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERPARSER_FAILED, new Object[] { e
                                .getMessage() }), ExceptionCode.InvalidParameterValue.name(), "DescribeFeatureType", e);
            } finally {
                // The stream is closed whether or not unmarshalling succeeded.
                IOUtils.closeQuietly(postEntityStream);
            }
            // Returns the request exactly as JAXB bound it; the type names are not checked on this
            // path.
            return jaxbElement.getValue();
        } else {
            DescribeFeatureTypeType describeFeatureType = new DescribeFeatureTypeType();
            List<QName> typeNames = new ArrayList<QName>();
            String outPutFormat = null;
            String typeNameStrings = null;
            String TYPENAMES = "TYPENAMES";
            // TYPENAMES is used whenever that key is present, even if its value is empty; TYPENAME
            // is read only when the TYPENAMES key is absent.
            if (requestParameters.getParameters().containsKey(TYPENAMES)) {
                typeNameStrings = requestParameters.getParameters().get(TYPENAMES);
            } else {
                typeNameStrings = requestParameters.getParameters().get("TYPENAME");
            }
            if (StringUtils.isNotBlank(typeNameStrings)) {
                String[] typeNameString = typeNameStrings.split(Constants.COMMA);
                QName qName = null;
                for (String string : typeNameString) {
                    // Each comma-separated entry must be exactly prefix:localName. For example,
                    // world:countries gives prefix world and local part countries, while countries
                    // or a:b:c is rejected.
                    String[] typeNameSegment = string.split(":");
                    if (typeNameSegment.length != 2) {
                        String errorMessage = resourceManager.getMessage(
                                WFSResource.WFSREQUEST_TYPENAME_INVALID, string);
                        throw new OGCException(false, errorMessage, ExceptionCode.InvalidParameterValue.name(),
                                "DescribeFeatureType");
                    }
                    // The namespace URI is left empty, so only the prefix and the local part
                    // identify the type.
                    String namespaceURI = "";
                    qName = new QName(namespaceURI, typeNameSegment[1], typeNameSegment[0]);
                    typeNames.add(qName);
                }
            }

            // OUTPUTFORMAT is copied as given, and is null when absent; with no type names, the
            // request carries an empty list.
            outPutFormat = requestParameters.getParameters().get("OUTPUTFORMAT");
            describeFeatureType.setTypeName(typeNames);
            describeFeatureType.setOutputFormat(outPutFormat);
            return describeFeatureType;
        }
    }

    @Override
    public GetFeatureType getFeaturePrameter() throws OGCException {
        GetFeatureType getFeatureType;
        if (requestParameters.postEntity() != null) {
            String postXML = XMLTool.toXML(requestParameters.postEntity());
            InputStream postEntityStream = CommonUtil.getStream(postXML);

            JAXBElement<GetFeatureType> jaxbElement = null;
            try {
                jaxbElement = (JAXBElement<GetFeatureType>) (jaxbTools
                        .unMarshal(postEntityStream, Constants.WFS200));
                getFeatureType = jaxbElement.getValue();
                // JAXB's result is patched with PropertyName projections read straight from the
                // DOM before it is returned.
                applyQueryPropertyProjections(getFeatureType);
            } catch (JAXBException e) {
                throw new OGCException(
                        false,
                        resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERPARSER_FAILED, new Object[] { e
                                .getMessage() }), ExceptionCode.InvalidParameterValue.name(), "GetFeature", e);
            }

        } else if (requestParameters.getParameters() != null && requestParameters.getParameters().size() > 0) {
            // Non-empty key/value parameters are delegated to the GET parser for GetFeature.
            GetFeatureGetParameterParser getFeatureGetParameterParser = new GetFeatureGetParameterParser(
                    requestParameters.getParameters());
            getFeatureType = getFeatureGetParameterParser.parser();
        } else {
            // With neither a body nor any parameter, the request is reported as having missing
            // parameters.
            throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_NULL),
                    ExceptionCode.InvalidParameterValue.name(), "GetFeature");
        }
        return getFeatureType;
    }

    @Override
    public TransactionType transactionPrameter() throws OGCException {
        TransactionType transactionType;
        // Transaction has no key/value form, so without a POST body it always fails.
        if (requestParameters.postEntity() != null) {
            String postXML = XMLTool.toXML(requestParameters.postEntity());
            InputStream postEntityStream = CommonUtil.getStream(postXML);

            JAXBElement<TransactionType> jaxbElement = null;
            try {
                jaxbElement = (JAXBElement<TransactionType>) (jaxbTools.unMarshal(postEntityStream, Constants.WFS200));
            } catch (JAXBException e) {
                throw new OGCException(
                        false,
                        resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERPARSER_FAILED, new Object[] { e
                                .getMessage() }), ExceptionCode.InvalidParameterValue.name(), "Transaction", e);
            }
            transactionType = jaxbElement.getValue();
        } else {
            throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_NULL),
                    ExceptionCode.InvalidParameterValue.name(), "Transaction");
        }
        return transactionType;
    }

    @Override
    public GetPropertyValueType getPropertyValuePrameter() throws OGCException {
        GetPropertyValueType getPropertyValueType;
        if (requestParameters.postEntity() != null) {
            String postXML = XMLTool.toXML(requestParameters.postEntity());
            InputStream postEntityStream = CommonUtil.getStream(postXML);

            JAXBElement<GetPropertyValueType> jaxbElement = null;
            try {
                jaxbElement = (JAXBElement<GetPropertyValueType>) (jaxbTools.unMarshal(postEntityStream,
                        Constants.WFS200));
                getPropertyValueType = jaxbElement.getValue();
            } catch (JAXBException e) {
                throw new OGCException(
                        false,
                        resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERPARSER_FAILED, new Object[] { e
                                .getMessage() }), ExceptionCode.InvalidParameterValue.name(), "GetPropertyValue", e);
            }
        } else if (requestParameters.getParameters() != null && requestParameters.getParameters().size() > 0) {
            // Non-empty key/value parameters are delegated to the GET parser for GetPropertyValue.
            GetPropertyValueGetParameterParser getPropertyValueGetParameterParser = new GetPropertyValueGetParameterParser(
                    requestParameters.getParameters());
            getPropertyValueType = getPropertyValueGetParameterParser.parser();
        } else {
            throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERS_NULL),
                    ExceptionCode.InvalidParameterValue.name(), "GetPropertyValue");
        }
        return getPropertyValueType;
    }

    @Override
    public DescribeStoredQueriesType describeStoredQueriesParameter() throws OGCException {
        DescribeStoredQueriesType describeStoredQueriesType;
        if (requestParameters.postEntity() != null) {
            String postXML = XMLTool.toXML(requestParameters.postEntity());
            InputStream postEntityStream = CommonUtil.getStream(postXML);

            JAXBElement<DescribeStoredQueriesType> jaxbElement = null;
            try {
                jaxbElement = (JAXBElement<DescribeStoredQueriesType>) (jaxbTools.unMarshal(postEntityStream,
                        Constants.WFS200));
                describeStoredQueriesType = jaxbElement.getValue();
            } catch (JAXBException e) {
                throw new OGCException(
                        false,
                        resourceManager.getMessage(WFSResource.WFSREQUEST_PARAMETERPARSER_FAILED, new Object[] { e
                                .getMessage() }), ExceptionCode.InvalidParameterValue.name(), "DescribeStoredQueries",
                        e);
            }

        } else {
            // Key/value path: with no STOREDQUERY_ID parameter, or a blank one, the storedQueryId
            // list is never set on the request.
            describeStoredQueriesType = new DescribeStoredQueriesType();
            List<String> storedQueryIds = new ArrayList<String>();
            String storedQueryIdStrings = requestParameters.getParameters().get(Constants.STOREDQUERY_ID);
            if (StringUtils.isNotBlank(storedQueryIdStrings)) {
                // Ids are split on commas and kept as written, including surrounding spaces and
                // empty entries between commas.
                String[] storedQueryIdStringSegment = storedQueryIdStrings.split(Constants.COMMA);
                for (String string : storedQueryIdStringSegment) {
                    storedQueryIds.add(string);
                }
                describeStoredQueriesType.setStoredQueryId(storedQueryIds);
            }
        }
        return describeStoredQueriesType;
    }

    /**
     * 在解析POST请求的GetFeatureType对象时，将其中包含的PropertyName对应的内容设置到GetFeatureType中去。
     *
     * @param getFeatureType 要设置投影属性的GetFeatureType
     */
    private void applyQueryPropertyProjections(GetFeatureType getFeatureType) {
        // Keyed by the query's typeNames split on single spaces, so a query matches only when its
        // type-name list has the same names in the same order. A later Query with identical
        // typeNames replaces the earlier entry.
        Map<List<String>, List<Object>> propertyMap = new HashMap<List<String>, List<Object>>();

        // 从POST里的XML中提取Query元素下包含的PropertyName元素
        NodeList nodeList = requestParameters.postEntity().getElementsByTagName("Query");
        if (nodeList == null) {
            return;
        }
        String string;
        for (int i = 0; i < nodeList.getLength(); i++) {
            // typeNames is read from the attribute text; blank values are skipped, so such queries
            // keep their unmarshalled form.
            string = nodeList.item(i).getAttributes().getNamedItem("typeNames").getNodeValue();
            if (StringUtils.isBlank(string)) {
                continue; // 不允许 typeNames 缺省
            }
            // Each Query's own PropertyName descendants are collected as QNames, and an entry may
            // hold an empty list.
            propertyMap.put(Arrays.asList(string.split(" ")),
                    parsePropertyNames(((Element) nodeList.item(i)).getElementsByTagName("PropertyName")));
        }
        // With no usable Query elements, the request keeps JAXB's result untouched.
        if (propertyMap.isEmpty()) {
            return;
        }

        // 设置GetFeatureType中的queryType的PropertyName值
        List<JAXBElement<? extends AbstractQueryExpressionType>> abstractQueryExpression = (List) getFeatureType
                .getAbstractQueryExpression();
        // A new list is built in the original order, so non-Query expressions and unmatched
        // queries stay in place.
        List<JAXBElement<? extends AbstractQueryExpressionType>> abstractQueryExpressionForSet = new ArrayList<JAXBElement<? extends AbstractQueryExpressionType>>();
        QueryType queryType;
        for (JAXBElement<? extends AbstractQueryExpressionType> abstractQueryExpressionType : abstractQueryExpression) {
            if (!abstractQueryExpressionType.getDeclaredType().equals(QueryType.class)) {
                // 目前仅处理 QueryType 类型的 Query 元素
                abstractQueryExpressionForSet.add(abstractQueryExpressionType);
                continue;
            }
            queryType = (QueryType) abstractQueryExpressionType.getValue();
            // The lookup uses list equality against the keys built from the attribute.
            List<Object> properties = propertyMap.get(queryType.getTypeNames());
            if (properties == null || properties.isEmpty()) {
                abstractQueryExpressionForSet.add(abstractQueryExpressionType);
                continue;
            }

            // The parsed names are set as the query's projection clause, and the query is
            // rewrapped in a fresh Query JAXBElement from ObjectFactory.
            queryType.setAbstractProjectionClause(properties);
            abstractQueryExpressionForSet.add(new ObjectFactory().createQuery(queryType));
        }
        // Replaces the request's expression list with the rebuilt one.
        getFeatureType.setAbstractQueryExpression((List) abstractQueryExpressionForSet);
    }

    /**
     * Turns PropertyName texts into QNames. Blank texts are skipped, and a null or empty node list
     * gives an empty list.
     */
    private List<Object> parsePropertyNames(NodeList propertyNameNodeList) {
        if (propertyNameNodeList == null || propertyNameNodeList.getLength() == 0) {
            return new ArrayList<Object>();
        }

        List<Object> propertyNames = new ArrayList<Object>();
        for (int i = 0; i < propertyNameNodeList.getLength(); i++) {
            String textContent = propertyNameNodeList.item(i).getTextContent();
            if (StringUtils.isBlank(textContent)) {
                continue; // 不允许 TextContent 值为空
            }
            QName propertyName = null;
            // Text containing ':' or '/' is split on both. The last segment becomes the local
            // part, and everything before its last occurrence, minus the one separator, becomes
            // the prefix, with an empty namespace URI. For example, ns:name gives prefix ns and
            // local part name, while a/b:c gives prefix a/b and local part c.
            if (textContent.indexOf(':') > -1 || textContent.indexOf('/') > -1) {
                String[] split = textContent.split("[/:]");
                String localName = split[split.length - 1];
                String namespace = textContent.substring(0, textContent.lastIndexOf(localName) - 1);
                propertyName = new QName("", localName, namespace);
            } else {
                // Plain names become a QName with no namespace and no prefix.
                propertyName = new QName(textContent);
            }
            propertyNames.add(propertyName);
        }

        return propertyNames;
    }
}
