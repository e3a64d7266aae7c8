/*
 * Registry of classes annotated with GeneralComponent, built once during class initialization. The
 * static block scans class files under implPackage and keeps the annotated ones in
 * componentClasses. It then reads each annotation into a GeneralComponentInfo keyed by capability.
 * Afterwards, findImplements maps a capability to its class. findComponentCapability finds a
 * capability whose listed business and interface types are supertypes of the given class names.
 */
package com.torrerio.services.components;

import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 通用组件注册基类
 */
public class GeneralComponentRegistry {
    private static final String implPackage = "com.torrerio.services.components.impl";
    /**
     * This set keeps insertion order, so registerComponents walks the classes in scan order.
     */
    private static Set<Class<?>> componentClasses = new CopyOnWriteArraySet<Class<?>>();
    private static java.util.Map<String, GeneralComponentInfo> componentInfos = new HashMap<String, GeneralComponentInfo>();

    private static GeneralComponentRegistry instance = new GeneralComponentRegistry();

    static {
        // The collections are declared above this block, so they already exist when it runs. If
        // the block moved above them, their initializers would then replace what it filled.
        scanComponentClasses();
        registerComponents();
    }

    public static GeneralComponentRegistry getInstance() {
        return instance;
    }

    private GeneralComponentRegistry() {

    }

    /**
     * 根据业务组件类型和接口类型查询该组件的功能名称
     */
    public String findComponentCapability(String componentClassName, String interfaceClassName) {
        if (componentClassName == null || interfaceClassName == null) {
            return null;
        }

        String capability = null;
        GeneralComponentInfo info = null;
        // HashMap order is unspecified, so when several infos match, which capability comes back
        // is not fixed.
        for (Iterator<Entry<String, GeneralComponentInfo>> iter = componentInfos.entrySet().iterator(); iter
                .hasNext();) {
            info = iter.next().getValue();

            if (info.bizComponentClasses == null || info.interfaceClasses == null) {
                continue;
            }

            if (isAssignableToAny(componentClassName, info.bizComponentClasses)
                    && isAssignableToAny(interfaceClassName, info.interfaceClasses)) {
                capability = info.capability;
                break;
            }
        }

        return capability;
    }

    /**
     * 判断指定对象是否通用组件
     */
    public boolean isGeneralComponent(Object component) {
        return isGeneralComponent(component.getClass());
    }

    /**
     * 判断指定类型是否通用组件
     */
    public boolean isGeneralComponent(Class<?> clz) {
        return isAnnotated(clz);
    }

    /**
     * 根据功能名称找到对应的通用组件的实现类
     */
    public Class<?> findImplements(String capability) {
        GeneralComponentInfo info = componentInfos.get(capability);
        return info == null ? null : info.generalComponentClz;
    }

    /**
     * 已注册的通用组件类型
     */
    public static Set<Class<?>> getRegistries() {
        // Returns the live static set, not a copy. Adding to it does not update componentInfos.
        return componentClasses;
    }

    private static void registerClass(Class<?> clz) {
        componentClasses.add(clz);
    }

    // 扫描指定包路径下符合条件的通用组件类型
    private static void scanComponentClasses() {

        String path = implPackage.replace(".", "/");
        path += "/";// 添加后缀，防止加载同前缀但不同路径的资源。
                    // 例如：supermap/services/components/impl-something
        List<URL> urls = null;
        try {
            urls = Tool.listResource(path);// 加载包下的所有类
        } catch (IOException e) {
            // If listing fails, the scan ends silently and the registry stays empty.
            return;
        }

        URL url = null;
        String urlStr = null;
        String clzStr = null;
        String clzAbsName = null;
        Class<?> clz = null;
        for (Iterator<URL> iter = urls.iterator(); iter.hasNext();) {
            url = iter.next();
            urlStr = url.getPath();
            clzStr = urlStr.substring(urlStr.lastIndexOf('/') + 1); // 获得简单名称
            if (!clzStr.endsWith(".class")) {
                continue;
            }

            clzStr = clzStr.substring(0, clzStr.length() - 6);// 去掉扩展名
            // Example: a path ending in impl/FooComponent.class gives
            // com.torrerio.services.components.impl.FooComponent. The name is always rebuilt
            // directly under implPackage.
            clzAbsName = implPackage + "." + clzStr;
            clz = Tool.safeClassForName(clzAbsName);

            if (clz == null) {
                continue;
            }

            if (isAnnotated(clz)) {
                registerClass(clz);
            }
        }
    }

    private static void registerComponents() {
        for (Iterator<Class<?>> iter = componentClasses.iterator(); iter.hasNext();) {
            Class<?> clz = iter.next();
            if (clz == null) {
                continue;
            }

            GeneralComponentInfo info = createInfo(clz);

            if (info != null) {
                // A later class with the same capability overwrites the earlier entry, so the last
                // one scanned wins.
                componentInfos.put(info.capability, info);
            }
        }
    }

    private static GeneralComponentInfo createInfo(Class<?> clz) {
        GeneralComponentInfo info = null;

        GeneralComponent annotation = clz.getAnnotation(GeneralComponent.class);
        if (annotation == null) {
            return info;
        }

        info = new GeneralComponentInfo();
        info.capability = annotation.capability();

        if (annotation.bizComponentClasses() == null) {
            info.bizComponentClasses = new ArrayList<String>();
        } else {
            info.bizComponentClasses = Arrays.asList(annotation.bizComponentClasses());
        }

        if (annotation.interfaceClasses() == null) {
            info.interfaceClasses = new ArrayList<String>();
        } else {
            info.interfaceClasses = Arrays.asList(annotation.interfaceClasses());
        }

        info.generalComponentClz = clz;

        return info;
    }

    private static boolean isAssignableToAny(String className, List<String> classNames) {

        if (className == null) {
            return false;
        }

        // Classes are loaded by name on every call, and an unloadable class on either side counts
        // as no match.
        Class<?> clz = Tool.safeClassForName(className);
        if (clz == null) {
            return false;
        }

        for (Iterator<String> iter = classNames.iterator(); iter.hasNext();) {
            String supperClassName = iter.next();

            if (supperClassName == null) {
                continue;
            }

            Class<?> supperClz = Tool.safeClassForName(supperClassName);

            // isAssignableFrom holds for the same class, a superclass or an implemented interface.
            // Example: java.util.ArrayList against [java.util.List] gives true.
            if (supperClz != null && supperClz.isAssignableFrom(clz)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isAnnotated(Class<?> clz) {
        // getAnnotation sees only runtime-retained annotations. It finds one on a superclass only
        // if GeneralComponent is marked Inherited.
        GeneralComponent annotation = clz.getAnnotation(GeneralComponent.class);

        if (annotation != null) {
            return true;
        }

        return false;
    }
}
