/*
 * Reads tile-cache scheme files from the cacheScheme folder under the server home and turns each
 * one into a SchemeFileInfo. getSchemeFileNameAndInfo lists the folder and hands each XML file to
 * getPrecacheSchemeInfoFromFile. Two helpers pull either the first matching element's text or the
 * texts of its direct child elements.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.management.SchemeFileInfo;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class PrecacheResourceUtil {
    /**
     * Resolved once when the class loads; the scheme folder path is built from it.
     */
    private static final String iserverHome = Tool.getIserverHome();
    private static final String SCALES_TAG = "Scales";   //缩放集合用到的属性
    private static final String BOUNDS_TAG = "Bounds";   //缓存范围用到的属性

    /**
     * 本方法用于获取预定义方案的名称。
     *
     * @param containSuffix true 方案的名称以".xml"结尾，false 方案名称不以".xml"结尾。
     * @return 方案名称与方案信息 Map<String,SchemeFileInfo>
     * @see #getPrecacheSchemeInfoFromFile
     */
    public static Map<String, SchemeFileInfo> getSchemeFileNameAndInfo(boolean containSuffix) {
        Map<String, SchemeFileInfo> schemeFileInfos = new HashMap<String, SchemeFileInfo>();
        // 方案配置的xml文件路径
        String precacheSchemePath = iserverHome + "/WEB-INF/config/cacheScheme/";
        File file = new File(precacheSchemePath);
        // listFiles returns null when the folder is missing or unreadable, which leaves the map
        // empty.
        File[] files = file.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                // Subfolders and names not ending in '.xml' are skipped; the test is
                // case-sensitive, so 'A.XML' is ignored.
                if (f.isFile() && f.getPath().endsWith(".xml")) {
                    SchemeFileInfo info = getPrecacheSchemeInfoFromFile(f);
                    String name = f.getName();
                    if (!containSuffix) {     // 方案名称是不带后缀的，显示时都不带后缀了
                        // Cuts at the first '.xml', so 'city.xml' becomes 'city'. The names are
                        // HashMap keys, so iteration order is unspecified.
                        name = f.getName().substring(0, name.indexOf(".xml"));
                    }
                    schemeFileInfos.put(name, info);
                }
            }
        }

        return schemeFileInfos;
    }

    /**
     * 根据Scals和Bounds的个数动态创建对象数组
     *
     * @param xmlFile File
     * @return 取得的所有指定节点的值 SchemeFileInfo
     * @see #getChildValues
     */
    public static SchemeFileInfo getPrecacheSchemeInfoFromFile(File xmlFile) {
        SchemeFileInfo pi = new SchemeFileInfo();
        Document doc = XMLTool.parse(xmlFile);
        pi.scales = getChildValues(doc, SCALES_TAG);
        pi.cacheBounds = getChildValues(doc, BOUNDS_TAG);
        pi.cacheImageType = getElementValue(doc, "CacheImageType");
        pi.cacheImageSize = getElementValue(doc, "CacheImageSize");
        String compressRate = getElementValue(doc, "ImageCompress");
        // imageCompress is set only when the tag has text; a non-numeric value throws
        // NumberFormatException.
        if (compressRate != null && !compressRate.equals("")) {
            pi.imageCompress = Integer.parseInt(compressRate);
        }
        // parseBoolean ignores case and returns false for the '' given when the tag is absent.
        pi.isTransparent = Boolean.parseBoolean(getElementValue(doc, "IsTransparent"));
        pi.storageType = getElementValue(doc, "StorageType");
        pi.cacheFormat = getElementValue(doc, "CacheFormat");
        return pi;
    }

    /**
     * 根据路径和Document获取TagName，取得对应的输出内容。
     *
     * @param doc     Document
     * @param tagName TagName
     * @return 对应的输出内容。
     */
    private static String getElementValue(Document doc, String tagName) {
        String val = "";
        NodeList nodes = doc.getElementsByTagName(tagName);
        Node firstNode = nodes.item(0);
        if (firstNode != null) {
            if (firstNode instanceof Element) {
                Element firstEl = (Element) firstNode;
                // Returns the first matching element's first child text untrimmed, or '' when
                // there is none.
                Text data = (Text) firstEl.getFirstChild();
                if (data != null && data.getData() != null) {
                    val = data.getNodeValue();
                }
            }
        }
        return val;
    }

    /**
     * 将所选Child中标签的值到list中。
     *
     * @param doc     Document
     * @param tagName TagName
     * @return 对应标签中的所有信息
     */
    private static String[] getChildValues(Document doc, String tagName) {
        // Only the first Scales or Bounds element is read, and only its direct element children:
        // two children with texts '1000' and '2000' give ['1000', '2000'].
        Node firstNode = doc.getElementsByTagName(tagName).item(0);
        List namesList = new ArrayList();
        if (firstNode != null) {
            NodeList childNodes = firstNode.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node node = childNodes.item(i);
                if (node instanceof Element) {
                    Element element = (Element) node;
                    Text data = (Text) element.getFirstChild();
                    if (data != null && data.getData() != null) {
                        String strValue = data.getNodeValue();
                        // Drops a child whose text is exactly a single newline.
                        if (!strValue.equals("\n")) {
                            namesList.add(strValue);
                        }
                    }
                }
            }
        }
        return (String[]) namesList.toArray(new String[namesList.size()]);
    }
}
