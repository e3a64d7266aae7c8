/*
 * Adds a structural XML comparison for subclasses. getXMLSimilarity takes a map of child names to
 * check under both root elements, where true means a repeated list of children and false a single
 * child. compareNodes requires every named check to score exactly 100 and otherwise reports 0, so
 * the result is all-or-nothing. Children are found by a case-folded substring match on their
 * names, and each is compared as serialised XML text through getTextSimilarity.
 */
package com.torrerio.services.cluster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public abstract class AbstractXMLResultContrast extends AbstractResultContrast {
    /**
     * 两个文档Document第一次深入匹配 需要后续研究怎样的标签应该进入第一次 nodenamed默认的子节点没有子元素 nodenamedlist默认为多个相同的子节点不存在子元素
     * @param doc1 第一个xml文档
     * @param doc2 第二个xml文档
     * @param nodeList 需要特殊匹配的节点列表 关键字为节点名字 值为是否为列表集
     * @return 返回两个文档相同即100，不同即0
     */
    protected int getXMLSimilarity(Document doc1, Document doc2, Map<String, Boolean> nodeList) {
        if ((doc1 == null && doc2 == null) || (doc1 != null && doc1.equals(doc2))) {
            return DEFAULTSIMILARITY;
        } else if (doc1 != null && doc2 != null) {
            return compareNodes(doc1, doc2, nodeList);
        }
        return 0;
    }

    private int compareNodes(Document doc1, Document doc2, Map<String, Boolean> nodeList) {
        int similarity = 0;
        Element root1 = doc1.getRootElement();
        Element root2 = doc2.getRootElement();
        Element curEle1 = null;
        Element curEle2 = null;
        // An empty map scores 100. Checks run in the map's iteration order and stop at the first
        // one scoring below 100.
        for (Map.Entry<String, Boolean> entry : nodeList.entrySet()) {
            if (entry.getValue()) {
                similarity = compareNamedElementLists(root1, root2, entry.getKey());
            } else {
                similarity = compareNamedElement(root1, root2, entry.getKey());
            }
            if (similarity < DEFAULTSIMILARITY) {
                return 0;// 节点不对应时，认为两个文档不相同
            }
        }
        return DEFAULTSIMILARITY;
    }

    private int compareNamedElement(Element root1, Element root2, String nodeName) {
        int similarity = 0;
        // A child matching nodeName missing from only one root makes the documents differ.
        Element curEle1 = findChildByName(root1, nodeName);
        Element curEle2 = findChildByName(root2, nodeName);
        if (curEle1 == null || curEle2 == null) {
            // A child missing from both roots counts as a match.
            return curEle1 == curEle2 ? DEFAULTSIMILARITY : 0;
        }
        String curStr1 = curEle1.asXML();
        String curStr2 = curEle2.asXML();
        // Case-insensitively equal XML text wins outright. Otherwise the rounded text score can
        // still reach 100, for example with one differing byte in 1000.
        if (curStr1.equalsIgnoreCase(curStr2)) {
            similarity = DEFAULTSIMILARITY;
        } else {
            similarity = getTextSimilarity(curStr1, curStr2);
        }
        return similarity;
    }

    private int compareNamedElementLists(Element root1, Element root2, String name) {
        // 子对象的list
        List<Element> nodesList1 = findChildrenByName(root1, name);
        List<Element> nodesList2 = findChildrenByName(root2, name);
        // The lists are null only when a root is null.
        if (nodesList1 == null && nodesList2 == null) {
            return DEFAULTSIMILARITY;
        } else if (nodesList1 != null && nodesList2 != null) {
            // The counts must agree. Then each child of the first root needs some child of the
            // second that scores 100. Matches are not used up, so [A, A] against [A, B] passes.
            if (nodesList1.size() != nodesList2.size()) {
                return 0;
            }
            for (Element curEle1 : nodesList1) {
                int similarity = 0;
                for (Element curEle2 : nodesList2) {
                    String curStr1 = curEle1.asXML();
                    String curStr2 = curEle2.asXML();
                    if (curStr1.equalsIgnoreCase(curStr2)) {
                        similarity = DEFAULTSIMILARITY;
                    } else {
                        similarity = getTextSimilarity(curStr1, curStr2);
                    }
                    if (similarity == DEFAULTSIMILARITY) {// 当前的标签相似则寻找下一个
                        break;
                    }
                }
                if (similarity < DEFAULTSIMILARITY) {// 当前标签在另一个子标签列表中没有找到相同的
                    return 0;
                }
            }
            return DEFAULTSIMILARITY;
        }
        return 0;
    }

    /**
     * Looks only at direct children and returns the first whose trimmed, lower-cased name contains
     * the key. For example, key "layer" matches "Layers" and "SubLayer".
     */
    private Element findChildByName(Element parent, String name) {
        if (parent != null) {
            for (Iterator<?> i = parent.elementIterator(); i.hasNext();) {
                Element item = (Element) i.next();
                String itemName = item.getName();
                itemName = itemName.trim().toLowerCase();
                if (itemName.contains(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same match as findChildByName but collects every hit in document order. A non-null
     * parent gives a list, possibly empty.
     */
    private List<Element> findChildrenByName(Element parent, String name) {
        List<Element> nodes = null;
        if (parent != null) {
            nodes = new ArrayList<Element>();
            for (Iterator<?> i = parent.elementIterator(); i.hasNext();) {
                Element item = (Element) i.next();
                String itemName = item.getName();
                itemName = itemName.trim().toLowerCase();
                if (itemName.contains(name)) {
                    nodes.add(item);
                }
            }
        }
        return nodes;
    }
    
}
