package com.torrerio.agent;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.impl.DefaultServerConfigurationImpl;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.server.impl.control.MemoryConfig;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.cluster.Reporter;
import com.torrerio.server.commontypes.ClusterDeployTaskInfo;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.rest.management.Config;
import com.torrerio.services.rest.management.FileManagerUtil;
import com.torrerio.services.rest.management.ServerManager;
import com.torrerio.services.rest.servlets.ManagementServlet;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.cal10n.LocLogger;

public class ConfigReceiver {

    private int port;
    private String clusterAddress;
    private Server server;
    private String memberId;
    /**
     * Cluster token copied into the reported Member, separate from the random control token that
     * start generates.
     */
    private String token;
    private String home;

    private static ResourceManager resourceManager = new ResourceManager("resource.Agent");
    private static LocLogger logger = LogUtil.getLocLogger(ConfigReceiver.class, resourceManager);

    private ServerImpl serverImpl;
    /**
     * One instance serves as the FileManagerUtil instance installed by the constructor, as
     * AgentServerImpl's ConfigHandler and as the target of addConfigHandler and initWorker, so
     * every config and data path meets the same pair of locks.
     */
    private SynchronizedHandler syncHandler = new SynchronizedHandler();

    public ConfigReceiver(String home, String clusterAddress, int localPort, String memberId, String token) {
        this.clusterAddress = clusterAddress;
        this.port = localPort;
        this.memberId = memberId;
        this.token = token;
        this.home = home;
        Tool.setIserverHome(this.home);
        // 关键：改变FileManagerUtil的实现
        FileManagerUtil.setInstance(syncHandler);
    }

    /**
     * Listeners are detached first and then serverImpl is disposed; serverImpl stays null if start
     * failed before creating it. Jetty stops last, and server is assigned only in start, so stop
     * must follow start.
     */
    public void stop() throws Exception {
        SimpleEventHelper.removeAllListener(syncHandler);
        if (serverImpl != null) {
            serverImpl.dispose();
        }
        server.stop();
    }

    /**
     * Jetty is built and started first. Only afterwards are AgentConfig, AgentServerImpl and the
     * InterfaceContext created and handed to the management servlet.
     */
    public void start() throws Exception {

        server = new Server(JettyUtil.getThreadPool());
        server.addBean(JettyUtil.getLowResourceMonitor(server));

        Connector[] connectors = JettyUtil.getConnectors(server, port);
        server.setConnectors(connectors);

        // All the handlers that will be installed in the server
        final ServletContextHandler handler = new ServletContextHandler();
        // Both servlets below are mapped under this path, giving for example /iserver/manager/...
        // and /iserver/member/id.
        handler.setContextPath("/iserver");

        // Add the management servlet
        ManagementServlet servlet = new ManagementServlet();

        handler.addServlet(new ServletHolder(servlet), "/manager/*");

        // Add the reporter
        Member member = new Member();
        // The control token is generated at random for each agent and is separate from the token
        // passed to the constructor.
        member.controlToken = UUID.randomUUID().toString();
        member.hostName = Tool.getHostName();
        member.ip = Tool.getLocalHostIP();
        member.id = memberId;
        member.agentId = memberId;
        member.port = port;
        member.isControllable = true;
        member.isOffLine = false;
        member.services = new ServiceInfo[0];
        member.token = token;
        member.uriRoot = "http://" + Tool.getLocalHostIP() + ':' + port + "/iserver/services";
        member.isAgent = true;

        // The reporter servlet owns the timer that reports this Member every two seconds between
        // its init and destroy.
        MockReporter reporter = new MockReporter(clusterAddress, member);
        handler.addServlet(new ServletHolder(reporter), "/member/*");

        // 增加默认的Handler，以便处理所有其它请求
        Handler[] handlers = new Handler[] {handler, new DefaultHandler()};

        // The context handler comes first; DefaultHandler then deals with requests the context
        // left unhandled.
        final HandlerCollection collection = new HandlerCollection();
        collection.setHandlers(handlers);
        server.setHandler(collection);

        server.start();

        AgentConfig config = new AgentConfig(null);
        // Registered before AgentServerImpl exists, so the first setting change routed through
        // syncHandler already reaches this listener.
        addConfigHandler(new UpdateMemoryConfigHandler(config));

        // syncHandler is passed as the ConfigHandler, so each setting change made through the
        // management servlet is applied under the config write lock instead of by ServerImpl's own
        // code.
        serverImpl = new AgentServerImpl(config, servlet.getServletConfig(), syncHandler);

        ServerManager manager = new AgentServerManager(config);
        ServerConfiguration serverConfig = new DefaultServerConfigurationImpl(serverImpl);
        Config serviceConfig = new Config();

        // Lookups made through this context resolve to the manager, serverImpl and configurations
        // built just above.
        servlet.setInterfaceContext(new DefaultInterfaceContext(serverImpl, manager, serverConfig, serviceConfig));

    }

    /**
     * The handler is attached to the configHandler delegate, which SynchronizedHandler calls while
     * it holds the config write lock.
     */
    public void addConfigHandler(ConfigHandler handler) {
        SimpleEventHelper.addListener(syncHandler.configHandler, handler);
    }

    /**
     * Unlike addConfigHandler, this reads the initial state and subscribes under the read locks,
     * so no update can fall between reading and subscribing.
     */
    public void initWorker(WorkerInitializer initializer) {
        syncHandler.initWorker(initializer);
    }

    /**
     * Extends FileManagerUtil so file saves and unzips can be intercepted, and implements
     * ConfigHandler so setting changes can be intercepted too. Each intercepted write holds the
     * matching write lock across both the work and the listener notification.
     */
    private static class SynchronizedHandler extends FileManagerUtil implements ConfigHandler {
        /**
         * Delegates that the locked methods call; listeners are attached to them through
         * SimpleEventHelper.addListener.
         */
        private ConfigHandler configHandler = SimpleEventHelper.createDelegate(ConfigHandler.class);
        private DataHandler dataHandler = SimpleEventHelper.createDelegate(DataHandler.class);

        /**
         * Two locks, so a long file save or unzip does not block setting changes and the reverse.
         * The read sides are taken only in initWorker.
         */
        private ReadWriteLock configLock = new ReentrantReadWriteLock();
        private ReadWriteLock dataLock = new ReentrantReadWriteLock();

        private Lock configWriteLock = configLock.writeLock();

        @Override
        public void addInterfaceSetting(InterfaceSetting setting) {
            // The same pattern runs in all twelve config methods. Holding the lock while listeners
            // run means a worker in initWorker either reads the state before this change and then
            // receives it as an event, or reads it afterwards. The finally block releases the lock
            // even if a listener throws.
            configWriteLock.lock();
            try {
                configHandler.addInterfaceSetting(setting);
            } finally {
                configWriteLock.unlock();
            }
        }

        @Override
        public void addComponentSetting(ComponentSetting setting) {
            configWriteLock.lock();
            try {
                configHandler.addComponentSetting(setting);
            } finally {
                configWriteLock.unlock();
            }
        }

        @Override
        public void addProviderSettingSet(ProviderSettingSet set) {
            configWriteLock.lock();
            try {
                configHandler.addProviderSettingSet(set);
            } finally {
                configWriteLock.unlock();
            }
        }

        @Override
        public void addProviderSetting(ProviderSetting setting) {
            configWriteLock.lock();
            try {
                configHandler.addProviderSetting(setting);
            } finally {
                configWriteLock.unlock();
            }
        }

        @Override
        public void updateInterfaceSetting(String name, InterfaceSetting setting) {
            configWriteLock.lock();
            try {
                configHandler.updateInterfaceSetting(name, setting);
            } finally {
                configWriteLock.unlock();
            }
        }

        @Override
        public void updateComponentSetting(String name, ComponentSetting setting) {
            configWriteLock.lock();
            try {
                configHandler.updateComponentSetting(name, setting);
            } finally {
                configWriteLock.unlock();
            }
        }

        @Override
        public void updateProviderSettingSet(String name, ProviderSettingSet set) {
            configWriteLock.lock();
            try {
                configHandler.updateProviderSettingSet(name, set);
            } finally {
                configWriteLock.unlock();
            }
        }

        @Override
        public void updateProviderSetting(String name, ProviderSetting setting) {
            configWriteLock.lock();
            try {
                configHandler.updateProviderSetting(name, setting);
            } finally {
                configWriteLock.unlock();
            }
        }

        @Override
        public void removeInterfaceSetting(String name) {
            configWriteLock.lock();
            try {
                configHandler.removeInterfaceSetting(name);
            } finally {
                configWriteLock.unlock();
            }
        }

        @Override
        public void removeComponentSetting(String name) {
            configWriteLock.lock();
            try {
                configHandler.removeComponentSetting(name);
            } finally {
                configWriteLock.unlock();
            }
        }

        @Override
        public void removeProviderSettingSet(String name) {
            configWriteLock.lock();
            try {
                configHandler.removeProviderSettingSet(name);
            } finally {
                configWriteLock.unlock();
            }
        }

        @Override
        public void removeProviderSetting(String name) {
            configWriteLock.lock();
            try {
                configHandler.removeProviderSetting(name);
            } finally {
                configWriteLock.unlock();
            }
        }

        /**
         * Config and data are handled in two separate locked phases, config first.
         */
        public void initWorker(WorkerInitializer initializer) {

            configLock.readLock().lock();
            try {
                // initConfig runs for every initializer, but a listener is added only when the
                // initializer also implements ConfigHandler. Both happen under one read lock, so a
                // writer waiting for the lock reaches the new listener once it gets in.
                initializer.initConfig();
                if (initializer instanceof ConfigHandler) {
                    SimpleEventHelper.addListener(configHandler, (ConfigHandler) initializer);
                }
            } finally {
                configLock.readLock().unlock();
            }

            // The data phase starts only after the config read lock is released, so a setting
            // change may land between the two phases.
            dataLock.readLock().lock();
            try {
                initializer.initData();
                if (initializer instanceof DataHandler) {
                    SimpleEventHelper.addListener(dataHandler, (DataHandler) initializer);
                }
            } finally {
                dataLock.readLock().unlock();
            }
        }

        @Override
        protected void saveFile(FileItem dataFileItem, File targetFile) {
            // Writing and notifying both happen inside the write lock, so initData under the read
            // lock never sees a file that is saved but not yet announced.
            dataLock.writeLock().lock();
            try {
                super.saveFile(dataFileItem, targetFile);
                // Reached only if super.saveFile returns normally; if saving throws, no listener
                // is told.
                dataHandler.fileSaved(targetFile);
            } finally {
                dataLock.writeLock().unlock();
            }
        }

        @Override
        protected void unzip(File file, String destDir, boolean overWrite) throws IOException {
            dataLock.writeLock().lock();
            try {
                super.unzip(file, destDir, overWrite);
                // As with saveFile, listeners hear of the unzip only after it completes without an
                // exception, and while the lock is still held.
                dataHandler.fileUnzipped(file, destDir, overWrite);
            } finally {
                dataLock.writeLock().unlock();
            }
        }
    }

    /**
     * 配置读取接口，这种接口一定要用读写分离的锁
     */
    public static interface WorkerInitializer {
        /**
         * 当Agent启动的时候，会首先获得最新的配置，然后将配置初始化到工作线程<br>
         * 这个同步锁，会导致Worker会读到最新的配置，而不是老旧的配置<br>
         */
        public void initConfig();

        /**
         * 当Agent启动的时候，会获得最新的数据，然后将数据初始化到工作线程<br>
         * 这个同步锁，会导致Worker会读到Agent发布过来的最新数据，而不是老旧的数据<br>
         */
        public void initData();
    }

    /**
     * Twelve callbacks: an add, an update and a remove for each of four setting kinds. Updates and
     * removals identify the setting by name.
     */
    public static interface ConfigHandler {
        public void addInterfaceSetting(InterfaceSetting setting);

        public void addComponentSetting(ComponentSetting setting);

        public void addProviderSettingSet(ProviderSettingSet set);

        public void addProviderSetting(ProviderSetting setting);

        public void updateInterfaceSetting(String name, InterfaceSetting setting);

        public void updateComponentSetting(String name, ComponentSetting setting);

        public void updateProviderSettingSet(String name, ProviderSettingSet set);

        public void updateProviderSetting(String name, ProviderSetting setting);

        public void removeInterfaceSetting(String name);

        public void removeComponentSetting(String name);

        public void removeProviderSettingSet(String name);

        public void removeProviderSetting(String name);
    }

    /**
     * SynchronizedHandler calls these after a file is saved or an archive unzipped, while the data
     * write lock is still held, passing the same arguments that saveFile and unzip received.
     */
    public static interface DataHandler {

        public void fileSaved(File targetFile);

        public void fileUnzipped(File zipFile, String destDirPath, boolean overwrite);

    }

    static class DefaultInterfaceContext implements InterfaceContext {
        private Config config;
        private ServerManager manager;
        private ServerImpl serverImpl;
        private ServerConfiguration serverConfiguration;

        DefaultInterfaceContext(ServerImpl serverImpl, ServerManager manager,
                ServerConfiguration serverConfiguration, Config config) {
            this.manager = manager;
            this.serverConfiguration = serverConfiguration;
            this.config = config;
            this.serverImpl = serverImpl;
        }

        @Override
        public <T> List<T> getComponents(Class<T> clz) {
            List<T> list = new ArrayList<T>();
            // With no manager the list is empty, even when serverImpl and serverConfiguration are
            // set.
            if (manager == null) {
                return list;
            }

            // isAssignableFrom asks whether clz is a supertype, so getComponents(Object.class)
            // returns manager, serverImpl and serverConfiguration in that order.
            if (clz.isAssignableFrom(ServerManager.class)) {
                list.add((T) manager);
            }

            if (clz.isAssignableFrom(ServerImpl.class)) {
                list.add(clz.cast(serverImpl));
            }

            if (clz.isAssignableFrom(ServerConfiguration.class)) {
                list.add((T) serverConfiguration);
            }

            return list;
        }

        /**
         * The checks run in order, so getConfig(Object.class) returns the management Config and
         * never the ServerConfiguration. An unmatched class gets null.
         */
        @Override
        public <T> T getConfig(Class<T> clz) {
            if (clz.isAssignableFrom(Config.class)) {
                return (T) config;
            }
            if (clz.isAssignableFrom(ServerConfiguration.class)) {
                return clz.cast(serverConfiguration);
            }
            return null;
        }

        public void setConfig(Config managementServiceConfig) {
            this.config = managementServiceConfig;
        }
    }

    /**
     * Redirects all twelve setting mutations to configHandler instead of ServerImpl's own
     * handling. In the agent they therefore only reach SynchronizedHandler's locks and listeners.
     */
    static class AgentServerImpl extends ServerImpl {

        private ConfigHandler configHandler;

        public AgentServerImpl(AgentConfig config, ServletConfig servletConfig, ConfigHandler configHandler) {
            super(config, servletConfig, false);
            this.configHandler = configHandler;
        }

        @Override
        public void addInterfaceSetting(InterfaceSetting setting) {
            configHandler.addInterfaceSetting(setting);
        }

        @Override
        public void addComponentSetting(ComponentSetting componentSetting) {
            configHandler.addComponentSetting(componentSetting);
        }

        @Override
        public void addProviderSettingSet(ProviderSettingSet settingSet) {
            configHandler.addProviderSettingSet(settingSet);
        }

        @Override
        public void addProviderSetting(ProviderSetting setting) throws InvalidConfigException {
            configHandler.addProviderSetting(setting);
        }

        @Override
        public void updateInterfaceSetting(String name, InterfaceSetting interfaceSetting) {
            configHandler.updateInterfaceSetting(name, interfaceSetting);
        }

        @Override
        public void updateComponentSetting(String name, ComponentSetting setting) {
            configHandler.updateComponentSetting(name, setting);
        }

        @Override
        public void updateProviderSettingSet(String name, ProviderSettingSet providerSettingSet) {
            configHandler.updateProviderSettingSet(name, providerSettingSet);
        }

        @Override
        public void updateProviderSetting(String name, ProviderSetting newProviderSetting) {
            configHandler.updateProviderSetting(name, newProviderSetting);
        }

        @Override
        public void removeInterfaceSetting(String name) {
            configHandler.removeInterfaceSetting(name);
        }

        @Override
        public void removeComponentSetting(String name) {
            configHandler.removeComponentSetting(name);
        }

        @Override
        public void removeProviderSettingSet(String name) {
            configHandler.removeProviderSettingSet(name);
        }

        @Override
        public void removeProviderSetting(String name) {
            configHandler.removeProviderSetting(name);
        }

    }

    /**
     * Only getConfig returns state. The other methods return null or false, or do nothing, so
     * callers get no instances, providers, components or deploy info from the agent.
     */
    static class AgentServerManager implements ServerManager {

        private com.torrerio.server.config.Config config;

        public AgentServerManager(com.torrerio.server.config.Config config) {
            this.config = config;
        }

        @Override
        public List<InstanceInfo> listServiceInstanceInfos() {
            return null;
        }

        @Override
        public void restartAllServiceInstances() {
            return;
        }

        @Override
        public Map<String, Object> getAllProviders() {
            return null;
        }

        @Override
        public Map<String, Object> getAllComponents() {
            return null;
        }

        @Override
        public boolean updateServiceStatus(Object updatedComponent, String serviceName, boolean isStart) {
            return false;
        }

        @Override
        public List<ClusterDeployTaskInfo> getDeployInfos() {
            return null;
        }

        @Override
        public ClusterDeployTaskInfo getDeployInfo(String uuid) {
            return null;
        }

        @Override
        public com.torrerio.server.config.Config getConfig() {
            return config;
        }

        @Override
        public ServerImpl getServerImpl() {
            return null;
        }

    }

    /**
     * A MemoryConfig whose reload does nothing and whose writer is a proxy that answers every call
     * with null, so nothing written through getWriter is kept.
     */
    static class AgentConfig extends MemoryConfig {

        /**
         * The proxy is built with the context class loader of the thread that creates this
         * AgentConfig.
         */
        private ConfigWriter writer = (ConfigWriter) Proxy.newProxyInstance(
                Thread.currentThread().getContextClassLoader(), new Class<?>[] { ConfigWriter.class },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return null;
                    }
                });

        public AgentConfig(com.torrerio.server.config.Config config) {
            super(config);
        }

        @Override
        public void reload() throws InvalidConfigException {
            return;
        }

        @Override
        public ConfigWriter getWriter() {
            return writer;
        }
    }

    /**
     * Servlet that answers /member/id with the member id and, from init to destroy, reports the
     * Member to the cluster address.
     */
    static class MockReporter extends HttpServlet {

        private static final long serialVersionUID = -7337013550130574725L;

        private final transient String memberId;
        private final transient Member member;
        /**
         * Created as a daemon timer, so its thread does not keep the JVM alive.
         */
        private final transient Timer timer = new Timer("ConfigReceiver.MockReporter-Reporter", true);
        private final transient Reporter reporter;

        public MockReporter(String address, Member member) {
            this.member = member;
            this.reporter = new Reporter();
            this.reporter.setMonitorAddress(address);
            // Copied at construction, so a later change to member.id reaches neither /member/id
            // responses nor the stop call in destroy.
            this.memberId = this.member.id;
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
                IOException {
            // Matches any URI that contains /member/id, such as /iserver/member/id. Other requests
            // get an empty response.
            if (request.getRequestURI().lastIndexOf("/member/id") != -1) {
                PrintWriter writer = response.getWriter();
                try {
                    writer.write(this.memberId);
                } finally {
                    IOUtils.closeQuietly(writer);
                }
            }
        }

        @Override
        public void init() throws ServletException {
            // The first report comes 2000 ms after init, then one every 2000 ms.
            timer.schedule(new ReporterTask(this.reporter, this.member), 2 * 1000, 2 * 1000);
            super.init();
        }

        @Override
        public void destroy() {
            // Cancelling first means no new report starts after the stop call below, though a
            // report already running may finish.
            this.timer.cancel();
            this.reporter.stop(memberId, false);
            super.destroy();
        }

        private static class ReporterTask extends TimerTask {
            private Reporter reporter;
            private Member member;

            public ReporterTask(Reporter reporter, Member member) {
                this.reporter = reporter;
                this.member = member;
            }

            @Override
            public void run() {
                // Runtime exceptions are swallowed because an uncaught one would end the Timer
                // thread, and with it every later report.
                try {
                    this.reporter.report(this.member);
                } catch (RuntimeException e) {
                    // do nothing
                }
            }

            @Override
            public boolean cancel() {
                // Cancels the schedule, then destroys the shared Reporter. The returned value
                // comes from TimerTask.cancel and is true only if this cancel prevented a future
                // run.
                boolean cancel = super.cancel();
                this.reporter.destroy();
                return cancel;
            }
        }
    }

}
