/*
 * Fetches XML over HTTP and parses it into DOM documents, keeping up to 100 parsed documents in a
 * first-in-first-out cache keyed by URL and compared ignoring case. getDocumentByPraseUrl holds
 * the class lock while it checks the cache, downloads, parses and stores, so concurrent callers
 * wait in turn and every caller for a cached URL receives the same Document object.
 * applyCredentials adds username and password credentials, scoped to the URL's host and port, to
 * each client it is given. The remaining static methods read child texts, attributes and text
 * content from DOM nodes, partly through XMLTool.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XMLReader {

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger logger = locLoggerFactory.getLocLogger(XMLReader.class);

    private static final int CACHE_CAPACITY = 100;
    /**
     * Oldest entries sit at the head: cacheDocument polls from the head to evict and offers at the
     * tail. It runs only under the class lock, so after eviction the bounded queue always has room
     * for the offer.
     */
    private static Queue<FeatureTypeCache> documentCache = new ArrayBlockingQueue<FeatureTypeCache>(CACHE_CAPACITY);

    /**
     * 忽略文档引用的外部实体，解析为空内容
     *
     */
    static class NoOpEntityResovler implements EntityResolver {

        /**
         * Returning an empty source makes every external DTD or entity reference resolve to no
         * content instead of the parser reading the referenced systemId.
         */
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    }

    private XMLReader() {

    }

    /**
     * 获取Http解析结果Document
     *
     * @param prasePath 解析路径
     * @param authorizationUserName 认证的用户名
     * @param authorizationPassword 认证的密码
     * @return Document 解析结果
     */
    public static Document getDocumentByPraseUrl(String prasePath, String authorizationUserName, String authorizationPassword) throws HttpException, IOException {
        synchronized (XMLReader.class) {
            // A cache hit returns before any HTTP client is created.
            Document doc = getCachedDocument(prasePath);
            if (doc != null) {
                return doc;
            }
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            HttpConnectionParams.setSocketBufferSize(httpParams, 32 * 1024);
            // 超时设置
            // 连接超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
            // 请求超时
            HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            applyCredentials(httpClient, prasePath, authorizationUserName, authorizationPassword);
            HttpGet httpGet = new HttpGet(prasePath);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Any status other than 200 aborts the request, and the method returns null without
            // caching anything.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = null;
                InputStream instream = null;
                try {
                    entity = httpResponse.getEntity();
                    instream = entity.getContent();
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    builder.setEntityResolver(new NoOpEntityResovler());
                    doc = builder.parse(instream);
                } catch (SAXException e) {
                    // SAX, I/O and parser configuration failures are logged at info level and
                    // leave doc null, so null is returned and nothing is cached.
                    logger.info(e.getMessage(), e.getCause());
                } catch (IOException e) {
                    logger.info(e.getMessage(), e.getCause());
                } catch (ParserConfigurationException e) {
                    logger.info(e.getMessage(), e.getCause());
                } finally {
                    // The finally block caches only a successful parse and closes the stream,
                    // ignoring any close error.
                    if (doc != null) {
                        cacheDocument(prasePath, doc);
                    }
                    IOUtils.closeQuietly(instream);
                }
            } else {
                httpGet.abort();
            }
            // A new client is created on each call, so its connection manager is shut down before
            // returning.
            httpClient.getConnectionManager().shutdown();
            return doc;
        }
    }

    /**
     * 从缓存中获取Document对象
     *
     * @param prasePath
     * @return
     */
    private static Document getCachedDocument(String prasePath) {
        // Linear scan over at most 100 entries, oldest first; the first entry whose URL equals
        // prasePath, ignoring case, wins.
        for (FeatureTypeCache cache : documentCache) {
            if (cache.url.equalsIgnoreCase(prasePath)) {
                return cache.document;
            }
        }
        return null;
    }

    /**
     * 向缓存中添加Document
     *
     * @param prasePath
     * @param doc
     */
    private static void cacheDocument(String prasePath, Document doc) {
        // 缓存达到100条已解析的文件则删除最早的缓存
        while (documentCache.size() >= CACHE_CAPACITY) {
            documentCache.poll();
        }
        documentCache.offer(new FeatureTypeCache(prasePath, doc));
    }

    /**
     * 已解析文档的缓存条目
     */
    @SuppressWarnings("unused")
    private static class FeatureTypeCache {
        public String url;
        public Document document;

        public FeatureTypeCache(String url, Document document) {
            this.url = url;
            this.document = document;
        }
    }

    private static void applyCredentials(DefaultHttpClient httpclient, String url,
                                         String authorizationUserName, String authorizationPassword) {
        String host;
        int port;

        URI uri;
        // A URL with invalid URI syntax leaves the client without credentials rather than failing
        // the request.
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            // ignore
            return;
        }

        host = uri.getHost();
        // getPort gives -1 and getHost gives null when the URL has none; these are HttpClient's
        // any-port and any-host values, so the credential scope widens in that case.
        port = uri.getPort();

        // Credentials are set only for a non-empty user name; the password may be null.
        if (authorizationUserName != null && authorizationUserName.length() > 0) {
            httpclient.getCredentialsProvider().setCredentials(new AuthScope(host, port, AuthScope.ANY_REALM),
                                                               new UsernamePasswordCredentials(authorizationUserName, authorizationPassword));
        }
    }

    /**
     * 根据URL获取字节流
     *
     * @param strURL
     */
    @Deprecated
    public static byte[] getBytesByURL(String strURL, String authorizationUserName, String authorizationPassword) throws HttpException, IOException {
        byte[] result = null;
        // Unlike getDocumentByPraseUrl, this uses a client with default parameters, no timeouts of
        // its own, and no cache.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        applyCredentials(httpClient, strURL, authorizationUserName, authorizationPassword);

        HttpGet httpget = new HttpGet(strURL);
        HttpResponse response = httpClient.execute(httpget);
        int statusCode = response.getStatusLine().getStatusCode();
        // Non-200 responses return null; otherwise the whole body is buffered in memory.
        if (statusCode == 200) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            response.getEntity().writeTo(out);
            result = out.toByteArray();
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                logger.warn(e.getMessage(), e.getCause());
            }
        }
        httpClient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * 获取xml节点下面的独立子节点的值
     *
     * @param node xml文档节点
     * @param name 要获取的节点的名称或路径
     * @return String[] 节点子节点的值数组
     */
    public static String[] getChildNodeValues(Node node, String name) throws XPathExpressionException {
        // A null node or a blank name yields an empty array, never null.
        if (node == null || name == null || name.trim().length() == 0) {
            return new String[] {};
        }

        Node[] nodes = XMLTool.getChildNodes(node, name);
        if (nodes == null || nodes.length == 0) {
            return new String[] {};
        } else {
            ArrayList<String> texts = new ArrayList<String>();
            for (int i = 0; i < nodes.length; i++) {
                String text = XMLTool.getNodeText(nodes[i]);
                // Nodes whose text XMLTool reports as null are skipped, so the result can be
                // shorter than the number of matched nodes.
                if (text != null) {
                    texts.add(text);
                }
            }
            if (texts.size() == 0) {
                return new String[] {};
            } else {
                return texts.toArray(new String[texts.size()]);
            }
        }
    }

    /**
     * 获取节点中指定名称属性的属性值
     *
     * @param node xml文档节点
     * @param attrs 要获取的属性名称数组
     * @return Map 节点中指定名称属性的属性值
     */
    public static Map<String, String> getNodeAttributes(Node node, String[] attrs) throws XPathExpressionException {
        // Returns null, not an empty map, for a null node or empty attrs; names missing from the
        // node are left out of the map.
        if (node == null || attrs == null || attrs.length == 0) {
            return null;
        }

        Map<String, String> attributes = new HashMap<String, String>();
        for (int i = 0; i < attrs.length; i++) {
            String value = XMLTool.getAttribute(node, attrs[i]);
            if (value != null) {
                attributes.put(attrs[i], value);
            }
        }
        return attributes;
    }

    /**
     * 获取节点的所有属性的属性值
     *
     * @param node xml文档节点
     * @return 返回一个二维数组,第一个一维数组表示属性的名称,另一个即为值
     */
    public static String[][] getNodeAttributes(Node node) throws XPathExpressionException {
        // Evaluating "@*" against the node selects all of its attributes as one node set.
        XPath xpath = XPathFactory.newInstance().newXPath();

        if (node == null) {
            return null;
        }
        NodeList nodeList = (NodeList) xpath.evaluate("@*", node, XPathConstants.NODESET);
        // A node with no attributes returns null rather than two empty arrays.
        if (nodeList.getLength() == 0) {
            return null;
        }

        String[] attrNames = new String[nodeList.getLength()];
        for (int i = 0; i < attrNames.length; i++) {
            attrNames[i] = nodeList.item(i).getNodeName();
        }
        String[] attrValues = new String[attrNames.length];
        Map<String, String> attrSet = getNodeAttributes(node, attrNames);
        // Values are looked up by name so that result[1][i] pairs with result[0][i]; a value is
        // null when XMLTool returned none for that name.
        for (int i = 0; i < attrValues.length; i++) {
            attrValues[i] = attrSet.get(attrNames[i]);
        }

        String[][] result = new String[2][];
        result[0] = attrNames;
        result[1] = attrValues;
        return result;
    }

    /**
     * 获取节点功能内容，考虑内容有注释或格式化\t\n等。
     *
     * @param node xml文档节点
     * @return 返回节点内容
     */
    public static String getNodeValue(Node node) {
        if (node == null) {
            return null;
        }
        NodeList children = node.getChildNodes();
        int childrenCount = children.getLength();
        // A single CDATA child does not take this shortcut, but its value is still returned
        // through the loop below.
        if (childrenCount == 1 && children.item(0).getNodeName().equals("#text")) {
            // 如果只有一个文本节点，直接返回其值
            return children.item(0).getNodeValue();
        }
        if (childrenCount == 0) {
            // 如果没有内容，返回空串
            return "";
        }

        // Example: text "a", then a comment, then text "b" gives "ab".
        StringBuffer sbNode = new StringBuffer();
        // 跳过注释节点，拼接所有文本节点
        for (int i = 0; i < childrenCount; i++) {
            String name = children.item(i).getNodeName();
            if (!name.equals("#comment") && !name.equals("#text") && !name.equals("#cdata-section")) {
                // 针对包含其他元素的，返回null
                return null;
            }
            if (name.equals("#text") || name.equals("#cdata-section")) {
                sbNode.append(children.item(i).getNodeValue());
            }
        }
        return sbNode.toString();
    }

}
