/*
 * Finds cluster members that return different content for the same request. The first selected
 * service whose response parses becomes the reference. Each later service's response is fetched
 * through a URL rebuilt from the request and compared with the reference by media type. A majority
 * rule then decides which group to return. Subclasses override the image, JSON and XML similarity
 * hooks, which otherwise report 100. On an exact tie, both groups are placed in firstResults and
 * secondResults for callers to read through the getters after execute.
 */
package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.ResultContrastUtil;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.restlet.Request;
import org.restlet.data.MediaType;
import org.slf4j.cal10n.LocLogger;
import org.xml.sax.SAXException;

public abstract class AbstractResultContrast {
    /**
     * Name of the query parameter, with value true, that is appended to URLs built for local
     * services.
     */
    public final static String VALID_SERVICEINFO = "validserviceinfo";
    /**
     * A non-solid-colour score below this counts as dissimilar, so only 99 or 100 count as
     * matching.
     */
    protected static final int MINSIMILARITY = 99;
    protected static final int DEFAULTSIMILARITY = 100;
    /**
     * A comparison that returns exactly this value is counted as solid-colour and is put in
     * neither the good nor the bad group.
     */
    protected static final int SOLIDCOLOR_SIMILARITY = -100;// 纯色比较的误差值
    protected static final int WATERMARK_START = 40;
    protected static final String REPLACEMENT = "";
    private static LocLogger logger = LogUtil.getLocLogger(AbstractResultContrast.class, ResourceManager.getCommontypesResource());
    ResultContrastUtils utils = new ResultContrastUtils();
    // 已对比结果集合
    private List<ServiceInfo> firstResults = new ArrayList<ServiceInfo>();
    private List<ServiceInfo> secondResults = new ArrayList<ServiceInfo>();

    // 用于外部获取已对比结果
    public List<ServiceInfo> getFirstContrastResults() {
        // Returns the live list. contrastServices replaces it rather than clearing it, so a
        // reference held from earlier keeps the older result.
        return firstResults;
    }

    // 用于外部获取已对比结果
    public List<ServiceInfo> getSecondContrastResults() {
        return secondResults;
    }

    /**
     * Compares only when at least two services are selected; null, empty or single lists give a
     * new empty list. The result from contrastServices may be null (every service counted as
     * solid-colour, or an exact tie) or empty (no dissimilar service, or an IOException).
     */
    public List<ServiceInfo> execute(Request request, MediaType mediaType, List<ServiceInfo> selectedServiceInfos) {
        String serverAddress = request.getResourceRef().toString();
        if (selectedServiceInfos != null && selectedServiceInfos.size() > 1) {
            List<ServiceInfo> badResults = contrastServices(serverAddress, selectedServiceInfos, mediaType);
            return badResults;
        }
        return new ArrayList<ServiceInfo>();
    }

    /**
     * Default hooks treat every pair as identical. Without an override, nothing is ever reported
     * as different.
     */
    protected int getImageSimilarity(BufferedImage bufferedImage, BufferedImage bufferedImage2) {
        return DEFAULTSIMILARITY;
    }

    protected int getJsonSimilarity(JSONObject jsonObject, JSONObject jsonObject2) {

        return DEFAULTSIMILARITY;

    }

    protected int getXMLSimilarity(Document doc1, Document doc2) {

        return DEFAULTSIMILARITY;
    }

    /**
     * Only PNG, JSON and XML are parsed. Any other type, a null stream or a parse failure gives
     * null, and for the reference slot that moves the reference on to the next service.
     */
    private Object parseStream(InputStream inStream, MediaType mediaType) {
        if (mediaType.equals(MediaType.IMAGE_PNG)) {
            return readImage(inStream);
        } else if (mediaType.equals(MediaType.APPLICATION_JSON)) {
            return readJson(inStream);
        } else if (mediaType.equals(MediaType.APPLICATION_XML)) {
            return readXml(inStream);
        }
        return null;
    }

    /**
     * Casts the parsed objects to the type parseStream produced for this media type. Any other
     * type scores 100.
     */
    private int calcSimilarityByType(Object o1, Object o2, MediaType mediaType) {
        if (mediaType.equals(MediaType.IMAGE_PNG)) {
            return getImageSimilarity((BufferedImage) o1, (BufferedImage) o2);
        } else if (mediaType.equals(MediaType.APPLICATION_JSON)) {
            return getJsonSimilarity((JSONObject) o1, (JSONObject) o2);
        } else if (mediaType.equals(MediaType.APPLICATION_XML)) {
            return getXMLSimilarity((Document) o1, (Document) o2);
        }
        return DEFAULTSIMILARITY;
    }

    /**
     * Both result fields are replaced at the start of each call, so they only hold a tie from this
     * comparison.
     */
    private List<ServiceInfo> contrastServices(String resourceURL, List<ServiceInfo> selectedServiceInfos, MediaType m) {
        // 此处清空已对比结果,防止缓存的影响
        firstResults = new ArrayList<ServiceInfo>();
        secondResults = new ArrayList<ServiceInfo>();
        // 首先请求资源
        try {
            // 相似与不相似的结果集合
            List<ServiceInfo> goodResults = new ArrayList<ServiceInfo>();
            List<ServiceInfo> badResults = new ArrayList<ServiceInfo>();
            // 不相似计数
            int dissimilarity = 0;
            // 纯色结果计数
            int solidColors = 1;
            // The 0 pair holds the reference response and its service. The 1 pair holds the
            // service currently being compared.
            Object imageMessage0 = null, imageMessage1;
            ServiceInfo serviceInfo0 = null, serviceInfo1 = null;
            for (ServiceInfo serviceInfo : selectedServiceInfos) {
                // 此处初始为相同图片
                int similarity = DEFAULTSIMILARITY;
                // 如果已经获取标准影像
                if (imageMessage0 != null) {
                    serviceInfo1 = serviceInfo;
                    // Each stream is closed here by the caller after parsing.
                    InputStream inStream = utils.getContentByUrl(buildServiceUrl(resourceURL, serviceInfo1));
                    imageMessage1 = parseStream(inStream, m);
                    if (inStream != null) {
                        inStream.close();
                    }
                    // On the reference's own iteration, similarity stays 100 and serviceInfo1 is
                    // still null, so the reference is added to neither list below.
                    similarity = calcSimilarityByType(imageMessage0, imageMessage1, m);
                } else {// 否则缓存标准影像相关信息
                    // If this response cannot be parsed, imageMessage0 stays null and the next
                    // service replaces this one as the reference.
                    serviceInfo0 = serviceInfo;
                    InputStream inStream = utils.getContentByUrl(buildServiceUrl(resourceURL, serviceInfo0));
                    imageMessage0 = parseStream(inStream, m);
                    if (inStream != null) {
                        inStream.close();
                    }
                }
                // 此处把地图或影像服务区分为纯色与非纯色两大类 如果不是纯色，则认为正常
                if (similarity == SOLIDCOLOR_SIMILARITY) {
                    // Solid-colour services are neither good nor dissimilar.
                    solidColors++;
                } else {
                    // 相似度小于一定阀值的识为不相似
                    if (similarity < MINSIMILARITY) {
                        // Scores such as 98 or lower land here, together with the service just
                        // compared.
                        dissimilarity++;
                        if (serviceInfo1 != null) {
                            badResults.add(serviceInfo1);
                        }
                    } else {
                        // 相似的服务认为正常
                        if (serviceInfo1 != null) {
                            goodResults.add(serviceInfo1);
                        }
                    }
                }
            }
            // 标准影像的处理
            if (serviceInfo0 != null) {
                // The reference always joins the good group, so goodResults holds it plus every
                // later service scoring 99 or more.
                goodResults.add(serviceInfo0);
            }

            // 全部为纯色时返回 null
            if (solidColors == selectedServiceInfos.size()) {
                // Because solidColors starts at 1, with three services the count reaches 3 when
                // both non-reference services compare as solid-colour, and null is returned.
                return null;
            }
            // 存在不相似的结果时，根据此规则作判断
            if (dissimilarity > 0) {
                // 不相似的结果少于一半，则返回不相似的结果
                if (selectedServiceInfos.size() > dissimilarity * 2) {
                    // With five services, two dissimilar gives 5 > 4 and the bad group is
                    // returned. Three dissimilar gives 5 < 6 and the good group, including the
                    // reference, is returned.
                    return badResults;
                } else if (selectedServiceInfos.size() < dissimilarity * 2) {// 不相似的结果多于一半，则返回相似的结果
                    return goodResults;
                }
                // 恰好一半时，由 containsMinName 决定两组结果的先后
                if (utils.containsMinName(goodResults, badResults)) {
                    firstResults = goodResults;
                    secondResults = badResults;
                } else {
                    firstResults = badResults;
                    secondResults = goodResults;
                }
                // On a tie, for example two dissimilar out of four, null tells the caller to read
                // the ordered pair from the getters.
                return null;
            }
        } catch (IOException e) {
            // An IOException from the loop ends the comparison. It falls through to the same empty
            // list as finding no dissimilar service.
            logger.debug("AbstractResultContrast.contrastResults.occurs.IOException:" + e.getMessage(), e);
        }
        return new ArrayList<ServiceInfo>();

    }

    private String buildServiceUrl(String url, ServiceInfo serviceInfo) {
        String blankStr = "/";
        // 例如 http://203.0.113.1:9800/iserver/services/servicename/rest/maps/Demo.xml
        String[] urlBlocks = url.split(blankStr);
        // Split on '/', the example URL gives host:port at index 2, servicename at 5 and rest at
        // 6. These three segments of the request URL are swapped for the service address's, so the
        // same resource path is requested from that member.
        String[] addressBlocks = serviceInfo.address.split(blankStr);
        if (urlBlocks.length >= 7 && addressBlocks.length >= 7) {
            // String.replace swaps every occurrence of each segment's text, not only the one at
            // that position.
            String buildUrl = url.replace(urlBlocks[2], addressBlocks[2]).replace(urlBlocks[5], addressBlocks[5]).replace(urlBlocks[6], addressBlocks[6]);
            // validserviceinfo=true is joined with '?' when there is no query yet, appended
            // directly after a trailing '&', and joined with '&' otherwise.
            if (serviceInfo.isLocal) {
                String validStr = VALID_SERVICEINFO + "=true";
                if (buildUrl.lastIndexOf('?') == -1) {
                    buildUrl += '?' + validStr;
                } else if (buildUrl.endsWith("&")) {
                    buildUrl += validStr;
                } else {
                    buildUrl += "&" + validStr;
                }
            }
            // The service token is applied first. An existing _clusterkey parameter is left as is;
            // otherwise _clusterkey=clusterservices is appended after '?' or '&' as needed.
            buildUrl = ResultContrastUtil.addOrReplaceServiceToken(buildUrl, serviceInfo.serviceToken);
            if (buildUrl.contains("_clusterkey=")) {
                return buildUrl;
            }
            if (buildUrl.indexOf('?') > -1) {
                if (!buildUrl.endsWith("&") && !buildUrl.endsWith("?")) {
                    buildUrl = buildUrl + "&";
                }
            } else {
                buildUrl = buildUrl + "?";
            }
            return buildUrl + "_clusterkey=clusterservices";

        }
        // If either URL has fewer than seven segments, the result is null.
        return null;
    }

    /**
     * Returns null for a null stream, an IOException, or content that ImageIO has no registered
     * reader for.
     */
    @SuppressWarnings("resource")
    BufferedImage readImage(InputStream inStream) {
        BufferedImage imageBuffer = null;
        try {
            if (inStream == null) {
                return imageBuffer;
            }
            return ImageIO.read(inStream);
        } catch (IOException e) {
            logger.debug("AbstractResultContrast.getImage.occurs.IOException:" + e.getMessage(), e);
        }
        return imageBuffer;
    }

    /**
     * The reader uses the platform default charset. Malformed JSON is logged at debug and gives
     * null.
     */
    JSONObject readJson(InputStream inStream) {

        try {
            if (inStream == null) {
                return null;
            }
            return new JSONObject(new JSONTokener(new InputStreamReader(inStream)));
        } catch (JSONException e) {
            logger.debug("AbstractResultContrast.getJson.occurs.IOException:" + e.getMessage(), e);
        }
        return null;
    }

    Document readXml(InputStream inStream) {
        try {
            if (inStream == null) {
                return null;
            }
            SAXReader reader = new SAXReader();
            // Rejecting DOCTYPE declarations means a document that carries one fails to parse and
            // gives null.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return reader.read(inStream);
        } catch (DocumentException e) {
            logger.debug("AbstractResultContrast.getXML.occurs.DocumentException:" + e.getMessage(), e);
        } catch (SAXException e) {
            logger.debug("AbstractResultContrast.getXML.occurs.DocumentException:" + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Worked example: "abc" against "abd" gives 2 matching bytes and 1 different, so
     * calcSimilarity(2, 1) = round(66.7) = 67.
     */
    protected static int getTextSimilarity(String str1, String str2) {
        int similarity = tryCalcSimilarityByArgsNullOrEqual(str1, str2);
        if (similarity != Integer.MIN_VALUE) {
            return similarity;
        }
        // Removes an http(s) scheme followed by a dotted-number host and port, so responses that
        // differ only in the server address they embed compare equal.
        String ipRegex = "(http|https)://[0-9]{1,3}(.[0-9]{1,3}){3}:[0-9]{3,6}";
        str1 = str1.replaceAll(" ", REPLACEMENT).replaceAll(ipRegex, REPLACEMENT);
        str2 = str2.replaceAll(" ", REPLACEMENT).replaceAll(ipRegex, REPLACEMENT);
        byte[] b1 = str1.getBytes();
        byte[] b2 = str2.getBytes();
        int similarityCount = 0, difCount = 0;
        int minLength = b1.length > b2.length ? b2.length : b1.length;
        int maxLength = Math.max(b1.length, b2.length);
        for (int i = 0; i < minLength; i++) {
            if (b1[i] == b2[i]) {
                similarityCount++;
            } else {
                difCount++;
            }
        }
        // Extra length in the longer string counts as difference. "ab" against "abcd" gives 2 same
        // and 0 different plus 2 extra, so the score is 50.
        return calcSimilarity(similarityCount, difCount + (maxLength - minLength));
    }

    /**
     * Gives the percentage of matching bytes, rounded. A zero total becomes 1, so empty input
     * scores 0 instead of dividing by zero. Rounding lets 999 matches out of 1000 score 100.
     */
    protected static int calcSimilarity(int similarityCount, int incidenceCount) {
        int byteCount = similarityCount + incidenceCount;
        if (byteCount == 0) {
            byteCount = 1;
        }
        return (int) Math.round(similarityCount * 100 * 1.0 / byteCount);
    }

    /**
     * Returns 100 for two nulls or equal objects and 0 when exactly one is null. Integer.MIN_VALUE
     * is a marker meaning the caller must compute the score itself.
     */
    protected static int tryCalcSimilarityByArgsNullOrEqual(Object obj1, Object obj2) {
        if (obj1 == null && obj2 == null) {
            return 100;
        } else if (obj1 != null && obj2 != null) {
            if (obj1.equals(obj2)) {
                return 100;
            }
            return Integer.MIN_VALUE;
        }
        return 0;
    }
}
