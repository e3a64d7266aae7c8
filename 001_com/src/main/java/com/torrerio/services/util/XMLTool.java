package com.torrerio.services.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML 文档的读取工具。
 */
public class XMLTool {
    private XMLTool() {
    }

    /** 不解析外部实体的 DocumentBuilderFactory */
    public static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // the parser keeps its defaults
        }
        return factory;
    }

    public static Document newDocument() {
        try {
            return newDocumentBuilderFactory().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 解析输入流，失败时返回 null */
    public static Document parse(InputStream stream) {
        if (stream == null) {
            return null;
        }
        try {
            return newDocumentBuilderFactory().newDocumentBuilder().parse(stream);
        } catch (Exception e) {
            return null;
        }
    }

    /** 解析文件，失败时返回 null */
    public static Document parse(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream stream = new FileInputStream(file)) {
            return parse(stream);
        } catch (IOException e) {
            return null;
        }
    }

    /** 解析文件路径所指的文件，失败时返回 null */
    public static Document parse(String filePath) {
        return filePath == null ? null : parse(new File(filePath));
    }

    /** 第一个指定名称的子元素，没有时返回 null */
    public static Node getChildNode(Node parent, String name) {
        Node[] nodes = getChildNodes(parent, name);
        return nodes.length == 0 ? null : nodes[0];
    }

    /** 全部指定名称的子元素 */
    public static Node[] getChildNodes(Node parent, String name) {
        List<Node> result = new ArrayList<Node>();
        if (parent != null && name != null) {
            NodeList children = parent.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                    result.add(child);
                }
            }
        }
        return result.toArray(new Node[result.size()]);
    }

    /** 节点的文本，节点为 null 时返回 null */
    public static String getNodeText(Node node) {
        return node == null ? null : node.getTextContent();
    }

    /** 节点的属性值，没有该属性时返回 null */
    public static String getAttribute(Node node, String name) {
        if (node == null || node.getAttributes() == null) {
            return null;
        }
        Node attribute = node.getAttributes().getNamedItem(name);
        return attribute == null ? null : attribute.getNodeValue();
    }
}
