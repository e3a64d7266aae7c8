/*
 * Serves as the abstract Restlet base for configured REST resources. The constructor stores the
 * context, request and response and resolves this class's ResourceConfig. It then rejects with 404
 * any request path that no URL template of that config fully matches, unless the config is flagged
 * noMatch, and finally initialize caches the decoders, encoders and method handler. handle()
 * checks the HTTP method against supportedOperations through the allowX methods and passes GET,
 * POST, PUT, DELETE, HEAD and OPTIONS to the AbstractMethodHandler, which calls back into the
 * abstract content, create, update and delete operations that subclasses implement. Handlers,
 * decoders, encoders and the response variant helper are looked up by name in the map held under
 * "appBeanMap" in the RestContext attributes. URL parameters, media types and the config ID are
 * cached in fields after their first successful computation.
 */
package com.torrerio.services.rest.resources;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.AbstractMethodHandler;
import com.torrerio.services.rest.DefaultMethodHandler;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.InputUnsafeException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.PreInputValidater;
import com.torrerio.services.rest.ResourceStatusManager;
import com.torrerio.services.rest.RestConfig;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.decoders.FlexRequestEntityDecoder;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.RequestEntityVariantHelper;
import com.torrerio.services.rest.util.ResponseEntityVariantHelper;
import com.torrerio.services.rest.util.URLParamVariantHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;
import org.restlet.routing.Template;
import org.slf4j.cal10n.LocLogger;

public abstract class ResourceBase extends ServerResource {
    /**
     * bean没有初始化
     */
    public static final String BEANNOTINSTANCE = "ResourceBase.getMethodHandler.bean.notInited";
    /**
     * 配置的bean在AppContext中没有找到
     */
    public static final String BEANNOTEXIST = "ResourceBase.getMethodHandler.bean.notExist";
    /**
     * Message bundle for log text and exception messages; keys such as BEANNOTEXIST are resolved
     * here, with extra arguments filled into the message.
     */
    private static final ResourceManager messages = new ResourceManager("resource/rest");
    private static final LocLogger logger = LogUtil.getLocLogger(ResourceBase.class, messages);
    /**
     * Anchored at both ends, so find() behaves as a whole-string match: the value must start with
     * a letter and then hold only letters, digits, brackets, dots and underscores. For example
     * "cb" and "jq.cb_1[0]" pass, while "1cb", "a-b" and "alert(1)" fail.
     */
    private static Pattern safeInputPattern = Pattern.compile("^[a-zA-Z]+[a-zA-Z0-9\\[\\]\\._]*$");
    /**
     * Operation names such as "GET" or "POST" that checkOperationAllowed compares
     * case-sensitively; it starts empty, so until names are added the default allowX methods
     * return false, except where a _method query parameter lets GET or POST through.
     */
    private List<String> supportedOperations = new ArrayList<String>();
    /**
     * Encoder and decoder lists fixed by initialize; while null, the matching getters rebuild a
     * fresh list from the configuration on every call.
     */
    private List<Encoder> supportedEncoders;
    private List<Decoder> supportedDecoders;
    /**
     * Set only by initialize; when it stays null each handleX method silently does nothing, so the
     * response is left untouched.
     */
    private AbstractMethodHandler methodHandler;
    /**
     * Cached by getResourceConfigID; stays null and is looked up again while no config or ID is
     * found.
     */
    private String resourceConfigID;
    /**
     * Cache for getSupportedMediaTypes; a value given to the setter replaces it and is then
     * returned as is.
     */
    private List<MediaType> supportedMediaTypes;
    /**
     * Cache for getURLParameter, filled from the query string and, for mock POST requests, the
     * body; setURLParameter can replace it.
     */
    private Map<String, String> urlParameter;

    public ResourceBase(Context context, Request request, Response response) {
        // init must run first because getResourceConfig and matchRequestPath read the Restlet
        // context and request through getContext and getRequest.
        init(context, request, response);
        ResourceConfig resourceConfig = getResourceConfig();
        // A class with no registered config cannot be matched against any template, so
        // construction fails instead of producing a resource without templates.
        if (resourceConfig == null) {
            throw new IllegalStateException(messages.getMessage("ResourceBase.create.getResourceConfig.null", this.getClass().getName()));
        }

        if (!resourceConfig.isNoMatch()) {
            // Only a full match of one URL template after the root path keeps the request;
            // otherwise a 404 HttpException aborts construction before any handler is resolved.
            if (!matchRequestPath(request)) {
                HttpException ex = new HttpException(messages.getMessage("ResourceBase.create.url.notMatched",
                        new String[]{request.getResourceRef().getPath(), resourceConfig.getConfigID()}));
                ex.setErrorStatus(Status.CLIENT_ERROR_NOT_FOUND);
                throw ex;
            }
        }

        // Runs last, after the path check, so beans are only looked up for requests that reached a
        // matching resource; because it is called from the constructor, a subclass override runs
        // before that subclass's own field initializers have run.
        this.initialize();

    }

    /**
     * 获取资源所支持的媒体类型
     *
     * @return List<MediaType> 所有资源所支持的媒体类型的列表
     */
    public List<MediaType> getSupportedMediaTypes() {
        // A list set earlier, through this method or setSupportedMediaTypes, is returned
        // unchanged, so later changes to the encoders do not refresh it.
        if (this.supportedMediaTypes != null) {
            return this.supportedMediaTypes;
        }
        // With no encoders on hand, the media types are derived from this class's config instead;
        // if there are no configs at all, the field is still null here and null is returned.
        if (this.supportedEncoders == null || this.supportedEncoders.size() == 0) {
            com.torrerio.services.rest.ResourceManager resourceManager = this.getRestContext().getResourceManager();
            ResourceConfigList resourceConfigs = resourceManager.getAllResourceConfigs();

            if (resourceConfigs == null || resourceConfigs.size() <= 0) {
                return this.supportedMediaTypes;
            }

            // getSupportedMediaTypes(ResourceConfig) throws IllegalArgumentException when this
            // class has no config in the list.
            ResourceConfig resourceConfig = resourceConfigs.findResourceConfigByClass(this.getClass());
            String[] systemEncoderMediaType = this.getSupportedMediaTypes(resourceConfig);

            if (systemEncoderMediaType != null) {
                this.supportedMediaTypes = new ArrayList<MediaType>();
                for (String mediaTypeObj : systemEncoderMediaType) {
                    // Each MIME name string, for example "application/json", is wrapped in a new
                    // MediaType.
                    MediaType mediaType = new MediaType(mediaTypeObj);
                    this.supportedMediaTypes.add(mediaType);
                }
            }
            return this.supportedMediaTypes;
        }
        List<Encoder> encoderList = this.supportedEncoders;

        // Builds the union of the encoders' media types in encoder order, skipping null encoders,
        // null types and duplicates; encoders yielding [application/json] and [application/xml,
        // application/json] give [application/json, application/xml].
        this.supportedMediaTypes = new ArrayList<MediaType>();

        for (Encoder encoder : encoderList) {
            if (encoder == null) {
                continue;
            }
            List<MediaType> encoderMediaTypeList = encoder.getSupportedMediaTypes();
            if (encoderMediaTypeList == null || encoderMediaTypeList.size() == 0) {
                continue;
            }

            for (MediaType mediaType : encoderMediaTypeList) {
                if (mediaType == null || this.supportedMediaTypes.contains(mediaType)) {
                    continue;
                }
                this.supportedMediaTypes.add(mediaType);
            }
        }
        return this.supportedMediaTypes;
    }

    /**
     * 设置资源所支持的媒体类型
     *
     * @param supportedMediaTypes List<MediaType> 资源所支持的媒体类型的列表
     */
    public void setSupportedMediaTypes(List<MediaType> supportedMediaTypes) {
        // Replaces the cache; a null value makes the next getSupportedMediaTypes call rebuild it.
        this.supportedMediaTypes = supportedMediaTypes;
    }

    /**
     * 获得方法处理类
     *
     * @return AbstractMethodHandler
     */
    public AbstractMethodHandler getMethodHandler() {
        // Local variable shadowing the field: the resolved handler is returned, but it is only
        // stored when initialize assigns the result.
        AbstractMethodHandler methodHandler = null;
        if (this.methodHandler != null) {
            return this.methodHandler;
        }
        // Named beans come from the map stored under "appBeanMap" in the RestContext attributes;
        // the resource's own handler bean takes priority over the global default.
        Map appBeanMap = (Map) this.getRestContext().getAttributes().get("appBeanMap");
        com.torrerio.services.rest.ResourceManager resourceManager = this.getRestContext().getResourceManager();
        ResourceConfigList resourceConfigs = resourceManager.getAllResourceConfigs();
        String beanName;
        ResourceConfig resourceConfig = resourceConfigs.findResourceConfigByClass(this.getClass());
        beanName = resourceConfig.getExtensionHttpActionHandlerBeanName();
        // An empty bean name counts as not configured and falls through to the global default,
        // while a configured name that is missing from the map or of the wrong type is an error
        // rather than a fallback.
        if (beanName != null && !beanName.equals("")) {
            Object beanObject = appBeanMap.get(beanName);
            if (beanObject == null) {
                throw new IllegalStateException(messages.getMessage(BEANNOTEXIST, beanName));
            } else if (!(beanObject instanceof AbstractMethodHandler)) {
                throw new IllegalStateException(messages.getMessage(BEANNOTINSTANCE, new Object[]{beanName, AbstractMethodHandler.class.getName()}));
            }
            methodHandler = (AbstractMethodHandler) beanObject;
        } else {
            //取到默认的
            beanName = (String) this.getRestContext().getRestConfig().getRestConfigMap().get("defaultHttpActionHandler");
            //如果默认MethodHandler也没有配置,就使用默认的DefaultMethodHandler
            if (beanName == null) {
                // Only when the rest config map has no "defaultHttpActionHandler" entry at all is
                // a new DefaultMethodHandler created, with a warning logged.
                methodHandler = new DefaultMethodHandler();
                logger.warn(messages.getMessage("ResourceBase.getMethodHandler.defaultMethodHandler.notInited"));
            } else {
                // A default name that is configured but cannot be resolved is logged and then
                // thrown, just like a bad resource-level bean.
                Object beanObject = appBeanMap.get(beanName);
                if (beanObject == null) {
                    logger.warn(messages.getMessage("ResourceBase.getMethodHandler.bean.notExist", beanName));
                    throw new IllegalStateException(messages.getMessage(BEANNOTEXIST, beanName));
                } else if (!(beanObject instanceof AbstractMethodHandler)) {
                    logger.warn(messages.getMessage(BEANNOTINSTANCE, new Object[]{beanName, AbstractMethodHandler.class.getName()}));
                    throw new IllegalStateException(messages.getMessage(BEANNOTINSTANCE, new Object[]{beanName, AbstractMethodHandler.class.getName()}));
                }
                methodHandler = (AbstractMethodHandler) beanObject;
            }
        }
        return methodHandler;
    }

    /**
     * Abstract; nothing in this base class calls it, so its callers lie outside this class.
     */
    public abstract boolean isResourceExist();

    /**
     * 根据请求获取响应实体的Variant，如果没有配置或无法根据请求获取Variant，则返回默认Variant
     *
     * @return Variant<br/>
     */
    public Variant getPreferredVariant() {
        Variant variant = null;
        // Delegates content negotiation to the "responseEntityVariantHelper" bean, giving it the
        // request, the configured default media type and the relation infos from RestConfig.
        RestConfig restConfig = this.getRestContext().getRestConfig();
        Map attributeMap = (Map) this.getRestContext().getAttributes().get("appBeanMap");
        ResponseEntityVariantHelper helper = (ResponseEntityVariantHelper) attributeMap.get("responseEntityVariantHelper");
        variant = helper.getPreferedVariant(getRequest(), restConfig.getDefaultMediaType(), restConfig.getRelationInfos());
        return variant;
    }

    /**
     * 是否是html请求
     *
     * @return 响应实体的Variant为text/html时返回true，否则为false
     */
    public boolean isHtmlMediaTypeReturn() {
        Variant variant = getPreferredVariant();
        // A null variant counts as not HTML; only an exact text/html media type returns true.
        return variant != null && MediaType.TEXT_HTML.equals(variant.getMediaType());
    }

    /**
     * 获取请求实体数据Variant
     *
     * @return Variant
     */
    public Variant getRequestEntityVariant() {
        Variant variant = null;
        // A fresh helper per call; the variant is worked out from the request entity every time
        // and not cached.
        RequestEntityVariantHelper variantHelper = new RequestEntityVariantHelper();
        variant = variantHelper.getRequestEntityVariant(getRequest());
        return variant;
    }

    /**
     * 该方法用于将请求实体数据对应的Representation转换成Java对象
     *
     * @return 请求实体对应的Java对象，如果数据中无参数 或 根据variant返回null
     */
    public abstract Object getRequestEntityObject() throws HttpException;

    /**
     * 获取资源内容
     */
    public abstract Object getResourceContent();

    /**
     * 判断资源是否可更新
     *
     * @return
     */
    public abstract boolean isUpdate();

    /**
     * 更新资源
     *
     * @param data
     * @throws HttpException
     */
    public abstract void update(Object data) throws HttpException;

    /**
     * 删除资源
     */
    public abstract void doDelete();

    /**
     * 创建资源
     */
    public abstract void create(Object data) throws HttpException;

    /**
     * 在当前资源中创建其子资源
     *
     * @param data
     * @return
     * @throws HttpException
     */
    public abstract PostResult createChild(Object data) throws HttpException;

    /**
     * 添加资源
     *
     * @param resource
     */
    public abstract void addResourceContent(Object resource);

    /**
     * 获得下一级子资源基本信息列表
     *
     * @return 下一级子资源基本信息列表
     */
    public List<ChildResourceInfo> getChildResourceInfos() {

        // Children are the configs whose first URL template is this resource's first template plus
        // exactly one more literal segment.
        List<ChildResourceInfo> childResourceInfoList = new ArrayList<ChildResourceInfo>();
        // 获得所有资源配置列表
        if ((this.getRestContext() != null) && (this.getRestContext().getResourceManager() != null)) {
            com.torrerio.services.rest.ResourceManager resourceManager = this.getRestContext().getResourceManager();
            ResourceConfigList resourceConfigList = resourceManager.getAllResourceConfigs();

            if (resourceConfigList != null && resourceConfigList.size() > 0) {
                ResourceConfig resourceConfig = resourceConfigList.findResourceConfigByClass(this.getClass());
                // Only the first URL template of this class's config is used as the parent base;
                // an empty one makes the listing fail with 503.
                String baseTemplate = resourceConfig.getUrlTemplates().get(0);
                if (baseTemplate == null || baseTemplate.equals("")) {
                    HttpException exception = new HttpException(messages.getMessage("ResourceBase.getChildResourceInfos.resourceTemplate.url.null", this.getClass().getCanonicalName()));
                    exception.setErrorStatus(Status.SERVER_ERROR_SERVICE_UNAVAILABLE);
                    throw exception;
                }
                String base = baseTemplate.trim();
                if (!base.endsWith("/")) {
                    // The trailing slash keeps "/maps" from being taken as a parent of "/mapsets",
                    // and keeps this resource's own template "/maps" out of its own child list.
                    base = base + "/";
                }

                // 逐个资源配置进行对比获取统一父资源下的子资源名称列表
                // 此处取出的是第一个URL模版以获取其相对路径!!!
                for (int i = 0; i < resourceConfigList.size(); i++) {
                    // Every config is scanned, including this one, and each contributes at most
                    // its first template.
                    resourceConfig = resourceConfigList.get(i);

                    // 每个资源的URL模板可能有多个值
                    if (resourceConfig.getUrlTemplates().size() == 0) {
                        continue;
                    }
                    String urlTemplates = resourceConfig.getUrlTemplates().get(0);
                    if (urlTemplates == null || urlTemplates.equals("")) {
                        continue;
                    }
                    String urlTemplate = urlTemplates.trim();
                    // 如果含有父资源模版
                    if (urlTemplate.startsWith(base)) {

                        // With base "/maps/", the template "/maps/list" gives the name "list",
                        // while "/maps/list/items" (contains a slash) and "/maps/{name}" (a
                        // parameter) are skipped below.
                        String name = urlTemplate.substring(base.length());

                        if ((name == null) || name.equals("")) {
                            continue;
                        }
                        // 不能含斜杠
                        if (name.indexOf('/') != -1) {
                            continue;
                        }

                        name = name.trim();
                        // 不能是参数模版
                        if (name.startsWith("{") && name.endsWith("}")) {
                            continue;
                        }
                        ChildResourceInfo cri = new ChildResourceInfo();
                        cri.name = name;
                        // The child path is built from the request URL with its extension and
                        // trailing slash removed, so a request for ".../maps.json" lists
                        // ".../maps/list".
                        cri.path = this.getRemainingURL() + "/" + name;
                        cri.resourceConfigID = resourceConfig.getConfigID();
                        cri.resourceType = resourceConfig.getResourceType();
                        // Media types come from the child's own config, through the system
                        // encoders plus the child's extension encoders.
                        cri.supportedMediaTypes = this.getSupportedMediaTypes(resourceConfig);
                        // Subclasses can filter children by overriding supportChildResourceInfo;
                        // the default keeps all.
                        if (this.supportChildResourceInfo(cri)) {
                            childResourceInfoList.add(cri);
                        }
                    }
                }
            }
            // Sorting is applied to every result, including the empty list returned when no
            // configs exist.
            childResourceInfoList = HttpUtil.sortChildResourceInfos(childResourceInfoList);
            return childResourceInfoList;
        } else {
            HttpException exception = new HttpException(messages.getMessage("appContext.notInited"));
            exception.setErrorStatus(Status.SERVER_ERROR_SERVICE_UNAVAILABLE);
            throw exception;
        }
    }

    /**
     * 获得某个指定子资源的状态
     *
     * @param childName 子资源的名称
     * @return 子资源的状态
     */
    public abstract Object getChildResourceStatus(String childName);

    /**
     * 实时获取资源的状态（内容）。静态资源（StaticResource）由它取得并缓存内容，其余资源不用它。
     *
     * @return 资源的状态
     */
    protected Object getRealtimeResourceStatus() {
        return null;
    }

    /**
     * 实时判断资源是否存在。静态资源（StaticResource）由它判断，其余资源不用它。
     *
     * @return 资源是否存在
     */
    protected boolean isResourceExistForRealtime() {
        return false;
    }

    /**
     * 获取所支持的Decoder列表
     *
     * @return List 解码器列表
     */
    public List<Decoder> getSupportedDecoders() {
        List<Decoder> decoderlist = null;
        // A list stored by initialize or setSupportedDecoders wins; otherwise a new list is built
        // on each call and not stored here.
        if (this.supportedDecoders != null) {
            decoderlist = this.supportedDecoders;
        } else {
            decoderlist = new ArrayList<Decoder>();
            RestContext restContext = this.getRestContext();
            // System decoders are named by bean names in RestConfig, while extension decoders come
            // from this class's config; both are resolved through appBeanMap.
            List<String> systemDecoderBeanNames = restContext.getRestConfig().getSystemDecoderBeanNames();

            com.torrerio.services.rest.ResourceManager resourceManager = restContext.getResourceManager();
            String[] extensionDecoderBeanNames = null;
            if (resourceManager != null) {
                ResourceConfigList configs = resourceManager.getAllResourceConfigs();
                if (configs != null && configs.size() > 0) {
                    ResourceConfig config = configs.findResourceConfigByClass(this.getClass());
                    extensionDecoderBeanNames = config.getExtensionDecoderBeanNames();
                }
            }

            Map appBeanMap = (Map) this.getRestContext().getAttributes().get("appBeanMap");
            // 系统配置的已有信息
            if (systemDecoderBeanNames != null && systemDecoderBeanNames.size() > 0) {
                for (int i = 0; i < systemDecoderBeanNames.size(); i++) {
                    String beanName = systemDecoderBeanNames.get(i);
                    Object beanObject = appBeanMap.get(beanName);
                    decoderlist.add((Decoder) beanObject);
                }
            }

            // 资源的扩展信息
            if (extensionDecoderBeanNames != null && extensionDecoderBeanNames.length > 0) {
                for (int i = 0; i < extensionDecoderBeanNames.length; i++) {
                    String beanName = extensionDecoderBeanNames[i];
                    Object beanObject = appBeanMap.get(beanName);
                    decoderlist.add((Decoder) beanObject);
                }
            }
        }
        return decoderlist;
    }

    /**
     * Replaces the list that initialize stored; getSupportedDecoders returns it as long as it is
     * not null.
     */
    public void setSupportedDecoders(List<Decoder> decoders) {
        this.supportedDecoders = decoders;
    }

    /**
     * 获得所支持的Encoder列表
     *
     * @return List 编码器列表
     */
    public List<Encoder> getSupportedEncoders() {
        List<Encoder> encoderList = null;
        // Same caching rule as getSupportedDecoders: a stored list wins, otherwise a new one is
        // built per call.
        if (this.supportedEncoders != null) {
            encoderList = this.supportedEncoders;
        } else {
            encoderList = new ArrayList<Encoder>();

            RestContext restContext = this.getRestContext();
            // System encoders come as ready objects from RestContext, while extension encoders are
            // bean names resolved through appBeanMap.
            List<Encoder> systemEncoders = restContext.getSystemEncoders();

            com.torrerio.services.rest.ResourceManager resourceManager = restContext.getResourceManager();
            String[] extensionEncoderBeanNames = null;
            if (resourceManager != null) {
                ResourceConfigList configs = resourceManager.getAllResourceConfigs();
                if (configs != null && configs.size() > 0) {
                    ResourceConfig config = configs.findResourceConfigByClass(this.getClass());
                    extensionEncoderBeanNames = config.getExtensionEncoderBeanNames();
                }
            }
            // 系统配置的已有信息
            if (systemEncoders != null && systemEncoders.size() > 0) {
                // System encoders go first, so getAdaptedEncoder prefers them over extension
                // encoders that accept the same media type.
                for (int i = 0; i < systemEncoders.size(); i++) {
                    encoderList.add(systemEncoders.get(i));
                }
            }

            // 资源的扩展信息
            if (extensionEncoderBeanNames != null && extensionEncoderBeanNames.length > 0) {
                for (int i = 0; i < extensionEncoderBeanNames.length; i++) {
                    String beanName = extensionEncoderBeanNames[i];
                    Map appBeanMap = (Map) this.getRestContext().getAttributes().get("appBeanMap");
                    Object encoderObject = appBeanMap.get(beanName);
                    encoderList.add((Encoder) encoderObject);
                }
            }
        }
        return encoderList;
    }

    public void setSupportedEncoders(List<Encoder> encoders) {
        this.supportedEncoders = encoders;
    }

    /**
     * 根据请求的格式获取相应的编码器<br/>
     *
     * @return Encoder<br/>
     */
    public Encoder getAdaptedEncoder(MediaType mediatype) {
        Encoder encoder = null;

        // A null media type returns null without touching the encoder list.
        if (mediatype != null) {

            List<Encoder> encoderList = this.getSupportedEncoders();
            if (encoderList == null || encoderList.size() <= 0) {
                return null;
            }
            // First match wins: the first non-null encoder whose isEncodeAllow accepts the type is
            // returned, and null if none does.
            for (int i = 0; i < encoderList.size(); i++) {
                Encoder tmpEncoder = encoderList.get(i);
                if (tmpEncoder == null) {
                    continue;
                }
                if (tmpEncoder.isEncodeAllow(mediatype)) {
                    encoder = tmpEncoder;
                    break;
                }
            }
        }

        return encoder;
    }

    public RestContext getRestContext() {
        RestContext restContext = null;
        // Without a Restlet Context there is nowhere to read the RestContext from, so an
        // HttpException is thrown.
        if (this.getContext() == null) {
            throw new HttpException(messages.getMessage("ResourceBase.getRestContext.null"));
        }
        // The RestContext is stored as an attribute of the Restlet Context under a fixed key; if
        // the attribute is absent, null is returned.
        Object context = this.getContext().getAttributes().get("org.supermap.rest.restContext");
        restContext = (RestContext) context;
        return restContext;
    }

    /**
     * 根据请求的格式获取相应的解码器<br/>
     *
     * @return Decoder<br/>
     */
    public Decoder getAdaptedDecoder(MediaType mediatype) {
        Decoder decoder = null;
        // Mirrors getAdaptedEncoder: a null media type or an empty decoder list gives null,
        // otherwise the first decoder whose isDecoderAllow accepts the type is returned.
        if (mediatype != null) {
            List<Decoder> decoderList = this.getSupportedDecoders();
            if (decoderList == null || decoderList.size() <= 0) {
                return null;
            }
            for (int i = 0; i < decoderList.size(); i++) {
                Decoder tmpDecoder = decoderList.get(i);
                if (tmpDecoder.isDecoderAllow(mediatype)) {
                    decoder = tmpDecoder;
                    break;
                }
            }
        }
        return decoder;
    }

    /**
     * 检查在此资源中是否允许Get方式操作。默认实现，按照资源类型进行检查
     *
     * @return 如GET方式允许，则返回true；否则返回false
     */
    public boolean allowGet() {
        // Default rule shared by all allowX methods: the method name, such as "GET", must be in
        // supportedOperations, with the _method exception made in checkOperationAllowed.
        return checkOperationAllowed(Method.GET.getName());
    }

    /**
     * 检查在此资源中是否允许Put方式操作。默认实现，按照资源类型进行检查
     *
     * @return 如Put方式允许，则返回true；否则返回false
     */
    public boolean allowPut() {
        return checkOperationAllowed(Method.PUT.getName());
    }

    /**
     * 检查在此资源中是否允许Post方式操作。默认实现，按照资源类型进行检查
     *
     * @return 如Post方式允许，则返回true；否则返回false
     */
    public boolean allowPost() {
        return checkOperationAllowed(Method.POST.getName());
    }

    /**
     * 检查在此资源中是否允许Delete方式操作。默认实现，按照资源类型进行检查
     *
     * @return 如Delete方式允许，则返回true；否则返回false
     */
    public boolean allowDelete() {
        return checkOperationAllowed(Method.DELETE.getName());
    }

    /**
     * 检查在此资源中是否允许Head方式操作。默认实现，按照资源类型进行检查
     *
     * @return 如Head方式允许，则返回true；否则返回false
     */
    public boolean allowHead() {
        return checkOperationAllowed(Method.HEAD.getName());
    }

    /**
     * 获得资源标识
     *
     * @return Tag 资源的标识
     */
    public Tag getResourceTag() {
        // No entity tag unless a subclass overrides this.
        return null;
    }

    /**
     * 获得修改日期自从时间基准(1970年1月1日)的毫秒数
     *
     * @return long 毫秒数
     */
    public long getLastModified() {
        // Returns -1 unless a subclass overrides this with a real time in milliseconds.
        long lastModifyMiliSeconds = -1;
        return lastModifyMiliSeconds;
    }

    /**
     * 资源被修改时,通过该方法设置资源的修改信息
     *
     * @param lastModined 资源的修改时间
     */
    public void setLastModifined(Date lastModined) {
        // The key is the full resource reference string, query included, so the same path with a
        // different query string gives a different key; nothing is recorded when the RestContext
        // has no ResourceStatusManager.
        String resourcePath = this.getRequest().getResourceRef().toString();
        RestContext restContext = this.getRestContext();
        ResourceStatusManager resourceStatusManager = restContext.getResourceStatusManager();
        if (resourceStatusManager != null) {
            resourceStatusManager.setResourceStatusModifier(resourcePath, lastModined);
        }
    }

    /**
     * Final so every resource runs the shared callback check; subclasses add their own checks
     * through doEnsureInputSafe, which runs only after the shared check passes.
     */
    public final void ensureInputSafe() throws InputUnsafeException {
        Map<String, String> inputs = this.getURLParameter();

        // The callback parameter must match safeInputPattern; for example "cb_1" passes but "x;y"
        // fails.
        PreInputValidater.InputElementValidater callbackValidater = new PreInputValidater.InputElementValidater() {
            @Override
            public boolean check(String input) {
                return safeInputPattern.matcher(input).find();
            }
        };

        PreInputValidater inputValidater = new PreInputValidater();
        try {
            // Declares getMethodForm with type Boolean for PreInputValidater, alongside the
            // callback validator; the inputs checked are the cached URL parameters.
            Map<String, Class<?>> elementList = new HashMap<>();
            elementList.put("getMethodForm", Boolean.class);
            inputValidater.addValidaterByName("callback", callbackValidater).check(elementList, inputs);
        } catch (PreInputValidater.PreInputValidateFailedException e) {
            throw new InputUnsafeException();
        }

        if (!doEnsureInputSafe()) {
            throw new InputUnsafeException();
        }
    }

    public void checkRequestEntityObjectValid(Object objRequestEntity) {
        HttpException iex;
        String strMsg;
        // Only null is rejected, with 400 Bad Request; any other value passes.
        if (objRequestEntity == null) {
            strMsg = messages.getMessage("requestEntity.null");
            iex = new HttpException(strMsg);
            iex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw iex;
        }
    }

    public void addSupportedOperations(List<String> operations) {
        // Appends only names not already present, so duplicates in the input or against existing
        // entries are dropped and the order of first appearance is kept; null or empty input does
        // nothing.
        if (operations != null && operations.size() > 0) {
            for (int i = 0; i < operations.size(); i++) {
                String operation = operations.get(i);
                if (!supportedOperations.contains(operation)) {
                    this.supportedOperations.add(operation);
                }
            }
        }
    }

    /**
     * Reads the default media type from RestConfig on every call.
     */
    public MediaType getDefaultMeidaType() {
        RestConfig restConfig = this.getRestContext().getRestConfig();
        return restConfig.getDefaultMediaType();
    }

    /**
     * Abstract; nothing in this base class calls it, so its callers lie outside this class.
     */
    public abstract boolean isAddContent();

    /**
     * Every handleX passes this resource with the current request and response to the method
     * handler, which calls back the abstract operations; with no handler the call does nothing.
     */
    public void handleGet() {
        if (this.methodHandler != null) {
            methodHandler.handleGet(this, this.getRequest(), this.getResponse());
        }
    }

    public void handlePut() {
        if (this.methodHandler != null) {
            methodHandler.handlePut(this, this.getRequest(), this.getResponse());
        }
    }

    public void handlePost() {
        if (this.methodHandler != null) {
            methodHandler.handlePost(this, this.getRequest(), this.getResponse());
        }
    }

    public void handleDelete() {
        if (this.methodHandler != null) {
            methodHandler.handleDelete(this, this.getRequest(), this.getResponse());
        }
    }

    public void handleHead() {
        if (this.methodHandler != null) {
            methodHandler.handleHead(this, this.getRequest(), this.getResponse());
        }
    }

    public void handleOptions() {
        if (this.methodHandler != null) {
            methodHandler.handleOptions(this, this.getRequest(), this.getResponse());
        }
    }

    /**
     * 获得resourceConfigID
     *
     * @return String resourceConfig ID
     */
    public String getResourceConfigID() {
        // Lazy: the config is resolved only on the first call, and a null result leaves the field
        // null so the lookup is repeated on the next call.
        if (this.resourceConfigID == null) {
            ResourceConfig resourceConfig = getResourceConfig();
            if (resourceConfig != null && resourceConfig.getConfigID() != null) {
                this.resourceConfigID = resourceConfig.getConfigID();
            }
        }
        return this.resourceConfigID;
    }

    public void setResourceConfigID(String resourceConfigID) {
        this.resourceConfigID = resourceConfigID;
    }

    /**
     * get Method是否作为表单方式
     *
     * @return boolean
     */
    public boolean isGetMethodAsForm() {
        boolean result = false;
        // False when there are no configs or none for this class; otherwise the config's own flag.
        ResourceConfigList configedResourceList = getRestContext().getResourceManager().getAllResourceConfigs();
        if (configedResourceList != null && configedResourceList.size() > 0) {
            ResourceConfig resourceConfig = configedResourceList.findResourceConfigByClass(this.getClass());
            if (resourceConfig != null) {
                result = resourceConfig.isGetMethodAsForm();
            }
        }
        return result;
    }


    /**
     * 获取URL中参数
     *
     * @return Map
     */
    public Map<String, String> getURLParameter() {
        if (urlParameter == null) {
            // The query is read without decoding, and parsing is left to
            // HttpUtil.getURLParameters.
            String queryString = this.getRequest().getResourceRef().getQuery(false);

            String mockPostBody = null;
            boolean isMockPost = false;

            // A Boolean true under the request attribute "getMockPost" marks a mock POST whose
            // body also carries parameters; any other value or type counts as false.
            Object mockPost = this.getRequest().getAttributes().get("getMockPost");
            if (mockPost instanceof Boolean) {
                isMockPost = (Boolean) mockPost;
            }

            // The body is read only when an entity exists; for a FlexRequestEntityDecoder a
            // non-empty body is converted to a JSON string before being merged with the query
            // parameters.
            if (isMockPost && this.getRequest().getEntity() != null) {
                mockPostBody = this.getRequest().getEntityAsText();
                Decoder decoder = this.getAdaptedDecoder(this.getRequestEntityVariant().getMediaType());
                if (decoder instanceof FlexRequestEntityDecoder) {
                    if (mockPostBody != null && mockPostBody.length() > 0) {
                        mockPostBody = ((FlexRequestEntityDecoder) decoder).getJsonString(mockPostBody);
                    }
                }
            }
            // The result is cached, so later calls ignore changes to the request; setURLParameter
            // replaces it.
            urlParameter = HttpUtil.getURLParameters(queryString, mockPostBody);
        }
        return urlParameter;
    }

    /**
     * 设置URL中参数
     *
     * @return void
     */
    public void setURLParameter(Map<String, String> urlParameter) {
        this.urlParameter = urlParameter;
    }

    /**
     * 获取剩余的URL内容
     *
     * @return String path
     */
    public String getRemainingURL() {
        // Starts from the resource reference without query and fragment, then decodes percent
        // escapes, so "%20" becomes a space in the returned string.
        String url = this.getRequest().getResourceRef().toString(false, false);
        url = Reference.decode(url);
        String remainingURL = new String(url);//默认为原URL
        url = url.trim();
        //URL不以/结尾时
        if (!url.endsWith("/")) {
            //以最后一个/后的最后一个.作为分界点，拼接之前的URL
            int location = url.lastIndexOf('/');
            // lastPart is the final path segment; for ".../maps/world.json" it is "world.json".
            String lastPart = url.substring(location + 1);
            // A dot that is last in the segment, as in "world.", is not treated as an extension.
            if (lastPart.indexOf('.') != -1 && !lastPart.endsWith(".")) {
                int lastPoint = lastPart.lastIndexOf('.');
                String afterLastPoint = lastPart.substring(lastPoint + 1);
                // Suffixes starting with a digit are kept, so ".../v1.2" stays whole, while
                // ".../world.json" becomes ".../world".
                if (!afterLastPoint.matches("^\\d.*")) {
                    remainingURL = url.substring(0, location + 1 + lastPoint);
                }
            }
        } else {
            // A trailing slash is dropped: ".../maps/" gives ".../maps".
            remainingURL = url.substring(0, remainingURL.length() - 1);
        }
        return remainingURL;
    }

    /**
     * 返回资源ID
     *
     * @return String 资源ID
     */
    public String getResourceID() {
        // Same value as getResourceConfigID, including null when no config ID is found.
        String resourceID = null;
        resourceID = getResourceConfigID();
        return resourceID;
    }

    /**
     * 获取同步/异步创建资源时是否返回详细信息标识
     *
     * @return boolean 返回标识
     */
    public boolean creatingResourceReturn() {
        boolean returnResult = false;
        Map<String, String> urlParameters = this.getURLParameter();
        // An absent parameter gives false; Boolean.parseBoolean yields true only for "true" in any
        // letter case, so "yes" or "1" also give false.
        if ((urlParameters != null) && (urlParameters.size() > 0) && (urlParameters.containsKey("returnContent"))) {
            String returnValue = urlParameters.get("returnContent");
            try {
                returnResult = Boolean.parseBoolean(returnValue);
            } catch (Exception ex) {
                logger.warn(messages.getMessage("ResourceBase.creatingResourceReturn.parseParam.failed"));
            }
        }
        return returnResult;
    }

    /**
     * 获取URL参数的Variant
     *
     * @return 请求实体数据Variant
     */
    public Variant getUrlParamsVariant() {
        Variant variant = null;
        // A fresh helper per call; the variant is derived from the current request each time.
        URLParamVariantHelper variantHelper = new URLParamVariantHelper();

        //获取URL参数Variant
        variant = variantHelper.getURLParamVariant(getRequest());
        return variant;
    }

    /**
     * 所支持的操作列表
     *
     * @return List
     */
    public List<String> getSupportedOperations() {
        // Returns the live list, so changes made by callers affect checkOperationAllowed directly.
        return supportedOperations;
    }

    public void setSupportedOperations(List<String> supportedOperations) {
        // Replaces the whole list consulted by checkOperationAllowed, rather than merging as
        // addSupportedOperations does.
        this.supportedOperations = supportedOperations;
    }

    /**
     * 获取当前资源标识(URL模板中,除去根路径后剩余的字符串)
     */
    public String getResourceSign(String strResourceTemplate) {
        String strResourceSign = null;
        String strHeadPath;
        RestConfig config;
        RestContext context;

        context = this.getRestContext();
        // Each missing piece (RestContext, RestConfig, root path), or a template without the root
        // path, raises IllegalArgumentException with its own message.
        if (context == null) {
            throw new IllegalArgumentException(messages.getMessage("ResourceBase.getResourceSign.restContext.notInited"));
        }
        config = context.getRestConfig();
        if (config == null) {
            throw new IllegalArgumentException(messages.getMessage("RestConfig.notInited"));
        }
        strHeadPath = config.getRootPath();
        if (strHeadPath == null || strHeadPath.length() == 0) {
            throw new IllegalArgumentException(messages.getMessage("ResourceBase.getResourceSign.rootPathinrestConfig.notInited"));
        } else if (strResourceTemplate.indexOf(strHeadPath) == -1) {
            throw new IllegalArgumentException(messages.getMessage("ResourceBase.rootPathInURL.notFound",
                    new String[]{strResourceTemplate, strHeadPath}));
        } else {
            // Cuts at the first occurrence of the root path: root "/rest" and template
            // "/app/rest/maps/{id}" give "/maps/{id}".
            strResourceSign = strResourceTemplate.substring(strResourceTemplate.indexOf(strHeadPath) + strHeadPath.length());
        }
        return strResourceSign;
    }

    /**
     * 根据请求类型获得请求实体参数信息
     *
     * @param requestType rest 请求类型,例如:GET、POST、PUT、DELETE
     * @return RequestEntityParamInfo
     * @see RequestEntityParamInfo
     */
    public abstract RequestEntityParamInfo getRequestEntityParamInfo(Method requestType);

    /**
     * 获取更新对象
     */
    public Object getUpdatingContent() {
        // Defaults to the current content, so an update starts from what getResourceContent
        // returns unless a subclass overrides this.
        return getResourceContent();
    }

    /**
     * 获取自定义变量映射，默认返回空映射，子类可覆写
     *
     * @return
     */
    public Map getCustomVariableMap() {
        // A new mutable empty map on each call, so callers may add entries without affecting one
        // another.
        return new HashMap();
    }

    /**
     * The template variables every page shares: rootUrl, the request URL up to the root path of
     * the REST application, and contextName, the server's context path without its leading "/".
     */
    protected Map<String, Object> createRootURLAndContextNameMapping() {
        Map<String, Object> result = new HashMap<String, Object>();
        String rootPath = getRestContext().getRestConfig().getRootPath();
        String url = getRemainingURL();
        result.put("rootUrl", url.substring(0, url.indexOf(rootPath) + rootPath.length()));
        String contextName = System.getProperty("iserver.contextpath");
        if (contextName != null) {
            // An empty property stays empty and otherwise "/app" becomes "app"; without the system
            // property no contextName key is added.
            result.put("contextName", contextName.isEmpty() ? contextName : contextName.substring(1));
        }
        return result;
    }

    public boolean isRedirect(Request request) {
        boolean isRedirect = false;
        // Only the cached URL parameters are consulted.
        Map<String, String> urlParams = this.getURLParameter();

        // 是否需要更改URL
        if (urlParams.containsKey("redirect")) {
            String redirect = urlParams.get("redirect");
            // Only "true" after trimming, compared case-sensitively, turns redirect on; "TRUE" or
            // "1" do not.
            if (redirect != null && !redirect.equals("") && redirect.trim().equals("true")) {
                isRedirect = true;
            }
        }
        return isRedirect;
    }

    public boolean isSortChildResourceInfos() {
        // Returns false unless a subclass overrides it.
        return false;
    }

    public InterfaceContext getInterfaceContext() {
        RestContext restContext = this.getRestContext();
        return restContext.getInterfaceContext();
    }

    /**
     * 获取某REST资源的父资源的基本信息
     *
     * @return
     */
    public Object getParentResourceInfos() {
        // Delegates to HttpUtil with this class, the request URL stripped of extension and
        // trailing slash, the root path and all configs.
        String rootPath = this.getRestContext().getRestConfig().getRootPath();
        String remainingURL = this.getRemainingURL();
        com.torrerio.services.rest.ResourceManager resourceManager = this.getRestContext().getResourceManager();
        ResourceConfigList allResourceConfig = resourceManager.getAllResourceConfigs();
        return HttpUtil.getParentResourceInfos(getClass(), remainingURL, rootPath, allResourceConfig);
    }

    /**
     * 该方法用于接收并处理REST请求。它根据请求的方法类型分派到相应的处理方法，不允许的方法设置405状态
     *
     * @return Representation 始终返回null，响应由各处理方法写入
     */
    @Override
    public Representation handle() {
        Method method = getMethod();
        // checkMethodAllowOrNot consults the allowX methods, so a method whose name is missing
        // from supportedOperations gets 405 here before any handler runs; OPTIONS always passes.
        if (checkMethodAllowOrNot(method.getName())) {
            if (Method.GET.equals(method)) {
                handleGet();
            } else if (Method.POST.equals(method)) {
                handlePost();
            } else if (Method.PUT.equals(method)) {
                handlePut();
            } else if (Method.DELETE.equals(method)) {
                handleDelete();
            } else if (Method.OPTIONS.equals(method)) {
                handleOptions();
            } else if (Method.HEAD.equals(method)) {
                handleHead();
            } else {
                this.setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
            }
        } else {
            this.setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
        }
        return null;
    }

    protected void initialize() {
        // Decoders and encoders are stored before the handler is resolved; because each getter
        // returns its field when already set, the lists are built once here and then reused.
        supportedDecoders = getSupportedDecoders();
        supportedEncoders = getSupportedEncoders();
        methodHandler = getMethodHandler();
    }

    protected String[] getSupportedMediaTypes(ResourceConfig resouceConfig) {
        String[] mimeTypes = null;
        // 判断指定的ResourceConfig参数是否合法
        if (resouceConfig == null) {
            throw new IllegalArgumentException(messages.getMessage("ResourceBase.getSupportedMediaTypes.argument.resouceConfig.null"));
        }

        List<String> mimeTypeNameList = new ArrayList<String>();
        // Unlike getSupportedEncoders, this resolves extension encoders through RestContext.get
        // rather than through appBeanMap.
        List<Encoder> encoders = this.getRestContext().getSystemEncoders();
        List<Encoder> encoderList = new ArrayList<Encoder>();
        encoderList.addAll(encoders);
        String[] extendEncoderBeanNames = resouceConfig.getExtensionEncoderBeanNames();
        if (extendEncoderBeanNames != null) {
            for (String beanName : extendEncoderBeanNames) {
                Object value = this.getRestContext().get(beanName);
                encoderList.add((Encoder) value);
            }
        }
        if (encoderList.size() > 0) {
            // Collects distinct MIME names in encoder order, skipping null encoders; system
            // encoders [application/json] plus an extension encoder with [application/xml,
            // application/json] give ["application/json", "application/xml"].
            for (Encoder encoder : encoderList) {
                if (encoder == null) {
                    continue;
                }
                List<MediaType> mediaTypes = encoder.getSupportedMediaTypes();
                if (mediaTypes != null && mediaTypes.size() > 0) {
                    for (MediaType mimeType : mediaTypes) {
                        String name = mimeType.getName();
                        if (!mimeTypeNameList.contains(name)) {
                            mimeTypeNameList.add(name);
                        }
                    }
                }
            }
        }
        String[] mimeTypeNames = mimeTypeNameList.toArray(new String[mimeTypeNameList.size()]);
        mimeTypes = mimeTypeNames;
        return mimeTypes;
    }

    protected boolean doEnsureInputSafe() {
        // Hook for subclass checks after the shared callback check; returning false makes
        // ensureInputSafe throw.
        return true;
    }

    protected ResourceConfig getResourceConfig() {
        // All configs registered for this class are candidates, since one class may serve several
        // config entries.
        List<ResourceConfig> resourceConfigList = this.getRestContext().getResourceManager().getAllResourceConfigs().findAllResourceConfigByClass(this.getClass());
        if (resourceConfigList == null || resourceConfigList.size() == 0) {
            // No config returns null, which makes the constructor throw IllegalStateException.
            logger.warn(messages.getMessage("ResourceBase.getResourceConfig.notFound", this.getClass().getName()));
            return null;
        }
        if (resourceConfigList.size() == 1) {
            return resourceConfigList.get(0);
        }
        // With several candidates, the first config is used when no template matches the request.
        ResourceConfig resultResourceConfig = resourceConfigList.get(0);
        int matchedLength = 0;
        for (int i = 0; i < resourceConfigList.size(); i++) {
            ResourceConfig currentResourceConfig = resourceConfigList.get(i);
            List<String> urlTemplateList = currentResourceConfig.getUrlTemplates();

            String requestPath = null;
            RestContext restContext = null;
            restContext = this.getRestContext();
            String rootPath = restContext.getRestConfig().getRootPath();

            for (String urlTemplate : urlTemplateList) {

                // Templates whose last segment has the form name.{param} are matched against the
                // remaining URL, which has the extension stripped; all other templates are matched
                // against the raw request path. Either way only the part after the first
                // occurrence of the root path is used, and a missing root path throws
                // IllegalStateException.
                if (isParameterizedTemplate(urlTemplate)) {
                    String remainingURL = getRemainingURL();
                    if (remainingURL.indexOf(rootPath) == -1) {
                        throw new IllegalStateException(messages.getMessage("ResourceBase.rootPathInURL.notFound",
                                new String[]{remainingURL, rootPath}));
                    } else {
                        requestPath = remainingURL.substring(remainingURL.indexOf(rootPath) + rootPath.length());
                    }
                } else {
                    String path = this.getRequest().getResourceRef().getPath();

                    if (path.indexOf(rootPath) == -1) {
                        throw new IllegalStateException(messages.getMessage("ResourceBase.rootPathInURL.notFound",
                                new String[]{path, rootPath}));
                    } else {
                        requestPath = path.substring(path.indexOf(rootPath) + rootPath.length());
                    }
                }

                Template template = new Template(urlTemplate,
                        1, 14, "", true, false);
                // Template.match returns the number of characters matched, or -1 when it fails, so
                // only a positive count is a match.
                int matchCount = template.match(requestPath);
                if (matchCount > 0) {
                    // A config replaces the current best only with a strictly longer match, so
                    // ties keep the earlier config; break leaves just the template loop, and later
                    // configs can still win. With matches of 11 and 18 characters, the config with
                    // 18 is chosen.
                    if (matchCount > matchedLength) {
                        matchedLength = matchCount;
                        resultResourceConfig = currentResourceConfig;
                        break;
                    }
                }
            }
        }
        return resultResourceConfig;
    }

    protected Map<String, Class> getFieldMappingForClass(Class parameterClass) {
        // A null class is rejected up front.
        if (parameterClass == null) {
            throw new IllegalArgumentException(messages.getMessage("argument.class.null"));
        }
        Map<String, Class> paramMappings = new HashMap<String, Class>();
        // Public fields are mapped first, each name to its declared type.
        Field[] fields = parameterClass.getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            paramMappings.put(field.getName(), field.getType());
        }

        final BeanInfo beanInfo;
        try {
            beanInfo = Introspector.getBeanInfo(parameterClass);
            PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
            for (int i = 0; i < properties.length; i++) {
                PropertyDescriptor property = properties[i];
                String propertyName = property.getName();
                java.lang.reflect.Method writeMethod = property.getWriteMethod();
                //跳过class属性
                if ("class".equals(propertyName)) {
                    // Skips the class property that Introspector reports for every bean because of
                    // getClass.
                    continue;
                }

                //没有写方法的会给予去除
                if (writeMethod != null) {
                    // A property with a setter maps to the setter's parameter type and overrides a
                    // public field of the same name; read-only properties are left out.
                    paramMappings.put(propertyName, writeMethod.getParameterTypes()[0]);
                }
            }
        } catch (Exception e) {
            // On introspection failure a warning is logged and the map holding only the public
            // fields is returned.
            logger.warn(messages.getMessage("ResourceBase.getFieldMappingForClass.getBeanInfo.failed", e.getMessage()));
        }
        return paramMappings;
    }

    protected <T> T getRequestEntityObject(Class<T> request) {
        String strEntity = this.getRequest().getEntityAsText();
        // No entity text yields null rather than an error.
        if (strEntity == null) {
            return null;
        }
        Variant variant = this.getRequestEntityVariant();
        MediaType mediaType = variant.getMediaType();
        Decoder decoder = this.getAdaptedDecoder(mediaType);
        // No decoder for the entity's media type ends the request with 406 Not Acceptable.
        if (decoder == null) {
            String strMsg = messages.getMessage("ResourceBase.getRequestEntityObject.mediaType.notSupported", mediaType.getName());
            throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE, strMsg);
        }
        try {
            // Any exception from decoding, including an HttpException, is logged and rethrown as a
            // 500 HttpException carrying the original message and cause.
            return decoder.toObject(strEntity, request);
        } catch (Exception e) {
            String strMsg = e.getMessage();
            Throwable cause = e.getCause();
            logger.warn(strMsg, cause);
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, strMsg, e);
        }

    }

    protected ResourceConfig getResourceConfig(String resourceID) {
        // An empty ResourceConfig is returned for an empty ID, a missing RestContext or resource
        // manager, or an empty config list; otherwise whatever findResourceConfigByID returns.
        ResourceConfig resourceConfig = new ResourceConfig();
        if (resourceID == null || resourceID.equals("")) {
            return resourceConfig;
        }
        RestContext serviceContext = this.getRestContext();
        com.torrerio.services.rest.ResourceManager resourceManager = null;
        if (serviceContext == null) {
            return resourceConfig;
        }
        resourceManager = serviceContext.getResourceManager();
        if (resourceManager == null) {
            return resourceConfig;
        } else {
            ResourceConfigList resourceConfigList = resourceManager.getAllResourceConfigs();
            if (resourceConfigList != null && resourceConfigList.size() > 0) {
                resourceConfig = resourceConfigList.findResourceConfigByID(resourceID);
            }
        }
        return resourceConfig;
    }

    protected String getMockMethod() {
        String mockMethod = null;
        // Reads the _method query parameter and upper-cases it, so "?_method=put" gives "PUT";
        // returns null when the parameter is absent.
        String query = getRequest().getResourceRef().getQuery();
        Map<String, String> queryParams = new HashMap<String, String>();
        if (query != null) {
            queryParams = HttpUtil.getURLParameters(query);
        }
        if (queryParams.containsKey("_method")) {
            mockMethod = queryParams.get("_method");
        }
        if (mockMethod != null) {//统一转为大写
            mockMethod = mockMethod.toUpperCase();
        }
        return mockMethod;
    }

    // 检查GET, POST, PUT, DELETE, HEAD方法是否被允许
    protected boolean checkMethodAllowOrNot(String method) {
        if (method == null) {
            return false;
        }
        // Method names compare case-insensitively; OPTIONS is always allowed and unknown methods
        // never are.
        if ("GET".equalsIgnoreCase(method)) {
            return allowGet();
        } else if ("POST".equalsIgnoreCase(method)) {
            return allowPost();
        } else if ("PUT".equalsIgnoreCase(method)) {
            return allowPut();
        } else if ("DELETE".equalsIgnoreCase(method)) {
            return allowDelete();
        } else if ("OPTIONS".equalsIgnoreCase(method)) {
            return true;
        } else if ("HEAD".equalsIgnoreCase(method)) {
            return allowHead();
        } else {
            return false;
        }
    }

    private boolean checkOperationAllowed(String operationName) {
        boolean allowed = false;
        String mockMethod = this.getMockMethod();
        // Any _method parameter, whatever its value, allows GET and POST, the methods that carry
        // it, without consulting supportedOperations.
        if (mockMethod != null && operationName.equals(Method.POST.getName())) {//POST 模拟
            return true;
        } else if (mockMethod != null && operationName.equals(Method.GET.getName())) {//GET 模拟
            return true;
        }
        // Otherwise the name must equal an entry exactly, case included.
        for (int i = 0; i < this.supportedOperations.size(); ++i) {
            String operation = this.supportedOperations.get(i);
            if (operation != null && operation.equals(operationName)) {
                allowed = true;
                break;
            }
        }
        return allowed;
    }

    private boolean matchRequestPath(Request request) {
        boolean isNoMatch = false;
        String rootPath = this.getRestContext().getRestConfig().getRootPath();
        //空格应该转换成%20
        rootPath = rootPath.replace(" ", "%20");
        String requestPath = request.getResourceRef().getPath();
        //对于部分get请求，使用+空格就和该路径符号冲突上
        requestPath = requestPath.replace("+", "%20");
        String basename = requestPath;
        // One trailing slash is ignored, so ".../maps/" is checked as ".../maps".
        if (basename.endsWith("/")) {
            basename = basename.substring(0, basename.length() - 1);
            requestPath = basename;
        }
        int separatorIndex = basename.indexOf('/');
        if (separatorIndex != -1) {
            // basename is the final segment, for example "world.json" for ".../maps/world.json".
            basename = basename.substring(basename.lastIndexOf('/') + 1);
        }

        // The config is resolved again here, and its templates are tried in order until one
        // matches in full.
        List<String> urlTemplateList = this.getResourceConfig().getUrlTemplates();
        for (String urlTemplate : urlTemplateList) {
            urlTemplate = urlTemplate.trim();
            String tmpRequestPath = requestPath;
            //如果以.xxx结尾，不算一个函数调用
            if (!isParameterizedTemplate(urlTemplate) && basename != null && basename.indexOf('.') != -1) {
                String extName = basename.substring(basename.lastIndexOf('.') + 1).trim();
                //特殊处理.结尾
                if (extName != null && !extName.equals("")) {
                    tmpRequestPath = tmpRequestPath.substring(0, requestPath.lastIndexOf('.'));
                }
            }
            //在根路径请求，不检查URL
            if (tmpRequestPath.equals(rootPath)) {
                return true;
            }
            // The relative path is what follows the first occurrence of the root path, or an empty
            // string if the root path is not found.
            String relativePath = StringUtils.substringAfter(tmpRequestPath, rootPath);
            Template template = new Template(urlTemplate, 1, 14, "", true, false);
            int matchedLength = template.match(relativePath);
            // Only a match covering the whole relative path counts; a partial match or -1 does
            // not.
            if (matchedLength == relativePath.length()) {//完整匹配
                isNoMatch = true;
                break;
            }
        }
        if (!isNoMatch) {
            // Logged at info level with the root path, the last segment and the config ID before
            // returning false.
            logger.info("request path not matched. rootPath: {}, path: {}, id: {}",
                    new Object[]{rootPath, basename, this.getResourceConfigID()});
        }
        return isNoMatch;
    }

    private boolean isParameterizedTemplate(String urlTemplate) {
        boolean result = false;
        // Only the last segment of the template matters: "/maps/{name}.{format}" gives true, while
        // "/maps/{name}" (no dot) and "/maps/world.json" (no brace after the dot) give false.
        String name = urlTemplate.trim();
        int identifierOrresultendIndex = name.indexOf('/');
        if (identifierOrresultendIndex != -1) {
            identifierOrresultendIndex = name.lastIndexOf('/');
            name = name.substring(identifierOrresultendIndex + 1);
        }
        // 过滤掉 模板(URL)中使用了占位符的的URL
        if (name.indexOf('.') != -1) {
            if (name.endsWith("}")) {
                identifierOrresultendIndex = name.lastIndexOf('.');
                String identifierOrresult = name.substring(identifierOrresultendIndex + 1).trim();
                if (identifierOrresult.startsWith("{")) {
                    result = true;
                }
            }
        }
        return result;
    }

    protected boolean supportChildResourceInfo(ChildResourceInfo cri) {
        // Filter hook for getChildResourceInfos; every candidate is kept by default.
        return true;
    }
}
