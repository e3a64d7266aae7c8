/*
 * Reports this server's proxy node information to each address that hosts its published proxy
 * services, using one repeating timer task per address. A refresh runs on the caller's thread and
 * only for the iExpress product. It groups the services from the proxy service manager by
 * protocol, host and port, cancels the tasks for addresses that have gone, and creates or updates
 * a task for each address that remains. Each task sends its info every 2 seconds. If the address
 * points at this node, it writes straight into the local ProxyNodeManager; otherwise it makes a
 * remote PUT. Cancelling a task withdraws the node in the same way. reporterTasks and
 * reportAddresses are kept in step and share one daemon Timer.
 */
package com.torrerio.server.impl.proxy;

import com.torrerio.server.api.Server;
import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.server.config.ProxyNodeReporterManager;
import com.torrerio.server.config.ProxyServiceInfo;
import com.torrerio.services.util.IdentityHashSet;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.Tool;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * 代理服务节点信息上报
 * 这里和服务列表定时器分离，只进行上报，两秒一次
 */
public class DefaultProxyNodeReporterManager extends AbstractServerConfigurationListener implements ProxyNodeReporterManager {

    // 通过构造器注入的Server
    private Server server;
    // 待处理的上报任务
    private ProcessNodeInfoTask nodeInfoTask;

    public DefaultProxyNodeReporterManager(Server server) {
        this.server = server;
        // Creating the manager already starts the daemon Timer thread held by ProcessNodeInfoTask;
        // nothing is scheduled until the first refresh.
        nodeInfoTask = new ProcessNodeInfoTask(this.server);
    }

    /**
     * 更新设置后，主动触发上报信息
     */
    @Override
    public void refreshProxyNodeReporter() {
        // Regroups addresses synchronously. Any exception thrown inside processNodes is swallowed,
        // so a failed regrouping does not reach the caller.
        nodeInfoTask.run();
    }

    /**
     * binding模式的上报，会直接把数据set到本地的代理服务集合中。
     * @param info
     */
    @Override
    public void updateProxyNodeInfo(ProxyNodeInfo info) {
        // Binding mode skips HTTP and writes straight into this server's node manager.
        server.getProxyNodeManager().updateProxyNode(info);
    }

    /**
     * binding模式的上报，移除
     * @param proxyNodeID
     */
    @Override
    public void removeProxyNodeInfo(String proxyNodeID) {
        server.getProxyNodeManager().removeProxyNode(proxyNodeID);
    }

    /**
     * 资源释放
     */
    public void dispose(){
        // Cancels the shared timer and every task. Each task's own cancel also withdraws its node,
        // either by a remote DELETE or by local removal.
        nodeInfoTask.dispose();
    }

    /**
     * 处理，上报所有的代理服务信息
     */
    static class ProcessNodeInfoTask {

        // 上报的任务
        private IdentityHashSet<ProxyNodeReporterTask> reporterTasks = new IdentityHashSet<>();
        // 上报的全路径地址
        private List<String> reportAddresses = new ArrayList<>();
        // 定时器，间隔毫秒
        private Timer timer = new Timer("ProxyNodeReporterTimer", true);
        // 通过构造器注入的Server
        private Server server;

        public ProcessNodeInfoTask(Server server) {
            this.server = server;
        }

        /**
         * 仅在当前产品为iExpress时处理代理服务节点上报
         */
        public void run(){
            // 当前产品为iExpress
            if (!ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iExpress)) {
                // For any other product type, existing tasks are left untouched.
                return;
            }
            try {
                // 循环处理
                processNodes();
            } catch (Exception e) {

            }
        }

        /**
         * 通过上报url查询上报任务
         *
         * @param reportAddress 上报地址
         * @return
         */
        private ProxyNodeReporterTask findTask(String reportAddress) {
            // Matches on the report address in the task's current info and returns null when no
            // task matches.
            for (ProxyNodeReporterTask reporterTask : reporterTasks) {
                ProxyNodeInfo nodeInfo = reporterTask.getNodeInfo();
                if (nodeInfo.reportAddress.equals(reportAddress)) {
                    return reporterTask;
                }
            }
            return null;
        }

        /**
         * 处理代理服务节点信息
         *
         * @param info
         */
        private void handleNodeInfo(ProxyNodeInfo info) {
            // reportAddresses decides whether a task already exists. A new address gets a task
            // that is created, scheduled and recorded. A known address has its task's info
            // replaced, and the next timer run sends the new info.
            String url = info.reportAddress;
            // 如果不存在，进行存储
            if (!reportAddresses.contains(url)) {
                ProxyNodeReporterTask task = new ProxyNodeReporterTask(server);
                task.setNodeInfo(info);
                //注意10ms后执行，后续每隔2s执行1次（反复执行）
                reporterTasks.add(task);
                // The first run comes after 10 ms, then runs repeat with a 2000 ms delay after
                // each one ends, because schedule uses fixed delay rather than fixed rate.
                timer.schedule(task, 10, 2 * 1000);
                reportAddresses.add(url);
            } else {
                // The lookup finds the task because handleNodeInfo and removeTask always update
                // reportAddresses and reporterTasks together.
                ProxyNodeReporterTask task = findTask(url);
                // setNodeInfo also works out again whether the address is local.
                task.setNodeInfo(info);
            }
        }

        /**
         * 通过上报地址移除任务
         * @param reportAddress
         */
        private void removeTask(String reportAddress) {
            ProxyNodeReporterTask task = findTask(reportAddress);
            // An unknown address is a no-op.
            if (task != null) {
                reporterTasks.remove(task);
                // Cancelling the task also withdraws this node from that address.
                task.cancel();
                reportAddresses.remove(reportAddress);
            }
        }

        /**
         * 清理所有上报任务
         */
        public void dispose() {
            // Cancelling the Timer first drops all scheduled runs; the loop then calls each task's
            // own cancel so that each one withdraws its node.
            timer.cancel();
            for (ProxyNodeReporterTask task : reporterTasks) {
                task.cancel();
            }
        }

        private String buildServicesAddress(String servicesURL) {
            URL url;
            try {
                url = new URL(servicesURL);
            } catch (MalformedURLException e) {
                // An unparsable URL gives null, and processNodes skips it as blank.
                return null;
            }

            // 未显式指定端口时使用协议的默认端口
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            StringBuilder sb = new StringBuilder();
            sb.append(url.getProtocol()).append("://").append(url.getHost()).append(":").append(port).append("/iserver/services/proxynode");
            return sb.toString();
        }

        /**
         * 按上报地址（协议、主机、端口相同）合并代理服务，并分别上报。
         */
        private void processNodes() {
            // This is the service manager's own list, read directly.
            List<ProxyServiceInfo> proxyServices = server.getProxyServiceManager().getProxyServices();
            Map<String, List<ProxyServiceInfo>> serviceMap = new HashMap<>();
            List<String> urls = new ArrayList<>();

            //处理，上报的地址相同（ip,port相同），进行数据合并
            for (ProxyServiceInfo proxyService : proxyServices) {
                String url = buildServicesAddress(proxyService.servicesURL);
                if (StringUtils.isBlank(url)) {
                    continue;
                }
                if (serviceMap.containsKey(url)) {
                    List<ProxyServiceInfo> infos = serviceMap.get(url);
                    // A service already listed for the same address is not added twice; sameness
                    // follows ProxyServiceInfo's equals.
                    if (!infos.contains(proxyService)) {
                        infos.add(proxyService);
                    }
                } else {
                    List<ProxyServiceInfo> infos = new ArrayList<>();
                    infos.add(proxyService);
                    serviceMap.put(url, infos);
                    // urls records each distinct address once, in the order first seen.
                    urls.add(url);
                }
            }

            //遍历reportAddresses，与urls做比较，取reportAddresses元素在urls不包含的元素，
            //判断是否存在减少的地址，对减少的地址，做移除上报的定时任务（ProxyNodeReporterTask）操作。
            ArrayList<String> copy = new ArrayList<>(reportAddresses);
            // Iterates a copy because removeTask removes from reportAddresses during the loop, and
            // changing the ArrayList being iterated would throw ConcurrentModificationException.
            for (String url : copy) {
                if (!urls.contains(url)) {
                    //已有地址不存在了，说明代理地址减少
                    removeTask(url);
                }
            }

            IterableUtil.iterate(serviceMap.entrySet(), new IterableUtil.Visitor<Map.Entry<String, List<ProxyServiceInfo>>>() {
                @Override
                public boolean visit(Map.Entry<String, List<ProxyServiceInfo>> entry) {
                    // Every address gets its own info with the same node ID (Tool.serverSign); the
                    // infos differ only in reportAddress and their service list.
                    ProxyNodeInfo nodeInfo = new ProxyNodeInfo();
                    nodeInfo.proxyNodeID = Tool.serverSign;
                    nodeInfo.reportAddress = entry.getKey();
                    // 获取自己的访问地址
                    nodeInfo.address = Tool.getProxyNode();
                    // 获取代理别名
                    nodeInfo.aliases = server.getProxyAliasesSetting().getAliases();
                    String home = "iserver";
                    if (StringUtils.isNotBlank(System.getProperty("iserver.contextpath"))) {
                        // The context path loses its first character, so "/gis" becomes "gis";
                        // without the property the value stays "iserver".
                        home = System.getProperty("iserver.contextpath").substring(1);
                    }
                    nodeInfo.home = home;
                    // 获取各自的代理服务
                    nodeInfo.proxyServiceInfos = entry.getValue().toArray(new ProxyServiceInfo[entry.getValue().size()]);
                    // This creates a task for a new address or hands the info to the existing task
                    // for that address.
                    handleNodeInfo(nodeInfo);
                    return false;
                }
            });
        }
    }

    /**
     * 代理上报,只做上报任务
     */
    static class ProxyNodeReporterTask extends TimerTask {

        private Server server;

        private ProxyNodeInfo nodeInfo = new ProxyNodeInfo();

        /**
         * Each task owns its own reporter, and therefore its own HTTP client, which cancel
         * releases.
         */
        private ProxyNodeReporter reporter = new ProxyNodeReporter();

        // 上报地址是否为本节点
        private boolean local = false;

        /**
         * 是否本地模块
         */
        private void checkLocal() {
            try {
                local = false;
                // 上报地址
                URL url = new URL(nodeInfo.reportAddress);
                // 运行过程中的自己地址
                URL proxyUrl = new URL("http://" + nodeInfo.address);
                // 主机相同或为回环地址，且端口相同时视为本节点
                if ((url.getHost().equals(proxyUrl.getHost()) || "localhost".equalsIgnoreCase(url.getHost()) || "127.0.0.1".equals(url.getHost())) && proxyUrl.getPort() == url.getPort()) {
                    local = true;
                }
            } catch (MalformedURLException ignored) {
            }
        }

        public ProxyNodeReporterTask(Server server) {
            this.server = server;
        }

        /**
         * 设置上报信息
         *
         * @param nodeInfo
         */
        private void setNodeInfo(ProxyNodeInfo nodeInfo) {
            // The timer thread picks up the replaced info on its next run.
            this.nodeInfo = nodeInfo;
            // 检验上报数据
            checkLocal();
        }

        private ProxyNodeInfo getNodeInfo() {
            return nodeInfo;
        }

        /**
         * 定时上报任务
         */
        @Override
        public void run() {
            try {
                // Every exception is caught here because an uncaught exception in a TimerTask
                // stops the Timer's thread, and with it every other task sharing that timer.
                if (local) {
                    server.getProxyNodeManager().updateProxyNode(nodeInfo);
                } else {
                    reporter.report(nodeInfo);
                }
            } catch (Exception e) {
                // 上报失败时忽略
            }
        }

        /**
         * 取消上报定时任务，向上报地址请求关闭上报
         *
         * @return
         */
        @Override
        public boolean cancel() {
            // Future runs are stopped before the node is withdrawn; the returned value is the
            // plain TimerTask result.
            boolean b = super.cancel();
            // The local case removes the node by ID. The remote case sends a DELETE and then
            // destroys the client, so this task's reporter cannot send again.
            if (local) {
                server.getProxyNodeManager().removeProxyNode(nodeInfo.proxyNodeID);
            } else {
                //先关闭任务，再告知，
                reporter.stop(nodeInfo.reportAddress, nodeInfo.proxyNodeID);
                // 释放客户端资源
                reporter.destroy();
            }
            return b;
        }
    }
}
