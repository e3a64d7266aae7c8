/*
 * Holds the settings of a REST service: the suffix-to-media-type mappings, the bean names of
 * encoders, decoders and extension resource finders, the default handler and media type, the root
 * path, and the debug and security flags. The static parse methods create an instance and pass a
 * raw map to initialize, which reads each known key, splits comma-separated strings into lists and
 * merges in the built-in suffix mappings. The map comes either from a Spring XML file's bean named
 * "restConfig" or straight from the caller. A shared default instance is built once, when the
 * class loads, through RestContext. A root path set for the current thread takes precedence over
 * the configured one in getRootPath.
 */
package com.torrerio.services.rest;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.commontypes.MediaTypeMappingInfo;
import com.torrerio.services.rest.util.UrlpostfixMapping;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * REST 服务配置类
 */

public class RestConfig implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * Reads the JVM default locale once, at class load, so later changes to the default locale do
     * not affect these log messages.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory llFactoryzhCN = new LocLoggerFactory(messageConveyor);
    static LocLogger logger = llFactoryzhCN.getLocLogger(RestConfig.class);
    /**
     * These static fields are declared above defaultRestConfig, so the logger and message bundle
     * are already assigned when getDefaultConfigFromContext runs during class initialization;
     * moving them below it would leave them null during that call.
     */
    private static ResourceManager message = new ResourceManager("resource/rest");

    /* 默认rest服务配置 */
    private static RestConfig defaultRestConfig = getDefaultConfigFromContext();

    /** 默认rest服务配置文件名 */
    public static final String defaultConfigFileName = "config/rest/AppContext.xml";

    /** 媒体类型和后缀名映射配置列表 */
    private List<MediaTypeMappingInfo> relationInfos = new ArrayList<MediaTypeMappingInfo>();

    /** 系统内置的资源编码器兼容名称列表 */
    private List<String> systemEncoderBeanNames = new ArrayList<String>();

    /** 系统内置的资源解码器兼容名称列表 */
    private List<String> systemDecoderBeanNames = new ArrayList<String>();

    /** 扩展资源查找器名称列表 */
    private List<String> extensionResourceFinderBeanNames = new ArrayList<String>();

    /** 是否调试模式 */
    private boolean isDebug;

    /** 是否有安全控制*/
    private boolean securityControlEnable;

    /** 线程存储资源root路径 */
    private transient ThreadLocal<String> threadRootPath = new ThreadLocal<String>();

    /** 默认handler名称 */
    private String defaultHttpActionHandlerBeanName;

    /** 默认MediaType类型 */
    private MediaType defaultMediaType;

    /** 服务的根路径 */
    private String rootPath;

    /** 资源定义文件名称列表 */
    private String resourceFileNames;

    /** 服务所包含的所有组件的资源映射 */
    private Map<String, String> componentResourceMapping;

    /** 用以解决跨域访问问题，配置项为 Access-Control-Allow-Origin */
    private String accessControlAllowOrigin = "*";
    /** 默认的holdTime，默认为10080 */
    private double defaultHoldTime = 10080;

    /*
     * 获取根路径，优先返回当前线程设置的根路径
     */
	public String getRootPath() {
        // threadRootPath is transient (a value of the calling thread, no setting to write or
        // send), so after deserialization it is null; the null check keeps getRootPath working in
        // that case and falls back to rootPath.
        String path = threadRootPath != null ? threadRootPath.get() : null;
        // A thread value is returned as it was set, but the configured rootPath is percent-decoded
        // on every call; for example a configured "/my%20app" is returned as "/my app".
        return path != null ? path : rootPath != null ? Reference.decode(rootPath) : null;
    }
    
	/*
     * 设置当前线程的根路径
     */
    public void setCurrentThreadRootPath(String rootPath) {
        // The value is seen only by the calling thread; on pooled threads pair this with
        // removeCurrentThreadRootPath, or a later task on the same thread will still resolve to
        // this path.
        this.threadRootPath.set(rootPath);
    }
	
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */

    @Override
    public boolean equals(Object other) {
        // Compares the configured fields only; restConfigMap, defaultHoldTime and the per-thread
        // root path are left out, so two configs that differ only in those are equal.
        if (other == null)
            return false;

        // The instanceof test accepts subclasses as well as RestConfig itself.
        if (!(other instanceof RestConfig))
            return false;

        RestConfig otherRestConfig = (RestConfig)other;
        return new EqualsBuilder().append(this.accessControlAllowOrigin,
                otherRestConfig.accessControlAllowOrigin).append(this.resourceFileNames,
                otherRestConfig.resourceFileNames).append(this.rootPath, otherRestConfig.rootPath)
                .append(this.defaultMediaType, otherRestConfig.defaultMediaType).append(
                        this.defaultHttpActionHandlerBeanName,
                        otherRestConfig.defaultHttpActionHandlerBeanName).append(
                        this.securityControlEnable, otherRestConfig.securityControlEnable).append(
                        this.isDebug, otherRestConfig.isDebug).append(this.componentResourceMapping,
                        otherRestConfig.componentResourceMapping).append(
                        this.extensionResourceFinderBeanNames,
                        otherRestConfig.extensionResourceFinderBeanNames).append(
                        this.systemDecoderBeanNames, otherRestConfig.systemDecoderBeanNames).append(
                        this.systemEncoderBeanNames, otherRestConfig.systemEncoderBeanNames).append(
                        this.relationInfos, otherRestConfig.relationInfos).isEquals();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Appends exactly the fields that equals compares, so equal configs always hash alike;
        // HashCodeBuilder requires both seed numbers to be odd.
        return new HashCodeBuilder(101, 103).append(this.accessControlAllowOrigin).append(
                this.resourceFileNames).append(this.rootPath).append(this.defaultMediaType).append(
                this.defaultHttpActionHandlerBeanName).append(this.securityControlEnable).append(
                this.isDebug).append(this.componentResourceMapping).append(
                this.extensionResourceFinderBeanNames).append(this.systemDecoderBeanNames).append(
                this.systemEncoderBeanNames).append(this.relationInfos).toHashCode();
    }
    
    /* 服务器配置信息 */
    private Map restConfigMap;

    /**
     * 获取服务配置信息的map对象
     * 
     * @return 服务配置信息的map对象
     */
    public Map getRestConfigMap() {
        // This is the map given to initialize, kept as it was passed in, including keys this class
        // does not read.
        return restConfigMap;
    }

    /** 
     * 设置调试模式
     * 
     * @param isDebug
     *            是否调试模式
     */
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /** 
     * 设置安全控制是否生效
     * 
     * @param securityControlEnable
     *            是否有安全控制
     */
    public void setSecurityControlEnable(boolean securityControlEnable) {
        this.securityControlEnable = securityControlEnable;
    }

    /** 
     * 设置根路径
     * 
     * @param rootPath
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /** 
     * 返回扩展资源查找器类名称列表
     * 
     * @return List集合
     */
    public List<String> getExtensionResourceFinderBeanNames() {
        return extensionResourceFinderBeanNames;
    }

    /**
     * 设置扩展资源查找器类名称列表
     * 
     * @param extensionResourceFinderBeanNames
     *            扩展资源查找器类名称列表
     */
    public void setExtensionResourceFinderBeanNames(List<String> extensionResourceFinderBeanNames) {
        this.extensionResourceFinderBeanNames = extensionResourceFinderBeanNames;
    }

    /**
     * 获取资源定义文件名称列表
     * 
     * @return 资源定义文件名称列表
     */
    public String getResourceFileNames() {
        return resourceFileNames;
    }

    /**
     * 设置资源定义文件名称列表
     * 
     * @param resourceFileNames
     *            资源定义文件名称列表
     */
    public void setResourceFileNames(String resourceFileNames) {
        this.resourceFileNames = resourceFileNames;
    }

    /**
     * 返回默认MediaType类型
     * 
     * @return MediaType类型
     */
    public MediaType getDefaultMediaType() {
        return defaultMediaType;
    }

    /**
     * 设置默认MediaType类型
     * 
     * @param defaultMediaType
     */
    public void setDefaultMediaType(MediaType defaultMediaType) {
        this.defaultMediaType = defaultMediaType;
    }

    /**
     * 设置媒体类型和后缀名映射配置列表
     * 
     * @param infos
     *            MediaTypeMappingInfo 列表
     */
    public void setRelationInfos(List<MediaTypeMappingInfo> infos) {
        this.relationInfos = infos;
    }

    /**
     * 设置系统编码器兼容名称列表。
     * 
     * @param systemEncoderBeanNames
     */
    public void setSystemEncoderBeanNames(List<String> systemEncoderBeanNames) {
        this.systemEncoderBeanNames = systemEncoderBeanNames;
    }

    /**
     * 获取系统编码器兼容名称列表
     * 
     * @return List
     */
    public List<String> getSystemEncoderBeanNames() {
        return systemEncoderBeanNames;
    }

    /**
     * 获取媒体类型和后缀名映射配置列表
     * 
     * @return List
     */
    public List<MediaTypeMappingInfo> getRelationInfos() {
        return relationInfos;
    }

    /**
     * 获取系统解码器兼容名称列表
     * 
     * @return List
     */
    public List<String> getSystemDecoderBeanNames() {
        return systemDecoderBeanNames;
    }

    /**
     * 设置系统解码器兼容名称列表
     * 
     * @param systemDecoderBeanNames
     */
    public void setSystemDecoderBeanNames(List<String> systemDecoderBeanNames) {
        this.systemDecoderBeanNames = systemDecoderBeanNames;
    }

    /**
     * 是否调试模式
     * 
     * @return 是否调试模式
     */
    public boolean isDebug() {
        return isDebug;
    }

    /**
     * 返回是否有安全控制
     * 
     * @return boolean
     */
    public boolean isSecurityControlEnable() {
        return securityControlEnable;
    }

    /**
     * 返回组件的资源映射表
     * 
     * @return Map
     */
    public Map<String, String> getComponentResourceMapping() {
        return componentResourceMapping;
    }

    /**
     * 设置组件的资源映射表
     * 
     * @param componentResourceMapping
     */
    public void setComponentResourceMapping(Map<String, String> componentResourceMapping) {
        this.componentResourceMapping = componentResourceMapping;
    }

    /**
     * 返回默认的HttpActionHandler类名称
     * 
     * @return 默认的HttpActionHandler类名称
     */
    public String getDefaultHttpActionHandlerBeanName() {
        return defaultHttpActionHandlerBeanName;
    }

    /**
     * 设置默认的HttpActionHandler类名称
     * 
     * @param defaultHttpActionHandlerBeanName
     *            默认的HttpActionHandler类名称
     */
    public void setDefaultHttpActionHandlerBeanName(String defaultHttpActionHandlerBeanName) {
        this.defaultHttpActionHandlerBeanName = defaultHttpActionHandlerBeanName;
    }

    /**
     * 将之前读取到的restConfig信息的Map对象，格式化
     */
    private void initialize(Map aMap) {
        try {
            // The raw map is stored first, so getRestConfigMap returns it even when the map is
            // empty or a later step throws.
            this.restConfigMap = aMap;
            // With an empty map every field keeps its initial value: empty lists, null media type
            // and handler, "*" for the allowed origin.
            if (aMap.size() == 0) {
                return;
            }
            Map mapNew = null;
            // A null entry means only the built-in mappings are used; a value that is neither null
            // nor a Map leaves mapNew null, so relationInfos stays empty.
            Object mediaTypeMappingInfo = aMap.get("MediaTypeMappingInfo");
            if (mediaTypeMappingInfo == null) {
                mapNew = UrlpostfixMapping.returnMapping();
            } else if (mediaTypeMappingInfo instanceof Map) {
                // 取出配置信息
                Map map = (Map)mediaTypeMappingInfo;
                // 添加默认信息
                Map tempMap = UrlpostfixMapping.returnMapping();
                if (tempMap != null) {
                    // putAll writes into the caller's configured map and replaces its entries:
                    // when a suffix appears in both maps, the built-in value wins.
                    map.putAll(tempMap);
                }
                mapNew = map;
            }
            initMediaTypeMappingInfo(mapNew);

            Object systemEncoders = aMap.get("systemEncoders");
            // Values of any type other than String are ignored here and in the steps below, and
            // the matching field keeps its previous value.
            if (systemEncoders instanceof String) {
                initSystemEncoders(((String)systemEncoders).trim());
            }

            Object systemDecoders = aMap.get("systemDecoders");
            if (systemDecoders instanceof String) {
                initSystemDecoders(((String)systemDecoders).trim());
            }

            Object extensionResourceFinders = aMap.get("extensionResourceFinders");
            if (extensionResourceFinders instanceof String) {
                initResourceFinderBeanNames(((String)extensionResourceFinders).trim());
            }

            Object defaultHttpActionHandler = aMap.get("defaultHttpActionHandler");
            if (defaultHttpActionHandler instanceof String) {
                String handlerName = (String)defaultHttpActionHandler;
                // The empty-string test runs before trim, so a value of only spaces is stored as
                // an empty name.
                if (!handlerName.equals("")) {
                    this.defaultHttpActionHandlerBeanName = handlerName.trim();
                }
            }

            Object defaultMediaType = aMap.get("defaultMediaType");
            if (defaultMediaType instanceof String) {
                String mediaTypeStr = (String)defaultMediaType;
                if (!mediaTypeStr.equals("")) {
                    mediaTypeStr = mediaTypeStr.trim();
                    // Any exception thrown by the MediaType constructor ends up in the catch
                    // below, and the keys after this one are then not read.
                    this.defaultMediaType = new MediaType(mediaTypeStr);
                }
            }

            Object securityControlEnable = aMap.get("securityControlEnable");
            if (securityControlEnable instanceof String) {
                String securityStr = (String)securityControlEnable;
                if (!securityStr.equals("")) {
                    // Only the exact lowercase text "true" (after trimming) enables the flag;
                    // "TRUE" or "yes" sets it to false, while an empty string leaves it unchanged.
                    this.securityControlEnable = securityStr.trim().equals("true");
                }
            }

            Object isDebugObj = aMap.get("debug");
            if (isDebugObj instanceof String) {
                String isDebugStr = (String)isDebugObj;
                if (!isDebugStr.equals("")) {
                    // Same rule as securityControlEnable: only trimmed lowercase "true" turns on
                    // debug mode.
                    this.isDebug = isDebugStr.trim().equals("true");
                }
            }

            Object rootPathObj = aMap.get("rootPath");
            if (rootPathObj instanceof String) {
                String rootPathStr = (String)rootPathObj;
                if (!rootPathStr.equals("")) {
                    this.rootPath = rootPathStr.trim();
                }
            }

            Object resourceFileName = aMap.get("resourceFileName");
            if (resourceFileName instanceof String) {
                String resourceFileNameStr = (String)resourceFileName;
                if (!resourceFileNameStr.equals("")) {
                    this.resourceFileNames = resourceFileNameStr.trim();
                }
            }

            // 添加服务所有组件资源映射到RestConfig中的componentResourceMapping
            Object componentResourceMapping = aMap.get("componentResourceMapping");
            if (componentResourceMapping instanceof Map) {
                Map map2 = (Map)componentResourceMapping;
                // The entries are copied into a new HashMap, so later changes to the source map's
                // set of keys do not reach this config; keys and values themselves are shared.
                Map map = new HashMap();
                map.putAll(map2);
                setComponentResourceMapping(map);
            }
        } catch (Exception e) {
            // Any failure is only logged; the fields assigned before it keep their new values and
            // the rest keep their defaults, so the returned config may be partly initialized.
            logger.warn(e.getMessage(), e);
        }

    }

    /**
     * 初始化媒体类型和URL后缀名映射
     * 
     * @param aMap
     *            后缀名与媒体类型的映射
     */
    private void initMediaTypeMappingInfo(Map aMap) {
        // Reached with null when MediaTypeMappingInfo is neither absent nor a Map, or when the
        // built-in mapping is null.
        if (aMap == null) {
            return;
        }
        List<MediaTypeMappingInfo> list = new ArrayList<MediaTypeMappingInfo>();
        Set<Map.Entry> entrySet = aMap.entrySet();
        // Keys and values are cast to String; a non-String entry throws ClassCastException, which
        // initialize catches and logs. The list order follows the map's iteration order.
        for (Map.Entry entry : entrySet) {
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            list.add(new MediaTypeMappingInfo(key, value));
        }
        // Replaces the whole list rather than adding to it.
        this.relationInfos = list;
    }

    private void initSystemEncoders(String aStr) {
        if (aStr == null) {
            return;
        }
        // For example "a, b,,c" splits into "a", " b", "", "c" and yields [a, b, c]: empty pieces
        // are skipped and the others trimmed.
        String[] strs = aStr.split(",");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < strs.length; i++) {
            String str = strs[i];
            // The empty check runs before trim, so a piece made only of spaces adds an empty name.
            if (str != null && !str.equals("")) {
                list.add(str.trim());
            }

        }
        // An empty input string gives an empty list, which replaces any names set before.
        this.systemEncoderBeanNames = list;
    }

    private void initSystemDecoders(String aStr) {
        if (aStr == null) {
            return;
        }
        // Same splitting as initSystemEncoders: comma-separated, empty pieces skipped, the others
        // trimmed.
        String[] strs = aStr.split(",");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < strs.length; i++) {
            String str = strs[i];
            if (str != null && !str.equals("")) {
                list.add(str.trim());
            }
        }
        this.systemDecoderBeanNames = list;
    }

    private void initResourceFinderBeanNames(String aStr) {
        if (aStr == null) {
            return;
        }
        // Same splitting as the encoder and decoder lists; the resulting list replaces the
        // existing one.
        String[] strs = aStr.split(",");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < strs.length; i++) {
            String str = strs[i];
            if (str != null && !str.equals("")) {
                list.add(str.trim());
            }
        }
        this.extensionResourceFinderBeanNames = list;

    }

    /**
     * 解析文件信息返回RestConfig对象
     * 
     * @param file
     *            文件路径
     * @return RestConfig
     */
    public static RestConfig parse(File file) {
        // A null file gives null rather than an exception, unlike parse(Map), which rejects null.
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            throw new IllegalArgumentException("the file does not exist ");
        }
        String configFileName = file.getAbsolutePath();
        // Loading the Spring context creates every bean defined in the file, not only the one read
        // below.
        FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext(
                configFileName);
        // 获取config文件里bean名称为restConfig的bean对象
        RestConfig config = new RestConfig();
        // The bean must be a Map, or the cast throws ClassCastException.
        Map map = (Map)context.getBean("restConfig");
        if (map == null) {
            logger.warn(message.getMessage("RestConfig.parse.context.getBean.failed",
                    configFileName));
            return null;
        }
        // initialize keeps a reference to the bean map, which stays usable as a plain map after
        // the context is closed below.
        config.initialize(map);
        context.close();
        context.destroy();
        return config;
    }

    /**
     * 根据map对象获取RestConfig对象
     * 
     * @param aMap
     *            接受文件配置信息的map对象
     * @return RestConfig
     */
    public static RestConfig parse(Map aMap) {
        Map mapNew = null;
        if (aMap == null) {
            // The message text comes from the "resource/rest" bundle through ResourceManager.
            throw new IllegalArgumentException(message.getMessage("RestConfig.parse.argument.illegal"));
        }
        RestConfig config = new RestConfig();
        // initialize stores aMap itself and, when it holds a MediaTypeMappingInfo map, adds the
        // built-in mappings into that map.
        config.initialize(aMap);
        return config;
    }

    /**
     * 获取默认REST配置完整信息
     * 
     * @return RestConfig
     */
    public static RestConfig getDefaultConfig() {
        // Each call returns the same instance, built once at class load, so a setter called on it
        // changes the default seen by every caller.
        return RestConfig.defaultRestConfig;
    }

    /**
     * 从Rest的Context中获取默认的REST配置
     */
    private static RestConfig getDefaultConfigFromContext() {
        // Runs during static initialization of RestConfig, so any exception here makes the class
        // fail to load.
        RestContext restcontext = new RestContext();
        return restcontext.getRestConfig();
    }
    
    /** 
     * 获取response的Access-Control-Allow-Origin，用以解决跨域访问问题
     * 
     * @return accessControlAllowOrigin 
     */
    public String getAccessControlAllowOrigin() {
        return accessControlAllowOrigin;
    }

    /** 
     * 设置response的Access-Control-Allow-Origin，用以解决跨域访问问题
     * 
     * @param accessControlAllowOrigin
     */
    public void setAccessControlAllowOrigin(String accessControlAllowOrigin) {
        // Defaults to "*"; initialize never changes it, so only this setter can.
        this.accessControlAllowOrigin = accessControlAllowOrigin;
    }
    /** 
     * 获取默认的holdTime
     * 
     * @return defaultHoldTime 
     */
    public double getDefaultHoldTime() {
        return defaultHoldTime;
    }
    
    /** 
     * 设置默认的holdTime
     * 
     */
    public void setDefaultHoldTime(double defaultHoldTime) {
        // initialize never sets this value; it stays 10080 unless this setter is called, and
        // equals and hashCode ignore it.
        this.defaultHoldTime = defaultHoldTime;
    }

	/**
	 * Clears only the calling thread's value, after which getRootPath falls back to the decoded
	 * rootPath for that thread.
	 */
	public void removeCurrentThreadRootPath() {
		this.threadRootPath.remove();		
	}
}
