/*
 * Client for a cluster control node's manager REST resources. It reads provider, component and
 * interface settings as XML and turns them into objects, and writes settings by sending XML bodies
 * with POST or PUT and reading a JSON MethodResult back. It also lists remote files, fetches their
 * MD5 sums, and uploads files or zipped directories through upload tasks. Every HttpURLConnection
 * comes from the replaceable connectionFactory, whose default adds the control token, the timeouts
 * and the referer. Multipart uploads build their own HttpClient and add the token themselves.
 * Uploading needs a task id first: createUploadTask posts the size and path, then uploadToTask
 * posts the content to that task.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.components.commontypes.FileUploadTaskInfo;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.commontypes.FileUploadInfo;
import com.torrerio.services.rest.encoders.XMLEncoder;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;
import com.torrerio.services.util.ZipFileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.MediaType;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;

/**
 * 服务器集群配置代理。通过控制节点的 manager 资源查询和修改配置，请求地址包括：providerSets，providers，
 * componentSets，components，interfaces 等。请求 providerSets/{name} 返回服务提供者集合，
 * 请求 providers/{name} 返回 providerSetting。
 **/
public class ConfigureProxy {// NOSONAR
    /**
     * 与控制节点交互用的字符集
     */
    private static final String CHARSET_NAME = "utf-8";

    /**
     * CHARSET is used for the multipart entity and for writing and reading sendRequest bodies.
     * CHARSET_NAME is the form URLEncoder and the string-based IOUtils calls accept.
     */
    private static final Charset CHARSET = Charset.forName(CHARSET_NAME);
    /**
     * 访问集群控制节点时使用的 referer
     */
    private static final String CLUSTER_URL = "http://iserver_cluster";

    /**
     * setConnectTimeout and setReadTimeout take milliseconds, and DefaultURLConnectionFactory
     * applies both to every connection. getMD5 may raise the read timeout above READ_TIMEOUT but
     * never lowers it.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 60000;
    /**
     * Used only as the divisor in getMD5's read-timeout estimate.
     */
    private static final double TRANSFER_RATE = 0.05;

    /**
     * Passed to setRequestMethod. Removals also use PUT, sending a list of names to the collection
     * URL rather than deleting an item URL.
     */
    private static final String POST_METHOD = "POST";
    private static final String PUT_METHOD = "PUT";
    private static final String GET_METHOD = "GET";

    /**
     * CommontypesResource 资源管理对象
     */
    private static ResourceManager RESOURCE_MANAGER = com.torrerio.services.util.ResourceManager
            .getCommontypesResource();

    /**
     * CommontypesResource 资源国际化日志记录对象
     */
    private static LocLoggerFactory LOGGER_FACTORY = new LocLoggerFactory(RESOURCE_MANAGER);

    /**
     * Static, so it is shared by all instances. Its messages are resolved through
     * RESOURCE_MANAGER.
     */
    private static LocLogger LOGGER = LOGGER_FACTORY.getLocLogger(ConfigureProxy.class);

    // 控制节点地址
    private String address;
    // 访问控制节点时使用的 token
    private String controlToken;

    /**
     * Every request except the multipart upload goes through this factory. The default reads
     * controlToken on each call, so a token changed by setControlToken applies to connections
     * opened afterwards.
     */
    private URLConnectionFactory connectionFactory = new DefaultURLConnectionFactory();
    /**
     * Used by sendRequest; listExistFiles builds its own converter instead.
     */
    private JsonConverter jsonConverter = new JsonConverter();

    /**
     * address is prefixed directly to paths that begin with "/manager/", so a trailing slash on it
     * produces a doubled slash in every request path.
     */
    public ConfigureProxy(String address, String token) {
        this.address = address;
        this.controlToken = token;
    }

    /**
     * 返回当前配置代理的服务器URL
     */
    public String getAddress() {
        return address;
    }

    /**
     * 根据名称返回对应的服务提供者的配置信息。
     *
     * @param name
     * @return
     * @throws IOException
     */
    public synchronized ProviderSettingSet getProviderSettingSet(String name) throws IOException {
        // Returns null when the node answers with a status of 400 or more, or when the parsed
        // object is not a ProviderSettingSet.
        return fetchObject(buildProviderSetUrl(name), ProviderSettingSet.class);
    }

    /**
     * Serialises non-String request bodies to XML in sendRequest.
     */
    private XMLEncoder xmlEncoder = new XMLEncoder();


    /**
     * 从指定的URL请求XML，并将返回的内容转换成Java对象
     *
     * @param url
     * @param clazz
     * @return
     * @throws IOException
     */
    private <T> T fetchObject(String url, Class<T> clazz) throws IOException {
        // Callers pass the bare resource URL. The ".xml" suffix is added here and the factory
        // appends the token after it, giving "<url>.xml?token=...".
        String xmlUrl = url + ".xml";
        HttpURLConnection conn = connectionFactory.openConnection(xmlUrl);
        InputStream responseStream = null;
        try {
            // 如果请求不成功，返回 null
            if (conn.getResponseCode() >= 400) {
                return null;
            }
            // The stream is only opened after the status check, so on the null path there is
            // nothing to close.
            responseStream = conn.getInputStream();
            // doc 里是控制节点返回的响应内容
            Document doc = XMLTool.parse(responseStream);
            // The document is serialised to a string only when debug logging is on, so normal
            // requests skip that conversion.
            if (LOGGER.isDebugEnabled()) {
                String xmlStr = XMLTransformUtils.toString(doc);
                LOGGER.debug(xmlUrl + ":" + xmlStr);
            }
            // 用 XMLTransformUtils 将请求响应返回的 Document 对象转换成 Java 对象
            Object obj = XMLTransformUtils.fromNode(doc, new String[0], new Class[0]);
            try {
                // Class.cast returns null for a null object without throwing, so an empty
                // conversion also yields null. The catch branch can therefore call obj.getClass()
                // knowing obj is non-null.
                return clazz.cast(obj);
            } catch (ClassCastException e) {
                LOGGER.debug("process request {}.cast response from {} to {} exception.",
                        new Object[] { url, obj.getClass().getName(), clazz.getName() });
                return null;
            }
        } finally {
            // Runs on every exit: the normal return, the null returns, and exceptions from
            // parsing.
            IOUtils.closeQuietly(responseStream);
        }
    }

    /**
     * name is concatenated without URL encoding, so a '/' inside it adds a path segment.
     */
    private String buildProviderSetUrl(String name) {
        return address + "/manager/providerSets/" + name;
    }

    /**
     * 根据名称返回对应的服务提供者。
     *
     * @param name
     * @return
     * @throws IOException
     */
    public synchronized ProviderSetting getProviderSetting(String name) throws IOException {
        // Same null rules as fetchObject: a failing status or an object of the wrong type gives
        // null.
        return fetchObject(buildProviderUrl(name), ProviderSetting.class);
    }

    private String buildProviderUrl(String name) {
        return address + "/manager/providers/" + name;
    }

    /**
     * 根据服务提供者集合的名称返回对应集合中一组服务提供者。
     *
     * @param name
     * @return
     * @throws IOException
     */
    public synchronized List<ProviderSetting> getProviderSettings(String name) throws IOException {
        // Yields null when the set is not found. Otherwise it returns the set's own settings
        // field, which may itself be null.
        ProviderSettingSet set = getProviderSettingSet(name);
        return set == null ? null : set.settings;
    }

    /**
     * 根据名称返回对应的服务组件的配置信息。
     *
     * @param name
     * @return
     * @throws IOException
     */
    public synchronized ComponentSettingSet getComponentSettingSet(String name) throws IOException {
        // Null when the component set is missing or the response is not a ComponentSettingSet.
        return fetchObject(buildComponentSetUrl(name), ComponentSettingSet.class);
    }

    private String buildComponentSetUrl(String name) {
        return address + "/manager/componentSets/" + name;
    }

    public synchronized InterfaceSetting getInterfaceSetting(String name) throws IOException {
        // Null when the interface is missing or the response is not an InterfaceSetting.
        return fetchObject(buildInterfaceUrl(name), InterfaceSetting.class);
    }

    private String buildInterfaceUrl(String name) {
        return address + "/manager/interfaces/" + name;
    }

    /**
     * 返回当前可用的服务组件配置信息集合。
     *
     * @return
     * @throws IOException
     */
    public synchronized List<ComponentSetting> listComponentSettings() throws IOException {
        // fetchObject gives null if the response is not a List, and castList turns that null into
        // an empty list. This method therefore never returns null.
        List<?> list = fetchObject(buildComponentsUrl(), List.class);
        return castList(list, ComponentSetting.class);
    }
    public synchronized Config getServerConfig() throws IOException{
    	// The response must convert to MemoryConfig. Any other type, or a failing status, returns
    	// null.
    	return fetchObject(address + "/manager/serverconfig", MemoryConfig.class);
    }

    /**
     * 对原集合每项进行类型转换。如果某项转换失败，则舍弃该项。
     *
     * @param list  原集合
     * @param clazz 目标类型
     * @return 返回转换后的新集合
     */
    private <T> List<T> castList(List<?> list, Class<T> clazz) {
        // Always returns a new list. Null elements and elements of another type are dropped, so
        // [A, null, other] becomes [A], and a null input becomes [].
        List<T> r = new LinkedList<T>();
        if (list == null) {
            return r;
        }
        for (int i = 0; i < list.size(); i++) {
            T obj = null;
            try {
                obj = clazz.cast(list.get(i));
            } catch (ClassCastException ee) {//NOSONAR
                continue;
            }
            if (obj != null) {
                r.add(obj);
            }
        }
        return r;
    }

    private String buildComponentsUrl() {
        return address + "/manager/components";
    }

    private String buildInterfacesUrl() {
        return address + "/manager/interfaces";
    }

    /**
     * 返回已配置的所有服务组件配置信息集合。
     *
     * @return
     * @throws IOException
     */
    public synchronized List<ComponentSettingSet> listComponentSettingSets() throws IOException {
        List<?> list = fetchObject(buildComponentSetsUrl(), List.class);
        return castList(list, ComponentSettingSet.class);
    }

    private String buildComponentSetsUrl() {
        return address + "/manager/componentSets";
    }

    /**
     * 返回已配置的所有服务提供者配置信息集合。
     *
     * @return
     * @throws IOException
     */
    public synchronized List<ProviderSetting> listProviderSettings() throws IOException {
        List<?> list = fetchObject(buildProvidersUrl(), List.class);
        return castList(list, ProviderSetting.class);
    }

    private String buildProvidersUrl() {
        return address + "/manager/providers";
    }

    private String buildMd5Url() {
        return address + "/manager/filemanager/md5";
    }

    private String buildFileListUrl() {
        return address + "/manager/filemanager/list";
    }

    /**
     * 返回目标路径下的文件（文件夹会递归包含其子文件），请求失败时返回空集合
     *
     * @param path    待查询的文件夹路径，不能为空
     * @param filters 文件过滤表达式，可为空
     * @throw IllegalArgumentException path 为空时抛出此异常
     */
    public synchronized List<RemoteFile> listExistFiles(String path, String filters) {
        // This empty list is what a failed request or unreadable JSON returns.
        List<RemoteFile> listFiles = new ArrayList<RemoteFile>();
        // The argument is checked before any request. filters may be null or empty, in which case
        // it is left out of the query.
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException(
                    RESOURCE_MANAGER.getMessage("CommonUtil.checkArgument.null", "path"));
        }
        String url = buildFileListUrl();
        String query = buildFileListQuery(path, filters);

        try {
            // getJson can throw IllegalArgumentException for a 4xx answer. Only IOException and
            // JSONException are caught below, so that one propagates to the caller.
            String result = getJson(url, query);
            JsonConverter convert = new JsonConverter();
            List<FileInfoItem> fileInfoItems = convert.toList(result, FileInfoItem.class);
            listFiles = toRemoteFiles(fileInfoItems);
        } catch (IOException e) {
            // Transport failures are logged at debug and malformed JSON at warn. Both end with the
            // empty list.
            LOGGER.debug(e.getMessage());
            return listFiles;
        } catch (JSONException e) {
            LOGGER.warn(e.getMessage());
            return listFiles;
        }

        // Each directory costs one further request with the same filters, made only after the
        // whole current level has been read. A failing subdirectory gets an empty subFile list
        // without failing its parent. The recursive call re-enters this synchronized method, which
        // Java monitors allow.
        for (RemoteFile remoteFile : listFiles) {
            if (remoteFile.isDirectory) {
                remoteFile.subFile = listExistFiles(remoteFile.filePath, filters);
            }
        }
        return listFiles;
    }

    /**
     * 获取文件 MD5 值
     *
     * @param remoteFiles 待获取MD5值的文件对象
     * @return 返回描述文件 MD5 值的对象
     */
    public Map<String, String> getMD5(List<? extends FileInfoItem> remoteFiles) {
        // An empty list is allowed. It sends a request with an empty paths value.
        if (remoteFiles == null) {
            throw new IllegalArgumentException(
                    RESOURCE_MANAGER.getMessage("CommonUtil.checkArgument.null", "filePaths"));
        }

        Map<String, String> jsonObject = new HashMap<String, String>();
        String url = buildMd5Url();
        List<String> filePaths = new LinkedList<String>();
        double fileSize = 0;
        for (FileInfoItem remoteFile : remoteFiles) {
            // Directories contribute neither size nor path, so only plain files are hashed.
            if (remoteFile.isDirectory) {
                continue;
            }
            fileSize += remoteFile.fileSize;
            filePaths.add(remoteFile.filePath);
        }
        // 按照文件总大小和传输速率估算计算 MD5 所需的读取超时时间（毫秒）
        int readTimeOut = (int) ((fileSize / 1024 / 1024 / 1024 / TRANSFER_RATE) * 2 * 1000);
        // The query already starts with "&paths=", so the URL becomes ".json?&paths=...". The
        // factory then sees the '?' and appends "&token=...".
        String query = buildPathsParam(filePaths);
        try {
            HttpURLConnection connection = connectionFactory.openConnection(url + ".json" + "?"
                    + query);
            if (readTimeOut > READ_TIMEOUT) {
                connection.setReadTimeout(readTimeOut);
            }
            String result = readResponse(connection);
            jsonObject = parseMd5Map(result);
        } catch (IOException e) {
            // The exception is rethrown as an IllegalStateException. The cause passed on is the
            // IOException's own cause, which can be null.
            throw new IllegalStateException(e.getMessage(), e.getCause());
        } catch (JSONException e) {
            // Malformed JSON only logs a warning and returns the empty map.
            // IllegalArgumentException from readResponse or parseMd5Map propagates.
            LOGGER.warn(e.getMessage());
        }
        return jsonObject;
    }

    /**
     * An empty, "null" or blank body is rejected, and so is a body whose "Code" is negative, using
     * its "Error" text. Otherwise every key with a non-null value is kept and its value
     * lowercased. For example {"a.txt":"ABC","b":null} becomes {a.txt=abc}.
     */
    private Map<String, String> parseMd5Map(String result) throws JSONException {
        if (StringUtils.isEmpty(result) || result.equalsIgnoreCase("null") ||
                result.trim().equals("")) {
            throw new IllegalArgumentException("the return value is null");
        }

        JSONObject jsonObject = new JSONObject(result);
        if (jsonObject.has("Code") && jsonObject.getInt("Code") < 0) {
            throw new IllegalArgumentException(jsonObject.getString("Error"));
        }
        Map<String, String> md5Map = new HashMap<String, String>();
        Iterator<?> keyIt = jsonObject.keys();
        while (keyIt.hasNext()) {
            String key = (String) keyIt.next();
            if (JSONObject.NULL.equals(jsonObject.get(key))) {
                continue;
            }
            md5Map.put(key, jsonObject.getString(key).toLowerCase());
        }
        return md5Map;
    }


    /**
     * Produces "path=<enc>" or "path=<enc>&filters=<enc>". The leading '?' is added later by
     * getJson.
     */
    private String buildFileListQuery(String path, String filters) {
        StringBuilder sb = new StringBuilder();
        sb.append("path=").append(encodeParam(path));
        if (StringUtils.isNotEmpty(filters)) {
            sb.append("&filters=").append(encodeParam(filters));
        }
        return sb.toString();
    }

    /**
     * If the charset is rejected, the raw value goes into the query unencoded.
     */
    private String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            // 编码失败时使用原始值
            return value;
        }
    }

    //拼路径
    private String buildPathsParam(List<String> paths) {
        // Each path is encoded on its own, so a '|' inside a path becomes %7C and the literal '|'
        // stays an unambiguous separator. For example ["a b","c"] gives "&paths=a+b|c", and an
        // empty list gives "&paths=".
        StringBuilder sb = new StringBuilder();
        sb.append("&paths=");
        for (String path : paths) {
            try {
                sb.append(URLEncoder.encode(path, CHARSET_NAME));
            } catch (UnsupportedEncodingException e) {
                // 编码失败时使用原始路径
                sb.append(path);
            }
            sb.append("|");
        }
        String s = sb.toString();
        // Drops only the trailing separator. An empty list ends with '=' and is left unchanged.
        if (s.endsWith("|")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Copies the four fields into a new RemoteFile. subFile stays null until listExistFiles fills
     * it for directories.
     */
    private List<RemoteFile> toRemoteFiles(List<FileInfoItem> fileInfoItems) throws JSONException {
        List<RemoteFile> remoteFiles = new ArrayList<RemoteFile>();
        RemoteFile remoteFile;
        for (FileInfoItem fileInfoItem : fileInfoItems) {
            remoteFile = new RemoteFile();
            remoteFile.fileName = fileInfoItem.fileName;
            remoteFile.isDirectory = fileInfoItem.isDirectory;
            remoteFile.filePath = fileInfoItem.filePath;
            remoteFile.fileSize = fileInfoItem.fileSize;
            remoteFiles.add(remoteFile);
        }
        return remoteFiles;
    }


    /**
     * Package-private. It appends ".json" and, only when query is non-empty, "?query". The factory
     * then adds the token after it.
     */
    String getJson(String url, String query) throws IOException {
        String urlstr = url + ".json";
        if (!StringUtils.isEmpty(query)) {
            urlstr += ("?" + query);
        }
        HttpURLConnection conn = connectionFactory.openConnection(urlstr);
        return readResponse(conn);
    }

    /**
     * Status 500 or above becomes IOException. Status 400 to 499 becomes IllegalArgumentException
     * carrying the error body, decoded with the platform default charset. Success bodies are
     * decoded as UTF-8.
     */
    private String readResponse(HttpURLConnection conn) throws IOException {
        InputStream input = conn.getInputStream();
        int responseCode = conn.getResponseCode();
        //服务器内部错误,统一抛出IOException异常
        if (responseCode >= 500) {
            throw new IOException("Server response error.");
        }

        try {
            //识别用户操作的错误原因,抛出IllegalArgumentException异常
            if (responseCode >= 400) {
                input = conn.getErrorStream();
                throw new IllegalArgumentException(new String(IOUtils.toByteArray(input)));
            }
            byte[] response = IOUtils.toByteArray(input);
            return new String(response, CHARSET_NAME);
        } finally {
            // The 5xx branch throws before this try, so only the 4xx and success paths reach this
            // close.
            IOUtils.closeQuietly(input);
        }

    }

    /**
     * 返回已配置的所有接口配置信息集合。
     *
     * @return
     * @throws IOException
     */
    public synchronized List<InterfaceSetting> listInterfaceSettings() throws IOException {
        // castList guarantees a list: an empty one when the response is missing or not a List.
        List<?> list = fetchObject(buildInterfacesUrl(), List.class);
        return castList(list, InterfaceSetting.class);
    }

    /**
     * 返回已配置的所有服务提供者配置集合
     *
     * @return
     * @throws IOException
     */
    public synchronized List<ProviderSettingSet> listProviderSettingSets() throws IOException {
        // Same contract as the other list methods: never null, and wrong-typed items are dropped.
        List<?> list = fetchObject(buildProviderSetsUrl(), List.class);
        return castList(list, ProviderSettingSet.class);
    }

    /**
     * 添加一个服务组件配置。
     *
     * @param setting
     * @return
     * @throws IOException
     */
    public synchronized boolean addComponentSetting(ComponentSetting setting) throws IOException {
        // POSTs the XML-encoded setting to the collection URL. The boolean comes from the parsed
        // MethodResult, and a non-JSON reply surfaces as IOException from sendRequest.
        return sendRequest(buildComponentsUrl(), POST_METHOD, setting).isSucceed();
    }

    /**
     * Fixes the result type to MethodResult for all add, update and remove calls.
     */
    private MethodResult sendRequest(String url, String requestMethod, Object obj) throws IOException {
        return sendRequest(url, requestMethod, obj, MethodResult.class);
    }

    /**
     * 添加一个接口配置。
     *
     * @param setting 指定要添加的接口对应的接口配置对象
     * @return
     * @throws IOException
     */
    public synchronized boolean addInterfaceSetting(InterfaceSetting setting) throws IOException {
        return sendRequest(buildInterfacesUrl(), POST_METHOD, setting).isSucceed();
    }

    /**
     * 添加一个服务组件配置集合。
     *
     * @param set
     * @return
     * @throws IOException
     */
    public synchronized boolean addComponentSettingSet(ComponentSettingSet set) throws IOException {
        return sendRequest(buildComponentSetsUrl(), POST_METHOD, set).isSucceed();
    }

    /**
     * 添加一个服务提供者配置。
     *
     * @param setting
     * @return
     * @throws IOException
     */
    public synchronized boolean addProviderSetting(ProviderSetting setting) throws IOException {
        return sendRequest(buildProvidersUrl(), POST_METHOD, setting).isSucceed();
    }

    /**
     * 添加一个服务提供者配置集合。
     *
     * @param set
     * @return
     * @throws IOException
     */
    public synchronized boolean addProviderSettingSet(ProviderSettingSet set) throws IOException {
        // Unlike the other add methods, the body is a prebuilt XML String, which sendRequest
        // writes verbatim without the XMLEncoder.
        String xml = toProviderSetXml(set);
        return sendRequest(buildProviderSetsUrl(), POST_METHOD, xml).isSucceed();
    }

    /**
     * Each provider is written by name only, with enabled forced to true. No other ProviderSetting
     * field is sent.
     */
    private String toProviderSetXml(ProviderSettingSet set) {
        // header
        StringBuilder builder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
        // ProviderSettingSetRef
        builder.append("<com.torrerio.services.rest.management.ProviderSettingSetRef>");
        builder.append("<name>").append(set.name).append("</name>");

        // A null settings list omits the settings element. An empty list writes an empty settings
        // element.
        if (set.settings != null) {
            builder.append("<settings>");
            for (ProviderSetting setting : set.settings) {
                builder.append("<com.torrerio.services.rest.management.ProviderSettingRef>");
                // name
                builder.append("<name>").append(setting.name).append("</name>");
                // enabled
                builder.append("<enabled>true</enabled>");
                builder.append("</com.torrerio.services.rest.management.ProviderSettingRef>");
            }
            builder.append("</settings>");
        }
        builder.append("</com.torrerio.services.rest.management.ProviderSettingSetRef>");
        return builder.toString();
    }


    /**
     * 更新一个服务组件配置。
     *
     * @param name
     * @param setting
     * @return
     * @throws IOException
     */
    public synchronized boolean updateComponentSetting(String name, ComponentSetting setting)
            throws IOException {
        // Updates PUT the whole encoded object to the item URL, with name appended unencoded.
        return sendRequest(buildComponentUrl(name), PUT_METHOD, setting).isSucceed();
    }

    /**
     * 更新一个服务组件配置集合。
     *
     * @param name
     * @param set
     * @return
     * @throws IOException
     */
    public synchronized boolean updateComponentSettingSet(String name, ComponentSettingSet set)
            throws IOException {
        return sendRequest(buildComponentSetUrl(name), PUT_METHOD, set).isSucceed();
    }

    /**
     * 更新一个接口配置。
     *
     * @param name    指定的接口名
     * @param setting 指定要更新的接口对应的接口配置对象
     * @return
     * @throws IOException
     */
    public synchronized boolean updateInterfaceSetting(String name, InterfaceSetting setting)
            throws IOException {
        return sendRequest(buildInterfaceUrl(name), PUT_METHOD, setting).isSucceed();
    }

    /**
     * 更新一个服务提供者配置。
     *
     * @param name
     * @param setting
     * @return
     * @throws IOException
     */
    public synchronized boolean updateProviderSetting(String name, ProviderSetting setting)
            throws IOException {
        return sendRequest(buildProviderUrl(name), PUT_METHOD, setting).isSucceed();
    }

    /**
     * 更新一个服务提供者配置集合。
     *
     * @param name
     * @param set
     * @return
     * @throws IOException
     */
    public synchronized boolean updateProviderSettingSet(String name, ProviderSettingSet set)
            throws IOException {
        return sendRequest(buildProviderSetUrl(name), PUT_METHOD, set).isSucceed();
    }

    /**
     * 删除一组服务组件配置。
     *
     * @param names
     * @return
     * @throws IOException
     */
    public synchronized boolean removeComponentSetting(String... names) throws IOException {
        // Removal PUTs the XML-encoded list of names to the collection URL, not to an item URL.
        return sendRequest(buildComponentsUrl(), PUT_METHOD, Arrays.asList(names)).isSucceed();
    }

    /**
     * 删除一个服务组件配置集合。
     *
     * @param name
     * @return
     * @throws IOException
     */
    public synchronized boolean removeComponentSettingSet(String name) throws IOException {
        // The single name is wrapped in a one-element list so the body has the same shape as the
        // other removals.
        return sendRequest(buildComponentSetsUrl(), PUT_METHOD, Arrays.asList(name)).isSucceed();
    }

    /**
     * 删除一组服务提供者配置。
     *
     * @param names
     * @return
     * @throws IOException
     */
    public synchronized boolean removeProviderSetting(String... names) throws IOException {
        // Several names can go in one request; an empty varargs call sends an empty list.
        return sendRequest(buildProvidersUrl(), PUT_METHOD, Arrays.asList(names)).isSucceed();
    }

    /**
     * 删除一个或多个服务提供者配置集合。
     *
     * @param names
     * @return
     * @throws IOException
     */
    public synchronized boolean removeProviderSettingSet(String... names) throws IOException {
        return sendRequest(buildProviderSetsUrl(), PUT_METHOD, Arrays.asList(names)).isSucceed();
    }

    /**
     * 删除一个或多个接口配置。
     *
     * @param names
     * @return
     * @throws IOException
     */
    public synchronized boolean removeInterfaceSetting(String... names) throws IOException {
        return sendRequest(buildInterfacesUrl(), PUT_METHOD, Arrays.asList(names)).isSucceed();
    }

    /**
     * 上传文件。<br/>
     *     这是一个<b>long-running operation.</b><br/>
     *         这个方法先创建上传任务，再使用http post上传文件到控制节点的指定路径。
     *         如果文件不存在，方法抛出{@link IllegalArgumentException}；
     *         <b>其他的IO错误会抛出{@link IOException}</b>。
     *         接口不会对文件做其他的检查包括文件名，文件内容，文件的校验码。
     *         如果文件上传成功，方法结束不会抛出异常同时返回true。
     *
     * @param file              要上传的文件
     * @param remoteFilePath    远端文件路径
     * @param forceOverride     作为 unzip 参数传给控制节点，指定上传后是否解压
     * @return true             上传成功；响应内容为空时返回 false
     * @throw DeployIOException deploy过程中出现的IO异常, statuesCode集群的智能配置过程中遇到的状态码。<br/>
     *     507: Insufficient Storage. 被操作的空间不足 <br/>
     */
    public boolean uploadFile(File file, String remoteFilePath, boolean forceOverride)
            throws IOException {
        // Only existence is checked, so a directory path also passes this test. The canonical path
        // is used only in the success log.
        if (!file.exists()) {
            throw new IllegalArgumentException("ConfigureProxy.uploadFile.file.notExist.");
        }
        AbstractContentBody filePart = new FileBody(file);
        String localFilePath = file.getCanonicalPath();
        long fileSize = file.length();
        String fileName = file.getName();

        return uploadWithNewTask(filePart, localFilePath, fileSize, remoteFilePath, fileName,
                forceOverride);
    }

    /**
     * The stream length is unknown, so the task is created with size 0. The null local path
     * appears only in the debug log.
     */
    public boolean upload(InputStream inputStream, String remoteFilePath, String fileName,
                          boolean forceOverride) throws IOException {
        AbstractContentBody filePart = new InputStreamBody(inputStream, fileName);
        String localFilePath = null;
        long fileSize = 0;
        return uploadWithNewTask(filePart, localFilePath, fileSize, remoteFilePath, fileName,
                forceOverride);
    }

    /**
     * Reuses a task the caller already created, for example with createUploadTask. No new task is
     * requested.
     */
    public boolean upload(String taskId, InputStream inputStream, String remoteFilePath,
                          String fileName, boolean forceOverride) throws IOException {
        AbstractContentBody filePart = new InputStreamBody(inputStream, fileName);
        String localFilePath = null;
        return uploadToTask(taskId, filePart, localFilePath, remoteFilePath, fileName,
                forceOverride);
    }

    /**
     * A GET with a null body writes nothing. The JSON reply is converted straight to
     * FileUploadTaskInfo, and this method is not synchronized.
     */
    public FileUploadTaskInfo getTaskInfo(String taskId) throws IOException {
        String url = address + "/manager/filemanager/uploadtasks/" + taskId;
        return sendRequest(url, GET_METHOD, null, FileUploadTaskInfo.class);
    }

    /**
     * 上传目录。<br/>
     *     这是一个<b>long-running operation.</b><br/>
     *         目录在后台线程中压缩为 zip，通过管道以 http post 请求上传，并要求控制节点解压。
     *         如果目录不存在，方法抛出 {@link IllegalArgumentException}；
     *         其他的在<b>IO错误会抛出 {@link IOException}</b>。
     *
     * @param rootDirectory    需要要上传的文件夹
     * @param path             远端文件路径
     * @param filter           上传文件过滤器，为 null 时上传所有文件
     * @return true            上传成功
     */
    public boolean uploadDirectory(final File rootDirectory, String path,
                                   final FileFilter filter) throws IOException {
        // The check runs before the pipe or thread is created, so a missing directory leaves
        // nothing to clean up.
        if (!rootDirectory.exists()) {
            throw new IllegalArgumentException("ConfigureProxy.uploadFile.file.notExist.");
        }
        // 管道流
        final PipedOutputStream pipeOutput = new PipedOutputStream();

        // The two pipe ends are joined here. The zip is written on another thread because writing
        // and reading a pipe in one thread blocks once the pipe's buffer fills.
        PipedInputStream pipeInputStream = new PipedInputStream(pipeOutput);
        InputStreamBody filePart = new InputStreamBody(pipeInputStream, rootDirectory.getName()
                + ".zip");
        // 创建线程压缩文件夹
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        Thread pipeThrod = new Thread("Upload Directory " + rootDirectory.getCanonicalPath()) {
            @Override
            public void run() {
                try {
                    // A null filter is replaced by one that accepts every file.
                    FileFilter f = filter == null ? new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return true;
                        }
                    } : filter;
                    ZipFileUtils.compressFile(rootDirectory, f, pipeOutput);
                } catch (IOException e) {
                    error.set(e);
                } catch (RuntimeException e) {
                    error.set(e);
                } finally {
                    // Closing the write end marks the end of the zip for the reader, so the
                    // multipart body can finish.
                    IOUtils.closeQuietly(pipeOutput);
                }
            }
        };
        // The thread is started and never joined. Only errors recorded by the time of each
        // throwIfFailed check are reported.
        pipeThrod.start();

        String fileName = rootDirectory.getName() + ".zip";
        try {
            // The first check reports a failure that happened before the upload began. The second
            // turns a compression failure during the upload into an exception even if the node
            // accepted the partial data.
            throwIfFailed(error);
            // The size is 0 because the zip length is unknown, and true is passed through as
            // unzip=true.
            boolean result = uploadWithNewTask(filePart, rootDirectory.getCanonicalPath(), 0, path,
                    fileName, true);
            throwIfFailed(error);
            return result;
        } finally {
            // Closing the read end also makes any pending write in the compression thread fail,
            // which then records that error.
            IOUtils.closeQuietly(pipeInputStream);
        }
    }

    /**
     * IOException and RuntimeException are rethrown unchanged. Any other exception type is wrapped
     * in IllegalStateException.
     */
    private void throwIfFailed(AtomicReference<Exception> error) throws IOException {
        Exception e = error.get();
        if (e == null) {
            return;
        }
        if (e instanceof IOException) {
            throw (IOException) e;
        } else if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new IllegalStateException(e);
    }

    /**
     * Makes two requests: a POST that creates the task and returns its id, then the multipart
     * upload to that task.
     */
    private boolean uploadWithNewTask(AbstractContentBody filePart, String localFilePath, long fileSize,
                                      String remoteFilePath, String fileName,
                                      boolean forceOverride) throws IOException {
        // 创建一个上载任务
        String taskId = createUploadTask(fileSize, remoteFilePath);
        return uploadToTask(taskId, filePart, localFilePath, remoteFilePath, fileName, forceOverride);

    }

    private boolean uploadToTask(String taskId, AbstractContentBody filePart,
                                 String localFilePath, String remoteFilePath, String fileName,
                                 boolean forceOverride) throws IOException {
        // A new client is built per upload and its connection manager is shut down in the finally
        // block below.
        HttpClient client = new DefaultHttpClient();
        String path = address + "/manager/filemanager/uploadtasks/" + taskId + ".json";
        // For example, "data" and "a.zip" give "data/a.zip", sent encoded as "data%2Fa.zip".
        // overwrite is always true, and forceOverride only controls unzip.
        String toFile = remoteFilePath + "/" + fileName;
        String encodeFileName = URLEncoder.encode(toFile, "utf-8");
        HttpPost httpPost = new HttpPost(path +
                "?toFile=" + encodeFileName + "&token=" + controlToken + "&overwrite=true&unzip=" + forceOverride);
        httpPost.addHeader("referer", CLUSTER_URL);
        // The library chooses the boundary because null is passed. UTF-8 is used for part headers
        // such as the file name.
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                CHARSET);
        reqEntity.addPart("file", filePart);
        httpPost.setEntity(reqEntity);
        // 发送请求
        HttpResponse response = client.execute(httpPost);
        // 获取请求结果
        InputStream inputStream = response.getEntity().getContent();
        String result = null;
        try {
            result = IOUtils.toString(inputStream, CHARSET_NAME);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        StatusLine statusLine = response.getStatusLine();
        // A missing status line is mapped to 1000, which falls into the 500-or-above branch and
        // raises IOException.
        int statusCode = statusLine == null ? 1000 : statusLine.getStatusCode();
        try {
            // 存储空间不足,抛出DeployIOException异常
            if (statusCode == 507) {
                throw new DeployIOException(statusCode, result);
            }
            //服务器内部错误,统一抛出IOException异常
            else if (statusCode >= 500) {
                throw new IOException("Server response error.");
            }
            // 识别用户操作的错误原因,抛出IllegalArgumentException异常
            else if (statusCode >= 400) {
                throw new IllegalArgumentException(result);
            }
            // This is the only path that returns false. Any other successful body must parse as a
            // JSON object, or an IOException with the body as its message follows.
            if (StringUtils.isEmpty(result) || result.equalsIgnoreCase("null") || result.trim().equals("")) {
                return false;
            }
            JSONObject json = new JSONObject(result);
            String filePath = "";
            // filePath is read only for the debug message. Its absence does not change the result.
            if (json.has("filePath")) {
                filePath = json.getString("filePath");
            }
            LOGGER.debug("uploadFile {} to {} success, target path is {}",
                    new Object[] { localFilePath, address, filePath });
            return true;
        } catch (JSONException jsonException) {
            throw new IOException(result, jsonException);
        } finally {
            // Runs after the status handling on every path, including the exceptions thrown above.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Public and not synchronized. On failure it throws IOException with the node's error message
     * when one is given; on success it returns the new resource id, which serves as the task id.
     */
    public String createUploadTask(long fileSize, String remoteFilePath) throws IOException {
        FileUploadInfo info = new FileUploadInfo();
        info.fileSize = fileSize;
        info.path = remoteFilePath;
        MethodResult methodResult = sendRequest(address + "/manager/filemanager/uploadtasks", POST_METHOD, info);
        if (!methodResult.isSucceed()) {
            String message = methodResult.getError() == null ? null : methodResult.getError().getErrorMsg();
            throw message == null ? new IOException() : new IOException(message);
        }
        return methodResult.getNewResourceID();
    }

    private String buildProviderSetsUrl() {
        return address + "/manager/providerSets";
    }

    /**
     * 远端文件信息的数据结构
     */
    public static class RemoteFile extends FileInfoItem {
        /**
         * Null for plain files. For directories it is also null until listExistFiles fills it.
         */
        public List<RemoteFile> subFile;
    }

    /**
     * A non-static inner class, so it reads the enclosing controlToken at each call. "x.xml"
     * becomes "x.xml?token=t", while "x.json?&paths=a" already holds a '?' and gets "&token=t".
     * The token is appended unencoded.
     */
    private class DefaultURLConnectionFactory implements URLConnectionFactory {
        @Override
        public HttpURLConnection openConnection(String url) throws IOException {
            StringBuilder sb = new StringBuilder(url);
            sb.append(url.indexOf('?') == -1 ? '?' : '&');
            sb.append("token=").append(controlToken);
            URL u = new URL(sb.toString());

            URLConnection conn = u.openConnection();
            // A URL whose connection is not HTTP, for example another scheme, is rejected with
            // MalformedURLException.
            if (conn instanceof  HttpURLConnection) {
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setRequestProperty("referer", CLUSTER_URL);
                return (HttpURLConnection)conn;
            }
            throw new MalformedURLException(url);
        }
    }

    /**
     * A replacement factory set through setURLConnectionFactory must add the token, timeouts and
     * referer itself, since only the default factory applies them.
     */
    interface URLConnectionFactory {
        HttpURLConnection openConnection(String url) throws IOException;
    }

    /**
     * Appends ".json". A body is written only for a non-null obj: a String goes as is, anything
     * else is XML-encoded. For 400 and above the error stream is read and converted like a
     * success, so failures come back as a parsed MethodResult rather than an exception. A reply
     * that is not valid JSON becomes IOException.
     */
    private <T> T sendRequest(String url, String requestMethod, Object obj, Class<T> clazz) throws IOException {
        String jsonUrl = url + ".json";
        HttpURLConnection connection = connectionFactory.openConnection(jsonUrl);
        connection.setRequestMethod(requestMethod);
        String body = null;
        // This header is set on every request, including GETs that carry no body.
        connection.setRequestProperty("X-RequestEntity-ContentType", "text/xml");
        if (obj != null) {
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            if (obj instanceof String) {
                body = (String) obj;
            } else {
                body = xmlEncoder.toRepresentation(MediaType.TEXT_XML, obj).getText();
            }
            // Output must be enabled before getOutputStream, which is why the body is written
            // before the status code is read.
            connection.setDoOutput(true);
            OutputStream output = connection.getOutputStream();
            try {
                IOUtils.write(body, output, CHARSET);
            } finally {
                IOUtils.closeQuietly(output);
            }
        }
        InputStream inputStream;
        int responseCode = connection.getResponseCode();
        if (responseCode >= 400) {
            //出现错误时，也要看控制节点返回的结果内容。
            inputStream = connection.getErrorStream();
        } else {
            inputStream = connection.getInputStream();
        }
        String response = null;
        try {
            response = IOUtils.toString(inputStream, CHARSET);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(requestMethod + ":" + url + ".Request:" + body + ".Response:" + response);
            }
            return jsonConverter.to(response, clazz);
        } catch (JSONException e) {
            throw new IOException("unexpected response " + response + " from " + url, e);
        } finally {
            IOUtils.closeQuietly(inputStream);
            // The connection is released on every path, after the stream is closed.
            connection.disconnect();
        }
    }

    /**
     * Null when the component is missing or the response is not a ComponentSetting.
     */
    public synchronized ComponentSetting getComponentSetting(String name) throws IOException {
        return fetchObject(buildComponentUrl(name), ComponentSetting.class);
    }

    private String buildComponentUrl(String name) {
        return address + "/manager/components/" + name;
    }

    /**
     * 根据服务组件集合的名称返回对应集合中一组服务组件配置。
     *
     * @param name
     * @return
     * @throws IOException
     */
    public synchronized List<ComponentSetting> getComponentSettings(String name) throws IOException {
        // Null when the set is not found. Otherwise it returns the set's settings field, which may
        // itself be null.
        ComponentSettingSet set = getComponentSettingSet(name);
        return set == null ? null : set.settings;
    }

    public synchronized void setURLConnectionFactory(URLConnectionFactory connectionFactory) {
        // Synchronized, so the swap cannot interleave with the synchronized read and write
        // methods. The unsynchronized upload and MD5 methods can still see either factory.
        this.connectionFactory = connectionFactory;
    }

    public void setControlToken(String controlToken) {
        // Not synchronized. The default factory and uploadToTask read this field when they build a
        // request, so the change affects only requests built afterwards.
        this.controlToken = controlToken;
    }
}
