/*
 * Helpers for a CSW 2.0.2 service. getName strips a namespace prefix from a query element name and
 * maps a few Dublin Core names to other field names. The node helpers return, from DOM nodes, the
 * first element child, the first non-blank attribute or the first child found by name.
 * getTransactionResponse builds a JAXB TransactionResponseType that reports one inserted record,
 * with its brief record built by createBriefRecord from createLiteralElements, createSimpleLiteral
 * and createBoundingBoxElements. All methods are static and keep no state beyond the constants.
 */
package com.torrerio.services.utils;

import com.torrerio.services.util.XMLTool;

import java.io.StringWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.opengis.cat.csw.v_2_0_2.BriefRecordType;
import net.opengis.cat.csw.v_2_0_2.InsertResultType;
import net.opengis.cat.csw.v_2_0_2.TransactionResponseType;
import net.opengis.cat.csw.v_2_0_2.TransactionSummaryType;
import net.opengis.cat.csw.v_2_0_2.dc.elements.SimpleLiteral;
import net.opengis.ows.v_1_0_0.BoundingBoxType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CSWTool {
	public static final String CSW_NAMESPACE_URL = "http://www.opengis.net/cat/csw/2.0.2";
	public static final String INVALIDPARAMETERVALUE = "InvalidParameterValue";
	public static final String OGC_NAMESPACE_URL = "http://www.opengis.net/ogc";
	public static final String CSW_URL = "http://www.opengis.net/cat/csw/2.0.2";
	public static final String DC_URL = "http://purl.org/dc/elements/1.1/";
	public static final String DCT_URL = "http://purl.org/dc/terms/";
	public static final String OWS_URL = "http://www.opengis.net/ows";
	/**
	 * The two private URLs qualify the elements built below: DC_ELEMENTS_URL for identifier and
	 * title, OWS_NAMESPACE_URL for BoundingBox.
	 */
	private static final String DC_ELEMENTS_URL = "http://purl.org/dc/elements/1.1/";
	private static final String OWS_NAMESPACE_URL = "http://www.opengis.net/ows";
	
	/**
     * 获取去掉命名空间并映射后的名称
     * @param name
     * @return
     */
	public static String getName(String name) {
		// name must not be null. Example: "dc:Modified" loses "dc:" at the first colon, then
		// matches "modified" ignoring case and becomes "date"; an unmapped name such as
		// "csw:title" comes back as "title".
		String result = name;
		//去掉命名空间
		int i = result.indexOf(':');
		// Only the text after the first colon is kept, so "a:b:c" yields "b:c".
		if (i != -1) {
			result = result.substring(i + 1);
		}
		//处理
		if ("modified".equalsIgnoreCase(result)) {
			result = "date";
		}
		else if ("identifier".equalsIgnoreCase(result)) {
			result = "id";
		}
		else if ("subject".equalsIgnoreCase(result)) {
			result = "keywords";
		}
		else if ("relation".equals(result)) {
			result = "linkpage";
		}
		return result;
	}
    /**
     * 将node转化未字符串
     * @param node
     * @return
     */
	public static String nodeToText(Node node){
		// A null node yields an empty string; a failing transform returns whatever the writer
		// already holds, which may be partial text.
		StringWriter stringWriter = new StringWriter();
		if(null!=node){
			try {
				//为了解决XXE漏洞，采用以下方式获取工厂
				TransformerFactory tf = TransformerFactory.newInstance("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", null);
				tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD,"");
				tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET,"");
				tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				Transformer trans = tf.newTransformer();
				// Output is the node's markup, indented and without an XML declaration.
				trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");  
				trans.setOutputProperty(OutputKeys.INDENT, "yes");
				trans.transform(new DOMSource(node), new StreamResult(stringWriter));
			} catch (TransformerException e) {
				return stringWriter.toString();
			}
		}
		return stringWriter.toString();
	}
    /**
     * 获取元素的孩子
     * @param e
     * @return
     */
	public static Node getElementChild(Node e) {
		Node child = null;
		if (null != e) {
			// Children are scanned in document order and text, comment and other non-element nodes
			// are skipped; null comes back when e is null or has no element child.
			NodeList list = e.getChildNodes();
			int capacity = list.getLength();
			for (int i = 0; i < capacity; i++) {
				Node node = list.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					return node;
				}
			}
		}
		return child;
	}
	/**
	 * 获得事务过程的相应的xml
     * @return
	 */
	public static TransactionResponseType getTransactionResponse(String id,String title,String type,String boundingBox){
		TransactionResponseType transaction = new TransactionResponseType();
		//事务过程报告
		TransactionSummaryType summary = new TransactionSummaryType();
		// The summary always reports exactly one insert, matching the single brief record added
		// below.
		summary.setTotalInserted(BigInteger.ONE);
		transaction.setTransactionSummary(summary);
		//简单记录
		List<BriefRecordType> briefRecord = new ArrayList<BriefRecordType>();
		briefRecord.add(createBriefRecord(id,title,type,boundingBox));
		InsertResultType insertResult = new InsertResultType();
		insertResult.setBriefRecord(briefRecord);
		List<InsertResultType> insertResults = new ArrayList<InsertResultType>();
		insertResults.add(insertResult);
		transaction.setInsertResult(insertResults);
		return transaction;
	} 
	/**
	 * 从一系列attributeName在当前节点取属性值，返回第一个非空的属性值或者null
	 * @param node 节点 
	 * @param attributeNames 属性名
	 * @return 属性值
	 */
	public static String getXMLNodeAttribute(Node node, String... attributeNames){
		String value = null;
		// A null or empty name list returns null without touching the node.
		if(ArrayUtils.isEmpty(attributeNames)){
			return value;
		}
		// Names are tried in order and the first non-blank value wins; if every value is blank,
		// the value from the last name is returned as it is, which may be blank rather than null.
		for(String attributeName: attributeNames){
			value = XMLTool.getAttribute(node, attributeName);
			if(StringUtils.isNotBlank(value))
				break;
        }
		return value;
	}
	/**
	 * 按顺序取当前节点的孩子节点，返回第一个非null的孩子
	 * @param node 当前节点
	 * @param nodeNames 节点名
	 * @return 找到的第一个节点
	 */
	public static Node getChildNode(Node node, String... nodeNames){
		Node childNode = null;
		if(ArrayUtils.isEmpty(nodeNames)){
			return childNode;
		}
		// Names are tried in order; null comes back if none matches or the list is null or empty.
		for(String nodeName : nodeNames){
			childNode = XMLTool.getChildNode(node, nodeName);
			if(null != childNode)
				break;
		}
		return childNode;
	}
	 /**
     * 构建一个简单记录
     * @return
     */
	private static BriefRecordType createBriefRecord(String id,String title,String type,String boundingBox){
		// Identifier and title become Dublin Core elements, type a bare literal, and the bounding
		// box an OWS element list that is empty when no box string is given.
		BriefRecordType briefRecord = new BriefRecordType();
		//标识符
		briefRecord.setIdentifier(createLiteralElements(id, "identifier", DC_ELEMENTS_URL));
		//标题
		briefRecord.setTitle(createLiteralElements(title, "title", DC_ELEMENTS_URL));
		//类型
		briefRecord.setType(createSimpleLiteral(type));
		//范围
		briefRecord.setBoundingBox(createBoundingBoxElements(boundingBox));
		return briefRecord;
	}
	 /**
     * 构建一个简单文字
     * @return
     */
	private static SimpleLiteral createSimpleLiteral(String content){
		SimpleLiteral simpleLiteral = new SimpleLiteral(); 
		List<Object> simpleLiterals = new ArrayList<Object>();
		simpleLiterals.add(content);
		simpleLiteral.setContent(simpleLiterals);
		return simpleLiteral;
	}
	 /**
     * 构建边界框元元素列表
     * @return
     */
	private static List<JAXBElement<BoundingBoxType>> createBoundingBoxElements(String boundingBox){
		List<JAXBElement<BoundingBoxType>> boundingBoxTypes = new ArrayList<JAXBElement<BoundingBoxType>>();
		// A null or empty string yields an empty list, so the record carries no bounding box.
		if(boundingBox != null && !boundingBox.isEmpty()){
			BoundingBoxType boundingBoxType = new BoundingBoxType();
			// Crs and dimensions stay null; only the two corners are filled.
			boundingBoxType.setCrs(null);
			boundingBoxType.setDimensions(null);
			List<Double> lowerCorner = new ArrayList<Double>();
			// The string must hold at least four comma-separated numbers (west, south, east,
			// north). Extra parts are ignored, fewer throw ArrayIndexOutOfBoundsException and
			// non-numbers throw NumberFormatException. Example: "116.3,39.9,116.5,40.1" gives
			// lower corner [116.3, 39.9] and upper corner [116.5, 40.1].
			String[] bounds = boundingBox.split(",");
			//西经、南纬
			lowerCorner.add(Double.parseDouble(bounds[0]));
			lowerCorner.add( Double.parseDouble(bounds[1]));
			QName name = new QName(OWS_NAMESPACE_URL,"BoundingBox");
			boundingBoxType.setLowerCorner(lowerCorner);
			List<Double> upperCorner = new ArrayList<Double>();
			//东经、北纬
			upperCorner.add( Double.parseDouble(bounds[2]));
			upperCorner.add( Double.parseDouble(bounds[3]));
			boundingBoxType.setUpperCorner(upperCorner);
			
			JAXBElement<BoundingBoxType> value = new JAXBElement<BoundingBoxType>(name, BoundingBoxType.class, boundingBoxType);
			boundingBoxTypes.add(value);
		}
		return boundingBoxTypes;
	}
	  /**
     * 为元数据创建一个元素TypeAttribute
     * @return
     */
	private static List<JAXBElement<SimpleLiteral>> createLiteralElements(String name,String itemName,String url){
		// The value is wrapped in a SimpleLiteral under element itemName in namespace url and
		// returned as a one-item list; ("42", "identifier", DC_ELEMENTS_URL) gives one dc
		// identifier element holding "42".
		QName qName = new QName(url, itemName);
		List<Object> literals = new ArrayList<Object>();
		literals.add(name);
		SimpleLiteral ds = new SimpleLiteral();
	    ds.setContent(literals);
	    JAXBElement<SimpleLiteral> jaxb = new JAXBElement<SimpleLiteral>(qName, SimpleLiteral.class, ds);
	    List<JAXBElement<SimpleLiteral>> values = new ArrayList<JAXBElement<SimpleLiteral>>();
	    values.add(jaxb);
		return values;
	}
}
