/*
 * Loads provider objects from configuration resources: discover takes every URL that
 * Tool.listResource finds under a location, opens it in a privileged block with caching off, and
 * lets the caller's Resolver turn the stream into an object, keeping non-null results in URL
 * order. An IOException from listing, opening or resolving ends the loop, is logged as a warning,
 * and the objects found so far are returned.
 */
package com.torrerio.services.components.spi;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public final class ServiceDiscovery {
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    LocLogger logger = loggerFactory.getLocLogger(getClass());

    private static ResourceManager resourceManager = new ResourceManager("resource/components_spi");

    public ServiceDiscovery() {
    }

    /**
     * 按照 SPI 加载
     *
     * @param resolver 自定义处理 util, 用于从流中处理并获取指定类型对象
     * @param providerConfigFileLocation 配置文件所在目录
     * @param <T> 指定泛型
     * @return 加载的结果 List
     */
    public <T> List<T> discover(Resolver<T> resolver, String providerConfigFileLocation) {
        List<T> resolvedObjects = new ArrayList<T>();
        try {
            for (URL url : Tool.listResource(providerConfigFileLocation)) {
                T resolvedObject = resolveStream(url, resolver);
                // A null from the resolver adds no entry, so the list can be shorter than the
                // number of resources found.
                if (resolvedObject != null) {
                    resolvedObjects.add(resolvedObject);
                }
            }
        } catch (IOException ioe) {
            // The warning carries the exception's message and its cause, not the exception itself.
            logger.warn(resourceManager.getMessage("ServiceDiscovery.discover.foundObject.exc", ioe.getMessage()), ioe.getCause());
        }
        return resolvedObjects;
    }

    private <T> T resolveStream(URL url, Resolver<T> resolver) throws IOException {
        InputStream urlStream = null;
        try {
            try {
                urlStream = AccessController.doPrivileged(new DefaultPrivilegedExceptionAction(url));
            } catch (PrivilegedActionException exception) {
                // run declares only IOException as a checked exception, so the wrapped exception
                // is always one and is rethrown unwrapped.
                throw (IOException) exception.getException();
            }
            return resolver.resolve(urlStream);
        } finally {
            try {
                // Runs whether resolve returned or threw, and also when opening failed and the
                // stream is still null.
                IOUtils.closeQuietly(urlStream);
            } catch (NullPointerException npe) {
                // 关闭流时的空指针异常可以忽略
            }
        }
    }

    private static class DefaultPrivilegedExceptionAction implements PrivilegedExceptionAction<InputStream> {

        private URL url;

        public DefaultPrivilegedExceptionAction(URL url) {
            this.url = url;
        }

        @Override
        public InputStream run() throws IOException {
            URLConnection conn = url.openConnection();
            // setDefaultUseCaches changes the default for URLConnections of this kind opened
            // later, while setUseCaches turns caching off for this one, so the resource is read
            // afresh.
            conn.setDefaultUseCaches(false);
            conn.setUseCaches(false);
            return conn.getInputStream();
        }
    }
}
