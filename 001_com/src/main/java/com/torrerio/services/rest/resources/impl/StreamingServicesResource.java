/*
 * Handles POST requests that publish a streaming service, and optionally a data-flow service with
 * it, and returns the address of each service it publishes. createChild reads the body as a
 * PublishStreamingServiceParam. When a token is given, applyTokenToConfig writes it into the
 * WebSocket sender paths of the streaming config. Both names are then passed through getSpelling
 * and checked against existing services, and the data-flow service is added before the streaming
 * service. If the streaming service then fails, the data-flow service is removed again.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.processing.jobserver.StreamingServiceServer;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceSetting;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.services.components.commontypes.SparkJobInfo;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.management.PublishServiceResult;
import com.torrerio.services.rest.management.PublishStreamingServiceParam;
import com.torrerio.services.rest.management.ServiceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 处理流服务的管理请求的资源
 */
public class StreamingServicesResource extends ManagerResourceBase {
    /**
     * Message bundle for every error and log text in this class; the logger below is built from
     * it, so it has to be declared and initialised first.
     */
    private static final ResourceManager ignore = ManagementResourceUtil.getResourceManager();

    private static final LocLogger logger = LogUtil.getLocLogger(StreamingServicesResource.class, ignore);
    /**
     * 支持的 sml 版本
     */
    private static final String SUPPORTED_VERSION = "9000";
    /**
     * Only nodes whose className equals this value get a token written into their path by
     * applyTokenToConfig.
     */
    private static final String WEB_SOCKET_SENDER_CLASS_NAME = "com.torrerio.bdt.streaming.sender.WebSocketClientSender";
    /**
     * Keys and URL fragments used to walk the sml JSON (version, stream.nodeDic, and each node's
     * className and path) and to rebuild a node's query string.
     */
    private static final String KEY_VERSION = "version";
    private static final String KEY_STREAM = "stream";
    private static final String KEY_NODE_DIC = "nodeDic";
    private static final String KEY_CLASS_NAME = "className";
    private static final String KEY_PATH = "path";
    private static final String TOKEN_PARAM_PREFIX = "token=";
    private static final String QUESTION_MARK = "?";
    private static final String AMPERSAND = "&";
    private static final String SLASH = "/";

    /**
     * Both servers are fetched once in the constructor and are never null afterwards, because
     * construction fails with a 400 otherwise.
     */
    private StreamingServiceServer streamingServiceServer;
    private DataFlowServiceServer dataFlowServiceServer;
    private ChineseSpelling chineseSpelling = new ChineseSpelling();

    /**
     * 构造函数
     */
    public StreamingServicesResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Only HEAD and POST are accepted; publishing goes through POST, which ends in
        // createChild.
        setSupportedOperations(this.util.supportedOperations("HEAD", "POST"));
        this.streamingServiceServer = this.util.getStreamingServiceServer();
        this.dataFlowServiceServer = this.util.getDataFlowServiceServer();
        if (this.streamingServiceServer == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ignore.getMessage("StreamingServicesResource.noStreamingServiceServer"));
        }
        if (this.dataFlowServiceServer == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ignore.getMessage("StreamingServicesResource.noDataFlowServiceServer"));
        }
    }

    @Override
    public Object getRequestEntityObject() {
        // Deserialises the body into PublishStreamingServiceParam; createChild and
        // checkRequestEntityObjectValid both cast the entity back to that type.
        return this.util.getRequestEntityObject(this, PublishStreamingServiceParam.class);
    }

    @Override
    public PostResult createChild(Object requestEntity) {
        PostResult result = new PostResult();
        List<PublishServiceResult> serviceResults = new ArrayList<PublishServiceResult>();
        // The list is attached before it is filled, so the entries added below are part of the
        // response: the data-flow entry first when one is requested, then the streaming entry.
        result.childContent = serviceResults;
        PublishStreamingServiceParam streamingServiceParam = (PublishStreamingServiceParam) requestEntity;

        // 发布流服务时，如指定了数据流服务名，同时发布数据流服务
        String dataFlowSericeName = null;
        // The data-flow name stays null when none is given; the blank check further down then
        // skips data-flow publishing, and the rollback calls receive null.
        if (streamingServiceParam.dataFlowSericeName != null) {
            dataFlowSericeName = chineseSpelling.getSpelling(streamingServiceParam.dataFlowSericeName);
        }
        StreamingServiceSetting streamingServiceSetting;
        try {
            // Token handling runs only for a non-blank token; otherwise the config content passes
            // through exactly as received.
            if (StringUtils.isNotBlank(streamingServiceParam.token)) {
                if (StringUtils.isNotBlank(streamingServiceParam.configJsonPath)) {
                    // When a config file path is given, its UTF-8 content replaces any inline
                    // configJsonContent; a missing file is first created empty, so an empty string
                    // is read.
                    File configJsonFile = new File(streamingServiceParam.configJsonPath);
                    if (!configJsonFile.exists()) {
                        configJsonFile.createNewFile();
                    }
                    streamingServiceParam.configJsonContent = FileUtils.readFileToString(configJsonFile, Charset.forName("UTF-8"));
                }
                // applyTokenToConfig catches its own errors and never throws, so the IOException
                // handler below is not reached through it.
                streamingServiceParam.configJsonContent = applyTokenToConfig(streamingServiceParam);
            }

            streamingServiceSetting = streamingServiceParam.toStreamingServiceSetting();
        } catch (IOException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    ignore.getMessage("StreamingServicesResource.createStreamingServiceFailed"));
        }
        String streamingServiceName = streamingServiceSetting.serviceName;
        // The converted name is the one that gets registered and that appears in the returned
        // address, not the name the client sent.
        streamingServiceSetting.serviceName = chineseSpelling.getSpelling(streamingServiceName);

        // Both names are checked against all existing services before anything is created, so a
        // name clash leaves nothing published.
        Set<String> serviceNames = getAllServiceNames();
        if (serviceNames.contains(dataFlowSericeName) || serviceNames.contains(streamingServiceSetting.serviceName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                                    ignore.getMessage("ManagerResourceBase.repeatedService"));
        }

        if (StringUtils.isNotBlank(dataFlowSericeName)) {
            // The data-flow service is created first; the URL it returns is appended to the base
            // address that buildServiceAddress derives from the request.
            String dataFlowServiceUrl = this.dataFlowServiceServer.addService(dataFlowSericeName, null);
            if (StringUtils.isBlank(dataFlowServiceUrl)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ignore.getMessage("StreamingServicesResource.createDataFlowServiceFailed"));
            }

            PublishServiceResult dataFlowServiceResult = new PublishServiceResult();
            dataFlowServiceResult.serviceAddress = buildServiceAddress() + dataFlowServiceUrl;
            dataFlowServiceResult.serviceType = ServiceType.DATAFLOW;
            serviceResults.add(dataFlowServiceResult);
        }

        SparkJobInfo sparkJobInfo;
        try {
            sparkJobInfo = this.streamingServiceServer.addService(streamingServiceSetting);
        } catch (Exception e) {
            // Removes the data-flow service added above, so a failed streaming publish does not
            // leave that service registered on its own.
            this.dataFlowServiceServer.removeService(dataFlowSericeName);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
        }
        // A null job info without an exception counts as a failure too, and triggers the same
        // rollback.
        if (sparkJobInfo == null) {
            this.dataFlowServiceServer.removeService(dataFlowSericeName);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ignore.getMessage("StreamingServicesResource.createStreamingServiceFailed"));
        }

        PublishServiceResult streamingServiceResult = new PublishServiceResult();
        String resourceRef = getRequest().getResourceRef().toString();
        String webEndIP = resourceRef.substring(0, resourceRef.indexOf("streaming"));
        String serviceBaseAddress = webEndIP + "services/";
        streamingServiceResult.serviceAddress = serviceBaseAddress + streamingServiceSetting.serviceName;
        streamingServiceResult.serviceType = ServiceType.STREAMING;
        serviceResults.add(streamingServiceResult);

        return result;
    }

    /**
     * Validation of the publish parameters is left entirely to
     * ManagementRestUtil.checkPublishStreamingServiceParam.
     */
    public void checkRequestEntityObjectValid(Object requestEntity) {
        PublishStreamingServiceParam streamingServiceParam = (PublishStreamingServiceParam) requestEntity;
        ManagementRestUtil.checkPublishStreamingServiceParam(streamingServiceParam);
    }

    @Override
    public boolean creatingResourceReturn() {
        return true;
    }

    private String buildServiceAddress() {
        String resourceRef = getRequest().getResourceRef().toString();
        String webAddress = resourceRef.substring(0, resourceRef.indexOf("manager"));
        String serviceBaseAddress = webAddress + "services/";
        return serviceBaseAddress;
    }

    /**
     * 将 token 设置到流转发参数中
     *
     * @param param
     * @return 应用 token 后的转发参数
     */
    private static String applyTokenToConfig(PublishStreamingServiceParam param) {
        // Returns null for a null parameter, and returns the content unchanged when the token or
        // the content is blank, so the caller can assign the result straight back.
        if (param == null) {
            return null;
        }
        if (StringUtils.isBlank(param.token) || StringUtils.isBlank(param.configJsonContent)) {
            return param.configJsonContent;
        }
        String token = param.token;
        try {
            JSONObject sml =  JSON.parseObject(param.configJsonContent);
            String version = sml.getString(KEY_VERSION);
            // 只有 9000 版本的配置才设置 token
            if (!SUPPORTED_VERSION.equals(version)) {
                return param.configJsonContent;
            }
            // A missing stream or nodeDic object causes an exception that the catch below turns
            // into a warning, and the original content is returned.
            JSONObject stream = sml.getJSONObject(KEY_STREAM);
            JSONObject nodeDic = stream.getJSONObject(KEY_NODE_DIC);
            // Only values that are JSON objects are inspected; any other entries in nodeDic are
            // left as they are.
            for (Object value : nodeDic.values()) {
                if (!(value instanceof JSONObject)) {
                    continue;
                }
                JSONObject node = (JSONObject) value;
                if (node.containsKey(KEY_CLASS_NAME) && WEB_SOCKET_SENDER_CLASS_NAME.equals(node.get(KEY_CLASS_NAME))) {
                    String path = node.getString(KEY_PATH);
                    StringBuilder newPath = null;
                    // 替换已有的 token 参数
                    if (StringUtils.contains(path, TOKEN_PARAM_PREFIX)) {
                        newPath = new StringBuilder(path);
                        int start = newPath.indexOf(TOKEN_PARAM_PREFIX) + TOKEN_PARAM_PREFIX.length();
                        int end = newPath.indexOf(AMPERSAND, start);
                        if (end != -1) {
                            newPath.replace(start, end, token);
                        } else {
                            newPath.replace(start, newPath.length(), token);
                        }
                    } else { // 为转发参数提供 token
                        if (StringUtils.endsWith(path, SLASH) || StringUtils.endsWith(path, QUESTION_MARK)) {
                            path = path.substring(0, path.length() - 1);
                        }
                        newPath = new StringBuilder(path);
                        if (StringUtils.contains(newPath, QUESTION_MARK)) {
                            newPath.append(AMPERSAND).append(TOKEN_PARAM_PREFIX).append(token);
                        } else {
                            newPath.append(QUESTION_MARK).append(TOKEN_PARAM_PREFIX).append(token);
                        }
                    }
                    // Nodes are changed in place inside sml, which is serialised only after every
                    // node has been handled.
                    node.replace(KEY_PATH, newPath.toString());
                }
            }
            return sml.toJSONString();
        } catch (Exception e) {
            logger.warn(ignore.getMessage("StreamingServicesResource.streamingServiceUpdateTokenFailed"));
        }
        return param.configJsonContent;
    }
}
