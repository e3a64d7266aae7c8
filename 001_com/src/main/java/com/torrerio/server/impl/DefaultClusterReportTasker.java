/*
 * A task that, on each run, fills a Member describing this server and sends it either to a local
 * monitor through MonitorFactory or to a remote monitor through Reporter. The setters supply
 * identity, tokens, flags and addresses. run gathers service infos from ReportingInfoKeeper and,
 * when a local address is set, rewrites their addresses under uriRoot. It then attaches historical
 * access counts, the worker list in multi-worker mode, and load figures when reporting to a
 * cluster. The same Member object is reused on every run, so fields not set in a run keep their
 * earlier values. cancel undoes whichever reporting path reportToLocal selects at that moment.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ClusterReportTasker;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.commontypes.MultiWorkerMember;
import com.torrerio.server.commontypes.ServicesLoad;
import com.torrerio.server.config.ReporterInfo;
import com.torrerio.server.impl.monitor.InstanceAccessCountInfo;
import com.torrerio.server.impl.monitor.ServerMonitor;
import com.torrerio.server.impl.monitor.ServiceAccessMonitor;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.Reporter;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

class DefaultClusterReportTasker extends ClusterReportTasker {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static LocLogger logger = LogUtil.getLocLogger(ServiceBeanBuilder.class, resourceManager);
    private ReportingInfoKeeper reportingInfoKeeper;
    private ServerMonitor monitor;
    private WorkersInfoContainer workersInfoContainer;
    private volatile boolean multiWorker;
    private Member member; //记录基本信息的member
    private String reportAddress = null; // 集群中monitor的地址
    private volatile String uriRoot = null; // 本工作组的基地址
    private Reporter reporter = new Reporter();
    private volatile boolean reportToLocal = false;
    private volatile boolean reportToUsingCluster = false;
    private boolean reporterRemoved = false;
    private volatile boolean localAddressSetted;

    public DefaultClusterReportTasker(boolean multiWorker, ReportingInfoKeeper infoKeeper, ServerMonitor monitor, WorkersInfoContainer workersInfoContainer) {
        this.multiWorker = multiWorker;
        // The subtype is fixed here; copyWorkers relies on it being MultiWorkerMember whenever
        // multiWorker is true.
        this.member = this.multiWorker ? new MultiWorkerMember() : new Member();
        this.reportingInfoKeeper = infoKeeper;
        this.monitor = monitor;
        this.workersInfoContainer = workersInfoContainer;
    }

    @Override
    public void setLocalAddressSetted(boolean localAddressSetted) {
        this.localAddressSetted = localAddressSetted;
    }

    @Override
    public boolean isLocalAddressSetted() {
        return localAddressSetted;
    }

    @Override
    public void setId(String id) {
        this.member.id = id;
    }

    @Override
    public void setIsControllable(boolean isControllable) {
        this.member.isControllable = isControllable;
    }

    @Override
    public void setIsTileWorker(boolean isTileWorker) {
        this.member.isTileWorker = isTileWorker;
    }

    @Override
    public void setToken(String token) {
        this.member.token = token;
    }

    @Override
    public void setControlToken(String controlToken) {
        this.member.controlToken = controlToken;
    }

    @Override
    public void setServiceToken(String serviceToken) {
        this.member.serviceToken = serviceToken;
    }

    @Override
    public void setReportAddress(String address) {
        this.reportAddress = address;
    }

    @Override
    public void setURIRoot(String uriRoot) {
        this.uriRoot = uriRoot;
        this.member.uriRoot = uriRoot;

        try {
            // Only the port comes from the URL, and java.net.URL gives -1 when no port is written.
            // The host name comes from Tool.getHostName. A malformed URL leaves hostName and port
            // as they were.
            URL url = new URL(uriRoot);
            this.member.hostName = Tool.getHostName();
            this.member.port = url.getPort();
        } catch (MalformedURLException e) {
            // 地址格式不正确时不设置主机名和端口
        }
    }

    @Override
    public void setIsReporterRemoved(boolean isRemoved) {
        this.reporterRemoved = isRemoved;
    }

    @Override
    public void run() {
        if (logger.isDebugEnabled()) {
            logger.debug("start reporting ...");
        }

        // Each info goes through copy() before its address is rewritten. Without a local address
        // the keeper's own array is used, and fillHistoricalCounts then writes into those same
        // objects.
        if (localAddressSetted) {
            List list = new LinkedList();
            ServiceInfo[] arr = reportingInfoKeeper.getServiceInfos();
            for (ServiceInfo i : arr) {
                list.add(i.copy());
            }
            assignServiceAddresses(list);
            member.services = (ServiceInfo[]) list.toArray(new ServiceInfo[list.size()]);
        } else
            member.services = reportingInfoKeeper.getServiceInfos();

        try {
            // Any exception from here on, for example a malformed address or a missing counter, is
            // logged as a warning and skips this run's report.
            this.fillHistoricalCounts(member.services);
            if (this.multiWorker) {
                copyWorkers(member);
            }
            if (this.reportToUsingCluster) {
                ServicesLoad sl = this.monitor.getInstanceAccessCounterContainer().getServicesLoad();
                member.averageTime = sl.averageTime;
                member.currentCount = sl.currentCount;
            }
            if (this.reportToLocal) {
                member.ip = Tool.getLocalHostIP();
                MonitorFactory.getInstance().update(member);
            } else {
                URL selfURL = new URL(uriRoot);
                URL reportAddrURL = new URL(reportAddress);
                if (!(selfURL.getHost().equals(reportAddrURL.getHost()) || "localhost".equalsIgnoreCase(reportAddrURL.getHost()) || "127.0.0.1".equals(reportAddrURL.getHost())) || selfURL.getPort() != reportAddrURL.getPort()) {
                    reporter.setMonitorAddress(reportAddress);
                    reporter.report(member);
                }
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
    }

    private void copyWorkers(Member m) {
        if (!(m instanceof MultiWorkerMember)) {
            throw new IllegalStateException("not MultiWorkerMember ");
        }
        MultiWorkerMember mul = (MultiWorkerMember) m;
        List workers = this.workersInfoContainer.getWorkers();
        // If the container returns null, any worker list from an earlier run stays on the member.
        if (workers != null) {
            mul.workers = new ArrayList();
            mul.workers.addAll(workers);
        }

    }

    @Override
    public boolean cancel() {
        boolean res = super.cancel();
        // Local entries are removed under Tool.serverSign, not member.id; the remote reporter is
        // stopped with member.id and the reporterRemoved flag, then destroyed.
        if (this.reportToLocal) {
            MonitorFactory.getInstance().remove(Tool.serverSign);
        } else {
            reporter.stop(member.id, reporterRemoved);
            reporter.destroy();
        }
        return res;
    }

    @Override
    public void setReportToLocal(boolean local) {
        this.reportToLocal = local;
    }

    @Override
    public ReporterInfo.Status getStatus() {
        return null;
    }

    @Override
    public void setReportToUsingCluster(boolean reportToUsingCluster) {
        this.reportToUsingCluster = reportToUsingCluster;
    }

    private void assignServiceAddresses(List<ServiceInfo> srvNames) {
        for (ServiceInfo sn : srvNames) {
            if (StringUtils.isNotEmpty(sn.name)) {
                // Example: name "map_world^rest" becomes "world/rest", giving uriRoot +
                // "world/rest" with no separator added. A name without "_" is used whole, since
                // indexOf returns -1.
                String url = sn.name.substring(sn.name.indexOf("_") + 1).replace("^", "/");
                sn.address = uriRoot + url;
            }
        }
    }

    private void fillHistoricalCounts(ServiceInfo[] serviceInfos) {
        for (int i = 0; i < serviceInfos.length; ++i) {
            // The counter key is derived the same way as in assignServiceAddresses. The counts
            // array is copied, so later counter updates do not change the reported values.
            int index = serviceInfos[i].name.indexOf("_");
            InstanceAccessCountInfo countInfo = this.getAccessCounter(serviceInfos[i].name.substring(index + 1).replace('^', '/')).getAccessCountInfo();
            serviceInfos[i].historicalCounts = Arrays.copyOf(countInfo.historicalAccessCounts, countInfo.historicalAccessCounts.length);
        }
    }

    @SuppressWarnings("deprecation")
    private ServiceAccessMonitor getAccessCounter(String name) {
        return monitor.getInstanceAccessCounterContainer().getCounter(name);
    }
}
