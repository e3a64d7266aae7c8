/*
 * Base for the management REST resources. At construction it decides whether the caller is on this
 * machine. It also fills the template variable map that management pages share: the root URL
 * mapping plus isLocalIp, outputPath and metaInfo entries. Most resource operations are defaults
 * that subclasses override, and create is refused with 405. A static JSON decoder resolver is
 * registered with JsonConverter when the class loads, and it is given the current server
 * configuration's meta info whenever a JSON decoder is handed out. Helpers read route attributes,
 * cut any extension after the first dot, and build child resource lists from name-to-config-ID
 * maps.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.processing.jobserver.commontypes.StreamingServiceInfo;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.PreInputValidater;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.decoders.ManagementDecoderResolver;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 
 * 
 * 管理服务资源基类，用来填充公用的数据模板所需要的变量
 * 
 */
public abstract class ManagerResourceBase extends ResourceBase {

    /**
     * Shared by every instance; getAdaptedDecoder overwrites its meta info for each JSON request,
     * so the value it holds is the one set most recently.
     */
    private static ManagementDecoderResolver decoderResolver = new ManagementDecoderResolver();
    private final ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private final LocLogger logger = LogUtil.getLocLogger(this.getClass(), resourceManager);
    protected ManagementRestUtil util;
    /**
     * Stays false unless the constructor shows the caller is local; templates see it as the
     * "isLocalIp" string.
     */
    private boolean localClient = false;

    static {
        // Runs once when the class loads, so JsonConverter can consult this resolver before any
        // instance exists.
        JsonConverter.addDecoderResolver(decoderResolver);
    }

    public ManagerResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        // Both calls are made only for their effects; any exception they raise is logged and
        // construction goes on.
        try {
            request.getEntityAsText();
            getResourceID();
        } catch (Exception e) {
            LogUtil.logException(logger, e);
        }
        util = new ManagementRestUtil(getRestContext());
        // 用来判断访问是否为本地地址，包括localhost、127.0.0.1、机器名
        String host = request.getHostRef().getHostDomain();
        String clientAddress = request.getClientInfo().getAddress();
        String userDomainName = System.getenv("USERDOMAIN");
        if (userDomainName != null) {
            userDomainName = userDomainName.toLowerCase();
        }

        // A null client address leaves localClient false.
        if (clientAddress != null) {
            if (host.equals("localhost") || host.equals("127.0.0.1") || host.equals(userDomainName)) {
                localClient = clientAddress.equals("127.0.0.1");
            } else {
                localClient = host.equals(clientAddress) && isLocalAddress(clientAddress);
            }
        }
    }

    private static boolean isLocalAddress(String address) {
        try {
            // An IP literal is parsed without a lookup, while a host name may be resolved through
            // DNS; any resolution or interface error counts as not local.
            InetAddress inetAddress = InetAddress.getByName(address);
            // Loopback covers 127.x and ::1; otherwise the address must be bound to one of this
            // machine's network interfaces.
            return inetAddress.isLoopbackAddress() || NetworkInterface.getByInetAddress(inetAddress) != null;
        } catch (IOException e) {
            return false;
        }
    }

    protected boolean doEnsureInputSafe() {
        Map<String, String> form = getURLParameter();
        
        // Rejects any value holding "(" or ")"; a value like "index.html" passes.
        PreInputValidater.InputElementValidater checker = new PreInputValidater.InputElementValidater(){
            
            public boolean check(String value) {
                if (value.contains("(") || value.contains(")")) {
                    return false;
                }
                
                return true;
            }        
        };
        
        // Only the "formerUrl" URL parameter is checked; a failed check is logged as a warning and
        // reported as false.
        try {
            (new PreInputValidater())
                    .addValidaterByName("formerUrl", checker)
                    .check(null, form);
            
            return true;
        } catch (PreInputValidater.PreInputValidateFailedException e) {
            logger.warn(e.getMessage(), e);
            return false;
        }
    }

    public void addResourceContent(Object resourceContent) {
    }

    /**
     * Creation is refused with HTTP 405 unless a subclass overrides this.
     */
    public void create(Object entityObject) {
        throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                resourceManager.getMessage("ManagerResourceBase.create.notallowed"));
    }

    public PostResult createChild(Object resourceContent) {
        return null;
    }

    public void doDelete() {
    }

    public Object getChildResourceStatus(String childResourcePath) {
        return null;
    }

    @Override
    public Object getRequestEntityObject() {
        return null;
    }

    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        return null;
    }

    @Override
    public Object getResourceContent() {
        return null;
    }

    public boolean isAddContent() {
        return false;
    }

    @Override
    public boolean isResourceExist() {
        return true;
    }

    /**
     * True by default, because isResourceExist is true by default.
     */
    public boolean isUpdate() {
        return this.isResourceExist();
    }

    public void update(Object resourceContent) {

    }

    /**
     * 根据子资源的url映射关系，获取子资源信息列表
     * 
     * @param mapping
     *            子资源的名称和服务配置id的映射
     * @return List<ChildResourceInfo> 子资源信息列表
     */
    protected final List<ChildResourceInfo> getChildResourceInfosForMap(Map<String, String> mapping) {
        // A null mapping gives null, while an empty one gives an empty list.
        if (mapping == null) {
            return null;
        }

        Iterator<Map.Entry<String, String>> mappingIterator = mapping.entrySet().iterator();
        List<ChildResourceInfo> result = new ArrayList<ChildResourceInfo>();
        while (mappingIterator.hasNext()) {
            Map.Entry<String, String> entry = mappingIterator.next();

            ChildResourceInfo info = new ChildResourceInfo();
            info.name = entry.getKey();
            String curPath = getRemainingURL();
            // Child paths hang off the current remaining URL; "/manager/services" with child "map"
            // gives "/manager/services/map".
            info.path = curPath + "/" + info.name;
            info.resourceConfigID = entry.getValue();

            ResourceConfig resourceConfig = getRestContext().getResourceManager().getAllResourceConfigs()
                    .findResourceConfigByID(info.resourceConfigID);

            // One unknown config ID aborts the whole list with HTTP 500.
            if (resourceConfig == null) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage(
                        "ManagerResourceBase.getChildResourceInfosForMap.resourceConfig.notexist", info.resourceConfigID));
            }
            info.supportedMediaTypes = getSupportedMediaTypes(resourceConfig);
            info.resourceType = resourceConfig.getResourceType();
            result.add(info);
        }
        return result;
    }

    @Override
    public Map getCustomVariableMap() {
        return buildBaseVariableMap();
    }

    private Map<String, Object> buildBaseVariableMap() {
        Map<String, Object> result = super.createRootURLAndContextNameMapping();
        // Stored as the string "true" or "false", not as a Boolean.
        result.put("isLocalIp", Boolean.toString(localClient));
        // Backslashes become forward slashes for use in templates; C:\srv\output turns into
        // C:/srv/output.
        result.put("outputPath", Tool.getOutputPath("output").replaceAll("\\\\", "/"));
        addMetaInfo(result, util);
        return result;
    }

    /**
     * Whether a name holds a character that cannot stand in a URL path segment or a file name
     * (the names of services, components, providers and interfaces are both).
     */
    protected boolean hasSpecialSymbols(String name) {
        // "world map" and "a/b" match, "world_map" does not, and null gives false.
        return name != null && name.matches(".*[\\s/\\\\:*?\"<>|#%&'].*");
    }

    protected static void addMetaInfo(Map<String, Object> map, ManagementRestUtil util) {
        // With no meta info container, the map gets no metaInfo or metaCapabilities keys.
        MetaInfoContainer container = util.getMetaInfoContainer();
        if (container == null) {
            return;
        }
        map.put("metaInfo", container.getTypes());
        map.put("metaCapabilities", container.getMetaCapabilities());
    }

    /**
     * 包含json content的用户自定义变量映射
     * json content是{@link #getResourceContent()} 对应的字符串，
     * 可通过模板变量（#jsonContent）引用其内容。
     * 
     * @return 用户自定义变量映射
     */
    protected Map<String, Object> getCustomVariableMapWithContent() {
        // The base map is copied into a fresh HashMap before jsonContent is added.
        Map<String, Object> map = buildBaseVariableMap();
        Map<String, Object> result = new HashMap<String, Object>();
        result.putAll(map);

        // 添加jsonContent变量
        Object content = getResourceContent();
        Object formatObject = null;
        if (content != null) {
            formatObject = new JsonConverter().toFormatedObject(content);
        }

        String formatString = null;
        if (formatObject != null) {
            formatString = formatObject.toString();
        }

        // jsonContent is null when getResourceContent returns null, as it does unless a subclass
        // overrides it.
        result.put("jsonContent", formatString);

        return result;
    }

    /**
     * 获取当前缓存的URL最后修改时间
     * @return URL最后修改时间
     */
    @Override
    public long getLastModified() {
        // Returns the current time, so the resource always reports itself as modified at the
        // moment of the request.
        return System.currentTimeMillis();
    }

    @Override
    public Decoder getAdaptedDecoder(MediaType mediaType) {
        // Only application/json gets the management decoder; any other or missing type goes to the
        // parent.
        if (mediaType == null || !MediaType.APPLICATION_JSON.equals(mediaType)) {
            return super.getAdaptedDecoder(mediaType);
        }
        // Set before the decoder is returned, so decoding sees the meta info of the current server
        // configuration.
        decoderResolver.setMetaInfo(util.getServerConfiguration().getConfigMetaInfo());
        return new JsonDecoder();
    }
    
    /**
     * The route attribute must be present. Text from the first dot on is dropped, so "store1.json"
     * gives "store1".
     */
    protected String getRequestUrlParameter(String name) {
        String result = (String) getRequest().getAttributes().get(name);
        int idx = result.indexOf('.');
        if (idx != -1) {
            result = result.substring(0, idx);
        }
        return result;
    }
    
    protected Set<String> getAllServiceNames() {
        Set<String> result = new HashSet<String>();
        List<InstanceInfo> infoList = util.getConfiguration().getAllInstanceInfos();
        if (infoList != null) {
            for (InstanceInfo info : infoList) {
                // Each instance name is cut at its first "/", so "map-world/rest" gives
                // "map-world"; every name must contain "/". The set merges duplicates from both
                // sources.
                result.add(info.name.substring(0, info.name.indexOf("/")));
            }
        }
        // Streaming services add their names as given, without trimming.
        List<StreamingServiceInfo> streamingInfoList = util.getStreamingServiceServer().listService();
        if (streamingInfoList != null) {
            for (StreamingServiceInfo info : streamingInfoList) {
                result.add(info.serviceName);
            }
        }
        return result;
    }

    /**
     * Reads the "datastoreID" route attribute and cuts it at the first dot, like
     * getRequestUrlParameter.
     */
    protected String getStorageID() {
        String result = (String) getRequest().getAttributes().get("datastoreID");
        int idx = result.indexOf('.');
        if (idx != -1) {
            result = result.substring(0, idx);
        }
        return result;
    }

    protected String getItemName() {
        String identifier = ((String) getRequest().getAttributes().get("itemName"));

        // The extension is cut before decoding, so a percent-encoded dot in the name survives, and
        // "my%20item.json" ends as "my item".
        int idx = identifier.indexOf('.');
        if (idx != -1) {
            identifier = identifier.substring(0, idx);
        }
        try {
            // UTF-8 is always supported by the JVM, so the catch is not reached in practice.
            identifier = URLDecoder.decode(identifier, "UTF-8");
        } catch (UnsupportedEncodingException exp) {
            // 解码失败时保留未解码的名称
        }
        return identifier;
    }

}
