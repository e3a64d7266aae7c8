/*
 * Converts a parsed XML GetRecords request (the POST binding) into a GetRecordsType and an
 * SQL-style where clause. The constructor only stores the Document; init() rejects a null
 * document, then buildGetRecords checks the GetRecords element, copies its attributes and builds
 * one QueryType through the parse helpers. An ogc:Filter under Constraint is read by
 * FilterReaderCSW and turned by FilterParserCSW into the string that getFilterExpression returns.
 * getEchoedRequestObject returns the document's root element, so it needs a non-null document.
 */
package com.torrerio.services.csw.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.csw.FilterParserCSW;
import com.torrerio.services.csw.FilterReaderCSW;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterReader;
import com.torrerio.services.ogc.filter.Parameters;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.CSWTool;

import java.math.BigInteger;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import net.opengis.cat.csw.v_2_0_2.ElementSetNameType;
import net.opengis.cat.csw.v_2_0_2.ElementSetType;
import net.opengis.cat.csw.v_2_0_2.GetRecordsType;
import net.opengis.cat.csw.v_2_0_2.QueryType;
import net.opengis.cat.csw.v_2_0_2.ResultType;
import net.opengis.filter.v_1_1_0.PropertyNameType;
import net.opengis.filter.v_1_1_0.SortByType;
import net.opengis.filter.v_1_1_0.SortOrderType;
import net.opengis.filter.v_1_1_0.SortPropertyType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * GenerateRecords的post方法实现
 * 
 */
public class GenerateRecordsByPOST extends AbstractGenerateRecords {
	// CSOFF
	private static final String[] recordTypeNames = { "csw:Record", "Record" };
	/**
	 * Allowed outputFormat values; validateGetRecordsNode needs an exact, case-sensitive match.
	 */
	private static final String[] outputFormats = { "application/xml", "text/xml" };
	/**
	 * Stays null until init() has run.
	 */
	private GetRecordsType getRecords = null;
	/**
	 * Stays null when the request has no ogc:Filter or the reader returns no filter.
	 */
	private String whereClause = null;
	private Document document;

	private GenerateRecordsByPOST() {

	}
	public GenerateRecordsByPOST(Document document) {
		this();
		this.document = document;
	}

	// CSON
	@Override
	protected GetRecordsType getParameter() {
		return getRecords;
	}

	@Override
	protected String getFilterExpression() {
		return whereClause;
	}

	/**
	 * post方式发布进行参数解析，变换
	 * 
	 * @throws OGCException
	 */
	@Override
	public void init() throws OGCException {
		if (document == null) {
			throw new OGCException("Post entity should be xml");
		}
		// Every getter besides getEchoedRequestObject reads state that only this call fills in.
		buildGetRecords();
	}

	@Override
	protected Object getEchoedRequestObject() {
		return this.document.getDocumentElement();
	}

	// CSOFF 屏蔽方法的Cyclomatic复杂度过大
	private void buildGetRecords() throws OGCException {
		// CSON
		this.getRecords = new GetRecordsType(); // getRecords标签的属性值
		// 验证post是否有效
		Node getRecordsNode = CSWTool.getChildNode(document, new String[] { "GetRecords", "csw:GetRecords" });
		// Runs before any attribute is read, so a missing GetRecords node or an unsupported output
		// format or schema stops the build early.
		validateGetRecordsNode(getRecordsNode);
		// 请求id
		String requestID = XMLTool.getAttribute(getRecordsNode, "requestId");
		if (StringUtils.isNotBlank(requestID)) {
			getRecords.setRequestId(requestID);
		}
		// 结果类型
		String resultType = XMLTool.getAttribute(getRecordsNode, "resultType");
		if (StringUtils.isNotBlank(resultType)) {
			ResultType resultTypeEnum = null;
			resultTypeEnum = ResultType.HITS;
			// The attribute is upper-cased before the lookup, so "results" becomes RESULTS; an
			// unknown name throws IllegalArgumentException.
			resultTypeEnum = Enum.valueOf(ResultType.class, resultType.toUpperCase());
			getRecords.setResultType(resultTypeEnum);
		}

		String startPosition = XMLTool.getAttribute(getRecordsNode, "startPosition");
		if (StringUtils.isNotBlank(startPosition)) {
			getRecords.setStartPosition(new BigInteger(startPosition));
		}

		String maxRecords = XMLTool.getAttribute(getRecordsNode, "maxRecords");
		if (StringUtils.isNotBlank(maxRecords)) {
			// A non-numeric attribute makes BigInteger throw NumberFormatException; when the
			// attribute is absent, 10 records is the default.
			getRecords.setMaxRecords(new BigInteger(maxRecords));
		} else {
			getRecords.setMaxRecords(BigInteger.valueOf(10));
		}

		Node queryNode = CSWTool.getChildNode(getRecordsNode, new String[] { "Query", "csw:Query" });
		if (queryNode != null) {
			// 解析xml查询条件
			QueryType queryType = new QueryType();
			// Throws before any other query part is built if typeNames is missing or names a type
			// outside recordTypeNames.
			parseTypeNames(queryType, queryNode);
			parseElementNames(queryType, queryNode);
			Node elementSetNameNode = CSWTool.getChildNode(queryNode, new String[] { "ElementSetName",
					"csw:ElementSetName" });
			if (elementSetNameNode != null) {
				String elementSetName = elementSetNameNode.getTextContent();
				ElementSetNameType elementSetNameType = new ElementSetNameType();
				// The text is upper-cased but not trimmed, so "brief" maps to BRIEF; text with
				// surrounding whitespace or an unknown name throws IllegalArgumentException.
				elementSetNameType.setValue(Enum.valueOf(ElementSetType.class, elementSetName.toUpperCase()));
				queryType.setElementSetName(elementSetNameType);
			}
			parseSortBy(queryType, queryNode);

			QName qname = new QName("http://www.opengis.net/cat/csw/2.0.2", "queryType");
			JAXBElement<QueryType> q = new JAXBElement<QueryType>(qname, QueryType.class, queryType);
			this.getRecords.setAbstractQuery(q);
		}

		// The Constraint is looked up under the Query node, and only a child named exactly
		// "ogc:Filter" is read from it.
		Node constraintNode = CSWTool.getChildNode(queryNode, new String[] { "Constraint", "csw:Constraint" });
		if (constraintNode != null) {

			Node filterNode = XMLTool.getChildNode(constraintNode, "ogc:Filter");
			if (filterNode != null) {
				FilterReader filterReader = new FilterReaderCSW();
				Filter filter = filterReader.read((Element) filterNode);
				if (filter != null) {
					// The where clause is built with a Parameters object wrapping null.
					Parameters nullParameters = new Parameters(null);
					this.whereClause = FilterParserCSW.createWhereClause(filter, nullParameters);
				}
			}
		}
	}

	/**
	 * 获取typeNames标签属性值
	 * 
	 * @param queryType
	 * @param queryNode
	 * @throws OGCException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void parseTypeNames(QueryType queryType, Node queryNode) throws OGCException {
		// The attribute is read under either its plain or its csw-prefixed name.
		String typeNames = CSWTool.getXMLNodeAttribute(queryNode, new String[] { "typeNames", "csw:typeNames" });
		if (StringUtils.isBlank(typeNames)) {
			throw new OGCException("parameter typeNames is needed");
		}
		List list = new ArrayList();
		// Names are not trimmed, so "csw:Record,Record" passes while "csw:Record, Record" fails on
		// " Record" with an InvalidParameterValue error.
		for (String name : typeNames.split(",")) {
			if (!ArrayUtils.contains(recordTypeNames, name)) {
				throw new OGCException(false, String.format("%s cannot be queried!", name), "InvalidParameterValue",
						null);
			}

			list.add(new QName("http://www.opengis.net/cat/csw/2.0.2", name));
		}
		queryType.setTypeNames(list);
	}

	/**
	 * 获取ElementName标签属性值
	 * 
	 * @param queryType
	 * @param queryNode
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void parseElementNames(QueryType queryType, Node queryNode) {
		// Only children with the exact name "csw:ElementName" are read; each one's text is passed
		// through CSWTool.getName before it becomes a QName.
		Node[] elementNames = XMLTool.getChildNodes(queryNode, "csw:ElementName");
		List list = new ArrayList();
		for (int i = 0; elementNames != null && i < elementNames.length; i++) {
			QName qname = new QName("http://www.opengis.net/cat/csw/2.0.2", CSWTool.getName(elementNames[i].getTextContent()));
			list.add(qname);
		}
		// When the query has no element names, the list set here is empty.
		queryType.setElementName(list);
	}

	/**
	 * 获取SortBy标签属性值
	 * 
	 * @param queryType
	 * @param queryNode
	 */
	private void parseSortBy(QueryType queryType, Node queryNode) {
		List<SortPropertyType> list = new ArrayList<SortPropertyType>();
		// A plain "SortBy" child, whose text is the property and whose sortOrder attribute gives
		// the direction, takes precedence over the ogc:SortBy form below.
		Node sortByNode = CSWTool.getChildNode(queryNode, new String[] { "SortBy" });
		if (sortByNode != null) {
			String property = sortByNode.getTextContent();
			String sortOrder = "";
			NamedNodeMap attrs = sortByNode.getAttributes();
			Node namedItem = attrs.getNamedItem("sortOrder");
			if (namedItem != null) {
				sortOrder = namedItem.getNodeValue();
			}
			addSortProperty(list, property, sortOrder);
		} else {
			Node sortBy = CSWTool.getChildNode(queryNode, new String[] { "ogc:SortBy" });
			if (sortBy != null) {
				// Each ogc:SortProperty supplies its property from ogc:PropertyName and an
				// optional ogc:SortOrder, and adds one sort entry in document order.
				Node sortPropertys[] = XMLTool.getChildNodes(sortBy, "ogc:SortProperty");
				for (int i = 0; sortPropertys != null && i < sortPropertys.length; i++) {
					Node sortNode = sortPropertys[i];
					String property = CSWTool.getChildNode(sortNode, new String[] { "ogc:PropertyName" })
							.getTextContent();
					String sortOrder = "";
					Node sortOrderNode = CSWTool.getChildNode(sortNode, new String[] { "ogc:SortOrder" });
					if (sortOrderNode != null) {
						sortOrder = sortOrderNode.getTextContent();
					}
					addSortProperty(list, property, sortOrder);
				}
			}
		}
		// With no sort entries, no SortBy is set on the query.
		if (list.size() == 0) {
			return;
		}
		SortByType sortByType = new SortByType();
		sortByType.setSortProperty(list);
		queryType.setSortBy(sortByType);
	}

	/**
	 * 添加SortProperty子标签
	 * 
	 * @param list
	 * @param property
	 * @param sortOrder
	 */
	private void addSortProperty(List<SortPropertyType> list, String property, String sortOrder) {
		SortPropertyType sortProperty = new SortPropertyType();
		PropertyNameType propertyName = new PropertyNameType();
		// The property text is passed through CSWTool.getName and stored as the single content
		// item of the property name.
		propertyName.setContent(Arrays.asList(new Serializable[] { CSWTool.getName(property) }));
		sortProperty.setPropertyName(propertyName);
		// Only "DESC" in any case gives DESC; anything else, including an empty order, gives ASC,
		// so "desc" is DESC and "" is ASC.
		if ("DESC".equalsIgnoreCase(sortOrder)) {
			sortProperty.setSortOrder(SortOrderType.DESC);
		} else {
			sortProperty.setSortOrder(SortOrderType.ASC);
		}
		list.add(sortProperty);
	}

	/**
	 * 验证post内容是否有效
	 * 
	 * @param getRecordNode
	 * @throws OGCException
	 */
	private void validateGetRecordsNode(Node getRecordNode) throws OGCException {

		if (getRecordNode == null) {
			throw new OGCException("Invalid post entity. GetRecords node not found");
		}
		// When present, outputFormat must equal "application/xml" or "text/xml" exactly.
		String outputFormat = XMLTool.getAttribute(getRecordNode, "outputFormat");
		if (StringUtils.isNotBlank(outputFormat)) {
			if (!ArrayUtils.contains(outputFormats, outputFormat)) {
				throw new OGCException(false, String.format("Outputformat %s not support!", outputFormat),
						"InvalidParameterValue", null);
			}
		}
		String outputSchema = XMLTool.getAttribute(getRecordNode, "outputSchema");
		if (StringUtils.isNotBlank(outputSchema)) {
			// When present, outputSchema must be exactly the CSW 2.0.2 namespace URI.
			if (!"http://www.opengis.net/cat/csw/2.0.2".equals(outputSchema)) {
				throw new OGCException(false, String.format("OutputSchema %s not support!", outputSchema),
						"InvalidParameterValue", null);
			}
		}
	}

}
