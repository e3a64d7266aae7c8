/*
 * Front end to the shared MonitorFactory monitor. Constructors start the monitor, and member,
 * listener and service queries delegate to it. getMinLoadService passes a copied service list to
 * the current Balancer. Applying a config loads the balancer class by name, falls back to
 * WeightedRoundBalancer, and cancels any running report timer. ReporterTask, when run by a timer,
 * builds a Member describing this server and reports it to each configured monitor address outside
 * the local cluster, filtering the services for each address. The timer and task are created
 * through factories that can be replaced with protected setters.
 */
package com.torrerio.services.cluster;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.services.components.commontypes.ControversialInfo;
import com.torrerio.services.components.commontypes.ListenerInfo;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.resource.Resource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class Cluster {

    /**
     * Random identity of this instance, read through getId.
     */
    private long                  id                 = Tool.getRandom();
    protected static final String TIMER_NAME         = "cluster_reporter";
    /**
     * Report task. applyConfig sets it to null along with the timer.
     */
    protected ReporterTask        task               = new ReporterTask();
    private Timer                 timer              = null;

    private IMessageConveyor      messageConveyor    = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory      loggerFactory      = new LocLoggerFactory(messageConveyor);
    private LocLogger             logger             = this.loggerFactory.getLocLogger(getClass());
    private Balancer              balancer;

    private ResourceManager       resourceManager    = new ResourceManager("resource/cluster");
    /**
     * The default factories can be replaced with setTimerFactory and setReportTaskFactory.
     */
    private TimerFactory          timerFactory       = new TimerFactory() {
        public Timer newTimer(String name, boolean isDaemon) {
            return new Timer(name, isDaemon);
        }
    };
    private ReportTaskFactory     reportTaskFactory  = new ReportTaskFactory() {
        public ReporterTask newInstance() {
            return new ReporterTask();
        }
    };

    /**
     * Runs the no-arg constructor first, so the monitor is started before the balancer is stored.
     */
    public Cluster(Balancer balancer) {
        this();
        this.balancer = balancer;
    }

    /**
     * Starts the shared monitor. Any Exception it throws is swallowed and only a localised info
     * message is logged.
     */
    public Cluster() {
        try {
            MonitorFactory.getInstance().start();
        } catch (Exception ioE) {
            logger.info(resourceManager.getMessage(Resource.MonitorStart.name()));
        }
    }

    public Cluster(ClusterServiceConfig config){
        this();
        applyConfig(config);
    }

    /**
     * 保存配置项到内存
     * @param clusterServiceConfig 配置项
     */
    public void setClusterServiceConfig(ClusterServiceConfig clusterServiceConfig){
        applyConfig(clusterServiceConfig);
    }

    /**
     * 获取负载均衡器
     * @return 负载均衡器
     */
    public Balancer getBalancer() {
        return this.balancer;
    }

    private void applyConfig(ClusterServiceConfig config) {
        if (config != null) {
            try {
                // The configured name must be a Balancer class with a public no-arg constructor.
                // Any failure, including a missing class, the wrong type or a null name, falls
                // back to WeightedRoundBalancer.
                this.balancer = (Balancer)Class.forName(config.balancer).newInstance();
            } catch (Exception e) {
                this.balancer = new WeightedRoundBalancer();
            }

            // A new config cancels any running report timer and drops the task; this method does
            // not schedule a replacement.
            if (timer != null) {
                timer.cancel();
                timer = null;
                task = null;
            }
        }
    }

    private ReporterTask createReporterTask() {
        return reportTaskFactory.newInstance();
    }

    protected Timer getTimer() {
        return this.timer;
    }

    protected void setTimer(Timer timer) {
        this.timer = timer;
    }

    protected long getId() {
        return this.id;
    }

    /**
     * A daemon timer, so a pending report does not keep the JVM running.
     */
    protected Timer newTimer() {
        return timerFactory.newTimer(Cluster.TIMER_NAME, true);
    }

    protected void setTimerFactory(TimerFactory factory) {
        this.timerFactory = factory;
    }

    protected void setReportTaskFactory(ReportTaskFactory factory) {
        this.reportTaskFactory = factory;
    }

    /**
     * 设置负载均衡器
     * @param balancer 负载均衡器
     */
    public void setBalancer(Balancer balancer) {
        this.balancer = balancer;
    }

    /**
     * 获取当前集群服务集合状态
     * @return 返回服务集合
     */
    public List<ServiceInfo> getServiceInfoList() {
        // Builds a new list in which each entry is item.copy() of the monitor's entry.
        List<ServiceInfo> size = MonitorFactory.getInstance().getServiceInfos(false);
        List<ServiceInfo> networks = new ArrayList<ServiceInfo>();
        for (ServiceInfo item : size) {
            networks.add(item.copy());
        }

        return networks;
    }
    /**
     * 获取控加服务列表
     * @return  控加服务列表
     */
    public List<ControversialInfo> getControversialInfoList() {
        // A new list holding the same ControversialInfo objects; the elements are not copied.
        List<ControversialInfo> size = MonitorFactory.getInstance().getControversialInfos();
        List<ControversialInfo> controversialInfoList = new ArrayList<ControversialInfo>();
        for (ControversialInfo item : size) {
            controversialInfoList.add(item);
        }

        return controversialInfoList;
    }
    /**
     * 获取负载最小的服务
     * @param serviceType 需要负载均衡的服务类型
     * @param serviceFix 需要负载均衡的服务后缀
     * @return 负载最小的服务
     */
    public ServiceInfo getMinLoadService(String serviceType, String serviceFix) {
        List<ServiceInfo> serviceInfos = getServiceInfoList();
        // 未设置负载均衡器时使用默认的
        if(balancer == null){
            balancer = new WeightedRoundBalancer();
        }
        return balancer.getMinLoadService(serviceInfos, serviceType, serviceFix);
    }

    /**
     * 获取指定的集群实例成员
     * @param id 集群实例成员的id
     * @return 集群实例成员（找不到时为空）
     */
    public Member getMember(String id) {
        // Returns the first member whose non-null id equals the argument, or null when there is
        // none. The control flag and token are cleared on the returned object first.
        for (Member item : MonitorFactory.getInstance().getMembers(true)) {
            if (item.id != null && item.id.equals(id)) {
                item.isControllable = false;
                item.controlToken = null;
                return item;
            }
        }
        return null;
    }

    /**
     * 获取所有集群的实例成员
     *
     * @return 集群实例成员集合
     */
    public List<Member> getMembers() {
        // The control flag and token are cleared on every member in the returned list.
        List<Member> members = MonitorFactory.getInstance().getMembers(true);
        for (Member member : members) {
            member.isControllable = false;
            member.controlToken = null;
        }
        return members;
    }

    /**
     * 更新集群实例成员
     *
     * @param member 将集群实例成员替换为指定实例成员
     */
    public void setMember(Member member) {
        MonitorFactory.getInstance().update(member);
    }

    /**
     * 令参数指定的成员下线
     * @param id 成员id
     */
    public void offlineMember(String id) {
        MonitorFactory.getInstance().offline(id);
    }
    public void removeMember(String id) {
        MonitorFactory.getInstance().remove(id);
    }
    
    
    /**
     * 更新注册的Listener信息
     * @param listenerId Listener的标识
     * @param listener Listener信息
     * @return 是否更新成功
     */
    public boolean update(String listenerId,ListenerInfo listener){
       return MonitorFactory.getInstance().update(listenerId,listener); 
    }

    /**
     * 注销一个注册的Listener
     * @param listener 要注销的Listener信息
     * @return 是否注销成功
     */
    public boolean remove(ListenerInfo listener){
        return MonitorFactory.getInstance().remove(listener);
    }

    /**
     * Listener向监控注册信息
     * @param listener 要注册的Listener信息
     * @return 是否注册成功
     */
    public boolean add(ListenerInfo listener){
        return MonitorFactory.getInstance().add(listener);
    }

    /**
     * 设置Listener列表的存储器
     * @param store Listener列表的存储器
     */
    public void setListenerInfoRepository(ListenerInfoRepository store){
        MonitorFactory.getInstance().setRepository(store);
    }

    /**
     * 销毁Cluster对象
     */
    public void destroy() {
        // Stops the shared monitor, then cancels the timer if one exists, then the task, whose
        // cancel also destroys its reporter.
        MonitorFactory.getInstance().stop();
        if (timer != null){
            timer.cancel();
        }
        task.cancel();
    }

    /**
     * 获取已经注册的Listener列表。
     * @return 已注册的Listener列表
     */
    public List<ListenerInfo> getListenerInfos(){
       return MonitorFactory.getInstance().getListenerInfos();
    }

    /**
     * Timer task that reports this server as a Member to each monitor address. Addresses and
     * tokens are copied in by the setters, and tokens are matched to reported addresses by
     * position.
     */
    protected class ReporterTask extends TimerTask {
        private List<String>   reportAddresses = new ArrayList<String>();

        private Reporter       reporter        = new Reporter();

        private List<String>   tokens = new ArrayList<String>();

        public Reporter getReporter() {
            return reporter;
        }

        public void setReporter(Reporter reporter) {
            this.reporter = reporter;
        }

        public void setReportAddressList(List<String> reportAddressList) {
            reportAddresses.clear();
            reportAddresses.addAll(reportAddressList);
        }

        public void setTokens(List<String> newTokens) {
            tokens.clear();
            if(newTokens != null){
                tokens.addAll(newTokens);
            }
        }

        @Override
        public void run() {
            // A new member is built on each run. uriRoot falls back to one built from the local IP
            // and port with the /iserver/services/ path when ClusterClientUtils gives a blank
            // value, and rank is fixed at 10.
            Member member = new Member();

            member.uriRoot = ClusterClientUtils.getUriRoot();
            if (StringUtils.isBlank(member.uriRoot)) {
                member.uriRoot = "http://" + Tool.getLocalHostIP() + ":" + Tool.getLocalPort() + "/iserver" + "/services/";
            }

            member.id = Tool.getServerSign();
            member.rank = 10L;
            member.token = MonitorFactory.getInstance().getToken();

            List<ServiceInfo> serviceInfos = getServiceInfoList();
            member.services = serviceInfos.toArray(new ServiceInfo[serviceInfos.size()]);
            // index advances only for addresses that are actually reported. For example, with
            // [local A, B, C], B uses tokens[0] and C uses tokens[1].
            int index = 0;
            for (String item : reportAddresses) {
                // A failure for one address, such as a malformed URL, a missing token or a report
                // error, is logged as a warning, and the loop moves on to the next address.
                try {
                    URL url = new URL(item);
                    //将与Monitor同一个集群的发布的服务排除
                    if(ClusterClientUtils.isLocalCluster(url)){
                        //同一个集群中的，故不需报告
                        continue;
                    }
                    reporter.setMonitorAddress(item);
                    member.token = tokens.get(index++);
                    // The same member object is reused. Its services are reset for each address,
                    // dropping those hosted at that monitor's own host and port.
                    member.services = filter(url, serviceInfos);
                    reporter.report(member);
                } catch (Exception e) {
                    String[] vals = {item, e.getMessage()};

                    String msg = resourceManager.getMessage(Resource.ReporterThreadErrorduringReport.name(), vals);

                    logger.warn(msg);
                }
            }
        }

        /**
         * 依据URL中的(Host/port), 过滤掉数组中的address属性中的Host/port一致的ServiceInfo 对象
         *
         * @param urlwithHost address字段必须有,合法的URL字符串
         * @param services 包含Host的ServiceInfo对象
         * @return 过滤后的服务数组
         */
        protected ServiceInfo[] filter(URL urlwithHost, List<ServiceInfo> services) {
            List<ServiceInfo> resultList = new ArrayList<ServiceInfo>();
            if (urlwithHost != null) {
                String host;
                int port;
                host = urlwithHost.getHost();
                port = urlwithHost.getPort();

                for (ServiceInfo serviceInfo : services) {
                    if (serviceInfo != null && serviceInfo.address != null) {
                        URL serverAddress = null;

                        try {
                            serverAddress = new URL(serviceInfo.address);
                        } catch (MalformedURLException e) {
                            logger.debug(e.getMessage(), e.getCause());
                            continue;
                        }
                        String serviceHost = serverAddress.getHost();
                        int servicePort = serverAddress.getPort();

                        if (!serviceHost.equals(host) || servicePort != port) {
                            resultList.add(serviceInfo);
                        }
                    }
                }

            }
            return resultList.toArray(new ServiceInfo[resultList.size()]);
        }

        /**
         * Destroys the reporter before cancelling the task.
         */
        @Override
        public boolean cancel() {
            reporter.destroy();
            return super.cancel();
        }

    }

    /**
     * Factories through which Cluster creates its timer and report task.
     */
    interface TimerFactory {
        Timer newTimer(String name, boolean isDaemon);
    }

    interface ReportTaskFactory {
        ReporterTask newInstance();
    }
}
