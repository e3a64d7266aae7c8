/*
 * Writes XML text to a Writer one piece at a time, in the style of a streaming writer. The tagOpen
 * flag is the only state shared by all the methods. After openStartElement writes "<name", the '>'
 * is held back so that attribute calls can still add to the tag. The next call that writes
 * content, a child or an end closes the tag with '>' or '/>'. setWriter must come first, and each
 * IOException is rethrown as the unchecked XMLSerializeException.
 */
package com.torrerio.services.util;

import java.io.IOException;
import java.io.Writer;

/**
 * 类<code>XMLRecord</code>用于向<code>Writer</code>编排输出XML，使用方法类似于StAX。
 */
public class XMLRecord {

    private Writer writer;
    /**
     * True while the last start tag still lacks its closing '>'. Only then does attribute output
     * land inside a tag.
     */
    private boolean tagOpen = false;

    /**
     * 重新设置<code>Writer</code>
     *
     * @param writer <code>Writer</code>对象
     */
    public void setWriter(Writer writer) {
        // Every write method uses this writer directly, so it must be set before the first write.
        this.writer = writer;
    }

    /**
     * 写出XML声明。
     */
    public void startDocument(String encoding, String version) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("<?xml version=\"");
            sb.append(version);
            sb.append('"');
            // With a null encoding the encoding attribute is left out; ("UTF-8", "1.0") gives
            // <?xml version="1.0" encoding="UTF-8"?>.
            if (null != encoding) {
                sb.append(" encoding=\"");
                sb.append(encoding);
                sb.append('"');
            }
            sb.append("?>");
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }

    }


    /**
     * 写出开始标签，标签保持打开以便写入属性。
     *
     * @param name              标签名称
     * @param namespaceResolver 未使用
     */
    public void openStartElement(String name, Object namespaceResolver) {
        try {
            StringBuffer sb = new StringBuffer();

            // A still-open tag is the parent and is closed before the child starts, so
            // openStartElement("a") then openStartElement("b") writes "<a><b".
            if (tagOpen) {
                sb.append('>');
            }
            // The new tag is left open so attribute calls can follow.
            tagOpen = true;
            sb.append('<');
            sb.append(name);

            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }
    }

    /**
     * @param namespacePrefix 命名空间的前缀
     * @param qName           不带命名空间的属性名称
     * @param value           属性值
     */
    public void attribute(String namespacePrefix, String qName, String value) {
        // Writes into the currently open tag without checking tagOpen; ("xs", "type", "a<b")
        // writes ` xs:type="a&lt;b"`.
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(' ');
            sb.append(namespacePrefix);
            sb.append(':');
            sb.append(qName);
            sb.append('=');
            sb.append('"');
            writeValue(value, sb);
            sb.append('"');
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }
    }

    /**
     * Same as the prefixed form, but with no prefix or colon.
     */
    public void attribute(String qName, String value) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(' ');
            sb.append(qName);
            sb.append('=');
            sb.append('"');
            writeValue(value, sb);
            sb.append('"');
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }
    }

    /**
     * 结束元素；开始标签仍打开时写出自闭合标签。
     */
    public void endElement(String name) {
        try {
            StringBuffer sb = new StringBuffer();

            // If nothing was written since the start tag, the element becomes self-closing, "<a"
            // plus this call gives "<a/>", and name is ignored. Otherwise "</name>" is written, so
            // callers must track nesting themselves.
            if (tagOpen) {
                sb.append('/');
                sb.append('>');
                tagOpen = false;
            } else {
                sb.append('<');
                sb.append('/');
                sb.append(name);
                sb.append('>');
            }
            tagOpen = false;
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }
    }

    /**
     * 写出转义后的文本内容。
     */
    public void characters(String value) {
        try {
            StringBuffer sb = new StringBuffer();
            // Closes a pending start tag first, so the text becomes the element's content.
            if (tagOpen) {
                tagOpen = false;
                sb.append('>');
            }
            writeValue(value, sb);
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }
    }

    public void cdata(String value) {
        try {
            StringBuffer sb = new StringBuffer();
            // Unlike characters, the text is written inside the CDATA section without escaping.
            if (tagOpen) {
                tagOpen = false;
                sb.append('>');
            }
            sb.append("<![CDATA[");
            sb.append(value);
            sb.append("]]>");
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }
    }

    /**
     * Write text value
     */
    protected void writeValue(String value, StringBuffer buf) {
        // value must be non-null. The text is scanned character by character only when it contains
        // &, < or ". "a&b" becomes "a&amp;b", while other text, including '>', is appended
        // unchanged.
        if (value.indexOf((int) '&') > -1 || value.indexOf((int) '<') > -1 || value.indexOf((int) '"') > -1) {
            char[] vc = value.toCharArray();
            for (char c : vc) {
                switch (c) {
                    case '<':
                        buf.append("&lt;");
                        break;
                    case '&':
                        buf.append("&amp;");
                        break;
                    case '"':
                        buf.append("&quot;");
                        break;
                    default:
                        buf.append(c);
                }
            }
        } else {
            buf.append(value);
        }
    }

    /**
     * Writes a complete empty element "<name/>" with no attributes, after closing any pending
     * parent tag, and leaves tagOpen false.
     */
    public void element(String name) {
        try {
            StringBuffer sb = new StringBuffer();
            if (tagOpen) {
                sb.append('>');
                tagOpen = false;
            }
            sb.append('<');
            sb.append(name);
            sb.append('/');
            sb.append('>');
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }
    }

}
