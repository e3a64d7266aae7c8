/*
 * Builds the shared state for the REST service from Spring XML bean files. User beans and built-in
 * core beans are merged into one name-to-bean map. Plugins found among the given components
 * register verifiers, resource-file mappings and encoder or decoder classes. An ordered list of
 * resource finders then becomes the ResourceManager. Every constructor except the one taking
 * ready-made parts funnels into initFromContext, which stores the bean map in attributes before
 * plugin registration and reads the merged resource mappings only after it; get then answers from
 * attributes first and the bean map second.
 */
package com.torrerio.services.rest;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.commontypes.ExtendPluginInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.encoders.Encoder;
import com.torrerio.services.rest.util.DefaultResourceFinder;
import com.torrerio.services.rest.util.DomainResourceFinder;
import com.torrerio.services.rest.util.ExtendedPluginLoader;
import com.torrerio.services.rest.util.ResourceFinder;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.restlet.security.Verifier;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class RestContext {
  private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
  private static LocLoggerFactory llFactory = new LocLoggerFactory(messageConveyor);
  static LocLogger locLogger = llFactory.getLocLogger(RestContext.class);

  private com.torrerio.services.util.ResourceManager message = new com.torrerio.services.util.ResourceManager("resource/rest");
  public final static String DEFAULT_CONTEXT_FILENAME = "applications/default/services/rest/AppContext.xml";
  public final static String DEFAULT_CONTEXT_JARPATH = "config/rest/AppContext.xml";
  public final static String CORE_BEAN_FILENAME = "config/rest/RestCoreBeans.xml";
  public final static String EXTENDS_RESOURCE_FILENAME = "applications/default/services/rest/Resources.xml";
  public final static String APPBEANMAP = "appBeanMap";
  public final static String ERROR = "ERROR";

  /**
   * Holds "components" and the "appBeanMap" entry; a ConcurrentHashMap rejects null values, which
   * is why constructors store a components list only when it is non-null.
   */
  private Map attributes = new ConcurrentHashMap();
  private ResourceManager resourceManager;
  private RestConfig restConfig;
  private TempObjRepository tempObjRepository;
  private ResourceStatusManager resourceStatusManager;
  private List<Encoder> systemEncoders;
  private List<Decoder> systemDecoders;
  private InterfaceContext interfaceContext;
  private Verifier verifier;


  /**
   * Passes an empty components list, so plugin loading and component resource lookup see nothing,
   * while the default class-path AppContext.xml is still loaded.
   */
  public RestContext() {
    this(new ArrayList());
  }

  public RestContext(List<Object> components) {
    if (components != null)
      attributes.put("components", components);
    // Only building the Spring context is wrapped here; an exception thrown later by
    // initFromContext reaches the caller unwrapped.
    ApplicationContext context = null;
    try {
      context = new ClassPathXmlApplicationContext(DEFAULT_CONTEXT_JARPATH);
    } catch (Exception e) {
      throw new IllegalStateException(message.getMessage("RestContext.create.initSpringBean.failed"));
    }
    initFromContext(context);
  }

  /**
   * No components are stored, so get("components") can only be answered by a bean of that name in
   * the bean map.
   */
  public RestContext(String appContextPath) {
    initFromClassPath(appContextPath);
  }

  public RestContext(File file, List<Object> components) {
    if (file == null) throw new IllegalArgumentException(message.getMessage("argument.file.null"));
    if (!file.exists()) throw new IllegalArgumentException(message.getMessage("argument.file.notExist", file.getName()));
    if (components != null)
      attributes.put("components", components);

    try {
      String filePath = file.getAbsolutePath().replace("\\", "/");
      ApplicationContext context = new FileSystemXmlApplicationContext("file:///" + filePath);
      initFromContext(context);
    } catch (Exception e) {
      throw new IllegalStateException(message.getMessage("RestContext.create.initSpringBeanFactory.failed"));
    }
  }

  public RestContext(String appfileContextPath, List<Object> components) {
    if (components != null)
      attributes.put("components", components);

    initFromClassPath(appfileContextPath);
  }

  /**
   * Checks the path against the thread's context class loader first, so a missing file gives an
   * IllegalArgumentException naming the path rather than the generic IllegalStateException for
   * Spring failures.
   */
  private void initFromClassPath(String appContextPath) {
    //配置资源应该存放在classPath下，不能单独存放在文件中。
    if (appContextPath == null)
      throw new IllegalArgumentException(message.getMessage("RestContext.create.argument.illegal"));

    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    if (classLoader.getResource(appContextPath) == null) {
      throw new IllegalArgumentException(message.getMessage("RestContext.create.findAppContextFile.fromClassPath.failed", appContextPath));
    }

    try {
      ApplicationContext context = new ClassPathXmlApplicationContext(appContextPath);
      initFromContext(context);
    } catch (Exception e) {
      throw new IllegalStateException(message.getMessage("RestContext.create.initSpringBeanFactory.failed"));
    }
  }


  private void initFromContext(ApplicationContext context) {
    //获取添加用户自定义的bean,以后不论是用户新定义的bean，还是插件加载进来的bean都应该从这里获取，这样不容易因为bean名称的问题，
    //影响程序的稳定性，这样也不容易造成service内部命名不一致问题。
    Map<String, Object> appBeanMap = new ConcurrentHashMap<String, Object>();
    String[] beanNames;
    Object obj;
    String msg;
    try {
      // A failure while copying user beans is only logged, so the map keeps whatever beans were
      // copied before it.
      beanNames = context.getBeanDefinitionNames();
      if (beanNames != null && beanNames.length != 0) {
        for (int i = 0; i < beanNames.length; i++) {
          String name = beanNames[i];
          obj = context.getBean(name);
          appBeanMap.put(name, obj);
        }
      }
    } catch (Exception e) {
      msg = Tool.getExceptionMsg(message.getMessage(ERROR), e);
      locLogger.warn(msg);
    }

    ApplicationContext coreContext = null;
    try {
      //加载内置bean，CORE_BEAN_FILENAME里面的bean的名称，不可以与AppContext.xml中定义的bean名称相同。
      coreContext = new ClassPathXmlApplicationContext(CORE_BEAN_FILENAME);
      // Core beans are put after user beans, so a core bean replaces a user bean of the same name.
      beanNames = coreContext.getBeanDefinitionNames();
      if (beanNames != null && beanNames.length != 0) {
        for (int i = 0; i < beanNames.length; i++) {
          String name = beanNames[i];
          obj = coreContext.getBean(name);
          appBeanMap.put(name, obj);
        }
      }
    } catch (Exception e) {
      msg = Tool.getExceptionMsg(message.getMessage(ERROR), e);
      locLogger.warn(msg);
    }

    //因为上面添加用户自定义的bean，包含插件中添加的扩展类时，需要注册扩展类，所以这里添加appBeanMap，扩展类注册时的一些操作
    put(APPBEANMAP, appBeanMap);

    //初始化rest配置参数
    if (context == null) {
      locLogger.warn(message.getMessage("RestContext.init.initAppBean.failed"));
      return;
    }

    // coreContext stays null only when the core bean file failed to load; returning here leaves
    // restConfig, resourceManager and both codec lists null.
    if (coreContext == null) {
      locLogger.warn(message.getMessage("RestContext.init.initcooreBean.failed"));
      return;
    }

    // The restConfig bean must be a Map; the parsed configuration drives every step below.
    restConfig = RestConfig.parse((Map<String, Object>) context.getBean("restConfig"));
    tempObjRepository = TempObjRepository.getInstance();
    this.resourceStatusManager = new ResourceStatusManager();

    //加载扩展插件
    List<Object> components = (List<Object>) this.get("components");
    // Runs before the component mapping is read below, so resource-file paths supplied by plugins
    // are already merged into the configuration's componentResourceMapping.
    loadExpandPlugin(components);


    // Finder order is the order of this list: configured extension finders, per-component resource
    // files, one finder over unmapped component objects, the user resource files, and last the
    // bundled default resources.
    List<ResourceFinder> resourceFinders = new ArrayList<ResourceFinder>();
    //添加扩展资源查找器
    List<String> extensionResourceFinderBeanNames = restConfig.getExtensionResourceFinderBeanNames();
    if (extensionResourceFinderBeanNames != null) {
      // Each configured name must resolve in the bean map to a ResourceFinder; missing names and
      // other types are logged and skipped.
      for (int i = 0; i < extensionResourceFinderBeanNames.size(); i++) {
        String name = extensionResourceFinderBeanNames.get(i);
        Object temp = appBeanMap.get(name);
        if (temp == null) {
          locLogger.warn(message.getMessage("RestContext.init.find.resourceFinder.failed", name));
        } else if (!(temp instanceof ResourceFinder)) {
          locLogger.warn(message.getMessage("RestContext.init.tempFinder.notResourceFinder", name));
        } else {
          resourceFinders.add((ResourceFinder) temp);
        }
      }
    }
    //加载用户自定义资源文件或者默认资源文件EXTENDS_RESOURCE_FILENAME
    String userResourceFileNames = restConfig.getResourceFileNames();
    if (userResourceFileNames == null) userResourceFileNames = EXTENDS_RESOURCE_FILENAME;

    DomainResourceFinder domainResourceFinder = new DomainResourceFinder("config/rest/Resources.xml", appBeanMap);

    //添加默认资源的查找器
    DefaultResourceFinder defaultResourceFinder = new DefaultResourceFinder();

    // Components with no mapped resource files are gathered here by simple class name, so two such
    // components whose classes share a simple name keep only the later one.
    Map<String, Object> objMap = new HashMap<String, Object>();

    Map<String, String> componentResourceMapping = getRestConfig().getComponentResourceMapping();
    //添加根据组件资源映射查找的组件资源
    if (components != null) {
      List<String> fileNameList = new ArrayList<String>();
      for (Object component : components) {
        if (component == null) continue;
        // A component mapped to "a;;b.xml" yields the names a, an empty string and b.xml; only
        // b.xml passes the length check, and a name already added for an earlier component is not
        // added again.
        List<String> expandResourceNames = findResourceFileNames(component, componentResourceMapping);
        if (componentResourceMapping != null && expandResourceNames != null) {
          for (String name : expandResourceNames) {
            if (name.length() > 1 && !fileNameList.contains(name)) {
              resourceFinders.add(new DefaultResourceFinder(name, false));
              fileNameList.add(name);
            }
          }
        } else {
          objMap.put(component.getClass().getSimpleName(), component);
        }
      }
    }
    resourceFinders.add(new DomainResourceFinder(objMap));

    // Several files may be given separated by semicolons, e.g. "x.xml;y.xml" gives two entries;
    // each is tried first as a file-system path, then on the class path, and a name found in
    // neither is skipped without a message.
    String[] resoueceFileNames = null;
    //接下来添加其它用户添加的资源
    if (userResourceFileNames.indexOf(';') == -1) {
      resoueceFileNames = new String[]{userResourceFileNames};
    } else {//支持多个资源文件
      resoueceFileNames = userResourceFileNames.split(";");
    }

    for (String resfilename : resoueceFileNames) {
      File resourceFile = new File(resfilename);
      if (resourceFile.exists()) {
        locLogger.debug(message.getMessage("RestContext.init.loadResource.fromFile", resourceFile.getPath()));

        DefaultResourceFinder fileResourceFinder = new DefaultResourceFinder(resourceFile);
        DomainResourceFinder fileDomainResourceFinder = new DomainResourceFinder(resourceFile.getAbsolutePath(), appBeanMap);

        resourceFinders.add(fileResourceFinder);
        resourceFinders.add(fileDomainResourceFinder);
      } else {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        //这里用getResource而不是getResourceAsStream进行判断，能针对于classPath中存在空文件的情况。
        if (classLoader.getResource(resfilename) != null) {
          DefaultResourceFinder deFinder = new DefaultResourceFinder(resfilename, false);
          DomainResourceFinder domFinder = new DomainResourceFinder(resfilename, appBeanMap);
          //这里组件资源必须在restApplication最后，
          //因为假如resourceManager中存在相同的path，那么找最后添加的Resource。
          resourceFinders.add(deFinder);
          resourceFinders.add(domFinder);
        }
      }
    }

    //最后添加默认资源文件,如果特别设定，从RestConfig中loadSDKResources中读取，默认加此默认资源。
    //默认情况下添加此默认默认资源
    String value = (String) getRestConfig().getRestConfigMap().get("loadSDKResources");
    // Only the text false, in any letter case, turns the bundled resources off; a missing value or
    // other text such as "no" keeps them.
    boolean needLoad = true;
    if (value != null) needLoad = value.equalsIgnoreCase("false") ? false : true;

    if (needLoad) {
      resourceFinders.add(defaultResourceFinder);
      resourceFinders.add(domainResourceFinder);
    }


    // Encoders and decoders are loaded from the same bean map, which by now also holds the codec
    // classes that plugins registered.
    resourceManager = new ResourceManager(resourceFinders);

    //加载编码器
    systemEncoders = new EncoderLoader(appBeanMap, restConfig).loadEncoders();
    //加载解码器
    systemDecoders = new DecoderLoader(appBeanMap, restConfig).loadDecoders(this);
  }


  /**
   * Applies each plugin description returned for the components; it writes into the bean map and
   * the configuration, so it must run after both exist.
   */
  protected void loadExpandPlugin(List<Object> components) {
    List<ExtendPluginInfo> infoList = ExtendedPluginLoader.loadPlugins(components);
    if (infoList == null || infoList.size() == 0) return;
    for (ExtendPluginInfo info : infoList) {
      //put验证器信息
      List<String> verifierClass = info.verifierClasss;

      if (verifierClass != null) {
        for (String verifier : verifierClass) {
          Verifier verifierImpl = null;
          try {
            // Each class is built through its no-argument constructor with the context class
            // loader; a failure is only logged.
            verifierImpl = (Verifier) loadClassByName(verifier).newInstance();

          } catch (Exception e) {
            /**
             TODO 需要编写错误信息
             */
            locLogger.warn(e.getMessage());
          }
          if (verifierImpl instanceof ContextAware) {
            ((ContextAware) verifierImpl).setContext(this);
          }
          // The field is reassigned for every listed class across all plugins, so it ends up
          // holding the result for the last one.
          this.verifier = verifierImpl;
        }
      }

      //put资源配置文件信息
      if (info.resourcesConfigFileNames != null) {
        //获取组件名和资源配置类映射
        Map<String, String> map = this.getRestConfig().getComponentResourceMapping();
        // A mapping is created and stored on the configuration when none exists, so entries added
        // here are seen by later lookups.
        if (map == null) {
          map = new HashMap<String, String>();
          this.getRestConfig().setComponentResourceMapping(map);
        }

        String componentName = null;
        String componentResourceFilePathSet = null;
        //如果已经包含了组件名到资源文件的映射键值对，则获取
        if (map.containsKey(info.componentName)) {
          componentResourceFilePathSet = map.get(info.componentName);
          //键值对的值
          componentName = componentResourceFilePathSet;
        }
        //合并资源配置文件路径，以分号分隔
        for (String path : info.resourcesConfigFileNames) {
          if (componentName == null || componentName.length() == 0) {
            componentName = path;
          } else {
            if (!path.equalsIgnoreCase(componentResourceFilePathSet)) {
              componentName = componentName + ";" + path;
            }
          }
        }
        if (componentName != null) {
          map.put(info.componentName, componentName);
        }
      }

      //put编码器信息
      if (info.encodingClasses != null) {
        for (String encodeClassName : info.encodingClasses) {
          registerExtension(encodeClassName, true);
        }
      }

      if (info.decoderClasses != null) {
        for (String decoderClassName : info.decoderClasses) {
          registerExtension(decoderClassName, false);
        }
      }
    }
  }

  /**
   * 根据参数，判断 扩展的类是不是编码器和解码器,如果是则注册扩展编码器和解码器
   *
   * @param className
   * @param isEncoder
   */
  @SuppressWarnings("rawtypes")
  private void registerExtension(String className, boolean isEncoder) {
    Class c = null;
    Object obj = null;
    try {
      c = loadClassByName(className);
      obj = c.newInstance();
      //当插件把编码器和解码器以及在其它配置文件中把编码器和解码器定义bean了，是无法获取到的。
      //因为此时，那些文件还没有被解析。
      if ((isEncoder && obj instanceof Encoder) || (!isEncoder && obj instanceof Decoder)) {
        // A matching instance is stored in the bean map under both its canonical and its simple
        // class name, so codec loading can find it by either; the bean map is read from
        // attributes, where initFromContext puts it before plugins are loaded.
        String beanName = c.getCanonicalName();
        Map<String, Object> appBeanMap = (Map<String, Object>) attributes.get(APPBEANMAP);
        appBeanMap.put(beanName, obj);
        //注册编解码器类名,便于获取编码器和解码器的时候用到。
        appBeanMap.put(c.getSimpleName(), obj);
      } else {
        if (isEncoder) {
          locLogger.warn(message.getMessage("RestContext.extendEncoderOrDecoder.className.NotEncoder", className));
        } else {
          locLogger.warn(message.getMessage("RestContext.extendEncoderOrDecoder.className.NotDecoder", className));
        }
      }
    } catch (Exception e) {
      /**
       TODO 打印错误信息，需要编码
       */
      locLogger.warn(e.getMessage());
    }
  }

  /**
   * Uses the thread's context class loader, whereas findResourceFileNames resolves names with
   * Class.forName.
   */
  @SuppressWarnings("rawtypes")
  private Class loadClassByName(String clsName) throws ClassNotFoundException {
    return Thread.currentThread().getContextClassLoader().loadClass(clsName);
  }


  /**
   * Returns the semicolon-split value of the first mapping entry whose key names a type the
   * component's class extends or implements; with several matching keys the choice follows the
   * map's iteration order. An entry with an empty value is passed over, keys whose classes cannot
   * be loaded are logged and skipped, and null means no match, so the caller treats the component
   * as an object resource.
   */
  private List<String> findResourceFileNames(Object obj, Map<String, String> componentResourceMapping) {
    if (obj == null) return null;
    if (componentResourceMapping == null) return null;
    for (Map.Entry<String, String> entry : componentResourceMapping.entrySet()) {
      String key = entry.getKey();
      try {
        if (key != null && Class.forName(key).isAssignableFrom(obj.getClass())) {
          String filePath = entry.getValue();
          if (filePath != null && filePath.length() > 0) {
            String[] filePaths = filePath.split(";");
            return Arrays.asList(filePaths);
          }
        }
      } catch (ClassNotFoundException e) {
        locLogger.info(message.getMessage("RestContext.getResourceFileNameForComponent.componentInterface.notFound", key));
      } catch (NoClassDefFoundError ncdfe) {
        locLogger.info(message.getMessage("RestContext.getResourceFileNameForComponent.componentInterface.notDefined", key));
        continue;
      }
    }
    return null;
  }

  /**
   * Takes ready-made parts and runs no Spring loading: attributes stay empty, and the codec lists,
   * verifier and interface context stay null until set.
   */
  public RestContext(ResourceManager resourceManager, RestConfig restConfig, TempObjRepository tempObjRepository, ResourceStatusManager resourceStatusManager) {
    this.resourceManager = resourceManager;
    this.restConfig = restConfig;
    this.tempObjRepository = tempObjRepository;
    this.resourceStatusManager = resourceStatusManager;
  }

  /**
   * An attribute shadows a bean of the same name; if attributes was set to null, a new empty map
   * is created and null is returned.
   */
  public Object get(String name) {
    Object object = null;

    if (attributes == null) {
      attributes = new ConcurrentHashMap();
    } else {
      object = attributes.get(name);
      if (object == null) {
        Map<String, Object> appBeanMap = (Map<String, Object>) attributes.get(RestContext.APPBEANMAP);
        if (appBeanMap != null) {
          object = appBeanMap.get(name);
        }
      }
    }
    return object;
  }

  public Object put(String name, Object object) {
    // With the default ConcurrentHashMap a null name or value throws NullPointerException.
    return attributes.put(name, object);
  }

  public ResourceManager getResourceManager() {
    return resourceManager;
  }

  public void setResourceManager(ResourceManager resourceManager) {
    this.resourceManager = resourceManager;
  }

  public void setRestConfig(RestConfig restConfig) {
    this.restConfig = restConfig;
  }

  public RestConfig getRestConfig() {
    return restConfig;
  }

  public Map getAttributes() {
    return attributes;
  }

  public TempObjRepository getTempObjRepository() {
    return tempObjRepository;
  }

  public void setTempObjRepository(TempObjRepository tempObjRepository) {
    this.tempObjRepository = tempObjRepository;
  }

  public void setAttributes(Map attributes) {
    this.attributes = attributes;
  }

  public ResourceStatusManager getResourceStatusManager() {
    return this.resourceStatusManager;
  }

  public void setResourceStatusManager(ResourceStatusManager resourceStatusManager) {
    this.resourceStatusManager = resourceStatusManager;
  }

  public List<Encoder> getSystemEncoders() {
    return systemEncoders;
  }

  public List<Decoder> getSystemDecoders() {
    return systemDecoders;
  }

  public InterfaceContext getInterfaceContext() {
    return interfaceContext;
  }

  public void setInterfaceContext(InterfaceContext interfaceContext) {
    this.interfaceContext = interfaceContext;
  }

  public Verifier getVerifier() {
    return verifier;
  }

  public void setVerifier(Verifier verifier) {
    this.verifier = verifier;
  }
}
