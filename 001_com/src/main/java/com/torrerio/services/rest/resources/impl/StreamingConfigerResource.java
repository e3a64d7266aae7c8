/*
 * Manages one published streaming service's configuration over GET, HEAD and PUT. The constructor
 * derives the service name from the request, looks up its info on the streaming job server and,
 * when a config file path is set, loads that file as UTF-8 text; these values feed the custom
 * variables on GET. A PUT validates a PublishStreamingServiceParam, rejects a rename onto another
 * existing name, converts the param to settings and updates the service under its current name.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.processing.jobserver.StreamingServiceServer;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceInfo;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceSetting;
import com.torrerio.server.config.ItemExistsException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.PublishStreamingServiceParam;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;

public class StreamingConfigerResource extends ManagerResourceBase {
    private static final ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private String serviceName;
    private StreamingServiceServer streamingServiceServer;
    /**
     * Null when there is no server, no service name or no service of that name; isUpdate and
     * isResourceExist depend on it.
     */
    private StreamingServiceInfo serviceInfo;
    private String componentStates;
    private String configJson;
    private String configJsonPath;

    public StreamingConfigerResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        this.streamingServiceServer = util.getStreamingServiceServer();
        this.serviceName = this.getServiceName(request);
        // Without a server or a service name, all loaded fields stay null.
        if (streamingServiceServer != null && serviceName != null) {
            serviceInfo = streamingServiceServer.getStreamingServiceInfo(serviceName);
            if (serviceInfo != null) {
                this.componentStates = serviceInfo.streamingComponentStates;
                this.configJsonPath = serviceInfo.configJsonPath;
                if (StringUtils.isNotBlank(serviceInfo.configJsonPath)) {
                    File configFile = new File(serviceInfo.configJsonPath);
                    try {
                        // Any read failure, including a missing file, becomes a 500 whose message
                        // holds the file path and the exception text.
                        this.configJson = FileUtils.readFileToString(configFile, Charset.forName("UTF-8"));
                    } catch (Exception e) {
                        throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                                StringUtils.join("读取实时数据服务配置文件失败,", "文件地址为：", configFile, ";", "异常信息为：", e.getMessage()));
                    }
                }
            }
        }
    }

    @Override
    public final Object getResourceContent() {
        return "";
    }

    @Override
    public boolean isUpdate() {
        return this.serviceInfo != null;
    }

    private String getServiceName(Request request) {
        final String serviceNameField = "serviceName";
        // The attribute is URL-decoded and cut at its last dot, e.g. "traffic.json" becomes
        // "traffic" and "a.b.json" becomes "a.b".
        String serviceName = (String) request.getAttributes().get(serviceNameField);
        if (serviceName == null) {
            return null;
        }
        serviceName = Reference.decode(serviceName);
        if (serviceName.indexOf('.') != -1) {
            int i = serviceName.lastIndexOf('.');
            serviceName = serviceName.substring(0, i);
        }
        return serviceName;
    }

    public void checkRequestEntityObjectValid(Object requestEntityObject) {
        ManagementRestUtil.checkPublishStreamingServiceParam((PublishStreamingServiceParam) requestEntityObject);
    }

    @Override
    public Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, PublishStreamingServiceParam.class);
    }

    @Override
    public void update(Object objectOfPublishServiceParam) {
        PublishStreamingServiceParam param = (PublishStreamingServiceParam) objectOfPublishServiceParam;
        // A name equal to the current one, or one not used by another service, passes; taking
        // another service's name gives 400.
        if (!serviceName.equals(param.serviceName) && getAllServiceNames().contains(param.serviceName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ManagerResourceBase.repeatedService"));
        }
        // A blank name in the request keeps the existing service name.
        if (StringUtils.isBlank(param.serviceName)) {
            param.serviceName = this.serviceInfo.serviceName;
        }
        StreamingServiceSetting setting;
        try {
            // A failed conversion to settings is reported as 400 Bad Request.
            setting = param.toStreamingServiceSetting();
        } catch (IOException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("StreamingServicesResource.createStreamingServiceFailed"));
        }
        try {
            // The update is keyed by the current name from the URL, not by param.serviceName; a
            // name clash found by the server is also reported as 400.
            this.streamingServiceServer.updateService(this.serviceName, setting);
        } catch (ItemExistsException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ManagerResourceBase.repeatedService"));
        }
    }

    @Override
    public boolean isResourceExist() {
        // With no service name in the URL the resource counts as existing; otherwise the service
        // must have been found.
        if (this.serviceName == null) {
            return true;
        }
        return this.serviceInfo != null;
    }

    @Override
    public Map<String, String> getCustomVariableMap() {
        // Entries are added only for a found service and only when non-blank, so absent values are
        // missing from the map rather than empty.
        Map<String, String> map = super.getCustomVariableMap();
        if (this.serviceInfo != null) {
            if (StringUtils.isNotBlank(this.componentStates)) {
                map.put("componentStates", this.componentStates);
            }
            if (StringUtils.isNotBlank(this.configJson)) {
                map.put("streamingModelJson", this.escapeJsonString(this.configJson));
            }
            if (StringUtils.isNotBlank(this.configJsonPath)) {
                map.put("configJsonPath", this.escapeBackslashes(this.configJsonPath));
            }
            if (StringUtils.isNotBlank(this.serviceName)) {
                map.put("serviceName", this.serviceName);
            }
        }
        return map;
    }

    private String escapeBackslashes(String string) {
        // Regex replacement that doubles every backslash, e.g. C:\cfg\a.json becomes
        // C:\\cfg\\a.json.
        return StringUtils.replaceAll(string, "\\\\", "\\\\\\\\");
    }

    private String escapeJsonString(String jsonString) {
        // Trims the JSON and removes every CR and LF so it becomes one line, then doubles
        // backslashes as escapeBackslashes does.
        jsonString = StringUtils.removeAll(StringUtils.removeAll(StringUtils.trim(jsonString), "\r"), "\n");
        return StringUtils.replaceAll(jsonString, "\\\\", "\\\\\\\\");
    }

}
