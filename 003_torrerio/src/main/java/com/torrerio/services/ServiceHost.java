package com.torrerio.services;

import com.torrerio.services.commontypes.ServerConfigInfo;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务主机：读取工作目录下的服务器配置文件（与 PreCacheController 读的是同一个），通过 ServiceFactory
 * 创建每个应用配置的服务，并以 //端口/服务名 绑定到本机在该端口上的 RMI 注册表中，Web 层的各个
 * 客户端组件从这里找到服务。
 */
public class ServiceHost {

    /**
     * The path is relative, so the host must be started in the directory that holds this file.
     */
    static final String CONFIG_FILE = "SuperMapIServer.xml";

    private ServiceHost() {
    }

    public static void main(String[] args) throws Exception {
        ServerConfigInfo config = ServerConfigInfo.parse(CONFIG_FILE);
        // A null configuration ends the host before any registry is created.
        if (config == null) {
            System.out.println("cannot read " + CONFIG_FILE + " in the working directory.");
            return;
        }
        List<String> names = start(config);
        System.out.println("services bound on port " + config.getServerInfo().port + ": " + names);
    }

    /**
     * Creates the registry on the configured port, creates every configured service and binds it.
     * Returns the names bound.
     */
    public static List<String> start(ServerConfigInfo config) throws Exception {
        ServerConfigInfo.ServerInfo serverInfo = config.getServerInfo();
        // This creates a new registry rather than looking one up. If one already runs on the port,
        // start throws before any service is created.
        Registry registry = LocateRegistry.createRegistry(serverInfo.port);
        List<String> names = new ArrayList<String>();
        ServerConfigInfo.ApplicationInfo[] applications = config.getAllApplicationInfos();
        // A null application list binds nothing and returns an empty list.
        for (int i = 0; applications != null && i < applications.length; i++) {
            ServerConfigInfo.ApplicationInfo application = applications[i];
            ServerConfigInfo.WorkspaceInfo workspace = application.workspaceInfo;
            if (application.mapServiceInfo != null) {
                // An application's own output setting overrides the server default. Only the map
                // service takes one.
                ServerConfigInfo.OutputSetting output = application.outputSetting != null
                        ? application.outputSetting : serverInfo.defaultOutputSetting;
                // Creation is deferred into bind, so a service that fails to start is reported and
                // skipped while the others still get bound.
                bind(registry, serverInfo.port, application.mapServiceInfo.name, () -> ServiceFactory.getLocalMapService(
                        application.mapServiceInfo, serverInfo, workspace, output, application.mapServiceInfo.name),
                        names);
            }
            if (application.dataServiceInfo != null) {
                bind(registry, serverInfo.port, application.dataServiceInfo.name, () -> ServiceFactory.getLocalDataService(
                        application.dataServiceInfo, serverInfo, workspace, application.dataServiceInfo.name), names);
            }
            if (application.spatialAnalystServiceInfo != null) {
                bind(registry, serverInfo.port, application.spatialAnalystServiceInfo.name,
                        () -> ServiceFactory.getLocalSpatialAnalystService(application.spatialAnalystServiceInfo, serverInfo,
                                workspace, application.spatialAnalystServiceInfo.name), names);
            }
            if (application.networkAnalystServiceInfo != null) {
                bind(registry, serverInfo.port, application.networkAnalystServiceInfo.name,
                        () -> ServiceFactory.getLocalNetworkAnalystService(application.networkAnalystServiceInfo, serverInfo,
                                workspace, application.networkAnalystServiceInfo.name), names);
            }
            if (application.trafficTransferAnalystServiceInfo != null) {
                bind(registry, serverInfo.port, application.trafficTransferAnalystServiceInfo.name,
                        () -> ServiceFactory.getLocalTrafficTransferAnalystService(
                                application.trafficTransferAnalystServiceInfo, serverInfo, workspace,
                                application.trafficTransferAnalystServiceInfo.name), names);
            }
            if (application.gridAnalystServiceInfo != null) {
                bind(registry, serverInfo.port, application.gridAnalystServiceInfo.name,
                        () -> ServiceFactory.getLocalGridAnalystService(application.gridAnalystServiceInfo, serverInfo,
                                workspace, application.gridAnalystServiceInfo.name), names);
            }
        }
        return names;
    }

    /**
     * Creates the service and binds it; a service that cannot be created (its licence refused, its
     * workspace not opened) is reported and left out.
     */
    private static void bind(Registry registry, int port, String name, Creator creator, List<String> names)
            throws Exception {
        Remote service;
        try {
            service = creator.create();
        } catch (Exception e) {
            System.out.println(name + " not started: " + e.getMessage());
            return;
        }
        // A null service is left out without any message.
        if (service != null) {
            // The name has the form //port/name, so port 8600 and service World give
            // "//8600/World". rebind replaces an existing entry, so of two services with the same
            // name only the later one stays. Port 0 lets RMI choose the export port.
            registry.rebind("//" + port + "/" + name, UnicastRemoteObject.exportObject(service, 0));
            names.add(name);
        }
    }

    /**
     * Unlike Supplier, create may throw a checked exception, which bind catches.
     */
    private interface Creator {
        Remote create() throws Exception;
    }
}
