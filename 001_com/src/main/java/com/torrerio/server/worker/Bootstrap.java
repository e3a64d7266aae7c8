package com.torrerio.server.worker;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.server.rpc.RegistryFactory;
import com.torrerio.server.rpc.RegistryFactoryImpl;
import com.torrerio.server.rpc.RemoteResourceLoader;
import com.torrerio.services.util.ClassUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

@Deprecated
public class Bootstrap {
  public static void main(String[] args) throws Exception {
    boolean failure = true;
    // A command counts only as the first argument; "start" elsewhere in args is ignored.
    boolean startCommandSubmitted = ArrayUtils.indexOf(args, "start") == 0;
    boolean calculateClassPathCommandSubmitted = ArrayUtils.indexOf(args, "calculateclasspath") == 0;
    try {
      if (startCommandSubmitted || calculateClassPathCommandSubmitted) {
        BootstrapThread thread = new BootstrapThread(args);
        WorkerClassLoader loader = createWorkerClassLoader(args);
        try {
          thread.setContextClassLoader(loader);
          // For calculateclasspath the loader is built, which pulls resources through the
          // recording loader, and then the method returns without starting the worker.
          if (!startCommandSubmitted) {
            return;
          }
          thread.start();
          thread.join();
          synchronized (thread.lock) {
            if (thread.failure != null) {
              throw new IllegalStateException(thread.failure);
            }
          }
        } finally {
          // The registry factory behind the loader is stopped whether or not the worker thread
          // ran.
          loader.stop();
        }
      }
      failure = false;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The classpath run executes in the calling JVM, so it must never reach System.exit;
      // returning from finally also discards any exception.
      if (calculateClassPathCommandSubmitted) {
        return;
      }
      // Exit code 1 on any caught failure, 0 otherwise.
      if (failure) {
        System.exit(1);
      }
    }
    System.exit(0);
  }

  private static WorkerClassLoader createWorkerClassLoader(String[] args) {
    FactoryStarter registryFactory = new FactoryStarter();
    WorkerStartParam param = WorkerLauncher.parseCommondArgs(args);
    RegistryFactory factory =
        new RegistryFactoryImpl("127.0.0.1", Integer.parseInt(param.remotePort), "classloader");
    registryFactory.setRegistryFactory(factory);
    // Blocks, retrying every two seconds, until the registry factory connects.
    registryFactory.start();
    RemoteResourceLoader remoteLoader = factory.get().get(RemoteResourceLoader.class);
    return new WorkerClassLoader().setRemoteClassLoader(remoteLoader)
        .setLoader(ClassUtils.contextLoader()).setStarter(registryFactory);
  }

  /**
   * Use the remote system classloader to calculate the class path for the worker.<br>
   * <p>
   * The method works in an strange mechanism: <br>
   * 1. Create a classloader which known nothing about where are the resources;<br>
   * 2. Then get the remote system classlaoder to load the {@code Bootstrap} class and run in an
   * new thread;<br>
   * 3. Wait for the result;<br>
   * </p>
   * The class loader created in step 1 will cache the "interested" resources found during the
   * load process. After that the method can issue the resulting class path from the cache items.
   * 
   * @param remotePort registroy port for the remote classloader
   * @param args arguments to the {@code Bootstrap} class. At least there're two args there: the
   *        command it self and the args for the entry point (eg. {@code WorkerLauncher} )
   */
  public static List<String> calculateClassPath(final int remotePort, final String[] args) {
    final CalculateClassPathLoader loader = new CalculateClassPathLoader();
    loader.setSkipPrefixes(args);

    Callable<List<String>> callable = new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        // only worker domain class paths are preferred here.
        // and these resources should be retrieved by the loader first.
        try {
          // IOUtils is loaded through the recording loader first, since findClass itself needs it
          // to read class bytes.
          Class.forName(IOUtils.class.getName(), true, loader);
          // Bootstrap is defined again by the recording loader, so every class and resource its
          // main touches is recorded as a classpath entry.
          Class.forName(Bootstrap.class.getName(), true, loader).getMethod("main", String[].class)
              .invoke(
                  null,
                  new Object[] { new String[] { "calculateclasspath", "-remotePort",
                      String.valueOf(remotePort) } });
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
        return loader.getResult();
      }
    };
    Future<List<String>> future = new FutureTask<List<String>>(callable);
    // A fresh thread is used so the recording loader can be its context loader without altering
    // the caller's thread.
    Thread thread = new Thread((Runnable) future);
    thread.setContextClassLoader(loader);
    thread.start();

    try {
      return future.get();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * This class loader defines the classes from the bytes found by the parent loader, except the
   * ones with a skipped prefix, and records the class path entries of the resources it finds. <br>
   * The primary name of a jar is simply the name ending with ".jar". <br>
   * eg. file:/somepath/xxx.jar!/org/apache/commons/io/IOutils can be primary: file:/somepath/xxx.jar<br>
   * The {@code findResource} and {@code findResources} are delegated to the parent.<br>
   * The output from the calls gives the class path results in the final roll-out settings.
   * <p>
   * Notice:<br>
   * once thread 1 calls {@code getResource} and this thread 1 is kept away, before it retrieves the
   * path result, thread 2 calls {@code loadClass} then the results from the class loading would get
   * mixed with the actual results found by thread 1
   * </p>
   * 
   */
  private static class CalculateClassPathLoader extends ClassLoader {
    /**
     * The constructor argument replaces these defaults entirely, so the caller's prefixes must
     * include java. and javax. if those should still go to the parent.
     */
    private String[] skipPrefixes = new String[] { "java.", "javax." };
    private ClassLoader parentLoader;
    private List<String> result = Lists.newLinkedList();
    private Set<String> visited = Sets.newHashSet();

    CalculateClassPathLoader() {
      // Null parent: nothing is delegated implicitly; every lookup goes through the overrides
      // below.
      super(null);
      this.parentLoader = Thread.currentThread().getContextClassLoader();
    }

    public List<String> getResult() {
      return result;
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
      if (isSkippedClass(name)) {
        return parentLoader.loadClass(name);
      }
      String resource = this.toResourcePath(name);
      URL url = parentLoader.getResource(resource);
      // Records the location even when super.loadClass later finds the class already defined.
      addResource(result, visited, resource, url);
      return super.loadClass(name);
    }

    @Override
    protected URL findResource(String name) {
      URL url = parentLoader.getResource(name);
      addResource(result, visited, name, url);
      return url;
    }

    @SuppressWarnings("unused")
    @Override
    protected Enumeration<URL> findResources(String name) throws IOException {
      // The parent is queried twice because the first enumeration is consumed by recording.
      addResources(result, visited, name, parentLoader.getResources(name));
      return parentLoader.getResources(name);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
      if (isSkippedClass(name)) {
        return parentLoader.loadClass(name);
      }
      InputStream stream = parentLoader.getResourceAsStream(this.toResourcePath(name));
      if (stream == null) {
        throw new ClassNotFoundException(name);
      }
      byte[] bytes;
      try {
        bytes = IOUtils.toByteArray(stream);
      } catch (IOException e) {
        throw new ClassNotFoundException(name, e);
      }
      return defineClass(name, bytes, 0, bytes.length);
    }

    private void addResource(List<String> result, Set<String> visited, String resource, URL url) {
      if (url == null) {
        return;
      }
      if (visited.contains(url.toExternalForm())) {
        return;
      }
      visited.add(url.toExternalForm());
      // The URL path is parsed again as a URI, so for a jar URL the path keeps the jar file and
      // the entry after "!/".
      addClassPathEntry(result, URI.create(url.getPath()).getPath(), resource, visited);
    }

    private void addResources(List<String> result, Set<String> visited, String resource,
        Enumeration<URL> urls) {
      while (urls.hasMoreElements()) {
        addResource(result, visited, resource, urls.nextElement());
      }
    }

    private void addClassPathEntry(List<String> cps, String normalizedPath, String resource,
        Set<String> visited) {
      // the path can be: file:/sometphth/lib/xxx.jar!/entitypath
      // or: file:/somepath/lib/
      String effective = null;
      boolean prior = false;
      // Anything up to and including the first ".jar" is taken as the entry, for example
      // /lib/a.jar!/x/Y.class gives /lib/a.jar; this is case-insensitive.
      int jar = normalizedPath.toLowerCase(Locale.ENGLISH).indexOf(".jar");
      int basePath = normalizedPath.lastIndexOf(resource);
      if (jar != -1) {
        prior = true;
        effective = normalizedPath.substring(0, jar + 4);
      } else if (basePath != -1) {
        // A directory entry is the path before the resource name, for example /classes/x/Y.class
        // with resource x/Y.class gives /classes/.
        effective = normalizedPath.substring(0, basePath);
      } else {
        // it's another package resource url
        return;
      }
      if (visited.contains(effective)) {
        return;
      }
      visited.add(effective);
      // Jars are appended in the order found, while directories go to the front, so directories
      // come before every jar.
      if (prior) {
        cps.add(effective);
      } else {
        cps.add(0, effective);
      }
    }

    private String toResourcePath(String name) {
      return StringUtils.replace(name, ".", "/") + ".class";
    }

    private boolean isSkippedClass(String name) {
      for (String skip : skipPrefixes) {
        if (StringUtils.startsWith(name, skip)) {
          return true;
        }
      }
      return false;
    }

    public void setSkipPrefixes(String[] skipPrefixes) {
      this.skipPrefixes = ArrayUtils.clone(skipPrefixes);
    }

  }

  private static class BootstrapThread extends Thread implements Thread.UncaughtExceptionHandler {
    private String[] args;
    private Object lock = new Object();
    private Throwable failure;

    BootstrapThread(String[] args) {
      // Args are copied so later changes to the caller's array do not reach the launcher.
      this.args = ArrayUtils.clone(args);
    }

    @Override
    public void run() {
      // The handler records any failure of run in failure, which start or main rethrows.
      Thread.currentThread().setUncaughtExceptionHandler(this);
      try {
        Class.forName("com.torrerio.server.worker.WorkerLauncher", true,
            Thread.currentThread().getContextClassLoader())
            .getMethod("main", new Class<?>[] { String[].class })
            .invoke(null, new Object[] { args });
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
      synchronized (lock) {
        failure = e;
      }
    }

    @Override
    public synchronized void start() {
      super.start();
      // Checked right after the thread starts, so only a failure recorded by then is rethrown;
      // main checks later failures after join.
      synchronized (lock) {
        if (failure != null) {
          if (failure instanceof RuntimeException) {
            throw (RuntimeException) failure;
          }
          if (failure instanceof Error) {
            throw (Error) failure;
          }
          throw new IllegalStateException(failure);
        }
      }
    }
  }

  private static class WorkerClassLoader extends ClassLoader {
    private RemoteResourceLoader remoteLoader;
    private ClassLoader loader;
    private FactoryStarter starter;
    private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        // The executor thread uses the local loader as its context loader.
        thread.setContextClassLoader(loader);
        return thread;
      }
    });

    public WorkerClassLoader() {
      super(null);
    }

    WorkerClassLoader setStarter(FactoryStarter starter) {
      this.starter = starter;
      return this;
    }

    void stop() {
      starter.stop();
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
      // The prefix test is on plain "java", so any name starting with "java", not just java
      // packages, takes this path.
      if (StringUtils.startsWith(name, "java") || StringUtils.startsWith(name, "javax")) {
        // java classes are handed to the local loader first
        try {
          return loader.loadClass(name);
        } catch (ClassNotFoundException e) {
          return defineFromResource(name);
        }
      }
      return defineFromResource(name);
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
      if (!StringUtils.startsWith(name, "java") && !StringUtils.startsWith(name, "javax")) {
        return super.loadClass(name);
      }
      // then we give the job to the local loader on the executor thread
      try {
        // Loading runs on the single executor thread and waits for its result; if the local loader
        // fails, normal parent-first loading follows.
        return executor.submit(new Callable<Class<?>>() {
          @Override
          public Class<?> call() throws Exception {
            return Class.forName(name, true, loader);
          }
        }).get();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IllegalStateException(e);
      } catch (ExecutionException e) {
        return super.loadClass(name);
      }
    }

    private Class<?> defineFromResource(String name) throws ClassNotFoundException {
      InputStream stream = null;
      stream =
          this.getResourceAsStream(StringUtils.replace(name, ".", "/") + ".class");
      byte[] bytes;
      try {
        if (stream == null) {
          throw new ClassNotFoundException(name);
        }
        bytes = IOUtils.toByteArray(stream);
        return defineClass(name, bytes, 0, bytes.length);
      } catch (IOException e) {
        throw new ClassNotFoundException(name, e);
      } finally {
        IOUtils.closeQuietly(stream);
      }
    }

    public WorkerClassLoader setRemoteClassLoader(RemoteResourceLoader remoteLoader) {
      this.remoteLoader = remoteLoader;
      return this;
    }

    @Override
    protected URL findResource(String name) {
      // Every resource lookup goes to the remote loader, so class bytes in defineFromResource come
      // from the remote side.
      return remoteLoader.findResource(name);
    }

    @SuppressWarnings("unused")
    @Override
    protected Enumeration<URL> findResources(String name) throws IOException {
      URL[] urls = remoteLoader.findResources(name);
      return new ArrayEnumeration<URL>(urls);
    }

    private static class ArrayEnumeration<T> implements Enumeration<T> {
      private T[] elements;
      private int i = 0;
      private int count;

      public ArrayEnumeration(T[] elements) {
        // A null array gives an empty enumeration; count stays 0.
        if (elements != null) {
          this.elements = elements.clone();
          this.count = ArrayUtils.getLength(elements);
        }
      }

      @Override
      public boolean hasMoreElements() {
        return (i < count);
      }

      @Override
      public T nextElement() {
        if (i < count) {
          return elements[i++];
        }
        throw new NoSuchElementException();
      }
    }

    public WorkerClassLoader setLoader(ClassLoader loader) {
      this.loader = loader;
      return this;
    }
  }
}
