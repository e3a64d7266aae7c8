/*
 * Keeps a registry of cluster members, which callers report through update, and hides members that
 * stop reporting by asking their agent over HTTP whether they still exist. Add, delete and update
 * events go out to registered ClusterMembersListeners. getServiceInfos merges the services of
 * live, authorized members with the enabled listeners it reloads from the repository, and marks as
 * invalid any name flagged by the static or dynamic conflict checks. Three daemon timers drive the
 * work: timeout checks every interval, a listener refresh every 5 s once a repository exists, and
 * one queued CheckItem every 2 s. In security mode a member is kept only if its token matches the
 * cluster token or its IP is local.
 */
package com.torrerio.services.cluster;

import com.torrerio.services.cluster.api.ClusterMembersListener;
import com.torrerio.services.cluster.api.Monitor;
import com.torrerio.services.components.commontypes.ClusterStatus;
import com.torrerio.services.components.commontypes.ClusteredServiceGroup;
import com.torrerio.services.components.commontypes.ControversialInfo;
import com.torrerio.services.components.commontypes.ListenerInfo;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.RequestType;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.resource.Resource;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.QueuedHashMap;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.data.MediaType;
import org.slf4j.cal10n.LocLogger;

/**
 * 集群监控管理类
 */
public class MonitorImpl implements Monitor {
    /**
     * Monitor类的资源管理器
     */
    private static final ResourceManager resourceManager = new ResourceManager("resource/cluster");
    /**
     * Monitor类的日志类
     */
    private static final LocLogger logger = LogUtil.getLocLogger(MonitorImpl.class, resourceManager);
    /**
     * 成员超时检测定时器名称
     */
    private static final String monitorTimerName = "monitor-timer-";
    /**
     * 监听者列表刷新定时器名称
     */
    private static final String listenerTimerName = "listener-timer-";
    /**
     * 动态检测定时器名称
     */
    private static final String dynamicCheckTimerName = "dynamic_service_check-timer-";
    /**
     * 存储所有本机地址。
     */
    private static final Set<String> localAddresses;
    //成员超时检测的时间间隔，毫秒
    private long interval = 3 * 1000;
    //监控是否已启动
    private boolean started;
    //成员超时检测定时器
    private Timer monitorTimer;
    //周期性检测超时成员的任务
    private MonitorTask monitorTask = new MonitorTask();
    //监听者列表刷新定时器
    private Timer listenerTimer = null;
    //定期刷新已启用的监听者列表
    private ListenerTask listenerTask = new ListenerTask();
    //动态检测定时器
    private Timer dynamicCheckTimer;
    //处理待检测项的动态检测任务
    private DynamicCheckTask dynamicCheckTask;
    //memberEntities独占访问控制锁
    private ReentrantLock memberLock = new ReentrantLock();
    //成员超时时间，毫秒
    private long timeout = 3 * 1000;
    //服务监听者存储器
    private ListenerInfoRepository repository = null;
    // 集群成员实体，key为成员ID
    private final ConcurrentMap<String, MemberEntity> memberEntities = new ConcurrentHashMap<String, MemberEntity>();
    //已启用的监听者列表
    private final List<ListenerInfo> enabledListeners = new ArrayList<ListenerInfo>();
    //授权信息，Key指成员ID，Value指成员授权情况
    private Map<String, Boolean> authorizations = new HashMap<String, Boolean>();
    //是否开启安全模式
    private volatile boolean securityEnabled = false;
    //私有令牌信息
    private volatile String token;
    //存放需要检查的服务信息，key是用','拼接的实例名称
    private QueuedHashMap<String, CheckItem> checkItems = new QueuedHashMap<String, CheckItem>(500);
    //动态检测出的冲突服务集合
    private List<ServiceInfo> previousServices = new ArrayList<ServiceInfo>();
    //静态检测出的冲突结果集合
    private List<ServiceInfo> conflictServices = new ArrayList<ServiceInfo>();
    //检测服务的丢失次数，丢失10次移除
    private HashMap<String, Integer> missCounts = new HashMap<String, Integer>();
    //集群服务容器
    private ClusteredServicesContainer servicesContainer = new ClusteredServicesContainer();
    //集群成员变化listener
    private ClusterMembersChangeListener membersListener = new ClusterMembersChangeListener();
    //对比结果
    private ContrastResult contrastResult = new ContrastResult();
    //静态检测实例
    private StaticCheck staticChecker = new StaticCheck();
    /**
     * isAllowStartWorker counts the STARTING values in this map and isAllowStopWorker counts the
     * STOPPING values, so these counts gate worker scaling.
     */
    private ConcurrentMap<String, AgentWorkerStatus> agentStatuses = new ConcurrentHashMap<String, AgentWorkerStatus>();

    /**
     * Returns the live ContrastResult shared by the static and dynamic checks, so callers see and
     * change the same results.
     */
    ContrastResult getContrastResult() {
        return contrastResult;
    }

    /**
     * Returns the map itself. A change made through it bypasses memberLock and sends no listener
     * events.
     */
    ConcurrentMap<String, MemberEntity> getMemberEntities() {
        return memberEntities;
    }

    /**
     * Returns the live map that isAuthorized reads.
     */
    Map<String, Boolean> getAuthorizations() {
        return authorizations;
    }

    /**
     * Field initializers run in textual order, so timeout is already 3000 ms when this filter is
     * built. DefaultFilter keeps its own copy of the value, which is why setTimeout builds a new
     * filter.
     */
    MemberEntityFilter filter = new DefaultFilter(timeout);
    /**
     * A non-static inner class, so getReporterState can read this monitor's clusterServices.
     */
    MemberReporterInfoClient reporterClient = new MemberReporterInfoClient();
    //成员ID到其clusterService地址的映射
    private final Map<String, String> clusterServices = new ConcurrentHashMap<String, String>();

    static {
        // Collects the loopback names, Tool.getLocalHostIP() and every IPv4 address of the local
        // interfaces. reauthorizeMembers keeps members on these IPs even when their token fails.
        // logger is declared earlier, so it is already set when this block runs.
        Set<String> set = new HashSet<String>();
        set.add("127.0.0.1");
        set.add("localhost");
        set.add(Tool.getLocalHostIP());
        Enumeration<NetworkInterface> en = null;
        try {
            // On SocketException en stays null, and only the three fixed entries are kept.
            en = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            logger.debug("NetworkInterface.getNetworkInterfaces() exception.", e);
        }
        if (en != null) {
            while (en.hasMoreElements()) {
                NetworkInterface currentNetworkInterface = en.nextElement();
                Enumeration<InetAddress> ipen = currentNetworkInterface.getInetAddresses();
                while (ipen.hasMoreElements()) {
                    // Only dotted IPv4 text passes the check below: removing the digits of a
                    // dotted quad leaves exactly three dots. IPv6 text keeps its colons and hex
                    // letters, so the length differs.
                    String ip = ipen.nextElement().getHostAddress();
                    // 过滤IPV6地址
                    if (ip != null && ip.replaceAll("\\d", "").length() == 3) {
                        set.add(ip);
                    }
                }
            }
        }
        // Wrapped as unmodifiable, so the shared static set cannot change after class
        // initialization.
        localAddresses = Collections.unmodifiableSet(set);

    }

    public MonitorImpl() {
    }

    @Override
    public void setRepository(ListenerInfoRepository repository) {
        // The listener timer restarts here, even before start(), so enabledListeners fills as soon
        // as a repository exists. A null repository stops the refresh.
        this.repository = repository;
        restartListenerTimer();
    }

    /**
     * 授权指定成员中的所有服务。
     */
    @Override
    public void authorize(String id) {
        // setAuthorization runs before the map is written, so isAuthorized still gives the old
        // state and addMember fires only on a real change from unauthorized. Swapping these two
        // lines would suppress the event.
        setAuthorization(id, true);
        authorizations.put(id, true);
    }

    /**
     * 禁止指定成员中的所有服务通过集群认证。
     */
    @Override
    public void unauthorize(String id) {
        // Same order as in authorize: deleteMember fires only when the member was authorized
        // before this call.
        setAuthorization(id, false);
        authorizations.put(id, false);
    }

    /**
     * 对指定成员设置授权或者反授权。
     *
     * @param memberId   指定成员的ID。
     * @param authorized true:授权。false:反授权。
     */
    private void setAuthorization(String memberId, boolean authorized) {
        // An unknown or offline member gets no event; only the caller's map write changes. With
        // security off, isAuthorized is always true, so authorizing sends nothing and
        // unauthorizing sends deleteMember.
        MemberEntity me = memberEntities.get(memberId);
        if (me != null && !me.member.isOffLine) {
            if (authorized) {
                if (!isAuthorized(me.member)) {
                    membersListener.addMember(me.member);
                }
            } else {
                if (isAuthorized(me.member)) {
                    membersListener.deleteMember(me.member);
                }
            }
        }
    }

    /**
     * 添加成员变化监听器。
     */
    @Override
    public void addClusterMembersListener(ClusterMembersListener listener) {
        // ClusterMembersChangeListener.addListener ignores a null listener.
        membersListener.addListener(listener);
    }

    /**
     * 返回集群中所有成员
     */
    @Override
    public List<Member> getMembers() {
        // Controllable members are included.
        return getMembers(true);
    }

    /**
     * 返回集群中所有成员
     *
     * @param returnControllableMember 当returnControllableMember为true时，返回所有成员，否者返回所有非controllable为true的成员
     */
    @Override
    public List<Member> getMembers(boolean returnControllableMember) {
        List<Member> members = new ArrayList<Member>();
        for (Map.Entry<String, MemberEntity> mapEntry : memberEntities.entrySet()) {
            // Skips controllable members only when the caller asks for that. Offline and timed-out
            // members are always returned.
            if (mapEntry.getValue().member.isControllable && !returnControllableMember) {
                continue;
            }
            // Returns clones, so callers cannot change the stored Member objects.
            members.add(mapEntry.getValue().member.clone());
        }
        return members;
    }

    /**
     * 启动成员超时检测、监听者刷新和动态检测定时器。
     */
    @Override
    public void start() {
        // A second start without stop or destroy throws IllegalStateException, because only
        // cancelTimers resets started.
        if (started) {
            throw new IllegalStateException(resourceManager.getMessage(Resource.MonitorNotstartyet.name()));
        }
        // A cancelled TimerTask cannot be scheduled again, so any old task and timer are dropped
        // and a fresh MonitorTask is built.
        if (monitorTask != null) {
            monitorTask.cancel();
        }
        if (monitorTimer != null) {
            monitorTimer.cancel();
        }

        monitorTimer = new Timer(monitorTimerName, true);
        monitorTask = new MonitorTask();
        // Runs one timeout check at once on the caller's thread. The scheduled runs then follow;
        // with interval 3000 they come at 3 s, 6 s and so on.
        monitorTask.run();
        //延迟时间为interval
        monitorTimer.schedule(monitorTask, interval, interval);
        restartListenerTimer();
        restartDynamicCheckTimer();
        started = true;
    }

    /**
     * Cancels the old task and timer first, since neither can be reused once cancelled. They are
     * rebuilt only when a repository is set.
     */
    private void restartListenerTimer() {
        if (listenerTask != null) {
            listenerTask.cancel();
        }
        if (listenerTimer != null) {
            listenerTimer.cancel();
            listenerTimer = null;
        }
        if (repository != null) {
            listenerTimer = new Timer(listenerTimerName, true);
            listenerTask = new ListenerTask();
            // Fills enabledListeners on the caller's thread, so getServiceInfos sees listeners
            // before the 10 s delay ends.
            listenerTask.run();
            //延迟10s后开始启动定时任务，之后间隔每5s执行一次
            listenerTimer.schedule(listenerTask, 10 * 1000, 5 * 1000);
        }
    }

    /**
     * Unlike the listener timer, this one is always created. The first run comes after 10 ms, and
     * each run handles one queued CheckItem.
     */
    private void restartDynamicCheckTimer() {
        if (dynamicCheckTask != null) {
            dynamicCheckTask.cancel();
        }
        if (dynamicCheckTimer != null) {
            dynamicCheckTimer.cancel();
        }
        dynamicCheckTimer = new Timer(dynamicCheckTimerName, true);
        dynamicCheckTask = new DynamicCheckTask();
        //延迟10ms后开始启动定时任务，之后间隔每2s执行一次
        dynamicCheckTimer.schedule(dynamicCheckTask, 10, 2 * 1000);
    }

    /**
     * 停止监控实例中的时钟
     */
    @Override
    public void stop() {
        // Unlike destroy, stop keeps members, listeners and pending check items, and start may be
        // called again afterwards.
        logger.debug("Monitor::stop()");
        cancelTimers();
    }

    /**
     * 获取monitorTimer定时器时间间隔
     */
    public long getInterval() {
        return interval;
    }

    /**
     * 设置存活定时器检查的定时间隔
     *
     * @param interval 定时器时间间隔
     */
    public void setInterval(long interval) {
        // The new value takes effect only at the next start(); a running timer keeps its schedule.
        this.interval = interval;
    }

    /**
     * 获取超时时间
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * 设置成员超时时间
     *
     * @param timeout 成员超时时间
     */
    public void setTimeout(long timeout) {
        // Rebuilds the filter, because the old DefaultFilter holds the previous timeout.
        this.timeout = timeout;
        this.filter = new DefaultFilter(timeout);
    }

    /**
     * 增加或更新指定的成员。
     *
     * @param toUpdate       需要增加或者更新的成员信息。
     * @param clusterService 成员作为元数据集群的service地址
     */
    @Override
    public void update(Member toUpdate, String clusterService) {
        // update runs first, so an invalid member throws before clusterService is recorded. A
        // blank clusterService leaves any earlier mapping in place.
        update(toUpdate);
        if (StringUtils.isNotBlank(clusterService)) {
            clusterServices.put(toUpdate.id, clusterService);
        }
    }

    /**
     * 增加或更新指定的成员，并通知成员变化监听器。
     */
    @Override
    public void update(Member toUpdate) {
        // Validation and copying happen before the lock is taken, so an IllegalArgumentException
        // leaves memberEntities untouched.
        Member newM = normalizeMember(toUpdate);

        // memberLock orders update against reauthorizeMembers. The lock is reentrant, so
        // reauthorizeMembers can take it again when addMemberEntity calls it from inside.
        memberLock.lock();
        try {
            // 从memberEntities中清除所有IP和Port与toUpdate相同，但ID并不相同的实体。
            IterableUtil.iterate(memberEntities.entrySet(), new IterableUtil.ModifVisitor<Map.Entry<String, MemberEntity>>() {
                @Override
                public boolean visit(Iterator<Map.Entry<String, MemberEntity>> iterator, Map.Entry<String, MemberEntity> current) {
                    Member oldMember = current.getValue().member;
                    // A member that registers again on the same ip and port under a new id
                    // replaces the old entry. The old entry is dropped without a deleteMember
                    // event.
                    if (StringUtils.equals(oldMember.ip, newM.ip) && oldMember.port == newM.port
                            && !StringUtils.equals(oldMember.id, newM.id)) {
                        // 直接移除，不通知监听者
                        iterator.remove();
                        return true;
                    }
                    return false;
                }
            });

            String id = newM.id;
            MemberEntity me = memberEntities.get(id);

            // There are three cases. A stored online member is merged with the report. A stored
            // offline or null member is replaced whole and announced again. An absent id becomes a
            // new entity.
            if (me != null) {
                Member oldMember = me.member;
                logger.debug("update member {} to {}.", oldMember, newM);
                if (oldMember == null || oldMember.isOffLine) {
                    // When an offline member rejoins, the report is copied in whole and announced
                    // through addMemberEntity, because going offline already sent deleteMember.
                    me.member = newM.clone();
                    me.member.isOffLine = false;
                    addMemberEntity(newM, me);
                } else {
                    // Merges onto a clone of the stored member. id, ip, isControllable, token and
                    // isOffLine keep their stored values. The clone leaves oldMember unchanged for
                    // the comparison below.
                    Member updatedMember = oldMember.clone();
                    updatedMember.services = newM.services;
                    // A rank of 0 or below in the report keeps the stored rank.
                    if (newM.rank > 0) {
                        updatedMember.rank = newM.rank;
                    }
                    updatedMember.controlToken = newM.controlToken;
                    updatedMember.averageTime = newM.averageTime;
                    updatedMember.currentCount = newM.currentCount;
                    updatedMember.port = newM.port;
                    updatedMember.uriRoot = newM.uriRoot;
                    updatedMember.isTileWorker = newM.isTileWorker;
                    updatedMember.isSparkWorker = newM.isSparkWorker;
                    updatedMember.isLocalWorker = newM.isLocalWorker;
                    updatedMember.serviceToken = newM.serviceToken;
                    updatedMember.isConnectable = newM.isConnectable;
                    updatedMember.startupTime = newM.startupTime;
                    // Refreshing this time is what keeps DefaultFilter from expiring a member that
                    // is still reporting.
                    me.lastReporterTime = System.currentTimeMillis();
                    me.member = updatedMember;
                    memberEntities.put(id, me);

                    // 成员信息不同，或两者均可控且控制令牌不同时，通知监听者
                    if (!updatedMember.equals(oldMember) || !isSignificantChange(oldMember, updatedMember)) {
                        // Example: both members are controllable and their tokens are "x" and "y".
                        // isSignificantChange then returns false, so updateMember fires even if
                        // equals holds.
                        membersListener.updateMember(oldMember, updatedMember);
                    }
                }
            } else {
                logger.debug("add member {}.", newM);
                me = new MemberEntity();
                me.member = newM.clone();
                me.lastReporterTime = System.currentTimeMillis();
                addMemberEntity(newM, me);
            }
            // Applies in all three branches and undoes markOffline's flag. The static conflict
            // check then reruns on the current service list while the lock is still held.
            me.isTimeout = false;
            // 静态检测冲突标引
            staticCheck(getServiceInfos());
        } finally {
            memberLock.unlock();
        }
    }

    /*
     * 校验成员信息，并返回补全了IP、端口和有效服务列表的副本。
     */
    static Member normalizeMember(Member member) {
        // A null member, null id, empty uriRoot or unparsable uriRoot all throw
        // IllegalArgumentException. The last one wraps the MalformedURLException.
        if (member == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.MonitorUpdateArgumentMemberInfoNull.name()));
        }
        if (member.id == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.MonitorUpdateMemberInfoIdNull.name()));
        }
        if (StringUtils.isEmpty(member.uriRoot)) {
            throw new IllegalArgumentException();
        }
        // Works on a clone, so the caller's Member is never changed. Its services are replaced
        // below by copies.
        Member newM = member.clone();

        /*
         * 未指定的IP或端口从uriRoot中获取。
         */
        try {
            URL url = new URL(member.uriRoot);
            if (StringUtils.isEmpty(newM.ip)) {
                newM.ip = url.getHost();
            }
            // URL.getPort returns -1 when the URL has no explicit port, so a uriRoot without a
            // port leaves port at -1.
            if (newM.port <= 0) {
                newM.port = url.getPort();
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }

        // Null services become an empty array. Otherwise null entries and services missing a name,
        // protocol, type or address are dropped; for example, three services with one lacking an
        // address give two copies.
        if (newM.services == null) {
            newM.services = new ServiceInfo[0];
        } else {
            List<ServiceInfo> repairedList = new LinkedList<ServiceInfo>();
            for (ServiceInfo s : newM.services) {
                if (s != null && !StringUtils.isEmpty(s.name) && !StringUtils.isEmpty(s.protocol)
                        && !StringUtils.isEmpty(s.type) && !StringUtils.isEmpty(s.address)) {
                    repairedList.add(s.copy());
                }
            }
            newM.services = repairedList.toArray(new ServiceInfo[repairedList.size()]);
        }
        return newM;
    }

    private void addMemberEntity(Member newM, MemberEntity me) {
        // The entity is stored before the security check, so reauthorizeMembers can see it and
        // remove it.
        memberEntities.put(newM.id, me);
        if (!securityEnabled) {
            membersListener.addMember(newM);
        } else {
            // 如果已启用安全模式，则检测成员的Token是否合法
            boolean wasAuthorized = isAuthorized(newM);
            reauthorizeMembers();
            if (wasAuthorized && isAuthorized(newM)) {
                membersListener.addMember(newM);
            }
        }
    }

    private boolean isLocalAddress(String ip) {
        return localAddresses.contains(ip);
    }

    /**
     * Returns false only when both members are controllable and their control tokens differ,
     * meaning one is null and the other is not, or the two strings are unequal. Tokens "x" and "y"
     * give false; two null tokens give true; a non-controllable member always gives true.
     */
    private boolean isSignificantChange(Member oldMember, Member newMember) {
        boolean bothNull = (oldMember.controlToken == null && newMember.controlToken == null);
        boolean equals = (oldMember.controlToken != null && oldMember.controlToken.equals(newMember.controlToken));
        boolean needCompareControlToken = (oldMember.isControllable && newMember.isControllable);
        if (needCompareControlToken) {
            return bothNull || equals;
        }
        return true;
    }

    /**
     * 静态检测
     *
     * @param serviceInfos 所有集群标引
     */
    public void staticCheck(List<ServiceInfo> serviceInfos) {
        // Moves services whose name contains '_' out of the given list and passes them to
        // servicesContainer. The argument is changed in place, so callers must pass a mutable
        // list, as getServiceInfos does.
        List<ServiceInfo> conflictServices1 = new ArrayList<ServiceInfo>();
        IterableUtil.iterate(serviceInfos, new IterableUtil.ModifVisitor<ServiceInfo>() {
            @Override
            public boolean visit(Iterator<ServiceInfo> iterator, ServiceInfo current) {
                if (current.name.contains("_")) {
                    conflictServices1.add(current);
                    iterator.remove();
                }
                return false;
            }
        });
        servicesContainer.availableServicesChanged(null, conflictServices1);
        List<ServiceInfo> controversialInfoList = new ArrayList<ServiceInfo>();
        // StaticCheck compares each group's merged items with its merge base and writes into
        // contrastResult. Every non-empty result is collected.
        for (ClusteredServiceGroup serviceGroup : servicesContainer.getClusteredServiceGroups()) {
            List<ServiceInfo> controversialInfos = staticChecker.execute(contrastResult,
                    serviceGroup.mergedItems,
                    serviceGroup.mergeBase);
            if (controversialInfos != null && controversialInfos.size() > 0) {
                controversialInfoList.addAll(controversialInfos);
            }
        }
        // The new list replaces conflictServices and the old list is emptied. getServiceInfos uses
        // this list to mark same-named services invalid.
        List<ServiceInfo> controversialInfos = conflictServices;
        conflictServices = controversialInfoList;
        controversialInfos.clear();
    }

    /**
     * 更新指定的监听者信息。
     *
     * @param oldName 原监听者名称
     * @param li      被更新的监听者。
     * @return 监听者是否被更新过。
     */
    @Override
    public boolean update(String oldName, ListenerInfo li) {
        // Only the repository changes here. enabledListeners picks up the change at the next
        // ListenerTask run, up to 5 s later.
        return repository.update(oldName, li);
    }

    /**
     * 特定于集群的动态双标。
     *
     * @param request      请求
     * @param type              动态类型
     * @param instanceNames     实例名称
     * @param localServiceInfo  本地服务信息
     * @param maybeResultFileId 可能的结果Id
     */
    @Override
    public void addCheckItem(Request request, RequestType type, String[] instanceNames, ServiceInfo localServiceInfo, String maybeResultFileId) {
        // The key joins the instance names with commas, so {"a","b"} becomes "a,b". The Request is
        // kept and rewritten later by processCheckItem.
        checkItems.put(StringUtils.join(instanceNames, ','),
                new CheckItem(request, type, instanceNames, localServiceInfo, maybeResultFileId));
    }

    /**
     * 按实例名称查找服务信息
     */
    private List<ServiceInfo> getServiceInfosByNames(String[] names) {
        // Matches names exactly against the current getServiceInfos result. A name served at
        // several addresses gives several entries, in the order of the names array.
        List<ServiceInfo> services = new ArrayList<ServiceInfo>();
        List<ServiceInfo> serviceInfos = getServiceInfos();
        for (String name : names) {
            for (ServiceInfo info : serviceInfos) {
                if (info.name.equals(name)) {
                    services.add(info);
                }
            }
        }
        return services;
    }

    /**
     * A null type gives null, and processCheckItem then drops the item.
     */
    private AbstractResultContrast getContrastInstance(RequestType type) {
        if (type != null) {
            return ResultContrastFactory.getInstance(type);
        }
        return null;
    }

    /**
     * 处理一个待检测项，执行动态结果对比。
     */
    private void processCheckItem() {
        // Each timer tick handles at most one item, so at a 2 s period ten queued items take about
        // 20 s.
        CheckItem evt = checkItems.poll();
        if (evt == null) {
            return;
        }
        AbstractResultContrast resultcontrast = getContrastInstance(evt.type);
        // Image contrasts are requested as PNG; all others as JSON.
        MediaType type = MediaType.APPLICATION_JSON;
        if (resultcontrast instanceof ImageResultContrast) {
            type = MediaType.IMAGE_PNG;
        }
        if (resultcontrast == null) {
            return;
        }
        List<ServiceInfo> services = getServiceInfosByNames(evt.instances);

        // Items whose names match no current service are dropped without any comparison.
        if (services.size() == 0 || services.get(0) == null) {
            return;
        }
        ServiceInfo validService = evt.localServiceInfo;
        // The local service is added unless the list already holds it by equals, so the comparison
        // includes this node's instance.
        if (validService != null && !services.contains(validService)) {
            services.add(validService);
        }
        // Points the request at the first matched service. The text after "checkInstance",
        // starting at its slash, is appended to that address, so a ref ending
        // "/checkInstance/maps/m1" becomes address + "/maps/m1". Without the marker, the whole ref
        // is appended. The request is changed in place.
        String address = services.get(0).address;
        String resourceReference = evt.request.getResourceRef().toString();
        int index = resourceReference.indexOf("checkInstance/");
        if (index == -1) {
            resourceReference = address + resourceReference;
        } else {
            resourceReference = address + resourceReference.substring(index + "checkInstance".length());
        }
        evt.request.setResourceRef(resourceReference);

        List<ServiceInfo> conflictInfos = resultcontrast.execute(evt.request, type, services);
        String key = evt.key;
        // A non-null result, even an empty one, updates conflict tracking when it has entries and
        // deletes the stored dynamic result for the key. A null result stores the first and second
        // comparison results under the key, when there is a key.
        if (conflictInfos != null) {
            if (conflictInfos.size() > 0) {
                List<ServiceInfo> tempPreviousServices = new ArrayList<ServiceInfo>();
                tempPreviousServices.addAll(previousServices);
                for (ServiceInfo info : conflictInfos) {
                    // A newly conflicting name starts with a miss count of 1 and joins the list. A
                    // name that is already counted is neither added again nor reset.
                    if (!missCounts.containsKey(info.name)) {
                        missCounts.put(info.name, 1);
                        tempPreviousServices.add(info);
                    }
                }
                // Each previously flagged name missing from this round gets its miss count raised.
                // A name at 10 leaves the list and loses its count: flagged at 1, it reaches 10
                // after nine absent rounds and goes on the tenth. This runs only in rounds that
                // report at least one conflict.
                for (ServiceInfo info : previousServices) {
                    boolean contains = false;
                    for (ServiceInfo conflictInfo : conflictInfos) {
                        if (info.name.equals(conflictInfo.name)) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains && missCounts.containsKey(info.name)) {
                        int miss = missCounts.get(info.name);
                        missCounts.remove(info.name);
                        if (miss < 10) {
                            missCounts.put(info.name, miss + 1);
                        } else {
                            tempPreviousServices.remove(info);
                        }
                    }
                }
                // The list is built in a copy and then assigned in one step.
                previousServices = tempPreviousServices;
            }
            contrastResult.deleteDynamicContrastResult(key);
        } else if (key != null) {
            // Null from execute keeps the contrast's own first and second results for later lookup
            // under the result key.
            List firstContrastResults = resultcontrast.getFirstContrastResults();
            List secondContrastResults = resultcontrast.getSecondContrastResults();
            contrastResult.updateContrastResults(key, firstContrastResults, secondContrastResults, true);
        }
    }

    /**
     * 删除指定的监听者信息。
     */
    @Override
    public boolean remove(ListenerInfo listenerInfo) {
        // As with add and update, the removal reaches enabledListeners only at the next listener
        // refresh.
        return repository.remove(listenerInfo.name);
    }

    /**
     * 标记指定成员为下线状态，清空其服务列表并通知监听者。
     */
    @Override
    public boolean offline(String id) {
        // Returns false only for an unknown id. The entity stays and its stored Member is changed
        // in place. deleteMember fires only on the first change to offline, and a later update
        // with the same id brings it back through the rejoin branch.
        logger.debug("offline member with id:{}", id);
        MemberEntity me = memberEntities.get(id);

        if (me == null) {
            return false;
        }

        Member oldM = me.member;
        if (oldM != null && !oldM.isOffLine) {
            logger.debug("offline member:{}.", oldM);
            oldM.isOffLine = true;
            oldM.services = new ServiceInfo[0];
            oldM.isConnectable = false;
            membersListener.deleteMember(oldM);
        }
        return true;
    }

    /**
     * 删除指定成员的注册信息
     */
    @Override
    public boolean remove(String id) {
        logger.debug("remove member with id:{}", id);
        // Drops the entity and its clusterService mapping. deleteMember fires whether or not the
        // member was already offline.
        MemberEntity me = memberEntities.remove(id);

        if (me == null) {
            return false;
        }

        membersListener.deleteMember(me.member);
        clusterServices.remove(id);
        return true;
    }

    /**
     * 增加一个新的监听者。
     */
    @Override
    public boolean add(ListenerInfo listenerInfo) {
        // Stored in the repository; it appears in getServiceInfos after the next listener refresh.
        return repository.add(listenerInfo);
    }

    /**
     * 返回所有未被屏蔽的服务列表。
     *
     * @return 服务列表
     */
    @Override
    public List<ServiceInfo> getServiceInfos() {
        // Includes controllable members' services.
        return getServiceInfos(true);
    }

    /**
     * @return 存在潜在错误的服务列表
     */
    @Override
    public List<ControversialInfo> getControversialInfos() {
        return contrastResult.getControversialInfos();
    }

    /**
     * 获取所有服务
     *
     * @param returnControllableService 当returnControllableService为true时返回所有服务，否者只返回非Controllable实例的服务
     */
    @Override
    public List<ServiceInfo> getServiceInfos(boolean returnControllableService) {
        // Skips members that are timed out, unauthorized or offline, and controllable ones when
        // asked. Services are deduplicated by address with the first one kept; ConcurrentHashMap
        // order is not defined, so which member wins a shared address is not fixed.
        List<ServiceInfo> result = new ArrayList<ServiceInfo>();
        //已加入的服务地址，用于去重
        Set<String> allAddressSet = new HashSet<String>();
        // Locks on the map object itself; update and reauthorizeMembers use memberLock instead.
        synchronized (memberEntities) {
            for (Map.Entry<String, MemberEntity> entry : memberEntities.entrySet()) {
                MemberEntity me = entry.getValue();
                if (!me.isTimeout && isAuthorized(me.member) && !me.member.isOffLine
                        && !(me.member.isControllable && !returnControllableService)
                        && (me.member.services != null)) {
                    for (ServiceInfo service : me.member.services) {
                        if (!allAddressSet.contains(service.address)) {
                            allAddressSet.add(service.address);
                            ServiceInfo clone = service.copy();
                            // A service with rank 0 takes its member's rank; for example, rank 0
                            // on a member of rank 5 gives 5.
                            if (clone.rank == 0) {
                                clone.rank = me.member.rank;
                            }
                            ServiceInfo copy = clone;
                            // The copy stays valid unless its name appears in the static conflict
                            // list or the dynamically flagged list.
                            copy.isValid = true;
                            invalidateDuplicates(copy, conflictServices);
                            if (copy.isValid) {
                                invalidateDuplicates(copy, previousServices);
                            }
                            result.add(copy);
                        }
                    }
                }
            }
        }
        // Listener services come after member services and are skipped when a member service
        // already holds the address.
        synchronized (enabledListeners) {
            for (ListenerInfo li : enabledListeners) {
                ServiceInfo serviceInfo = li.toServiceInfo();
                if (!allAddressSet.contains(serviceInfo.address)) {
                    allAddressSet.add(serviceInfo.address);
                    result.add(serviceInfo);
                }
            }
        }
        return result;
    }

    /**
     * Any name match marks the copy invalid; this method never sets it back to true.
     */
    private void invalidateDuplicates(ServiceInfo copy, List<ServiceInfo> list) {
        for (ServiceInfo other : list) {
            if (other.name != null && copy.name != null && other.name.equals(copy.name)) {
                copy.isValid = false;
            }
        }
    }

    /**
     * 判断指定的成员是否通过集群令牌验证。如果是非安全模式，一律返回true。
     * 如果是安全模式，按授权情况返回值，未记录授权的成员返回false。
     */
    @Override
    public boolean isAuthorized(Member m) {
        // In security mode, an id that authorizations does not know counts as unauthorized.
        if (!isSecurityEnabled()) {
            return true;
        } else if (authorizations.containsKey(m.id)) {
            return authorizations.get(m.id);
        } else {
            return false;
        }
    }

    /**
     * 返回当前所有的监听者信息
     *
     * @return 监听者列表
     */
    @Override
    public List<ListenerInfo> getListenerInfos() {
        // Returns null when no repository has been set.
        if (repository != null) {
            return this.repository.getListeners();
        }
        return null;
    }

    /**
     * 取消监控。停止所有定时器并清除中间状态
     */
    @Override
    public void destroy() {
        // Members are cleared without deleteMember events. authorizations and clusterServices are
        // not touched by clearState.
        cancelTimers();
        clearState();
    }

    private void cancelTimers() {
        started = false;

        if (listenerTask != null) {
            // With the flag false, a run that is already in progress or already dispatched skips
            // the refresh.
            listenerTask.setFlag(false);
            listenerTask.cancel();
            listenerTask = null;
        }
        if (listenerTimer != null) {
            listenerTimer.cancel();
            listenerTimer = null;
        }

        if (monitorTask != null) {
            monitorTask.cancel();
            monitorTask = null;
        }
        if (monitorTimer != null) {
            monitorTimer.cancel();
            monitorTimer = null;
        }

        if (dynamicCheckTask != null) {
            dynamicCheckTask.cancel();
            dynamicCheckTask = null;
        }
        if (dynamicCheckTimer != null) {
            dynamicCheckTimer.cancel();
            dynamicCheckTimer = null;
        }
    }

    /**
     * 清除中间状态。
     */
    private void clearState() {
        // Empties the registries and conflict tracking, and asks contrastResult to release its own
        // state.
        enabledListeners.clear();
        memberEntities.clear();
        checkItems.clear();
        previousServices.clear();
        conflictServices.clear();
        missCounts.clear();
        contrastResult.destroy();
    }

    /**
     * 集群状态
     */
    @Override
    public ClusterStatus getClusterStatus() {
        // Sums currentCount and the count-weighted averageTime over all members, offline ones
        // included. Example: 2 requests at 100 and 6 at 200 give 1400 / 8 = 175. With no members
        // or a total count of 0, the new ClusterStatus is returned as built.
        ClusterStatus clusterStatus = new ClusterStatus();
        int currentCount = 0;
        long averageTime = 0;
        List<Member> members = getMembers();
        if (members.size() == 0) {
            return clusterStatus;
        }
        int activeMemberCount = 0;
        for (Member member : members) {
            currentCount += member.currentCount;
            averageTime += member.averageTime * member.currentCount;
            if (!member.isOffLine) {
                activeMemberCount++;
            }
        }
        if (currentCount == 0) {
            return clusterStatus;
        }
        clusterStatus.activeMemberCount = activeMemberCount;
        clusterStatus.currentCount = currentCount;
        clusterStatus.averageTime = averageTime / currentCount;
        return clusterStatus;
    }

    @Override
    public boolean isAllowStartWorker() {
        ClusterStatus clusterStatus = getClusterStatus();
        // Counts the agents that are still starting a worker.
        int count = Collections.frequency(agentStatuses.values(), AgentWorkerStatus.STARTING);
        int averageCount;
        if (clusterStatus.activeMemberCount > 0) {
            // Integer division: 7 requests over 2 active members give 3.
            averageCount = clusterStatus.currentCount / clusterStatus.activeMemberCount;
        } else {
            averageCount = clusterStatus.currentCount;
        }
        // A start is refused when the average time is below maxTime and the per-member count is
        // below maxCount, or when the starting agents have reached the threshold. The limits come
        // from ClusterStatus as constructed, since nothing here sets them.
        logger.debug("Agent Threshold: maxCount-" + clusterStatus.maxCount + ", minCount-" + clusterStatus.minCount);
        logger.debug("Current ClusterStatus1: averageCount-" + averageCount + ", currentCount-" + clusterStatus.currentCount);
        logger.debug("Current ClusterStatus2: count-" + count + ", WorkerThreshold-" + getWorkerThreshold(clusterStatus));
        //平均时间和平均请求数均未达到阈值，或正在启动的Worker已达到阈值时，不允许启动Worker
        if (clusterStatus.averageTime < clusterStatus.maxTime && averageCount < clusterStatus.maxCount
                || count >= getWorkerThreshold(clusterStatus)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isAllowStopWorker() {
        ClusterStatus clusterStatus = getClusterStatus();
        int count = Collections.frequency(agentStatuses.values(), AgentWorkerStatus.STOPPING);
        // A stop is allowed only when the total count is at most minCount, the average time is at
        // most minTime, and no agent is stopping.
        if (clusterStatus.currentCount > clusterStatus.minCount
                || clusterStatus.averageTime > clusterStatus.minTime
                || count >= 1) {
            return false;
        }
        return true;
    }

    /**
     * 计算可以启动的Worker数量阈值
     */
    private int getWorkerThreshold(ClusterStatus clusterStatus) {
        // Example: averageTime 250, maxTime 100 and 4 members give ceil 3, so 12 - 4 = 8.
        // averageTime 100 gives ceil 1, then 4 + 1 = 5, so 5 - 4 = 1.
        if (clusterStatus.maxTime > 0 && clusterStatus.averageTime >= clusterStatus.maxTime) {
            int startingCount = getMembers().size();//集群中的成员数
            // 向上取整
            int ceil;
            int workerThreshold;
            ceil = (int) Math.ceil(clusterStatus.averageTime * 1.0 / clusterStatus.maxTime);
            workerThreshold = ceil * startingCount;
            if (clusterStatus.averageTime == clusterStatus.maxTime) {
                workerThreshold = workerThreshold + 1;
            }
            workerThreshold = workerThreshold - startingCount;
            return workerThreshold;
        }
        // When maxTime is not positive or the average is below it, Integer.MAX_VALUE means the
        // starting count never blocks.
        return Integer.MAX_VALUE;
    }

    /**
     * 定时器任务类，循环检测失效的服务成员
     */
    private class MonitorTask extends TimerTask {
        @Override
        public void run() {
            checkMemberTimeouts();
        }
    }

    private boolean hasAddress(String address) {
        // Only null counts as missing; an empty address passes.
        return address != null;
    }

    /**
     * 检测超时成员
     */
    void checkMemberTimeouts() {
        // Expired entities are collected first, so the network probes in handleTimeout, which may
        // remove entries, run after the iteration ends.
        List<MemberEntity> deletes = new LinkedList<MemberEntity>();
        for (ConcurrentMap.Entry<String, MemberEntity> entry : memberEntities.entrySet()) {
            MemberEntity memberEntity = entry.getValue();
            Member member = memberEntity.member;
            // Offline members are skipped, so they are not probed again. Entities with a null
            // member are collected, but handleTimeout ignores them.
            if ((member == null || !member.isOffLine)
                    && filter.isExpired(memberEntity)) {
                logger.debug("member {} is timeout,maybe.we'll ensure that later.", member);
                deletes.add(memberEntity);
            }
        }

        for (MemberEntity me : deletes) {
            handleTimeout(me);
        }
    }

    private void handleTimeout(MemberEntity me) {
        if (me == null || me.member == null) {
            return;
        }
        // A null uriRoot, or one without '/', is marked offline without a probe.
        String uriRoot = me.member.uriRoot;
        if (uriRoot == null) {
            markOffline(me);
            return;
        }
        int endIndex = uriRoot.lastIndexOf('/');
        if (endIndex == -1) {
            markOffline(me);
            return;
        }
        // Drops the last path segment, so a path ending "/a/services/b" gives the base
        // "/a/services".
        String baseUrl = uriRoot.substring(0, endIndex);
        try {
            // 从/member/reporterenabled获取该服务成员的状态
            ReporterState reporterState = reporterClient.getReporterState(baseUrl, me.member.id);
            switch (reporterState) {
                /*
                 * 服务成员运行中。
                 */
                case ENABLED:
                    // Resetting the time gives the member a full new timeout window.
                    me.isTimeout = false;
                    me.lastReporterTime = System.currentTimeMillis();
                    break;
                /*
                 * 服务成员的心跳上报功能不可用。
                 */
                case DISABLED:
                    markOffline(me);
                    break;
                /*
                 * 其所在Agent上不存在该成员（返回404）。
                 */
                case NOTEXIST:
                    // An agent answering 404 has no such member, so the entity and its
                    // clusterService mapping are removed.
                    remove(me.member.id);
                    break;
            }
        } catch (IOException e) {
            logger.debug("member {} is disconnected, error message is {}.", me.member.id, e.getMessage());
            // 网络中断或者所在Agent无法访问
            markOffline(me);
        }
    }

    private void markOffline(MemberEntity me) {
        // Changes the stored member in place. isTimeout hides it from getServiceInfos until the
        // next update.
        me.member.isOffLine = true;
        me.member.services = new ServiceInfo[0];
        me.isTimeout = true;
        membersListener.deleteMember(me.member);
    }

    /**
     * 定期刷新已启用的监听者列表
     */
    private class ListenerTask extends TimerTask {

        /**
         * Once cleared, the remaining scheduled runs do nothing until restartListenerTimer creates
         * a new task.
         */
        private boolean running = true;

        public ListenerTask() {
        }

        public void setFlag(boolean flag) {
            this.running = flag;
        }

        @Override
        public void run() {
            if (running) {
                try {
                    // The list is rebuilt under the monitor that getServiceInfos also holds, so
                    // readers never see it half filled.
                    synchronized (enabledListeners) {
                        enabledListeners.clear();
                        for (ListenerInfo listener : repository.getListeners()) {
                            // Keeps only listeners that are enabled and have a non-null address.
                            if (listener.enabled && hasAddress(listener.address)) {
                                enabledListeners.add(listener);
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    logger.debug(e.getMessage(), e);
                    running = false; // Stop周期任务
                }
            }
        }
    }

    /**
     * Runs processCheckItem on each tick. RuntimeExceptions are caught because an uncaught
     * exception in a java.util.Timer task ends the timer thread and stops every later run.
     */
    private class DynamicCheckTask extends TimerTask {
        public DynamicCheckTask() {
        }

        @Override
        public void run() {
            try {
                processCheckItem();
            } catch (RuntimeException e) {
                logger.debug(e.getMessage(), e.getCause());
            }
        }
    }

    /**
     * 设置是否启动安全模式
     */
    @Override
    public void setSecurityEnabled(boolean securityEnabled) {
        // Turning security on checks every member at once. Turning it off makes isAuthorized true
        // for all members but leaves authorizations as they are.
        this.securityEnabled = securityEnabled;
        reauthorizeMembers();
    }

    /**
     * 判断并更新memberEntities的成员信息，只有认证通过的成员才会被保留，权限更新
     */
    private void reauthorizeMembers() {
        // With security off, members are left as they are.
        if (!securityEnabled) {
            return;
        }
        memberLock.lock();
        try {
            IterableUtil.iterate(memberEntities.entrySet(), new IterableUtil.ModifVisitor<Map.Entry<String, MemberEntity>>() {
                @Override
                public boolean visit(Iterator<Map.Entry<String, MemberEntity>> iterator, Map.Entry<String, MemberEntity> current) {
                    // An accepted member is authorized. A rejected member is removed from the map
                    // before unauthorize, so setAuthorization finds no entity there, and the
                    // explicit deleteMember below sends exactly one event.
                    Member m = current.getValue().member;
                    // Token认证没有通过，并且不是本机ip，则移除该成员并取消授权。
                    if (authenticateToken(m.token) || isLocalMember(m)) {
                        authorize(m.id);
                    } else {
                        iterator.remove();
                        unauthorize(m.id);
                        membersListener.deleteMember(m);
                    }
                    return false;
                }

                private boolean isLocalMember(Member m) {
                    // Membership is judged only by the member's ip against localAddresses.
                    return isLocalAddress(m.ip);
                }
            });
        } finally {
            memberLock.unlock();
        }
    }

    @Override
    public boolean isSecurityEnabled() {
        return securityEnabled;
    }

    /**
     * 设置集群令牌
     */
    @Override
    public void setToken(String token) {
        this.token = token;
        // A new token rechecks every member at once; those that no longer match and are not local
        // are removed.
        reauthorizeMembers();
    }

    @Override
    public String getToken() {
        return token;
    }

    /**
     * 判断私有令牌是否合法
     */
    @Override
    public boolean authenticateToken(String token) {
        // null表示不启用token控制
        return !securityEnabled || this.token == null || this.token.equals(token);
    }

    /**
     * 成员动态更新记录类
     */
    static class MemberEntity {
        /**
         * 成员详细信息，包括id，ip，port，位置等
         */
        public Member member;
        /**
         * 上一次更新的时间
         */
        public volatile long lastReporterTime;
        /**
         * 如果为true表示已经超时
         */
        public volatile boolean isTimeout = false;
    }

    /**
     * A pending dynamic check: the names to compare, the request to replay, the contrast type, an
     * optional local service, and the key under which comparison results are stored.
     */
    private static class CheckItem {
        public String[] instances;
        public Request request;
        public RequestType type;
        public ServiceInfo localServiceInfo;
        //如果可能是结果映射的服务的话，保存结果Id
        public String key;

        public CheckItem(Request request, RequestType type, String[] instances, ServiceInfo localServiceInfo, String key) {
            this.request = request;
            this.type = type;
            // The array is copied, so later changes by the caller do not reach the queued item.
            this.instances = Arrays.copyOf(instances, instances.length);
            this.localServiceInfo = localServiceInfo;
            this.key = key;
        }
    }

    /**
     * 当集群成员发生变化时调用的监听器
     */
    private static class ClusterMembersChangeListener implements ClusterMembersListener {

        /**
         * Events are forwarded to this delegate, to which addListener attaches each registered
         * listener.
         */
        private ClusterMembersListener delegate = SimpleEventHelper.createDelegate(ClusterMembersListener.class);

        /**
         * 增加集群中成员增加、删除及更新的监听器
         */
        public void addListener(ClusterMembersListener listener) {
            if (listener != null) {
                SimpleEventHelper.addListener(delegate, listener);
            }
        }

        /**
         * 集群成员增加时需要调用的函数
         */
        @Override
        public void addMember(Member newMember) {
            // Null members are ignored; updateMember needs both arguments non-null.
            if (newMember != null) {
                delegate.addMember(newMember);
            }
        }

        /**
         * 删除集群成员时需要调用的函数
         */
        @Override
        public void deleteMember(Member deletedMember) {
            if (deletedMember != null) {
                delegate.deleteMember(deletedMember);
            }
        }

        /**
         * 更新集群成员时需要调用的函数
         */
        @Override
        public void updateMember(Member originMember, Member newMember) {
            if (originMember != null && newMember != null) {
                delegate.updateMember(originMember, newMember);
            }
        }

    }

    /*
     * 判断成员实体是否已过期。
     */
    static abstract class MemberEntityFilter {
        /**
         * Called by checkMemberTimeouts; a true result triggers a reporter probe.
         */
        abstract boolean isExpired(MemberEntity memberEntity);
    }

    /*
     * 距上次上报的时间超过超时时间即视为过期
     */
    static class DefaultFilter extends MemberEntityFilter {

        private long timeout;

        DefaultFilter(long timeout) {
            this.timeout = timeout;
        }

        @Override
        boolean isExpired(MemberEntity memberEntity) {
            // Example: a last report 5000 ms ago with a 3000 ms timeout gives expired.
            long timeCurrent = System.currentTimeMillis() - memberEntity.lastReporterTime;
            // The entity whose id equals Tool.getServerSign() never expires, so this server never
            // probes itself.
            if (memberEntity.member != null && StringUtils.equals(memberEntity.member.id, Tool.getServerSign())) {
                // 当前服务器自身不会过期
                return false;
            }
            return timeCurrent > timeout;
        }

    }

    class MemberReporterInfoClient {

        /*
         * 调用成员所在Agent的REST接口，查询该成员的心跳上报状态。
         */
        ReporterState getReporterState(String baseUrl, String memberId) throws IOException {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            StringBuilder sb = new StringBuilder();
            // Everything from the last "/services" onward is cut, so base "/a/services" queries
            // "/a/member/reporterenabled.json".
            int serviceIndex = baseUrl.lastIndexOf("/services");
            if (serviceIndex > -1) {
                sb.append(baseUrl.substring(0, serviceIndex));
            } else {
                sb.append(baseUrl);
            }
            sb.append("/member/reporterenabled.json");
            //成员注册时带有clusterService的，附加该参数
            String clusterService = clusterServices.get(memberId);
            // A clusterService recorded through update(Member, String) is sent URL-encoded as a
            // query parameter.
            if (StringUtils.isNotEmpty(clusterService)) {
                sb.append("?clusterService=");
                sb.append(URLEncoder.encode(clusterService, "utf-8"));
            }
            try {
                URL url = new URL(sb.toString());
                connection = (HttpURLConnection) url.openConnection();
                // Waits at most 10 s to connect and 3 s to read; either timeout surfaces as an
                // IOException to handleTimeout.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(3000);
                connection.connect();
                // A 404 means the agent does not have this member.
                if (HttpURLConnection.HTTP_NOT_FOUND == connection.getResponseCode()) {
                    return ReporterState.NOTEXIST;
                }
                inputStream = connection.getInputStream();
                // The body is compared without trimming, so "true" followed by a newline is not a
                // match and falls through to DISABLED.
                String result = IOUtils.toString(inputStream, Charset.defaultCharset());
                if ("true".equalsIgnoreCase(result)) {
                    return ReporterState.ENABLED;
                } else if ("false".equalsIgnoreCase(result)) {
                    return ReporterState.DISABLED;
                } else {
                    logger.debug("MemberReporterInfoClient.getReporterState of url {} return {}", url.toString(), result);
                    return ReporterState.DISABLED;
                }
            } finally {
                if (inputStream != null) {
                    IOUtils.closeQuietly(inputStream);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * ENABLED refreshes the member, DISABLED marks it offline, and NOTEXIST removes it.
     */
    enum ReporterState {
        ENABLED,
        DISABLED,
        NOTEXIST
    }

}
