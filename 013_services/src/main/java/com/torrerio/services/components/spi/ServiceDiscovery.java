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

/**
 * Utility class that can find resources on the classpath that follow Java service discovery
 * format.  See {@link ServiceDiscovery#discover(Resolver, String)}.
 */
public final class ServiceDiscovery {

  /**
   * The logger is per instance and is built with the default locale that applies when the object
   * is created.
   */
  private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
  private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
  LocLogger logger = loggerFactory.getLocLogger(getClass());
  
  private static ResourceManager resourceManager = new ResourceManager("resource/components_spi");

  /**
   * Attempts to discover classes based on the specified service discovery file name.  All results
   * are returned as internal types so there is no guarantee that they are compatible with the
   * expected provider class.
   *
   * @param resolver Translator that will transform the InputStream into a new POJO.
   * @param serviceDiscoveryFileName The resource name of the service discovery file.  This name
   *                                 is expected to include prefixes along the lines of
   *                                 <tt>META-INF/services/</tt>.
   * @return If the resource is found, a collection containing all POJOs resolved by the specified
   *         Resolver.  If the resource is not found, an empty list.  If there was an error while
   *         reading the resources, the POJOs resolved so far and a log message is output.
   */
  public <T> List<T> discover(Resolver<T> resolver,
                                     String serviceDiscoveryFileName) {
    List<T> collectedResources = new ArrayList<T>();
    try {
      // Every classpath resource with this name is read, so several jars may each add one entry,
      // in the order listed.
      List<URL> resources = Tool.listResource(serviceDiscoveryFileName);
      for(URL resource : resources) {
        T result = this.openResource(resource, resolver);
        // A resolver that returns null adds no element. An IOException stops the loop but keeps
        // the entries already gathered.
        if(result != null) {
          collectedResources.add(result);
        }
      }
    } catch (IOException ex) {
      logger.warn(resourceManager.getMessage("ServiceDiscovery.discover.foundObject.exc",ex.getMessage()),ex.getCause());
    }
    return collectedResources;
  }

  private <T> T openResource(URL resource,
                                                       Resolver<T> transformer) throws IOException {
    InputStream stream = null;
    try {
      try {
        // The stream is opened inside doPrivileged, so opening it depends on this code's
        // permissions rather than the caller's. The action only throws IOException, so the cast of
        // the wrapped cause is sound.
        stream = AccessController.doPrivileged(new DefaultPrivilegedExceptionAction(resource));
      } catch (PrivilegedActionException e) {
        throw (IOException) e.getException();
      }
      return transformer.resolve(stream);
    } finally {
      // Close it, but make sure nothing went awry along the way.
      try {
        // The stream is closed here even though the resolver leaves it open. If opening failed,
        // stream is still null at this point.
        IOUtils.closeQuietly(stream);
      } catch (NullPointerException ignore) { }
    }
  }


  private static class DefaultPrivilegedExceptionAction implements PrivilegedExceptionAction<InputStream> {
    private URL url;

    public DefaultPrivilegedExceptionAction(URL url) {
      this.url = url;
    }

    public InputStream run() throws IOException {
      URLConnection connection = url.openConnection();
      // Caching is turned off so that a resource replaced inside a jar is read fresh.
      // setDefaultUseCaches also changes the default for later connections.
      connection.setDefaultUseCaches(false);
      connection.setUseCaches(false);
      return connection.getInputStream();
    }
  }
}
