/*
 * Renders resource results as HTML through FreeMarker templates loaded from /templates on the
 * classpath, either as a Restlet Representation or as a JAX-RS MessageBodyWriter. On both paths
 * the result is first flattened by toTemplateValue into maps, lists, sets, arrays, strings and
 * wrappers. A template is then chosen: methodResult.ftl for a MethodResult, otherwise the
 * templateName field (Restlet path) or a name attribute on the resource method's annotations
 * (JAX-RS path). writeTo also builds a context of request, session and resource-tree data, and
 * picks the locale per request. Each call to getConfiguration builds a fresh FreeMarker
 * Configuration with plugin variables registered as shared variables.
 */
package com.torrerio.services.rest.encoders;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.google.common.base.Charsets;
import org.glassfish.jersey.server.ExtendedUriInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.annotations.CustomVariables;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.util.ExtendedPluginLoader;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UTF8;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.CharacterSet;
import org.restlet.data.Language;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.freemarker.TemplateRepresentation;
import org.restlet.representation.Representation;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;

/**
 * Registered as a JAX-RS provider for text/html, while also extending the Restlet Encoder;
 * templateName and expectedLanguage are mutable fields that every later call on the same instance
 * reads.
 */
@Provider
@Produces(javax.ws.rs.core.MediaType.TEXT_HTML)
public class TemplateEncoder extends Encoder implements MessageBodyWriter {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(TemplateEncoder.class);
    /**
     * Looks up localized message text, such as argument.template.notExist, from the bundle base
     * resource/rest.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/rest");
    /**
     * request and servletConfig are assigned only by the two-argument constructor, and uriInfo
     * only through setExtendedUriInfo; writeTo and buildTemplateContext dereference all three.
     */
    private HttpServletRequest request;
    private ServletConfig servletConfig;
    private ExtendedUriInfo uriInfo;
    private String templateName;

    /**
     * Fallback language used by the Restlet path and when a request carries neither a language
     * cookie nor an Accept-Language header; a plain JVM value such as "en" or "zh" matches none of
     * the exact tags in getConfiguration and so selects Locale.US.
     */
    private String expectedLanguage = Locale.getDefault().getLanguage();

    public String getTemplateName() {
        return templateName;
    }

    @Context
    public void setExtendedUriInfo(ExtendedUriInfo value) {
        this.uriInfo = value;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public TemplateEncoder() {
    }

    /**
     * JAX-RS injects the servlet config and request here when it constructs the provider.
     */
    public TemplateEncoder(@Context ServletConfig config, @Context HttpServletRequest request) {
        this.request = request;
        this.servletConfig = config;
    }

    public TemplateEncoder(String templateName) {
        this.templateName = templateName;
    }

    @Override
    public Representation toRepresentation(MediaType preferedFormat, Object object) {
        return createRepresentation(preferedFormat, object);
    }

    /**
     * Returns null when the object is null, when isEncodeAllow rejects the type, or when no
     * template name is set (after a warning); otherwise the object is exposed to the template
     * under the key "resource".
     */
    private Representation createRepresentation(MediaType preferedType, Object objectResult) {
        Representation representation = null;
        if (objectResult != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("resource", toTemplateValue(objectResult));
            if (isEncodeAllow(preferedType)) {
                if (objectResult instanceof MethodResult) {
                    representation = new TemplateRepresentation("methodResult.ftl",
                            getConfiguration(expectedLanguage), params, preferedType);
                } else if (templateName != null && !templateName.equals("")) {
                    try {
                        // Loads the template once before building the representation, so a missing
                        // or broken template fails here as a 500 HttpException instead of later,
                        // when the representation is written.
                        getConfiguration(expectedLanguage).getTemplate(templateName);
                        representation = new TemplateRepresentation(templateName,
                                getConfiguration(expectedLanguage), params, preferedType);
                    } catch (Exception e) {
                        throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage("argument.template.notExist",
                                templateName), e);
                    }
                } else {
                    logger.warn(resourceManager.getMessage("TemplateEncoder.toRepresentation.argument.templateName.null"));
                }
            }
        }
        // Only a non-null representation gets UTF-8, matching the output encoding set in
        // getConfiguration.
        if (representation != null) {
            representation.setCharacterSet(CharacterSet.UTF_8);
        }
        return representation;
    }

    /**
     * Overwrites the templateName field as a side effect, so later toRepresentation calls on this
     * instance also use this template; the media type is forced to text/html whatever type was
     * passed in.
     */
    protected Representation getRepresentation(MediaType type, Object value, String template) {
        this.setTemplateName(template);
        Representation representation = this.createRepresentation(type, value);
        representation.setMediaType(MediaType.TEXT_HTML);
        return representation;
    }

    /**
     * Builds a new Configuration on every call, so the locale chosen from expectedLanguage applies
     * to that render only and shared variables are registered again each time.
     */
    protected static Configuration getConfiguration(String expectedLanguage) {
        Configuration cfg = new Configuration();
        ClassTemplateLoader classTemplateLoader = new ClassTemplateLoader(TemplateEncoder.class, "/templates");
        cfg.setDefaultEncoding(Charsets.UTF_8.name());
        cfg.setOutputEncoding(Charsets.UTF_8.name());
        // Matching is exact and case-insensitive: "zh-CN" selects simplified Chinese and "ja-jp"
        // selects Japan, but "zh", "zh-TW" or "de" fall to the final branch and render with
        // Locale.US.
        if (expectedLanguage.equalsIgnoreCase("zh-cn") || expectedLanguage.equalsIgnoreCase("zh-Hans-CN") || expectedLanguage.equalsIgnoreCase("zh-Hans")) {
            cfg.setLocale(Locale.SIMPLIFIED_CHINESE);
        } else if (expectedLanguage.equalsIgnoreCase("en-us")) {
            cfg.setLocale(Locale.US);
        } else if (expectedLanguage.equalsIgnoreCase("ja") || expectedLanguage.equalsIgnoreCase("ja-JP")) {
            cfg.setLocale(Locale.JAPAN);
        } else {
            cfg.setLocale(Locale.US);
        }
        // The "#" pattern prints numbers without grouping or fraction digits, so 1234567 renders
        // as 1234567 rather than 1,234,567.
        cfg.setNumberFormat("#");
        cfg.setObjectWrapper(new DefaultObjectWrapper());
        cfg.setTemplateLoader(classTemplateLoader);
        registerSharedVariables(cfg);
        return cfg;
    }

    private static void registerSharedVariables(final Configuration cfg) {
        // Each FreeMarker variable supplied by the plugin loader becomes a shared variable under
        // its map key, so any template can use it without it being in the data model.
        IterableUtil.iterate(ExtendedPluginLoader.loadFreeMarkerVariables().entrySet(), new IterableUtil.Visitor<Map.Entry<String,TemplateModel>>() {

            @Override
            public boolean visit(Map.Entry<String,TemplateModel> var) {
                cfg.setSharedVariable(var.getKey(),var.getValue());
                return false;
            }
        });
    }

    /**
     * Lists zh-cn, zh, English, US English, ja and ja-JP in that order.
     */
    protected List<Language> createSupportedLanguages() {
        List<Language> supportedLanguages = new ArrayList<Language>();
        Language zh_cn = new Language("zh-cn");
        Language zh = new Language("zh");
        Language ja = new Language("ja");
        Language ja_jp = new Language("ja-JP");
        supportedLanguages.add(zh_cn);
        supportedLanguages.add(zh);
        supportedLanguages.add(Language.ENGLISH);
        supportedLanguages.add(Language.ENGLISH_US);
        supportedLanguages.add(ja);
        supportedLanguages.add(ja_jp);
        return supportedLanguages;
    }


    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        List<MediaType> result = new ArrayList<MediaType>();
        // Only text/html is declared, which matches the @Produces annotation on the class.
        result.add(new MediaType(javax.ws.rs.core.MediaType.TEXT_HTML));
        return result;
    }

    /**
     * Converts a value into plain maps, lists, sets, arrays, strings and wrappers. Strings have
     * "<", ">" and double quotes escaped; ampersands pass through unchanged. Null returns null.
     */
    private Object toTemplateValue(Object objectValue) {
        Object objValue = null;
        if (objectValue != null) {
            // Keys are stored through toString, so two keys with the same text (for example
            // Integer 1 and String "1") collide and the one iterated last wins.
            if (objectValue instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<Object, Object> objMap = (Map<Object, Object>) objectValue;
                Map<String, Object> map = new HashMap<String, Object>();
                Iterator<Map.Entry<Object, Object>> it = objMap.entrySet().iterator();
                if (it != null && it.hasNext()) {
                    while (it.hasNext()) {
                        Map.Entry<Object, Object> entry = it.next();
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        value = toTemplateValue(value);
                        map.put(key.toString(), value);
                    }
                }
                objValue = (Object) map;
            } else if (objectValue instanceof List) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) objectValue;
                List<Object> valueList = new ArrayList<Object>();
                if (list.size() > 0) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        valueList.add(toTemplateValue(list.get(i)));
                    }
                }
                objValue = (Object) valueList;
            } else if (objectValue instanceof Set) {
                Set<?> sets = (Set<?>) objectValue;
                Object[] objSet = sets.toArray();
                // The result is a HashSet, so the source set's iteration order is not kept.
                Set<Object> valueSet = new HashSet<Object>();
                if (objSet.length > 0) {
                    for (Object obj : objSet) {
                        valueSet.add(toTemplateValue(obj));
                    }
                }
                objValue = (Object) valueSet;
            } else if (objectValue instanceof java.net.URL) {
                objValue = ((URL) objectValue).toString();
            } else if (objectValue instanceof java.lang.reflect.Method) {
                objValue = ((Method) objectValue).getName();
            } else if (objectValue instanceof Class) {
                objValue = ((Class<?>) objectValue).getName();
            } else if (objectValue.getClass().isArray()) {
                // Arrays of any component type become Object[]; an int[] {1, 2} becomes an
                // Object[] holding Integer 1 and Integer 2.
                int len = Array.getLength(objectValue);
                Object[] objs = new Object[len];
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        objs[i] = toTemplateValue(Array.get(objectValue, i));
                    }
                }
                objValue = (Object) objs;
            } else if (objectValue.getClass().isPrimitive()) {
                objValue = objectValue;
            } else if (objectValue instanceof String) {
                objValue = escapeMarkup((String) objectValue);
            } else if (isPrimitiveWrapper(objectValue)) {
                objValue = objectValue;
            } else if (objectValue instanceof PrjCoordSysType) {
                objValue = ((PrjCoordSysType) objectValue).name();
            } else if (objectValue instanceof Enum) {
                objValue = ((Enum<?>) objectValue).name();
            } else if (objectValue instanceof LayerCollection) {
                // A LayerCollection becomes a map with the single key "layers", holding its
                // elements converted in index order.
                LayerCollection layerCollection = (LayerCollection) objectValue;
                Map<String, Object> map = new HashMap<String, Object>();
                ArrayList<Object> layers = new ArrayList<Object>();
                for (int i = 0; i < layerCollection.size(); i++) {
                    layers.add(toTemplateValue(layerCollection.get(i)));
                }
                map.put("layers", layers);
                objValue = (Object) map;
            } else if (objectValue instanceof Document) {
                objValue = ((Document) objectValue).toString();
            } else {
                // Any other object is reflected into a map of its public fields and bean
                // properties.
                objValue = (Object) objectToMap(objectValue);
            }
        }
        return objValue;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> objectToMap(Object objectValue) {
        // 跳过持有本类实例的静态成员变量
        Map<String, Object> map = new HashMap<String, Object>();
        // getFields returns only public fields, inherited ones included; non-public fields are
        // never read here.
        Field[] fields = objectValue.getClass().getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            try {
                Object fieldObj = field.get(objectValue);
                String name = field.getName(); // 域名
                int modifiers = field.getModifiers();
                // A static field holding an instance of the same class would make toTemplateValue
                // recurse into an equivalent object without end, so such fields are left out of
                // the map.
                if (fieldObj != null && Modifier.isStatic(modifiers) && objectValue.getClass().isAssignableFrom(fieldObj.getClass())) {
                    continue;
                }
                map.put(name, toTemplateValue(fieldObj));
            } catch (IllegalAccessException e) {
                // 忽略访问权限异常,
                logger.warn(e.getMessage());
            }
        }
        try {
            // Bean properties are added after the fields, so a property with the same name as a
            // public field replaces that field's entry.
            PropertyDescriptor[] props = Introspector.getBeanInfo(objectValue.getClass())
                    .getPropertyDescriptors();
            for (int n = 0; n < props.length; n++) {
                PropertyDescriptor prop = props[n];
                String propName = prop.getName();
                Method getMethod = prop.getReadMethod();
                // "class" is excluded because every object has a getClass read method, and
                // properties without a getter cannot be read.
                if (!"class".equals(propName) && getMethod != null) {
                    Object propValue = null;
                    try {
                        propValue = getMethod.invoke(objectValue, (Object[]) null);
                    } catch (Exception e) {
                        // 跳过 Geometry 的 getter 调用异常对应的属性
                        if (objectValue instanceof Geometry && e instanceof InvocationTargetException) {
                            continue;
                        } else {
                            logger.warn(e.getMessage(), e.getCause());
                        }
                    }
                    // A getter that threw (outside the Geometry case) leaves propValue null, so
                    // its key is still present with a null value.
                    if (propValue == null) {
                        map.put(propName, null);
                    } else {
                        // 跳过与原对象相等的属性值
                        if (!objectValue.getClass().isPrimitive()
                                && !JsonConverter.isEncapsulation(objectValue.getClass())
                                && propValue.equals(objectValue)) {
                        } else if (propValue instanceof org.w3c.dom.Document) {
                            map.put(propName, ((org.w3c.dom.Document) propValue).toString());
                        } else {
                            map.put(propName, toTemplateValue(propValue));
                        }
                    }
                }
            }


        } catch (Exception e) {
            // Any introspection failure, or a runtime exception thrown while converting a property
            // value, ends the conversion as a 500 HttpException.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        return map;
    }

    /**
     * True only for the eight boxed primitive types, which reach the template unchanged.
     */
    private boolean isPrimitiveWrapper(Object objectValue) {
        boolean result = false;
        if (objectValue instanceof Byte || objectValue instanceof Integer ||
                objectValue instanceof Short || objectValue instanceof Long) {
            result = true;
        } else if (objectValue instanceof Character
                || objectValue instanceof Boolean) {
            result = true;
        } else if (objectValue instanceof Float || objectValue instanceof Double) {
            result = true;
        }
        return result;
    }

    @Override
    public long getSize(Object o, Class aClass, Type type, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
        // -1 tells JAX-RS the length is unknown, so the response is sent without a precomputed
        // Content-Length.
        return -1;
    }

    @Override
    public boolean isWriteable(Class type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {
        // MediaType.equals also compares parameters, so plain text/html matches but
        // "text/html;charset=UTF-8" does not.
        if (javax.ws.rs.core.MediaType.TEXT_HTML_TYPE.equals(mediaType)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void writeTo(Object t, Class type, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType,
                        MultivaluedMap httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        // The language is read for this request before getConfiguration is called below, because
        // the configuration locale is fixed from it at creation time.
        String language = applyRequestLanguage();
        if (t != null) {
            Template template = null;
            String templateName = null;
            Map<String, Object> root = null;
            // The entity is flattened before the context is built and is exposed to the template
            // as resource.content.
            Object objectValue = toTemplateValue(t);
            root = buildTemplateContext(objectValue);
            if (t instanceof MethodResult) {
                templateName = "methodResult.ftl";
            } else {
                // Non-MethodResult entities take their template from the first annotation on the
                // resource method whose type name contains "Template" and that has a name
                // attribute.
                templateName = resolveTemplateName(annotations);
            }

            // A null name here means no annotation supplied one.
            if (templateName == null) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage("TemplateEncoder.writeTo.templateName.notInit"));
            }
            // The configuration is built with the per-request language from applyRequestLanguage,
            // not from the expectedLanguage field.
            template = loadTemplate(getConfiguration(language), templateName);
            if (template == null) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager.getMessage("argument.template.notExist", templateName));
            }
            // The writer uses UTF-8, matching the configuration's output encoding; template errors
            // become a 500 HttpException.
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(entityStream, Charsets.UTF_8));
            try {
                template.process(root, bufferedWriter);
            } catch (TemplateException e) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
            }
        }
    }

    private String applyRequestLanguage() {
        String language = null;
        // A cookie named "language" (any letter case) takes precedence over the Accept-Language
        // header.
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                Cookie cookie = cookies[i];
                if ("language".equalsIgnoreCase(cookie.getName())) {
                    language = cookie.getValue();
                    break;
                }
            }
        }
        if (language == null) {
            language = request.getHeader("accept-language");
        }
        if (language != null) {
            // Only the first tag is kept: "zh-CN,zh;q=0.9,en;q=0.8" becomes "zh-CN,zh" after the
            // split on ";" and then "zh-CN", which getConfiguration maps to simplified Chinese.
            String[] lanItems = language.split(";");
            lanItems = lanItems[0].split(",");
            return lanItems[0];
        }
        // Reached only when neither the cookie nor the header is present.
        return expectedLanguage;
    }

    private Template loadTemplate(Configuration cfg, String templateName) {
        Template template = null;
        try {
            // I/O failures while loading or parsing the template are rethrown as a 500
            // HttpException.
            template = cfg.getTemplate(templateName);
        } catch (IOException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        return template;
    }

    private String resolveTemplateName(Annotation[] annotations) {
        // An empty or missing annotation array is rejected outright; the message uses the
        // templateName field, which this path does not otherwise read.
        if (annotations == null || annotations.length == 0) {
            throw new IllegalArgumentException(resourceManager.getMessage("argument.template.notExist", this.templateName));
        }
        for (Annotation annotation : annotations) {
            String name = getNameAttribute(annotation);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    private String getNameAttribute(Annotation annotation) {
        return getAnnotationValue(annotation, "name");
    }

    @SuppressWarnings("unchecked")
    private <T> T getAnnotationValue(Annotation annotation, String attributeName) {
        // Only annotation types whose canonical name contains "Template" are inspected; for any
        // other annotation this returns null.
        if (!annotation.annotationType().getCanonicalName().contains("Template")) {
            return null;
        }
        T attrValue = null;
        Method method = null;
        try {
            // A missing attribute method, a security refusal or a failed invocation all return
            // null, so the caller moves on to the next annotation.
            method = annotation.annotationType().getMethod(attributeName);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
        try {
            attrValue = (T) method.invoke(annotation);
        } catch (IllegalAccessException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
        return attrValue;
    }

    private Map<String, Object> buildTemplateContext(Object obj) {
        // The context is nested under the single key "resource" of the returned map, so templates
        // address it as resource.url, resource.content and so on.
        Map<String, Object> root = new HashMap<String, Object>();
        root.put("content", obj);
        String rootPathWithoutHost = request.getContextPath() + request.getServletPath();
        String rootPath = getApplicationRootPath();
        String url = request.getRequestURL().toString();
        // rootPath and url are URL-decoded before being escaped for markup, so templates see
        // readable characters, not percent escapes.
        rootPath = UTF8.decodeUrl(rootPath);
        url = UTF8.decodeUrl(url);
        // Only one trailing slash is removed from the request URL.
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        root.put("rootPathWithoutHost", rootPathWithoutHost);
        root.put("rootPath", escapeMarkup(rootPath));
        // 增加产品类型供模板使用
        root.put("productType", getProductType());
        //页面上显示当前系统信息
        root.put("osname", Tool.getOSName());
        root.put("jdkbit", Tool.getJDKbit());

        root.put("url", escapeMarkup(url));
        // The static-resource root is assembled from the scheme, the Host header and the context
        // path, ending in /static/.
        root.put("staticRoot", escapeMarkup(request.getScheme()
                + "://" + request.getHeader("Host") + request.getContextPath()
                + "/static/"));
        root.put("contextPath", request.getContextPath());
        root.put("method", request.getMethod());
        String queryString = request.getQueryString();
        if (queryString == null) {
            queryString = "";
        } else {
            // A present query string is re-encoded as UTF-8; a missing one becomes an empty
            // string.
            queryString = Tool.encodeURLWithUTF8(queryString);
        }
        root.put("queryString", queryString);
        // Session values are passed unconverted, unlike the entity and customVariables, which go
        // through toTemplateValue.
        root.put("session", getSessionAttributes());
        List<String> supportedPostfixs = null;
        Map<String, Object> customVariables = null;
        // When a current TemplateEnabledResource exists, it supplies the custom variables,
        // supported URL postfixes and supported operations.
        TemplateEnabledResource templateEnabledResource = TemplateEnabledResource.getCurrent();
        if (templateEnabledResource != null) {
            customVariables = templateEnabledResource.getCustomVariables();
            supportedPostfixs = templateEnabledResource.getSuppportedUrlPostfixForGet(this.servletConfig);
            root.put("supportedPostfixs", supportedPostfixs);
            root.put("supportedOperations", templateEnabledResource.getSupportedMethods());
        }

        // Without variables from the resource, a @CustomVariables annotation on the matched method
        // can name a no-argument method on the resource that returns the map.
        if (customVariables == null) {
            CustomVariables ant = uriInfo.getMatchedResourceMethod().getInvocable().getDefinitionMethod().getAnnotation(CustomVariables.class);
            if (ant != null) {
                customVariables = invokeResourceMapMethod(ant.value());
            }
        }
        if (customVariables != null) {
            root.put("customVariables", toTemplateValue(customVariables));
        }
        root.put("getMethodAsForm", false);
        // The parent-resource list is computed from the decoded root path, the trimmed URL and the
        // handler class of the matched method.
        List<ChildResourceInfo> parentResInfos = getParentResourceInfos(rootPath, url, uriInfo.getMatchedResourceMethod().getInvocable().getHandler().getHandlerClass());
        root.put("parentResourceInfos", toTemplateValue(parentResInfos));
        root.put("userName", HttpUtil.getCurrentUserName(request));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("resource", root);
        return map;
    }

    private static String escapeMarkup(String value) {
        if (value == null) {
            return null;
        }
        // Only <, > and double quotes are replaced, so "x\"<y>" becomes "x&quot;&lt;y&gt;".
        return value.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Map<String, Object> invokeResourceMapMethod(String methodName) {
        try {
            if (StringUtils.isEmpty(methodName)) {
                return null;
            }
            List matchedResources = uriInfo.getMatchedResources();
            if (matchedResources == null) {
                return null;
            }
            Object res = null;
            // With several matched resources, the one whose class is exactly the handler class is
            // used; an instance of a subclass does not match.
            if (matchedResources.size() == 1) { // 只有一个匹配的资源,可直接返回该资源
                res = matchedResources.get(0);
            } else {
                Class resClass = uriInfo.getMatchedResourceMethod().getInvocable().getHandler().getHandlerClass();

                for (Object fragment : matchedResources) {
                    if (fragment.getClass().equals(resClass)) {
                        res = fragment;
                        break;
                    }
                }
                if (null == res) {
                    return null;
                }
            }
            Method method = res.getClass().getMethod(methodName);
            // A missing method, a non-Map result (ClassCastException) or any invocation failure is
            // swallowed and yields null.
            return (Map<String, Object>) method.invoke(res);
        } catch (Exception e) {
            return null;
        }
    }

    private Map<String, Object> getSessionAttributes() {
        Map<String, Object> sessionMap = new HashMap<>();
        //session属性
        HttpSession session = request.getSession();
        Enumeration<?> e = session.getAttributeNames();
        if (e != null) {
            while (e.hasMoreElements()) {
                // Attribute names are cast to String and each value is copied by reference into
                // the map.
                String str = (String) e.nextElement();
                sessionMap.put(str, session.getAttribute(str));
            }
        }
        return sessionMap;
    }

    protected List<ChildResourceInfo> getParentResourceInfos(String rootPath, String url, Class<?> resourceClass) {
        return HttpUtil.getParentResourceInfos(resourceClass, url, rootPath, getAllConfigs());
    }

    protected ResourceConfigList getAllConfigs() {
        // The list is read from a servlet-context attribute keyed by the servlet name followed by
        // "resourceConfigList", for example a servlet named rest reads "restresourceConfigList".
        return (ResourceConfigList) this.servletConfig.getServletContext().getAttribute(getServletID() + "resourceConfigList");
    }

    protected String getServletID() {
        return this.servletConfig.getServletName();
    }

    /**
     * The root is the request URL cut just after the first occurrence of context path plus servlet
     * path; with context /app and servlet /rest, a request for /app/rest/maps yields the URL
     * ending in /app/rest.
     */
    protected String getApplicationRootPath() {
        String rootPath = null;
        String contextPath = servletConfig.getServletContext().getContextPath();
        String servletPath = request.getServletPath();
        String applicationPath = contextPath + servletPath;
        String url = request.getRequestURL().toString();
        // With an empty context path and the root servlet path, applicationPath is "/", so the first "/"
        // after the scheme ends the root at "http:/"; the branch below replaces that with the full
        // request URL and trims one slash when it ends in "//".
        rootPath = url.substring(0, url.indexOf(applicationPath) + applicationPath.length());
        if ("".equals(contextPath) && "/".equals(servletPath)) {
            rootPath = url;
            if (rootPath.endsWith("//")) {
                rootPath = rootPath.substring(0, rootPath.length() - 1);
            }
        }
        return rootPath;
    }

    protected static LocLogger getLocLogger() {
        return logger;
    }


    protected ResourceManager getMessageManager() {
        return resourceManager;
    }

    /**
     * Sets the fallback language read by the Restlet path and by applyRequestLanguage when a
     * request gives no language.
     */
    public void setExpectedLanguage(String expectedLanguage) {
        this.expectedLanguage = expectedLanguage;
    }

    /**
     * Builds one Restlet MediaType per argument, in argument order; no arguments give an empty
     * list.
     */
    protected List<MediaType> supportedMediaTypes(String... mediaTypes) {
        List<MediaType> result = new ArrayList<MediaType>();
        for (String mediaType : mediaTypes) {
            result.add(new MediaType(mediaType));
        }
        return result;
    }

    /**
     * 获取当前产品类型
     *
     * @return 产品类型字符串
     */
    public static String getProductType() {
        // Returns the name() of the product type enum from ProductTypeUtil; templates receive it
        // as resource.productType.
        return ProductTypeUtil.getProductType().name();
    }
}
