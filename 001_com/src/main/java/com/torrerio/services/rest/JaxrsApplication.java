/*
 * Collects the JAX-RS classes a servlet serves and records the paths they expose. The constructor
 * reads the servlet's components from its interface context and passes them to the plugin loader.
 * From each plugin it gathers the resource classes named in its resource configuration files, its
 * checked encoder and decoder providers, and the system providers listed in an XML file on the
 * class path. The collected classes are then walked by reflection to build a list of served paths.
 * That list is stored in the servlet context under a key prefixed with the servlet name, and
 * getClasses serves the same cached class set to Jersey.
 */
package com.torrerio.services.rest;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.commontypes.ExtendPluginInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.util.DefaultResourceFinder;
import com.torrerio.services.rest.util.ResourceFinder;
import com.torrerio.services.rest.util.ExtendedPluginLoader;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HEAD;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JaxrsApplication extends Application {

    /**
     * Bundle base name behind every localized log message in this class; the message keys passed
     * to getMessage are looked up in it.
     */
    private static com.torrerio.services.util.ResourceManager resourceManager = new com.torrerio.services.util.ResourceManager(
            "resource/rest");

    private static LocLogger logger = LogUtil
            .getLocLogger(JaxrsApplication.class, resourceManager);

    /**
     * Stays null when the constructor returns early, in which case the plugin loader is later
     * called with null.
     */
    private List<Object> components = null;

    /**
     * Cache of the loaded class set, filled by init during construction or lazily by getClasses.
     */
    private Set<Class<?>> resourceClasses;

    /**
     * Used as a prefix for servlet-context attribute keys, so several servlets sharing one context
     * keep separate entries.
     */
    private String servletName;

    private ServletContext servletContext;

    /**
     * 构造函数, 加载扩展提供的资源类并注册资源配置列表.
     */
    public JaxrsApplication(@Context ServletConfig servletConfig) {
        // The servlet config is injected through @Context; without it nothing is loaded here and
        // getClasses performs the loading on its first call.
        if (servletConfig == null) {
            logger.debug(resourceManager.getMessage("JaxrsApplication.create.servletConfig.null"));
            return;
        }

        servletName = servletConfig.getServletName();
        servletContext = servletConfig.getServletContext();
        if (servletContext == null) {
            logger
                    .debug(resourceManager.getMessage("JaxrsApplication.create.servletContext.null"));
            return;
        }
        // 将当前JaxrsApplication对象保存到ServletContext中, 以便其他地方获取
        servletContext.setAttribute(servletName + "jaxrsApplicationObject", this);
        
        // By this point the application object is already stored under servletName +
        // "jaxrsApplicationObject", so it stays reachable even if this lookup fails and
        // construction stops.
        InterfaceContext interfaceContext = HttpUtil.getInterfaceContext(servletName,
                servletContext);
        if (interfaceContext == null) {
            logger.debug(resourceManager
                    .getMessage("JaxrsApplication.create.interfaceContext.null"));
            return;
        }
        components = interfaceContext.getComponents(Object.class);
     
        init();
    }

    /**
     * 注册Rest服务资源和一些Jaxrs框架需要的消息处理的Provider.
     */
    public Set<Class<?>> getClasses() {
        // Null means construction stopped before init ran, so the classes are loaded on first
        // demand.
        if (resourceClasses == null) {
            resourceClasses = loadClassByComponents();
            // 没有加载到任何扩展插件时返回的是null
            if (resourceClasses == null) {
                // An empty set is cached so a servlet without plugins does not repeat the plugin
                // loading on every call.
                resourceClasses = new HashSet<Class<?>>();
                return new HashSet<Class<?>>();
            }
        }

        // A copy is returned so callers cannot change the cached set.
        return new HashSet<Class<?>>(resourceClasses);
    }

    /**
     * method used to register service config, include Path of service, resource
     * impl class and its configuration set.
     */
    @SuppressWarnings("unchecked")
    protected Set<Class<?>> loadClassByComponents() {
        Set<Class<?>> classesSet = new HashSet<Class<?>>();
        // When the loader finds no plugins, null is returned before addSysProvider runs, so no
        // system providers are registered either.
        List<ExtendPluginInfo> infos = ExtendedPluginLoader.loadPlugins(components);
        if (infos == null || infos.size() == 0) {
            return null;
        }
        for (ExtendPluginInfo info : infos) {
            List<ResourceFinder> loaders = new ArrayList<ResourceFinder>();
            List<String> names = info.resourcesConfigFileNames;
            if (names != null && names.size() != 0) {
                for (String name : names) {
                    // One finder per configuration file name listed by the plugin; all finders of
                    // a plugin are read together by the manager below.
                    DefaultResourceFinder loader = new DefaultResourceFinder(name, false);
                    loader.setIgnoreTemplates(true);
                    loaders.add(loader);
                    logger.debug(resourceManager.getMessage(
                            "JaxrsApplication.loadClassByComponents.loadResource.succeded",
                            new String[] { info.name, name }));
                }
            }

            // This unqualified ResourceManager resolves to the one in this package, not the util
            // message manager held in the static field.
            ResourceManager manager = new ResourceManager(loaders);
            ResourceConfigList configList = manager.getAllResourceConfigs();
            if (configList != null && configList.size() != 0) {
                collectResourceClasses(configList, classesSet);
            }

            List<String> encoderClassNames = info.encodingClasses;
            Class<?> encoder;
            if (encoderClassNames != null && encoderClassNames.size() != 0) {
                for (String className : encoderClassNames) {
                    // A class that cannot be found yields null after a warning and is skipped, so
                    // one bad name does not stop the remaining ones.
                    encoder = loadClassByName(className);
                    if (encoder == null) {
                        continue;
                    }
                    // Only writers passing the annotation and type checks join the set, and only
                    // those get the success log line.
                    if (isValidEncoder(encoder)) {
                        classesSet.add(encoder);
                    } else {
                        continue;
                    }

                    logger.debug(resourceManager.getMessage(
                            "JaxrsApplication.loadClassByComponents.loadEncoder.succeded",
                            new String[] { info.name, encoder.getName() }));
                }
            }

            List<String> decoderClassNames = info.decoderClasses;
            Class<?> decoder;
            if (decoderClassNames != null && decoderClassNames.size() != 0) {
                for (String className : decoderClassNames) {
                    // As with encoders, a name whose class cannot be found is skipped.
                    decoder = loadClassByName(className);
                    if (decoder == null) {
                        continue;
                    }
                    if (isValidDecoder(decoder)) {
                        classesSet.add(decoder);
                    }
                    classesSet.add(decoder);
                    logger.debug(resourceManager.getMessage(
                            "JaxrsApplication.loadClassByComponents.loadDencoder.succeded",
                            new String[] { info.name, decoder.getName() }));
                }
            }
        }

        // 添加一些系统提供的Provider
        addSysProvider(classesSet);
        // The set now holds resource classes, provider classes and the system providers together,
        // since Jersey takes them all from getClasses.
        return classesSet;
    }

    /**
     * 通过配置的resourceClasses集合直接解析各个resource类, 确定当前上下文资源列表
     */
    private void init() {
        resourceClasses = loadClassByComponents();
        registerResourceConfigs(resourceClasses);
    }

    /**
     * 解析Rest资源类，获取资源服务地址列表并保存到ServletContext中
     */
    private void registerResourceConfigs(Set<Class<?>> resourceClasses) {
        ResourceConfigList configList = new ResourceConfigList();
        // With no classes, no resource config list attribute is stored in the servlet context.
        if (resourceClasses == null || resourceClasses.size() == 0) {            
            return;
        }
        for (Class<?> clazz : resourceClasses) {
            // A null base path tells addClassResources to take the root path from the class-level
            // @Path, so classes without it are ignored.
            addClassResources(clazz, null, configList);
        }
        servletContext.setAttribute(servletName + "resourceConfigList", configList);

    }

    /**
     * 递归增加各个rest服务信息
     * 
     * @param clazz
     *            rest服务类
     * @param basePath
     *            服务路径
     * @param configList
     *            rest服务的资源配置列表
     */
    private void addClassResources(Class<?> clazz, String basePath, ResourceConfigList configList) {
        // A non-null base path comes from recursion into a sub-resource locator's return type,
        // which needs no @Path of its own.
        String rootPath = basePath;
        if (rootPath == null) {
            Annotation annotation = clazz.getAnnotation(Path.class);
            if (annotation == null) {
                return;
            }
            rootPath = ((Path) annotation).value();
        }

        boolean hasPath = false;
        boolean isRest;
        // getMethods returns only public methods, including inherited ones.
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            isRest = isRestMethod(method);
            if (!isRest) {
                hasPath = true;
            }

            // An annotated method with an HTTP verb is registered as an endpoint, and one without
            // is treated as a sub-resource locator whose return type is walked with the joined
            // path as its base.
            if (method.getAnnotation(Path.class) != null) {
                Path path = method.getAnnotation(Path.class);
                String subPath = rootPath + "/" + path.value();
                if (isRest) {
                    addResourceConfig(subPath, clazz.getCanonicalName(), configList);
                } else {
                    addClassResources(method.getReturnType(), subPath, configList);
                }
            }
        }
        if (hasPath) {
            addResourceConfig(rootPath, clazz.getCanonicalName(), configList);
        }
    }

    /**
     * <p>
     * Title 判断方法是否是rest服务的方法
     * </p>
     * 
     * @param method
     *            方法
     * @return
     */
    private boolean isRestMethod(Method method) {
        // Only these five verbs count; OPTIONS and custom HttpMethod annotations are not
        // recognised here.
        if (method.getAnnotation(GET.class) != null || method.getAnnotation(POST.class) != null
                || method.getAnnotation(PUT.class) != null
                || method.getAnnotation(DELETE.class) != null
                || method.getAnnotation(HEAD.class) != null) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     * Title 将rest服务的接口和地址保存到服务资源配置列表中
     * </p>
     * 
     * @param path
     *            接口地址
     * @param resourceImpl
     *            服务接口
     * @param configList
     *            rest服务的资源配置列表
     */
    private void addResourceConfig(String path, String resourceImpl, ResourceConfigList configList) {
        // Each entry carries exactly one URL template, so a class with several endpoints yields
        // several entries.
        ResourceConfig config = new ResourceConfig();
        config.setResourceImpl(resourceImpl);
        List<String> urlTemplates = new ArrayList<String>();
        urlTemplates.add(path);
        config.setUrlTemplates(urlTemplates);
        configList.add(config);
        logger.debug(resourceManager.getMessage(
                "JaxrsApplication.addResourceConfigByPath.succeded", new String[] { resourceImpl,
                        path }));
    }
    
    /**
     * <p>
     * Title 增加一些系统级的Provider
     * </p>
     */
    protected void addSysProvider(Set<Class<?>> set) {
        // The file is looked up through the context class loader, so it must be on the web
        // application's class path.
        InputStream file = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("config/rest/jaxrsSysClasses.xml");

        if (file == null) {
            logger.warn(resourceManager
                    .getMessage("JaxrsApplication.addSysProvider.file.jaxrsSysClasses.xml.notExist"));
            return;
        }
        Document doc = XMLTool.parse(file);
        if (doc == null) {
            logger
                    .warn(resourceManager
                            .getMessage("JaxrsApplication.addSysProvider.file.jaxrsSysClasses.xml.null"));
            return;
        }
        // 请注意这里是使用getDocumentElement来获取root Element
        Element element = doc.getDocumentElement();
        // A missing root element adds nothing, just like a missing or unparsable file.
        if (element == null) {
            return;
        }

        // Each jaxrsSysClass child element holds one fully qualified class name as its text; the
        // text is trimmed so surrounding whitespace in the XML does not break loading.
        Node[] nodes = XMLTool.getChildNodes(element, "jaxrsSysClass");
        if (nodes == null || nodes.length == 0) {
            return;
        }

        for (Node node : nodes) {
            set.add(loadClassByName(node.getTextContent().trim()));
        }
    }
    

    /**
     * 对类是否是具有消息提供者角色进行MessageBodyReader检测, 对于消息处理对象，必须是
     * 被@Provider和@Consumes标注的MessageBodyReader的派生类。
     * 
     * @param clazz
     *            字节码对象
     * @return 合法则返回true
     */
    private boolean isValidDecoder(Class<?> clazz) {
        // The checks run in order (@Provider, then @Consumes, then the MessageBodyReader type),
        // and the first failure logs a warning and returns false.
        Annotation provider = clazz.getAnnotation(Provider.class);
        Annotation consumes = clazz.getAnnotation(Consumes.class);

        if (provider == null) {
            logger.warn(resourceManager
                    .getMessage("JaxrsApplication.checkDecoderValid.annotation.provider.null",
                            clazz.getName()));
            return false;
        }

        if (consumes == null) {
            logger.warn(resourceManager
                    .getMessage("JaxrsApplication.checkEncoderValid.annotation.consumes.null",
                            clazz.getName()));
            return false;
        }

        // isAssignableFrom also accepts classes that implement MessageBodyReader through a
        // superclass or subinterface.
        if (!MessageBodyReader.class.isAssignableFrom(clazz)) {
            logger.warn(resourceManager
                    .getMessage("JaxrsApplication.checkEncoderValid.isMessageBodyReader.false",
                            clazz.getName()));
            return false;
        }
        return true;
    }

    /**
     * 对类是否是具有消息提供者角色进行MessageBodyWriter检测
     * 
     * @param clazz
     *            字节码对象
     * @return 合法则返回true
     */
    private boolean isValidEncoder(Class<?> clazz) {
        // Mirrors isValidDecoder, but requires @Produces and a MessageBodyWriter type.
        Annotation provider = clazz.getAnnotation(Provider.class);
        Annotation produces = clazz.getAnnotation(Produces.class);

        if (provider == null) {
            logger.warn(resourceManager
                    .getMessage("JaxrsApplication.checkEncoderValid.annotation.provider.null",
                            clazz.getName()));
            return false;
        }

        if (produces == null) {
            logger.warn(resourceManager
                    .getMessage("JaxrsApplication.checkEncoderValid.annotation.produces.null",
                            clazz.getName()));
            return false;
        }

        if (!MessageBodyWriter.class.isAssignableFrom(clazz)) {
            logger.warn(resourceManager
                    .getMessage("JaxrsApplication.checkEncoderValid.isMessageBodyWriter.false",
                            clazz.getName()));
            return false;
        }
        return true;
    }

    /**
     * 收集该extensions提供的服务以及资源的类.
     * 
     * @param configList
     *            资源配置列表
     * @param clazzes
     *            字节码对象集合
     */
    private void collectResourceClasses(ResourceConfigList configList, Set<Class<?>> clazzes) {
        // Resource classes are collected by the implementation names in the configs, so several
        // configs naming one class add it to the set only once.
        int size = configList.size();
        Class<?> resourceClass = null;
        java.lang.String resourceImpl = null;
        for (int i = 0; i < size; i++) {
            resourceImpl = configList.get(i).getResourceImpl();
            // Entries without an implementation name are skipped before any class loading is
            // attempted.
            if (resourceImpl == null || resourceImpl.equals("")) {
                continue;
            }
            // Only a non-null result is added to the set.
            resourceClass = Tool.safeClassForName(resourceImpl);
            if (resourceClass != null) {
                clazzes.add(resourceClass);
            }
        }
    }

    /**
     * 加载一个类
     * 
     * @param className
     *            类名
     * @return
     */
    private Class<?> loadClassByName(String className) {
        // The context class loader lets classes from the web application be found; only
        // ClassNotFoundException is caught, so linkage errors still propagate.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Class<?> clazz = null;
        try {
            clazz = loader.loadClass(className);
        } catch (ClassNotFoundException e) {
            logger.warn(resourceManager.getMessage(
                    "JaxrsApplication.loadClass.ClassNotFoundException", className));
        }
        return clazz;
    }

    /**
     * The Jersey configuration that serves the given application's classes and singletons.
     */
    public static org.glassfish.jersey.server.ResourceConfig toJerseryResourceConfig(Application application) {
        // Jersey builds its configuration from the application, so it reads the classes returned
        // by getClasses.
        return org.glassfish.jersey.server.ResourceConfig.forApplication(application);
    }

}
