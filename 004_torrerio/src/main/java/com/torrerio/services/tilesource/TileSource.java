/*
 * Wraps one TileSourceProvider chosen from a TileSourceInfo and forwards tile-set queries and
 * listener calls to it. A static block runs once per class load. It builds a Spring context from a
 * classpath XML for the built-in providers, which are looked up by bean name. It also scans a
 * package for annotated classes, which are used only for the UserDefined type. connect must find a
 * provider before getTilesets, refresh or the getTileset methods are called, since they use the
 * provider field directly. connect and disConnect hold a per-instance lock; the other methods do
 * not.
 */
package com.torrerio.services.tilesource;

import com.google.common.collect.Lists;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.BeansException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 瓦片数据源，按 TileSourceInfo 的类型查找并连接对应的 TileSourceProvider。
 * 
 * @param <T>
 */
public class TileSource<T extends TileSourceInfo> {
    private static final String PROVIDERS_XML_PATH = "com/torrerio/services/tilesource/impl/tilesourceProviders.xml";
    private static final String PROVIDERS_PACKAGE = "com.torrerio.services.tilesource.impl";
    // 用于加载spring的类
    private static ClassPathXmlApplicationContext springContext;
    // 自定义的TileSourceProvider的集合
    private static List<Class<?>> extendedProviderClasses = Lists.newArrayList();
    private static ResourceManager resourceManager = new ResourceManager("resource/TileSource");
    private static LocLogger logger = LogUtil.getLocLogger(TileSourceContainer.class, resourceManager);

    // 解析配置文件前，自动获取类对应路径下的所有文件，添加满足要求的文件
    static {
        try {
            springContext = new ClassPathXmlApplicationContext(PROVIDERS_XML_PATH);
        } catch (BeansException e) {
            // 加载失败时预定义的 TileSourceProvider 不可用，findProvider 返回 null
        }
        try {
            // An IOException here ends the scan before the list is replaced, so the initial empty
            // list stays and UserDefined sources find no provider; the error is only logged as a
            // warning.
            List<URL> urls = Tool.listResource(PROVIDERS_PACKAGE.replace(".", "/"));
            extendedProviderClasses = new ArrayList<Class<?>>();
            for (URL url : urls) {
                String path = url.getPath();
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                if (!fileName.endsWith(".class")) {
                    continue;
                }
                // Drops the six-character .class suffix, so Foo.class becomes Foo, which is then
                // joined to the package name.
                String clsName = fileName.substring(0, fileName.length() - 6);
                // HazelcastTileset 不作为扩展的 Provider 加载
                if ("HazelcastTileset".equals(clsName)) {
                    continue;
                }

                // A class that cannot be loaded yields null and is skipped; only classes carrying
                // TileSourceProviderAnnotation are kept, in scan order, which is the order connect
                // tries them in.
                Class<?> cls = Tool.safeClassForName(PROVIDERS_PACKAGE + "." + clsName);
                if (cls != null && cls.isAnnotationPresent(TileSourceProviderAnnotation.class)) {
                    TileSourceProviderAnnotation an = cls.getAnnotation(TileSourceProviderAnnotation.class);
                    if (an != null) {
                        extendedProviderClasses.add(cls);
                    }
                }
            }

            // Appended last without an annotation check; connect reads the annotation and skips
            // any class that lacks it.
            Class<?> localProviderClass = Tool.safeClassForName("com.torrerio.services.providers.LocalRealspaceProvider");
            if (localProviderClass != null) {
                extendedProviderClasses.add(localProviderClass);
            }
        } catch (IOException e1) {
            logger.warn("Could not load TileSources user extended ", e1);
        }
    }

    /**
     * Returns the shared static list itself, so a caller's changes affect every later UserDefined
     * connect.
     */
    public static List<Class<?>> extendedTileSourceProviders() {
        return extendedProviderClasses;
    }

    /**
     * Set only by connect and null until a provider is found; while null, isConnected returns
     * false and the listener methods do nothing.
     */
    private TileSourceProvider<T> provider;
    private ReentrantLock lock = new ReentrantLock();
    private T tileSourceInfo;

    /**
     * 连接 TileSource 源
     * 
     * @param tileSourceInfo <T extends TileSourceInfo> : TileSource源的 关键元数据
     * @return 是否连接成功
     */
    public boolean connect(T tileSourceInfo) {

        if (tileSourceInfo == null) {
            throw new IllegalArgumentException("tileSourceInfo null");
        }
        if (tileSourceInfo.getType() == null) {
            throw new IllegalArgumentException("tileSourceInfo type null");
        }

        this.tileSourceInfo = tileSourceInfo;
        try {
            lock.lock();

            // 检测客户自定义定方式连接 TileSource 源
            if (tileSourceInfo.getType() == TileSourceType.UserDefined) {
                try {
                    for (Class<?> cls : extendedProviderClasses) {
                        TileSourceProviderAnnotation annotation = cls
                                .getAnnotation(TileSourceProviderAnnotation.class);
                        if (annotation != null && annotation.infoType().isAssignableFrom(tileSourceInfo.getClass())) {
                            // Needs an accessible no-argument constructor; if instantiation
                            // throws, the exception is logged and the provider field is not
                            // assigned.
                            Object tmp = cls.newInstance();
                            if (tmp instanceof TileSourceProvider) {
                                provider = (TileSourceProvider<T>) tmp;
                                break;
                            }
                        }
                    }

                } catch (InstantiationException e) {
                    logger.warn("Can not create TileSourceProvider of " + tileSourceInfo.getType(), e);
                } catch (IllegalAccessException e) {
                    logger.warn("Can not create TileSourceProvider of " + tileSourceInfo.getType(), e);
                }
            }
            // 非自定义方式连接服务源
            else {
                // Other types use the enum constant's name as the Spring bean name, so SMTiles
                // looks up a bean named SMTiles.
                provider = findProvider(tileSourceInfo.getType().name());
            }

            // Returning false with a null provider lets TileSourceContainer tell a missing
            // provider apart from a provider whose connect failed.
            if (provider == null) {
                return false;
            }

            // The provider stays assigned even when its own connect reports false.
            return provider.connect(tileSourceInfo);
        } finally {
            lock.unlock();
        }

    }

    /**
     * 返回 TileSourceProvider
     * 
     * @return TileSourceProvider
     */
    public TileSourceProvider<T> getProvider() {
        return provider;
    }

    public void addAvailableListener(RemoteTileSourceAvailableListener listener) {
        if (provider != null) {
            provider.addAvailableListener(listener);
        }
    }

    public void removeAvailableListener(RemoteTileSourceAvailableListener listener) {
        if (provider != null) {
            provider.removeAvailableListener(listener);
        }
    }

    /**
     * Returns false without a provider, otherwise the provider's result; it holds the same lock as
     * connect, so the two never interleave on one instance.
     */
    public boolean disConnect() {
        try {
            lock.lock();
            if (provider == null) {
                return false;
            }
            return provider.disConnect();
        } finally {
            lock.unlock();
        }
    }

    public Tileset<?, ?>[] getTilesets() {
        return provider.getTilesets();
    }

    public void refresh() {
        provider.refresh();
    }

    /**
     * 返回 TileSourceInfo
     * 
     * @return TileSourceInfo
     */
    public T getTileSourceInfo() {
        return tileSourceInfo;
    }

    public Tileset<?, ?> getTileset(MetaData expectMetaData, boolean createIfNotExist) {
        return provider.getTileset(expectMetaData, createIfNotExist);
    }

    public Tileset<?, ?> getTileset(String tilesetName) {
        return provider.getTileset(tilesetName);
    }

    /**
     * Returns null when the Spring context failed to load, or when the bean is not a
     * TileSourceProvider, in which case the bean's class is logged; a name with no bean at all
     * makes getBean throw instead.
     */
    TileSourceProvider<T> findProvider(String providerType) {

        if (springContext == null) {
            return null;
        }
        Object bean = springContext.getBean(providerType);
        if (!(bean instanceof TileSourceProvider)) {
            logger.warn(resourceManager.getMessage("TileSource.TileSourceProvider.forType.notTileSourceProvider",
                    new String[] { providerType, bean.getClass().getCanonicalName() }));
            return null;
        }
        return (TileSourceProvider<T>) bean;
    }

    public boolean isConnected() {
        return provider != null ? provider.isConnected() : false;
    }
}
