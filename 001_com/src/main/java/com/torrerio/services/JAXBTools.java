/*
 * Converts between JAXB-bound objects of the OGC schemas (WPS, CSW, GML, OWS) or the local
 * metadata package and XML text. Each typed marshal overload wraps its object in the root
 * JAXBElement from the matching ObjectFactory. It then builds a new JAXBContext from a prefix
 * through createContext and marshals to indented UTF-8. After that it rewrites namespace prefixes
 * by plain text substitution so that known URIs get fixed prefixes. The polygon and
 * exception-report overloads can write the XML under the server's output/xml directory instead of
 * returning it. unMarshal parses through a SAX reader with external entities and external DTD
 * loading turned off. The class holds no state, and a context is built on every call.
 */
package com.torrerio.services;

import com.torrerio.services.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import net.opengis.cat.csw.v_2_0_2.CapabilitiesType;
import net.opengis.cat.csw.v_2_0_2.DescribeRecordResponseType;
import net.opengis.cat.csw.v_2_0_2.GetDomainResponseType;
import net.opengis.cat.csw.v_2_0_2.GetRecordByIdResponseType;
import net.opengis.cat.csw.v_2_0_2.GetRecordsResponseType;
import net.opengis.cat.csw.v_2_0_2.HarvestResponseType;
import net.opengis.cat.csw.v_2_0_2.ObjectFactory;
import net.opengis.cat.csw.v_2_0_2.TransactionResponseType;
import net.opengis.gml.v_3_2_1.PolygonType;
import net.opengis.ows.v_1_1_0.ExceptionReport;
import net.opengis.wps.v_1_0_0.WPSCapabilitiesType;

/** 
 *  JAXB格式转换工具类
 */
public final class JAXBTools {

    /** WPS规范的XML Schema命名空间前缀 */
    private static final String WPS_PREFIX = "wps";

    /** GML规范的XML Schema命名空间前缀 */
    private static final String GML_PREFIX = "gml";

    /** CSW规范的XML Schema命名空间前缀 */
    private static final String CSW_PREFIX = "csw";

    /** OWS规范的XML Schema命名空间前缀 */
    private static final String OWS_PREFIX = "ows";

    /** GMD规范的XML Schema命名空间前缀 */
    private static final String GMD_PREFIX = "gmd";

    /**
     * 用于阻止初始化本类的实例
     */
    private JAXBTools() {
        // 阻止初始化类实例
    }

    /**
     * 根据规范的前缀名返回JAXB上下文
     * 
     * @param namespacePrefix 规范的XML Schema命名空间前缀
     * @return JAXB上下文对象
     * @throws JAXBException
     */
    private static JAXBContext createContext(String namespacePrefix) throws JAXBException {
        // Any prefix other than gml, csw, ows or gmd, including "wps" and unknown strings, falls
        // through to the WPS context; a null prefix throws NullPointerException at equals.
        JAXBContext jaxbContext = null;
        if (namespacePrefix.equals(GML_PREFIX)) {
            jaxbContext = JAXBContext.newInstance("net.opengis.gml.v_3_2_1");
        } else if (namespacePrefix.equals(CSW_PREFIX)) {
            // The colon-separated package list builds one context that can bind classes from CSW
            // 2.0.2, Filter 1.1.0 and GML 3.1.1 together.
            jaxbContext = JAXBContext.newInstance("net.opengis.cat.csw.v_2_0_2:net.opengis.filter.v_1_1_0:"
                    + "net.opengis.gml.v_3_1_1");
        } else if (namespacePrefix.equals(OWS_PREFIX)) {
            jaxbContext = JAXBContext.newInstance("net.opengis.ows.v_1_1_0");
        } else if (namespacePrefix.equals(GMD_PREFIX)) {
            jaxbContext = JAXBContext.newInstance("com.torrerio.services.csw.metadata");
        } else {
            jaxbContext = JAXBContext.newInstance("net.opengis.wps.v_1_0_0");
        }
        return jaxbContext;
    }

    /**
     * 按JAXB上下文对象将JAVA对象转换为xml字符串
     * 
     * @param obj JAVA对象
     * @param jaxbContext JAXB上下文对象
     * @return xml字符串
     * @throws JAXBException
     * @throws IOException
     */
    @SuppressWarnings("resource")
    private static String marshalToXmlString(Object obj, JAXBContext jaxbContext) throws JAXBException,
            IOException {
        String xmlStr = ""; // XML符串
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        // Indented output; the encoding set next must match the charset used to decode the bytes
        // at toString below.
        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.valueOf(true));
        jaxbMarshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        jaxbMarshaller.marshal(obj, outputStream);
        xmlStr = outputStream.toString("UTF-8");
        // Closing a ByteArrayOutputStream has no effect; the text was already decoded.
        outputStream.close();
        // Marshalling picks its own prefixes, so they are rewritten here to the standard ones.
        return normalizeNamespacePrefixes(xmlStr);
    }

    /**
     * 输出XML文件
     * 
     * @param xmlStr XML字符串
     * @param fileName  输出文件名
     * @throws JAXBException
     * @throws IOException
     */
    private static void writeOutputFile(String xmlStr, String fileName) throws JAXBException, IOException {
        FileOutputStream outputStream = null;
        try {
            // The file always goes under <home>/output/xml/ with fileName appended as given, so a
            // name containing subdirectories lands in nested folders.
            String iserverHome = Tool.getIserverHome();
            File outputFile = new File(iserverHome + "/output/xml/" + fileName);
            if (!outputFile.getParentFile().exists()) {
                if (!outputFile.getParentFile().mkdirs()) {
                    return;
                }
            }
            outputStream = new FileOutputStream(outputFile);
            outputStream.write(xmlStr.getBytes("UTF-8"));
            outputStream.flush();
        } catch (FileNotFoundException e) {
            return;
        } finally {
            // Only a stream that was actually opened is closed; an IOException from write or close
            // still reaches the caller.
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * 对XML字符串中的命名空间的前缀名标准化<br>
     * 
     * @param xmlStr XML字符串
     * @return 返回标准化后的XML字符串
     */
    private static String normalizeNamespacePrefixes(String xmlStr) {
        //the order of the replaceNamespacePrefix calls determines the final output string order.
        
        // 将XML的命名空间前缀名按照WPS规范进行标准化
        xmlStr = replaceNamespacePrefix(xmlStr, "http://www.opengis.net/wps/1.0.0", WPS_PREFIX);
        xmlStr = replaceNamespacePrefix(xmlStr, "http://www.opengis.net/ows", OWS_PREFIX);
        xmlStr = replaceNamespacePrefix(xmlStr, "http://www.w3.org/1999/xlink", "xlink");
        xmlStr = replaceNamespacePrefix(xmlStr, "http://www.w3.org/2001/XMLSchema-instance", "xsi");
        xmlStr = replaceNamespacePrefix(xmlStr, "http://www.opengis.net/gml", GML_PREFIX);
        // 将XML的命名空间前缀名按照CSW规范进行标准化
        xmlStr = replaceNamespacePrefix(xmlStr, "http://www.opengis.net/cat/csw/2.0.2", CSW_PREFIX);
        xmlStr = replaceNamespacePrefix(xmlStr, "http://www.opengis.net/ogc", "ogc");
        xmlStr = replaceNamespacePrefix(xmlStr, "http://www.torrerio.com/services/csw/gmd", GMD_PREFIX);
        xmlStr = replaceNamespacePrefix(xmlStr, "http://purl.org/dc/elements/1.1/", "dc");
        xmlStr = replaceNamespacePrefix(xmlStr, "http://purl.org/dc/terms/", "dct");
        return xmlStr;
    }

    /**
     * 用指定的命名空间前缀标准名替换XML字符串中对应命名空间的原前缀名
     * 
     * @param xmlStr XML字符串
     * @param namespaceUri 命名空间
     * @param standardPrefix 指定的命名空间前缀标准名
     * @return 替换后的XML字符串
     */
    private static String replaceNamespacePrefix(String xmlStr, String namespaceUri, final String standardPrefix) {
        String nsAttribute = "xmlns";
        String nsSeparator = ":";
        // Without any namespace declaration there is no prefix to learn, so the text is returned
        // unchanged.
        if (!xmlStr.contains(nsAttribute)) {
            return xmlStr;
        }

        // 指定的命名空间URI在XML中的位置
        int namespaceStartIndex = xmlStr.indexOf(namespaceUri);
        // -1 means the URI is absent; index 0 cannot have a declaration before it. Only the first
        // occurrence of the URI is examined.
        if (namespaceStartIndex <= 0) {
            return xmlStr;
        }
        String namespaceDeclaStr = xmlStr.substring(0, namespaceStartIndex);
        // 指定命名空间的前缀声明
        namespaceDeclaStr = namespaceDeclaStr.substring(namespaceDeclaStr.lastIndexOf(nsAttribute));
        // A default declaration 'xmlns="..."' leaves no colon in the fragment, because the URI's
        // own "http:" is cut off, so default namespaces are not renamed.
        if (namespaceDeclaStr.indexOf(nsSeparator) == -1) {
            return xmlStr;
        }

        // 指定命名空间的原前缀名
        String originalPrefix = namespaceDeclaStr.substring(namespaceDeclaStr.indexOf(nsSeparator) + 1,
                namespaceDeclaStr.indexOf('='));
        // 指定的命名空间存在前缀名
        if (!originalPrefix.isEmpty()) {
            // Continuing the example, the prefix is "ns2": ":ns2" becomes ":wps", which renames
            // the declaration to xmlns:wps. replaceAll treats the prefix as a regular expression.
            xmlStr = xmlStr.replaceAll(nsSeparator + originalPrefix, nsSeparator + standardPrefix);
            // When the prefixes differ only in case, the step that renames the element names is
            // skipped.
            if (!originalPrefix.equalsIgnoreCase(standardPrefix)) {
                // Renames element and attribute names, for example '<ns2:' to '<wps:'. It repeats
                // until no "ns2:" text remains anywhere in the document.
                while (xmlStr.contains(originalPrefix + nsSeparator)) {
                    xmlStr = xmlStr.replaceAll(originalPrefix + nsSeparator, standardPrefix + nsSeparator);
                }
            }
        }
        return xmlStr;
    }

    /**
     * 删除输出的XML文件
     * 
     * @param fileName  文件名
     * @return 是删除的true，否则false
     */
    public static boolean deleteFile(String fileName) {
        // Uses the same directory as writeOutputFile; returns false both when the file is absent
        // and when the deletion fails.
        String iserverHome = Tool.getIserverHome();
        File deleteFile = new File(iserverHome + "/output/xml/" + fileName);
        if (deleteFile.exists()) {
            return deleteFile.delete();
        } else {
            return false;
        }
    }

    /**
     * 按指定的规范类型将JAVA对象转换为xml字符串
     * 
     * @param obj JAVA对象
     * @param namespacePrefix 指定的规范类型
     * @return xml字符串
     * @throws JAXBException
     * @throws IOException
     */
    public static String marshal(Object obj, String namespacePrefix) throws JAXBException, IOException {
        // The object goes to JAXB as it is, so it must already be a root element or a JAXBElement,
        // or marshalling throws.
        return marshalToXmlString(obj, createContext(namespacePrefix));
    }

    /**
     * 将DescribeRecord响应对象转换为xml字符串
     * 
     * @param obj DescribeRecord响应对象
     * @return xml字符串
     * @throws JAXBException
     * @throws IOException
     */
    public static String marshal(DescribeRecordResponseType obj) throws JAXBException, IOException {
        // The factory wraps the response in its CSW root element, so the marshaller has an element
        // name to write.
        ObjectFactory objFactory = new ObjectFactory();
        JAXBElement<DescribeRecordResponseType> element = objFactory.createDescribeRecordResponse(obj);
        return marshalToXmlString(element, createContext(CSW_PREFIX));
    }

    /**
     * 将GetRecords响应对象转换为xml字符串
     * 
     * @param obj GetRecords响应对象
     * @return xml字符串
     * @throws JAXBException
     * @throws IOException
     */
    public static String marshal(GetRecordsResponseType obj) throws JAXBException, IOException {
        ObjectFactory objFactory = new ObjectFactory();
        JAXBElement<GetRecordsResponseType> element = objFactory.createGetRecordsResponse(obj);
        return marshalToXmlString(element, createContext(CSW_PREFIX));
    }

    /**
     * 将GetRecordById响应对象转换为xml字符串
     * 
     * @param obj GetRecordById响应对象
     * @return xml字符串
     * @throws JAXBException
     * @throws IOException
     */
    public static String marshal(GetRecordByIdResponseType obj) throws JAXBException, IOException {
        ObjectFactory objFactory = new ObjectFactory();
        JAXBElement<GetRecordByIdResponseType> element = objFactory.createGetRecordByIdResponse(obj);
        return marshalToXmlString(element, createContext(CSW_PREFIX));
    }

    /**
     * 将GetDomain响应对象转换为xml字符串
     * 
     * @param obj GetDomain响应对象
     * @return xml字符串
     * @throws JAXBException
     * @throws IOException
     */
    public static String marshal(GetDomainResponseType obj) throws JAXBException, IOException {
        ObjectFactory objFactory = new ObjectFactory();
        JAXBElement<GetDomainResponseType> element = objFactory.createGetDomainResponse(obj);
        return marshalToXmlString(element, createContext(CSW_PREFIX));
    }

    /**
     * 将Harvest响应对象转换为xml字符串
     * 
     * @param obj Harvest响应对象
     * @return xml字符串
     * @throws JAXBException
     * @throws IOException
     */
    public static String marshal(HarvestResponseType obj) throws JAXBException, IOException {
        ObjectFactory objFactory = new ObjectFactory();
        JAXBElement<HarvestResponseType> element = objFactory.createHarvestResponse(obj);
        return marshalToXmlString(element, createContext(CSW_PREFIX));
    }

    /**
     * 将Transaction响应对象转换为xml字符串
     * 
     * @param obj Transaction响应对象
     * @return xml字符串
     * @throws JAXBException
     * @throws IOException
     */
    public static String marshal(TransactionResponseType obj) throws JAXBException, IOException {
        ObjectFactory objFactory = new ObjectFactory();
        JAXBElement<TransactionResponseType> element = objFactory.createTransactionResponse(obj);
        return marshalToXmlString(element, createContext(CSW_PREFIX));
    }

    /**
     * 将WPSCapabilities对象转换为xml字符串
     * 
     * @param obj WPSCapabilities对象
     * @return xml字符串
     * @throws JAXBException
     * @throws IOException
     */
    public static String marshal(WPSCapabilitiesType obj) throws JAXBException, IOException {
        // Uses the WPS ObjectFactory, written with its full name because the CSW one is the
        // imported ObjectFactory.
        net.opengis.wps.v_1_0_0.ObjectFactory objFactory = new net.opengis.wps.v_1_0_0.ObjectFactory();
        JAXBElement<WPSCapabilitiesType> element = objFactory.createCapabilities(obj);
        return marshalToXmlString(element, createContext(WPS_PREFIX));
    }

    /**
     * 将Capabilities对象转换为xml字符串
     * 
     * @param obj Capabilities对象
     * @return xml字符串
     * @throws JAXBException
     * @throws IOException
     */
    public static String marshal(CapabilitiesType obj) throws JAXBException, IOException {
        // CSW capabilities, which differ from the WPS capabilities above; this one uses the CSW
        // factory and context.
        ObjectFactory objFactory = new ObjectFactory();
        JAXBElement<CapabilitiesType> element = objFactory.createCapabilities(obj);
        return marshalToXmlString(element, createContext(CSW_PREFIX));
    }

    /**
     * 将GML:PolygonType对象转换为xml字符串
     * 
     * @param obj GML:PolygonType对象
     * @param fileName  输出文件名
     * @param isOutPutFile  是否输出文件
     * @return xml字符串
     * @throws JAXBException
     * @throws IOException
     */
    public static String marshal(PolygonType obj, String fileName, boolean isOutPutFile) throws JAXBException,
            IOException {
        net.opengis.gml.v_3_2_1.ObjectFactory objFactory = new net.opengis.gml.v_3_2_1.ObjectFactory();
        JAXBElement<PolygonType> element = objFactory.createPolygon(obj);
        String xmlStr = marshalToXmlString(element, createContext(GML_PREFIX));
        // When writing to a file, null is returned and the XML exists only on disk; otherwise
        // fileName is ignored.
        if (isOutPutFile) {
            writeOutputFile(xmlStr, fileName);
            return null;
        } else {
            return xmlStr;
        }
    }

    /**
     * 将ExceptionReport对象转换为xml并输出到文件
     * 
     * @param obj ExceptionReport对象
     * @param fileName  输出文件名
     * @throws JAXBException
     * @throws IOException
     */
    public static void marshal(ExceptionReport obj, String fileName) throws JAXBException, IOException {
        // Marshalled without wrapping and with the WPS context; the result is only written to the
        // file, and nothing is returned.
        String xmlStr = marshalToXmlString(obj, createContext(WPS_PREFIX));
        writeOutputFile(xmlStr, fileName);
    }

    /**
     * 将xml字符串转换为JAVA对象
     * 
     * @param xmlStrInputStream 加载到JAXB上下文的xml字符串输入流
     * @param jaxbContextName  JAXB上下文
     * @return JAVA对象
     * @throws JAXBException
     */
    public static Object unMarshal(InputStream xmlStrInputStream, String jaxbContextName) throws JAXBException {
        // jaxbContextName goes through the same prefix mapping as createContext, so an unknown
        // name unmarshals with the WPS context.
        Unmarshaller jaxbUnmarshaller = createContext(jaxbContextName).createUnmarshaller();

        return null != jaxbUnmarshaller ? jaxbUnmarshaller.unmarshal(createSecureSource(xmlStrInputStream))
                : jaxbUnmarshaller;
    }

    /**
     * 创建不解析外部实体的XML输入源
     * 
     * @param xmlStrInputStream xml字符串输入流
     * @return XML输入源
     * @throws JAXBException
     */
    private static Source createSecureSource(InputStream xmlStrInputStream) throws JAXBException {
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // JAXB needs namespace-aware parsing to match elements to their schema packages.
            parserFactory.setNamespaceAware(true);
            // These switches stop the parser from fetching external general entities, external
            // parameter entities and external DTDs. The last one is an Apache parser feature name.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            return new SAXSource(xmlReader, new InputSource(xmlStrInputStream));
        } catch (ParserConfigurationException e) {
            throw new JAXBException(e);
        } catch (SAXException e) {
            throw new JAXBException(e);
        }
    }

}
