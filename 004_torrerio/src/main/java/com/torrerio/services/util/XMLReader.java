/*
 * Fetches XML over HTTP or HTTPS with optional basic credentials and parses the response body into
 * a DOM Document, keeping a bounded in-memory cache of GET results keyed by URL; it also reads
 * child text, attributes and leaf values from DOM nodes. The main fetch method holds the class
 * lock for the whole call. For GET it checks the cache first, then builds a fresh client for the
 * request from shared socket and request settings, and stores a successfully parsed GET result
 * before returning it. The one-argument attribute reader collects attribute names through XPath
 * and then calls the name-list overload to look up their values.
 */
package com.torrerio.services.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;

import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.CharsetUtils;
import org.restlet.data.Method;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XMLReader {
    private static LocLogger logger = LogUtil.getLocLogger(XMLReader.class);

    private static final int maxCacheSize = 100;
    /**
     * Keeps entries in insertion order, so poll() in cacheDocument always removes the oldest
     * entry. The queue never grows past maxCacheSize. Both cache helpers are called only inside
     * the class lock taken by getDocumentByPraseUrl.
     */
    private static Queue<FeatureTypeCache> documentCache = new ArrayBlockingQueue<FeatureTypeCache>(maxCacheSize);

    // 将所有外部实体解析为空内容，避免加载DTD等外部资源
    static class NoOpEntityResovler implements EntityResolver {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Every external entity or DTD reference resolves to empty content, whatever its
            // public or system id, so parsing a DOCTYPE never triggers a fetch.
            return new InputSource(new StringReader(""));
        }
    }

    /**
     * Only static members exist, so no instances are created.
     */
    private XMLReader() {

    }

    /**
     * 通过GET方式向服务器发送请求，并返回Document类型结果
     */
    public static Document getDocumentByPraseUrl(String url, String userName, String password) throws HttpException, IOException {
        // Sends no body and uses GET, so a cached document for this URL is returned without a
        // network call.
        return getDocumentByPraseUrl(url, userName, password, null, Method.GET.getName());
    }

    /**
     * 通过GET或POST向服务器发送请求，并返回Document类型结果；GET请求的结果会被缓存
     */
    public static Document getDocumentByPraseUrl(String url, String userName, String password, String entryxml, String methodName) throws HttpException, IOException {
        // Serializes all fetches so the cache lookup and the later insert see a consistent queue.
        // A slow request, with up to a 60 s read timeout, makes other callers wait.
        synchronized (XMLReader.class) {
            Document result = null;
            // Only GET consults the cache, and the method name is compared case-insensitively, so
            // "get" also hits it. POST always goes to the server.
            if (Method.GET.getName().equalsIgnoreCase(methodName)) {
                result = getCachedDocument(url);
                if (null != result) {
                    return result;
                }
            }
            // Uses 32 KB socket buffers and a read timeout of 60 * 1000 = 60000 ms.
            SocketConfig socketConfig = SocketConfig.custom().setTcpNoDelay(true)
                    .setRcvBufSize(32 * 1024).
                            setSndBufSize(32 * 1024)
                    .setSoTimeout(60 * 1000).build();

            // This connection config is applied only in the plain-HTTP branch below. The HTTPS
            // client is built without it.
            final ConnectionConfig cc = ConnectionConfig.custom().setCharset(CharsetUtils.get("UTF-8"))
                    .setBufferSize(32 * 1024).build();

            // Expect-continue lets the server answer the headers before a POST body is sent.
            final RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(60 * 1000)
                    .setExpectContinueEnabled(true).build();

            // Credentials are scoped to the host and port parsed from the same URL.
            CredentialsProvider credsProvider = createCredentialsProvider(url, userName, password);

            CloseableHttpClient httpClient = null;
            // A malformed URL makes the URL constructor throw MalformedURLException, an
            // IOException, before any request is built.
            String protocol = new URL(url).getProtocol();
            if ("https".equalsIgnoreCase(protocol)) {

                SSLContext sslContext;
                try {
                    sslContext = new SSLContextBuilder()
                            .loadTrustMaterial(null, null).build();

                    // Limits the HTTPS connection to the TLSv1, TLSv1.1 and TLSv1.2 protocols.
                    // Passing null for the cipher suites leaves their choice to the factory.
                    SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext,
                            new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"}, null,
                            SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    httpClient = HttpClients.custom().setSSLSocketFactory(sslsf)
                            .setDefaultSocketConfig(socketConfig)
                            .setDefaultRequestConfig(requestConfig)
                            .setDefaultCredentialsProvider(credsProvider)
                            .build();

                } catch (KeyManagementException | NoSuchAlgorithmException e) {
                    // When the SSL context cannot be built, httpClient stays null and the method
                    // returns null further down without sending anything.
                    logger.warn(e.getMessage(), e);
                } catch (KeyStoreException e) {
                    logger.warn(e.getMessage(), e);
                }
            } else {
                httpClient = HttpClientBuilder.create()
                        .setDefaultSocketConfig(socketConfig)
                        .setDefaultConnectionConfig(cc)
                        .setDefaultRequestConfig(requestConfig)
                        .setDefaultCredentialsProvider(credsProvider)
                        .build();
            }
            // Only GET and POST produce a request object here.
            HttpUriRequest httpUriRequest = null;
            if (Method.POST.getName().equalsIgnoreCase(methodName)) {
                HttpPost post = new HttpPost(url);
                // A blank body still sends a POST with the text/xml header, but with no entity.
                if (StringUtils.isNotBlank(entryxml)) {
                    StringEntity reqEntity = new StringEntity(entryxml, "utf-8");
                    post.setEntity(reqEntity);
                }
                post.addHeader("Content-Type", "text/xml");
                httpUriRequest = post;

            } else if (Method.GET.getName().equalsIgnoreCase(methodName)) {
                HttpGet httpget = new HttpGet(url);
                httpUriRequest = httpget;
            }
            // Reaching here means no cache hit occurred, so result is still null.
            if (httpClient == null) {
                return result;
            }
            // 调用HttpClient对象的execute方法执行请求，它返回HttpResponse对象
            HttpResponse response = httpClient.execute(httpUriRequest);
            // Only status 200 is parsed. Any other status aborts the request and leaves result
            // null.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = null;
                try {
                    is = response.getEntity().getContent();
                    // The no-op resolver keeps DOCTYPE declarations in the response from loading
                    // external DTDs during parsing.
                    result = XMLTool.newDocumentForDocType(new NoOpEntityResovler(), is);
                } catch (SAXException e) {
                    // Parse failures are only logged, and result stays null, so nothing is cached
                    // for that URL.
                    logger.info(e.getMessage(), e.getCause());
                } catch (IOException e) {
                    logger.info(e.getMessage(), e.getCause());
                } catch (ParserConfigurationException e) {
                    logger.info(e.getMessage(), e.getCause());
                } finally {
                    // Runs in finally so that a successful GET parse is cached even before the
                    // stream is closed. A null result is never cached.
                    if (null != result && Method.GET.getName().equalsIgnoreCase(methodName)) {
                        cacheDocument(url, result);
                    }
                    IOUtils.closeQuietly(is);
                }
            } else {
                // Aborting releases the connection without reading the unused body.
                if (null != httpUriRequest) {
                    ((HttpRequestBase) httpUriRequest).abort();
                }
            }
            // Each call builds its own client, so it is closed here on the normal path.
            httpClient.close();
            return result;
        }
    }

    /**
     * Performs a linear scan with a case-insensitive URL match. The same Document object is handed
     * to every caller that hits this entry.
     */
    private static Document getCachedDocument(String url) {
        for (FeatureTypeCache cache : documentCache) {
            if (cache.url.equalsIgnoreCase(url)) {
                return cache.document;
            }
        }
        return null;
    }

    private static void cacheDocument(String url, Document document) {
        // 缓存已满时移除最早的条目
        while (documentCache.size() >= maxCacheSize) {
            documentCache.poll();
        }
        // After the loop the size is below the capacity, so the offer succeeds. With 100 entries,
        // one poll leaves 99 and the offer brings it back to 100.
        documentCache.offer(new FeatureTypeCache(url, document));
    }

    /**
     * Pairs a request URL with the Document parsed from it. Lookups compare only the url field.
     */
    private static class FeatureTypeCache {
        public String url;
        public Document document;

        public FeatureTypeCache(String url, Document document) {
            this.url = url;
            this.document = document;
        }
    }

    /**
     * Returns an empty provider when the URL fails to parse, so the request is sent without
     * credentials.
     */
    private static CredentialsProvider createCredentialsProvider(String url, String user, String password) {
        CredentialsProvider provider = new BasicCredentialsProvider();
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return provider;
        }
        String host = uri.getHost();
        // getPort() returns -1 when the URL has no explicit port. AuthScope treats -1 as any port.
        final int port = uri.getPort();
        // A null or empty user adds no credentials. The password may be null.
        if (user != null && user.length() > 0) {
            provider.setCredentials(new AuthScope(host, port, AuthScope.ANY_REALM),
                    new UsernamePasswordCredentials(user, password));
        }
        return provider;
    }

    /**
     * 通过GET方式向服务器发送请求，并返回byte[]结果
     */
    @Deprecated
    public static byte[] getBytesByURL(String url, String userName, String password) throws HttpException, IOException {
        // Unlike getDocumentByPraseUrl, this variant takes no lock, uses no cache and sets no
        // custom timeouts or TLS options. It returns null for any status other than 200.
        byte[] result = null;
        CloseableHttpClient httpClient = HttpClientBuilder.create()
                .setDefaultCredentialsProvider(createCredentialsProvider(url, userName, password))
                .build();

        HttpGet httpget = new HttpGet(url);
        // 调用HttpClient对象的execute方法执行请求，它返回HttpResponse对象
        HttpResponse response = httpClient.execute(httpget);
        if (response.getStatusLine().getStatusCode() == 200) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies the entire response body into memory.
            response.getEntity().writeTo(baos);
            result = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException e) {
                logger.warn(e.getMessage(), e.getCause());
            }
        }
        httpClient.close();
        return result;
    }

    /**
     * 获取一个父节点下的多个子节点的内容。
     *
     * @param fatherNode 给定的请求对象XML文档的父节点。
     * @param nodeName   给定的要提取其内容的子节点名称。
     * @return 给定子节点的多个内容。
     */
    public static String[] getChildNodeValues(Node fatherNode, String nodeName) throws XPathExpressionException {
        // Invalid input gives an empty array, never null.
        if (fatherNode == null || nodeName == null || nodeName.trim().length() == 0) {
            return new String[0];
        }

        Node[] childNodes = null;

        // 获取节点下指定名称的子节点
        childNodes = XMLTool.getChildNodes(fatherNode, nodeName);
        if (childNodes == null || childNodes.length == 0) {
            return new String[0];
        }

        ArrayList<String> vector = new ArrayList<String>();
        String nodeContent = null;
        for (Node node : childNodes) {
            // Children whose text is null are skipped, so the result can be shorter than the
            // number of matching children.
            nodeContent = XMLTool.getNodeText(node);
            if (nodeContent != null) {
                vector.add(nodeContent);
            }
        }
        if (vector.size() == 0) {
            return new String[0];
        }

        return vector.toArray(new String[vector.size()]);
    }

    /**
     * 获取节点指定的属性值。
     *
     * @param node       给定的节点。
     * @param attributes 给定的要提取内容的属性名称。
     * @return 属性名到属性值的映射；节点上找不到的属性不包含在结果中。如果节点为null或属性名称为空，返回null。
     * @throws XPathExpressionException
     */
    public static Map<String, String> getNodeAttributes(Node node, String[] attributes) throws XPathExpressionException {
        // Returns null for invalid input. A valid node with none of the requested attributes
        // instead yields an empty map.
        if (node == null || attributes == null || attributes.length == 0) {
            return null;
        }

        Map<String, String> result = new HashMap<String, String>();
        String val = null;
        // If a name appears twice in attributes, it maps to the same key, so the result holds it
        // only once.
        for (String attribute : attributes) {
            val = XMLTool.getAttribute(node, attribute);
            if (val != null) {
                result.put(attribute, val);
            }
        }

        return result;
    }

    /**
     * 获取给定节点的属性。
     *
     * @param node 给定的节点
     * @return 返回结果为二维数组，其行数为2，第一行数组包含属性名，第二行数组包含各属性值，各数组元素一一对应。
     * 如果node为null或node没有属性，则返回的两行均为null。
     * @throws XPathExpressionException
     */
    public static String[][] getNodeAttributes(Node node) throws XPathExpressionException {
        // Both rows start as null and stay null when the node is null or has no attributes.
        final String[][] result = new String[2][];
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        if (node == null) {
            return result;
        }

        // "@*" selects every attribute node of the given node, in document-reported order.
        NodeList nodes = (NodeList) xpath.evaluate("@*", node, XPathConstants.NODESET);
        if (nodes.getLength() == 0) {
            return result;
        }

        String[] sttributeNames = new String[nodes.getLength()];
        for (int i = 0; i < sttributeNames.length; i++) {
            sttributeNames[i] = nodes.item(i).getNodeName();
        }

        String[] attributeValues = new String[sttributeNames.length];
        // Values are looked up by the names just collected, so index i in both rows refers to the
        // same attribute.
        Map<String, String> attributes = getNodeAttributes(node, sttributeNames);
        for (int i = 0; attributes != null && i < attributeValues.length; i++) {
            attributeValues[i] = attributes.get(sttributeNames[i]);
        }

        result[0] = sttributeNames;
        result[1] = attributeValues;
        return result;
    }

    /**
     * 获取节点的元素值。
     *
     * @param node 给定的节点。
     * @return 节点元素值。如果给定的节点为null或者给定的节点不是最后一级节点，即还包含注释和文本以外的子节点，返回null。 如果给定的节点没有子节点，返回空字符串''。
     */
    public static String getNodeValue(Node node) {
        // Examples: <a>x<!--c-->y</a> gives "xy" and <a/> gives "". <a><b/></a> gives null because
        // b is an element child.
        if (node == null) {
            return null;
        }
        NodeList childNods = node.getChildNodes();
        int num = childNods.getLength();
        // 只有一个文本子节点时直接返回其值
        if (num == 1 && childNods.item(0).getNodeName().equals("#text")) {
            return childNods.item(0).getNodeValue();
        }
        if (num == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < num; i++) {
            // 含有注释和文本以外的子节点时返回null
            String childName = childNods.item(i).getNodeName();
            // Any child other than text, comment or CDATA marks the node as non-leaf, and the
            // method returns null immediately.
            if (!childName.equals("#comment") && !childName.equals("#text") && !childName.equals("#cdata-section")) {
                return null;
            } else {
                if (childName.equals("#text") || childName.equals("#cdata-section")) {
                    sb.append(childNods.item(i).getNodeValue());
                }
            }
        }
        return sb.toString();
    }

}
