/*
 * Discovers REST extension plugins and shared FreeMarker variables from classpath descriptor
 * files, once, in the class's static initializer. Each descriptor under the services path is read
 * as UTF-8 properties that list verifier, encoder and decoder classes and resource config files.
 * The plugin is named after the file and tied to a component interface through the @Component
 * annotation of a resource class in those configs. Descriptors with the same name are merged into
 * one entry of extendPluginInfos. loadPlugins then filters that list for given component
 * instances, and loadFreeMarkerVariables returns a new map holding the entries loaded from the
 * freemarker/variables descriptors.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.commontypes.ExtendPluginInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 
 * <p>
 * Title: ExtendedPluginLoader
 * </p>
 * <p>
 * Description: 用于加载扩展插件
 * </p>
 *
 */
public class ExtendedPluginLoader {
    /** 扩展插件描述文件所在路径 */
    private static final String servicesPath = "META-INF/extensions/services/rest/";

    /**
     * Each properties file found here maps a template variable name to the name of a TemplateModel
     * class.
     */
    private static final String freeMarkerVariablesPath = servicesPath + "freemarker/variables";

    /**
     * 
     * 供加载的扩展插件信息列表。 每一个插件一项。
     */
    public static List<ExtendPluginInfo> extendPluginInfos = new ArrayList<ExtendPluginInfo>();

    /**
     * Filled only by the static initializer and read by loadFreeMarkerVariables. A later
     * descriptor entry with the same key replaces an earlier one.
     */
    public static final Map<String, TemplateModel> shareVariables = new HashMap<String, TemplateModel>();

    /**
     * 资源管理器。
     */
    private static ResourceManager resourceManager = new ResourceManager("resource/rest");

    /**
     * 日志工具。
     */
    private static LocLogger logger = LogUtil.getLocLogger(ExtendedPluginLoader.class, resourceManager);

    static {
        // Static initializers run in textual order, so resourceManager and logger above are ready
        // before these loaders use them. Plugins are loaded before the variables.
        loadPluginInfos();
        loadFreeMarkerVariableModels();
    }

    /**
     * 
     * 加载扩展插件列表。此列表根据发现文件中所列的插件，组装为内部格式并返回。
     * 
     * 
     * @return 扩展插件信息列表。
     */
    public static List<ExtendPluginInfo> loadPlugins(List<Object> components) {
        // For each non-null component, only the first plugin whose component interface is
        // assignable from the component's class is taken, so a component yields at most one
        // plugin. The same plugin can appear twice when two components match it. A plugin whose
        // componentName is null or does not load never matches.
        List<ExtendPluginInfo> plugins = new ArrayList<ExtendPluginInfo>();

        // 目前的实现只是从扩展插件列表里过滤出所属于传入的这一批构件的扩展。
        // 如果传入的构件列表为null，那么，返回的扩展插件信息列表将是空的。

        if (components == null || components.size() == 0) {
            return plugins;
        }

        for (Object component : components) {

            if (component == null) {
                continue;
            }

            for (ExtendPluginInfo pluginInfo : extendPluginInfos) {

                Class componentClass = pluginInfo.componentName == null ? null : Tool.safeClassForName(pluginInfo.componentName);
                if (componentClass == null || !componentClass.isAssignableFrom(component.getClass())) {
                    continue;
                }

                plugins.add(pluginInfo);
                break;
            }
        }
        return plugins;
    }

    public static Map<String, TemplateModel> loadFreeMarkerVariables() {
        Map<String, TemplateModel> variables = new HashMap<String, TemplateModel>();
        variables.putAll(shareVariables);
        return variables;
    }

    /**
     * 
     * 加载全部插件信息。
     */
    private static void loadPluginInfos() {

        List<URL> pluginPropertiesFiles = null;
        try {
            // An I/O failure while listing leaves extendPluginInfos empty.
            pluginPropertiesFiles = Tool.listResource(servicesPath);
        } catch (IOException e) {
            logger.warn(e.getMessage());
            return;
        }

        ExtendPluginInfo extendPluginInfo;
        // 从上面读到的每一个文件中读出一个扩展插件信息。放入到列表中
        for (URL url : pluginPropertiesFiles) {

            if (url == null) {
                continue;
            }

            // A null result is still added here; merge drops null entries.
            extendPluginInfo = loadPluginInfo(url, false);
            extendPluginInfos.add(extendPluginInfo);
        }
        // 合并相同属性的扩展
        extendPluginInfos = merge(extendPluginInfos);
    }

    private static void loadFreeMarkerVariableModels() {
        List<URL> propertyURLs;
        Properties properties = null;
        TemplateModel model = null;
        try {
            propertyURLs = Tool.listResource(freeMarkerVariablesPath);
        } catch (IOException e) {
            logger.warn(e.getMessage());
            return;
        }
        for (URL url : propertyURLs) {
            properties = openProperties(url);
            if (properties == null) {
                continue;
            }
            // Entries with an empty key or class name, classes that do not load or do not
            // implement TemplateModel, and failed instantiations are skipped.
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                String key = (String) entry.getKey();
                String className = (String) entry.getValue();
                if (StringUtils.isEmpty(key) || StringUtils.isEmpty(className)) {
                    continue;
                }
                Class clazz = Tool.safeClassForName(className);
                if (clazz != null && TemplateModel.class.isAssignableFrom(clazz)) {
                    model = (TemplateModel) Tool.safeNewInstance(clazz);
                    if (model != null) {
                        shareVariables.put(key, model);
                    }
                }
            }
        }
    }

    /**
     * 
     * <p>
     * Description: 从扩展插件描述文件中读出插件信息。
     * </p>
     * 
     * @param url
     *            扩展插件描述文件URL。
     * @param exceptComponentName
     *            是否不尝试查找所属构件名称。
     * @return 包含读出了的插件信息的对象。如果出现例外（有的情况下仅记录异常信息），那么返回null。
     */
    private static ExtendPluginInfo loadPluginInfo(URL url, boolean exceptComponentName) {

        InputStream inputStream = null;
        ExtendPluginInfo pluginInfo = null;

        try {
            inputStream = url.openStream();
            // The plugin name is the last segment of the URL path: ".../rest/myplugin.properties"
            // gives "myplugin.properties".
            String extendName = url.getPath();
            if (extendName.indexOf('/') != -1) {
                extendName = extendName.substring(extendName.lastIndexOf('/') + 1);
            }

            pluginInfo = parsePluginInfo(inputStream, extendName);

            // The only caller passes false, so the component name is resolved here whenever
            // parsing succeeded.
            if (!exceptComponentName) {
                String componentName = resolveComponentName(pluginInfo.resourcesConfigFileNames);
                pluginInfo.componentName = componentName;
            }

        } catch (IOException e) {
            // An I/O error returns null. Other exceptions are only logged, and whatever pluginInfo
            // holds at that point is returned.
            logger.warn(e.getMessage());
            return null;
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage("exception.message", e.getMessage()));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    logger.warn(resourceManager.getMessage("ioException.message", e.getMessage()));
                } catch (NullPointerException e) {
                    logger.warn(resourceManager.getMessage("nullPointerException.message", e.getMessage()));
                }
            }
        }

        return pluginInfo;
    }

    /**
     * 
     * <p>
     * Description: 给定一个输入流，从中读出ExtendPluginInfo信息。
     * </p>
     * 
     * @param inputStream
     *            输入流。
     * @return 读到的ExtendPluginInfo信息对象。
     */
    private static ExtendPluginInfo parsePluginInfo(InputStream inputStream, String logMark) {
        if (inputStream == null) {
            return null;
        }

        // Keys read: verifiers, encoders and decoders, as semicolon-separated class names, and
        // resourceFiles, as semicolon-separated resource paths.
        Properties properties = readProperties(inputStream);
        if (properties == null) {
            return null;
        }

        ExtendPluginInfo extendPluginInfo = new ExtendPluginInfo();

        extendPluginInfo.verifierClasss = parseClassList((String) properties.get("verifiers"));
        if (extendPluginInfo.verifierClasss != null && extendPluginInfo.verifierClasss.size() > 0) {
            // 写日志。
            for (String className : extendPluginInfo.verifierClasss) {
                logger.debug(resourceManager.getMessage("ExtendedPluginLoader.ExtendPluginInfo.findExtendVerifiers.suceed", new String[] { logMark,
                        className }));
            }
        }

        String fileNames = (String) properties.get("resourceFiles");
        if (fileNames != null && !fileNames.equals("")) {
            // Names are split on ";" and not trimmed. A name is kept only if the context class
            // loader finds it, and if none is found resourcesConfigFileNames is not assigned.
            String[] names = fileNames.split(";");
            List<String> resources = new ArrayList<String>();

            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (String name : names) {
                if (name == null || name.equals("")) {
                    continue;
                }

                if (loader.getResource(name) == null) {
                    continue;
                }

                resources.add(name);
                // 写日志。
                logger.debug(resourceManager.getMessage("ExtendedPluginLoader.ExtendPluginInfo.findExtendResourceFiles.suceed",
                        new String[] { logMark, name }));
            }

            if (resources.size() != 0) {
                extendPluginInfo.resourcesConfigFileNames = resources;
            }
        }

        extendPluginInfo.encodingClasses = parseClassList((String) properties.get("encoders"));
        if (extendPluginInfo.encodingClasses != null && extendPluginInfo.encodingClasses.size() > 0) {
            // 写日志。
            for (String className : extendPluginInfo.encodingClasses) {
                logger.debug(resourceManager.getMessage("ExtendedPluginLoader.ExtendPluginInfo.findExtendEncoder.suceed", new String[] { logMark,
                        className }));
            }
        }

        extendPluginInfo.decoderClasses = parseClassList((String) properties.get("decoders"));
        if (extendPluginInfo.decoderClasses != null && extendPluginInfo.decoderClasses.size() > 0) {
            // 写日志。
            for (String className : extendPluginInfo.decoderClasses) {
                logger.debug(resourceManager.getMessage("ExtendedPluginLoader.ExtendPluginInfo.findExtendDecoder.suceed", new String[] { logMark,
                        className }));
            }
        }

        // This name is the key that merge uses to combine descriptors.
        extendPluginInfo.name = logMark;

        return extendPluginInfo;
    }

    /**
     * 
     * <p>
     * Description: 从资源描述文件路径中查找出第一个获取到的资源路径（如果有多个的话）所属的构件（实现和接口类的名称）。
     * </p>
     * 
     * @param resourcesConfigFileNames
     *            传入的资源路径。
     * @return 此资源路径所属的构件（实现和接口类）名称。此名称为接口的全限定名。
     */
    private static String resolveComponentName(List<String> resourcesConfigFileNames) {

        // All listed config files are loaded with DefaultResourceFinder and pooled. The first
        // config whose implementation class loads and carries @Component decides, and the
        // canonical name of that annotation's interfaceClass is returned. Returns null when none
        // does.
        if (resourcesConfigFileNames == null) {
            return null;
        }

        ResourceConfigList resourceConfigList = new ResourceConfigList();

        for (String resourcesConfigFileName : resourcesConfigFileNames) {

            if (resourcesConfigFileName == null) {
                continue;
            }

            DefaultResourceFinder finder = new DefaultResourceFinder(resourcesConfigFileName, false);
            ResourceConfigList list = finder.loadResource();

            resourceConfigList.add(list);
        }

        int length = resourceConfigList.size();
        for (int i = 0; i < length; i++) {
            ResourceConfig resourceConfig = resourceConfigList.get(i);

            if (resourceConfig == null || resourceConfig.getResourceImpl() == null) {
                continue;
            }

            Class resourceClass = Tool.safeClassForName(resourceConfig.getResourceImpl());
            if (resourceClass == null) {
                continue;
            }

            Component annotation = (Component) resourceClass.getAnnotation(Component.class);
            if (annotation == null) {
                continue;
            }
            return annotation.interfaceClass().getCanonicalName();
        }

        return null;
    }

    private static List<String> parseClassList(String text) {

        // Returns null, not an empty list, for null or empty text and when no name loads. For
        // example " a.B ; ;x.Missing" keeps only "a.B", provided Tool.safeClassForName returns a
        // class for it.
        List<String> list = new ArrayList<String>();

        if (text == null || text.equals("")) {
            return null;
        }

        String[] parts = text.split(";");
        for (String className : parts) {
            if (className == null) {
                continue;
            }

            className = className.trim();

            if (className.length() < 1) {
                continue;
            }

            Class temp = Tool.safeClassForName(className);
            if (temp != null) {
                list.add(className);
            }
        }

        if (list.size() == 0) {
            return null;
        }
        return list;
    }

    private static Properties openProperties(URL url) {
        InputStream stream;
        // Only a failing openStream makes this method return null directly. readProperties closes
        // the stream through its reader.
        try {
            stream = url.openStream();
            return readProperties(stream);
        } catch (IOException e) {
        }

        return null;
    }

    private static Properties readProperties(InputStream stream) {
        // Reads as UTF-8, not the ISO-8859-1 that Properties.load(InputStream) assumes, so
        // descriptors can hold non-Latin text directly. Any read failure returns null.
        Properties properties = new Properties();
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(stream, "utf-8");
            properties.load(reader);
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                } catch (NullPointerException e) {
                }
            }
        }
        return properties;
    }

    /**
     * 根据名称合并扩展插件
     * 
     * @param pluginInfos
     * @return List<ExtendPluginInfo>
     */
    protected static List<ExtendPluginInfo> merge(List<ExtendPluginInfo> pluginInfos) {

        // Keeps the first plugin for each name and folds later ones into it. List fields are
        // combined with the later plugin's entries first, and the earlier componentName stays
        // unless it is null. Null plugins are dropped, and a plugin with a null name throws
        // IllegalStateException.
        if (pluginInfos == null) {
            return null;
        }

        List<ExtendPluginInfo> listResult = new ArrayList<ExtendPluginInfo>();

        for (ExtendPluginInfo plugin : pluginInfos) {
            if (plugin == null) {
                continue;
            }

            if (plugin.name == null) {
                throw new IllegalStateException(ExtendedPluginLoader.resourceManager
                        .getMessage("ExtendedPluginLoader.merge.extendPluginInfo.error"));
            }

            ExtendPluginInfo existedPlugin = null;
            for (ExtendPluginInfo listPlugin : listResult) {
                if (listPlugin == null) {
                    continue;
                }

                if (listPlugin.name == null) {
                    continue;
                }

                if (listPlugin.name.equals(plugin.name)) {
                    existedPlugin = listPlugin;
                    break;
                }
            }

            if (existedPlugin == null) {
                listResult.add(plugin);
            } else {
                // 融合
                existedPlugin.decoderClasses = mergeStringLists(plugin.decoderClasses, existedPlugin.decoderClasses);
                existedPlugin.encodingClasses = mergeStringLists(plugin.encodingClasses, existedPlugin.encodingClasses);
                existedPlugin.resourcesConfigFileNames = mergeStringLists(plugin.resourcesConfigFileNames, existedPlugin.resourcesConfigFileNames);
                existedPlugin.verifierClasss = mergeStringLists(plugin.verifierClasss, existedPlugin.verifierClasss);
                existedPlugin.componentName = existedPlugin.componentName == null ? plugin.componentName : existedPlugin.componentName;
            }
        }

        return listResult;
    }

    /**
     * When one argument is null, the other list object itself is returned, so merged plugins can
     * share a list. Otherwise a new list is built from list1 in full, then the non-null items of
     * list2 not in list1: [A,B] and [B,C] give [A,B,C].
     */
    private static List<String> mergeStringLists(List<String> list1, List<String> list2) {
        if (list1 == null) {
            return list2;
        }

        if (list2 == null) {
            return list1;
        }
        List<String> list = new ArrayList<String>();
        list.addAll(list1);
        for (String s : list2) {
            if (s != null && !list1.contains(s)) {
                list.add(s);
            }
        }
        return list;
    }
}
