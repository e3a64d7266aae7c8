package com.torrerio.services.utility;

/**
 * 从请求参数的 XML 文本中取节点内容。
 */
public class XMLTool {

    /**
     * The text between the first &lt;name&gt; and the &lt;/name&gt; after it, as it stands (child
     * elements included, nothing unescaped); null when the node is absent.
     */
    public static String getNodeText(String xml, String name) {
        if (xml == null || name == null) {
            return null;
        }
        // Only the exact "<name>" matches; an open tag with attributes or spaces is not found.
        String open = "<" + name + ">";
        int start = xml.indexOf(open);
        if (start < 0) {
            return null;
        }
        start += open.length();
        // The search starts after the open tag, so a close tag before it is ignored.
        int end = xml.indexOf("</" + name + ">", start);
        if (end < 0) {
            return null;
        }
        return xml.substring(start, end);
    }
}
