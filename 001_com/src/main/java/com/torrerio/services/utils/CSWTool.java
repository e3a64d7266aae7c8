/*
 * Static helpers for a CSW 2.0.2 catalogue service: turning prefixed field keys into plain names,
 * reading DOM nodes with fallbacks among several names, and building the JAXB transaction response
 * for one inserted record. The response is assembled top-down: a summary counting one insert, one
 * insert result, and one brief record whose identifier, title, type and bounding box come from the
 * caller's strings.
 */
package com.torrerio.services.utils;

import com.torrerio.services.util.XMLTool;

import java.io.StringWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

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

/**
 * CSW服务工具类
 */
public class CSWTool {

  public static final String CSW_NAMESPACE_URL = "http://www.opengis.net/cat/csw/2.0.2";

  public static final String INVALIDPARAMETERVALUE = "InvalidParameterValue";

  public static final String OGC_NAMESPACE_URL = "http://www.opengis.net/ogc";

  // CSW的名称空间
  public static final String CSW_URL = "http://www.opengis.net/cat/csw/2.0.2";

  // DC字段的名称空间
  public static final String DC_URL = "http://purl.org/dc/elements/1.1/";

  // DC限制名称空间，如字段modified
  public static final String DCT_URL = "http://purl.org/dc/terms/";

  // OWS/BBOX的名称空间
  public static final String OWS_URL = "http://www.opengis.net/ows";

  // dc字段的名称空间
  private static final String DC_NAMESPACE = "http://purl.org/dc/elements/1.1/";

  // ows字段的名称空间
  private static final String OWS_NAMESPACE = "http://www.opengis.net/ows";

  /**
   * 从带前缀的字符串中提取名字
   * 
   * @param key - 带前缀的字符串
   * @return - 名字
   */
  public static String getName(String key) {
    // Only text after the first colon is kept (dct:modified gives modified, a:b:c gives b:c), then
    // four DC names are renamed. The first three match ignoring case, but relation only matches
    // exactly, so Relation comes back unchanged. key must not be null.
    String temp = key;
    int pos = temp.indexOf(':');
    if (pos != -1) {
      temp = temp.substring(pos + 1);
    }
    if ("modified".equalsIgnoreCase(temp)) {
      temp = "date";// 把modified DC限制模式，转成DC通用模式date
    } else if ("identifier".equalsIgnoreCase(temp)) {
      temp = "id";// 把identifier DC限制模式，转成DC通用模式id
    } else if ("subject".equalsIgnoreCase(temp)) {
      temp = "keywords";
    } else if ("relation".equals(temp)) {
      temp = "linkpage";
    }
    return temp;
  }


  /**
   * 获取一个xml dom节点解析文本
   * 
   * @param temAccessor - xml dom节点
   * @return - 节点文本
   */
  public static String nodeToText(Node temAccessor) {
    // A null node gives an empty string, and a failed serialization returns whatever was written
    // so far instead of an error. Output is indented and has no XML declaration.
    StringWriter sw = new StringWriter();
    try {
      if (temAccessor != null) {
        Transformer serializer = TransformerFactory.newInstance().newTransformer();
        // Setup indenting to "pretty print"
        serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        serializer.setOutputProperty(OutputKeys.INDENT, "yes");
        serializer.transform(new DOMSource(temAccessor), new StreamResult(sw));
      }
    } catch (TransformerException e) {
      return sw.toString();
    }
    return sw.toString();
  }

  /**
   * 获取节点的第一个元素子节点(非文本，注释等等)
   * 
   * @param parent - 父节点
   * @return - 元素子节点，没有时返回null
   */
  public static Node getElementChild(Node parent) {
    // Only direct children are checked, in document order. Text, comment and other non-element
    // nodes are skipped, and null comes back for a null parent.
    if (parent != null) {
      NodeList nl = parent.getChildNodes();
      int len = nl.getLength();
      for (int i = 0; i < len; i++) {
        Node node = nl.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          return node;
        }
      }
    }
    return null;
  }

  /**
   * 创建txn xml响应对象.
   * 
   * @return txn xml root对象.
   */
  public static TransactionResponseType getTransactionResponse(String recordId, String title,
      String typeName, String bbox) {
    // The summary reports one insert, matching the single brief record in the single insert
    // result.
    TransactionResponseType trs = new TransactionResponseType();
    TransactionSummaryType tst = new TransactionSummaryType();
    tst.setTotalInserted(BigInteger.ONE);
    trs.setTransactionSummary(tst);
    List<BriefRecordType> listBrt = new ArrayList<BriefRecordType>();
    listBrt.add(buildBriefRecord(recordId, title, typeName, bbox));
    // 插入返回类型
    InsertResultType insertResultType = new InsertResultType();
    insertResultType.setBriefRecord(listBrt);
    List<InsertResultType> listInrt = new ArrayList<InsertResultType>();
    listInrt.add(insertResultType);
    trs.setInsertResult(listInrt);
    return trs;
  }

  /**
   * 从节点获取属性，若属性为空，则尝试获取另一个属性
   * 
   * @param node - 节点
   * @param attrs - 依次尝试的属性名
   * @return - 第一个非空的属性值
   */
  public static String getXMLNodeAttribute(Node node, String... attrs) {
    // Names are tried in order and the first non-blank value wins. If none is non-blank, the value
    // read for the last name is returned, which may be null, empty or whitespace; no names gives
    // null.
    String result = null;
    // 若属性为空，则尝试获取另一个属性
    if (ArrayUtils.isEmpty(attrs)) {
      return result;
    }
    for (String attr : attrs) {
      result = XMLTool.getAttribute(node, attr);
      if (StringUtils.isNotBlank(result)) {
        break;
      }
    }
    return result;
  }

  /**
   * 从节点中查找一个子节点，若子节点有多个标志名称，则一次只尝试一个标志名称
   * 
   * @param node - 节点
   * @param names - 依次尝试的子节点名称
   * @return - 找到的第一个子节点
   */
  public static Node getChildNode(Node node, String... names) {
    // Returns the first child found for the names in order, or null when no names are given or
    // none is found.
    Node result = null;
    if (ArrayUtils.isEmpty(names)) {
      return result;
    }
    for (String name : names) {
      result = XMLTool.getChildNode(node, name);
      if (result != null) {
        break;
      }
    }
    return result;
  }

  // 构建一个BREIF
  private static BriefRecordType buildBriefRecord(String recordId, String title, String typeName,
      String bbox) {
    // Identifier and title are wrapped as dc-namespace elements, while type is set as a bare
    // SimpleLiteral.
    BriefRecordType brt = new BriefRecordType();
    // 设置identifier
    brt.setIdentifier(buildElementList(recordId, "identifier", DC_NAMESPACE));
    // 设置title
    brt.setTitle(buildElementList(title, "title", DC_NAMESPACE));
    // 设置type
    brt.setType(buildSimpleLiteral(typeName));
    // 设置bounding box
    brt.setBoundingBox(buildBoundingBoxList(bbox));
    return brt;
  }

  private static SimpleLiteral buildSimpleLiteral(String text) {
    SimpleLiteral sl = new SimpleLiteral();
    List<Object> listObjs = new ArrayList<Object>();
    listObjs.add(text);
    sl.setContent(listObjs);
    return sl;
  }

  private static List<JAXBElement<BoundingBoxType>> buildBoundingBoxList(String bbox) {
    List<JAXBElement<BoundingBoxType>> listBound = new ArrayList<JAXBElement<BoundingBoxType>>();
    // bbox is read as minx,miny,maxx,maxy, so "1,2,3,4" gives lower corner [1.0, 2.0] and upper
    // [3.0, 4.0]. Fewer than four parts throws ArrayIndexOutOfBoundsException, a non-number throws
    // NumberFormatException, and parts after the fourth are ignored. A null or empty bbox yields
    // an empty list.
    if (bbox != null && !bbox.isEmpty()) {
      BoundingBoxType bt = new BoundingBoxType();
      bt.setCrs(null);
      bt.setDimensions(null);
      List<Double> bdl = new ArrayList<Double>();
      String[] bboxArr = bbox.split(",");
      bdl.add(Double.parseDouble(bboxArr[0]));
      bdl.add(Double.parseDouble(bboxArr[1]));
      QName qName = new QName(OWS_NAMESPACE, "BoundingBox");
      bt.setLowerCorner(bdl);
      bdl = new ArrayList<Double>();
      bdl.add(Double.parseDouble(bboxArr[2]));
      bdl.add(Double.parseDouble(bboxArr[3]));
      bt.setUpperCorner(bdl);
      JAXBElement<BoundingBoxType> jeb =
          new JAXBElement<BoundingBoxType>(qName, BoundingBoxType.class, bt);
      listBound.add(jeb);
    }
    return listBound;
  }

  private static List<JAXBElement<SimpleLiteral>> buildElementList(String identifierStr,
      String dcType, String namespace) {
    // Returns a one-item list holding an element named namespace:dcType, whose literal content is
    // the given text.
    QName qName = new QName(namespace, dcType);
    List<Object> list = new ArrayList<Object>();
    list.add(identifierStr);
    SimpleLiteral sl = new SimpleLiteral();
    sl.setContent(list);
    JAXBElement<SimpleLiteral> element = new JAXBElement<SimpleLiteral>(qName, SimpleLiteral.class,
        sl);
    List<JAXBElement<SimpleLiteral>> listElement = new ArrayList<JAXBElement<SimpleLiteral>>();
    listElement.add(element);
    return listElement;
  }
}
