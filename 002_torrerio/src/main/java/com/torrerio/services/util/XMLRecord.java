/*
 * Writes XML text straight to a Writer through a sequence of start, attribute, content and end
 * calls, and wraps every IOException in the unchecked XMLSerializeException. setWriter must be
 * called first. After openStartElement the start tag is left open so that attributes can follow.
 * The next content or child call closes it with '>', and endElement closes it with "/>" if nothing
 * came in between. No element stack is kept, so calls must come in document order and endElement
 * writes whatever name it is given.
 */
package com.torrerio.services.util;

import java.io.IOException;
import java.io.Writer;

public class XMLRecord {

    private Writer writer;
    /**
     * True while the last start tag written still lacks its closing '>'. openStartElement sets it,
     * and every content, child-element or end call clears it.
     */
    private boolean pendingTagClose = false;

    public void setWriter(Writer writer) {
        this.writer = writer;
    }

    /**
     * Writes only the declaration, omitting encoding when it is null; for example ("UTF-8", "1.0")
     * gives <?xml version="1.0" encoding="UTF-8"?>.
     */
    public void startDocument(String encoding, String version) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("<?xml version=\"");
            sb.append(version);
            sb.append('"');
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
     * First closes a parent start tag that is still open, then writes '<' and the name without
     * '>'. The uri argument is not written.
     */
    public void openStartElement(String eleName, Object uri) {
        try {
            StringBuffer sb = new StringBuffer();
            if (pendingTagClose) {
                sb.append('>');
            }
            pendingTagClose = true;
            sb.append('<');
            sb.append(eleName);
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }
    }

    /**
     * Must follow openStartElement or another attribute call while the tag is still open, since it
     * writes straight into the tag; uri is written as the prefix, giving uri:name="value".
     */
    public void attribute(String uri, String name, String value) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(' ');
            sb.append(uri);
            sb.append(':');
            sb.append(name);
            sb.append('=');
            sb.append('"');
            writeValue(value, sb);
            sb.append('"');
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }
    }

    public void attribute(String name, String value) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(' ');
            sb.append(name);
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
     * While the tag is still open the element closes itself: openStartElement("a"), attribute("x",
     * "1"), endElement("a") writes <a x="1"/>. After content, the same endElement writes </a>.
     */
    public void endElement(String eleName) {
        try {
            StringBuffer sb = new StringBuffer();
            if (pendingTagClose) {
                sb.append('/');
                sb.append('>');
                pendingTagClose = false;
            } else {
                sb.append('<');
                sb.append('/');
                sb.append(eleName);
                sb.append('>');
            }
            pendingTagClose = false;
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }
    }

    public void characters(String s) {
        try {
            StringBuffer sb = new StringBuffer();
            if (pendingTagClose) {
                pendingTagClose = false;
                sb.append('>');
            }
            writeValue(s, sb);
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }
    }

    /**
     * Content inside the CDATA section is written without escaping.
     */
    public void cdata(String s) {
        try {
            StringBuffer sb = new StringBuffer();
            if (pendingTagClose) {
                pendingTagClose = false;
                sb.append('>');
            }
            sb.append("<![CDATA[");
            sb.append(s);
            sb.append("]]>");
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }
    }

    protected void writeValue(String chars, StringBuffer sb) {
        // Escapes only &, < and the double quote; > and the apostrophe pass through unchanged. For
        // example, a<"b becomes a&lt;&quot;b.
        if (chars.indexOf('&') > -1 || chars.indexOf('<') > -1 || chars.indexOf('"') > -1) {
            char[] cs = chars.toCharArray();
            for (char c : cs) {
                switch (c) {
                    case '&':
                        sb.append("&amp;");
                        break;
                    case '<':
                        sb.append("&lt;");
                        break;
                    case '"':
                        sb.append("&quot;");
                        break;
                    default:
                        sb.append(c);
                        break;
                }
            }
        } else {
            sb.append(chars);
        }
    }

    /**
     * Writes a complete empty element such as <br/>, after closing any open parent tag, and leaves
     * no tag open.
     */
    public void element(String eleName) {
        try {
            StringBuffer sb = new StringBuffer();
            if (pendingTagClose) {
                sb.append('>');
                pendingTagClose = false;
            }
            sb.append('<');
            sb.append(eleName);
            sb.append('/');
            sb.append('>');
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new XMLSerializeException(e);
        }
    }
}
