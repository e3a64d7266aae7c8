/*
 * Tracks cluster members that report themselves through update, stamping each with its latest
 * report time, and publishes the live, authorized ones as one merged list of services. One shared
 * instance holds all state: a members map guarded by membersLock, a host-name-to-IP cache, an
 * authorization map, and a listeners list refreshed from a ListenerInfoRepository under its own
 * monitor. start runs a daemon timer whose MonitorTask drops members silent longer than timeout,
 * and restarts a second timer that copies enabled listeners from the repository. stop cancels both
 * timers and clears members, after which start may be called again. getServiceInfos merges member
 * services with listener entries, de-duplicated by address.
 */
package com.torrerio.services.cluster;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.resource.Resource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public final class Monitor {

	/**
	 * Created eagerly; the constructor is protected, but getInstance always returns this one
	 * object.
	 */
	private static Monitor instance = new Monitor();
	private static final String monitorTimerName = "monitor-timer-";
	private static final String listenerTimerName = "listener-timer-";
	/**
	 * Read only inside start, so a value given to setInterval applies from the next start.
	 */
	private long interval = 10 * 1000;// ms
	private boolean started;
	// 主机名与解析得到的IP地址的对应关系
	private Map<String, String> resolvedHostNames = new HashMap<String, String>();
	private Timer monitorTimer;
	/**
	 * Initial tasks exist so start and restartListenerTimer can always cancel them before creating
	 * replacements.
	 */
	private MonitorTask monitorTask = new MonitorTask();
	private ListenerTask listenerTask = new ListenerTask();
	private ReentrantLock membersLock = new ReentrantLock();
	// 成员监听失效的最长时间 ,默认为10秒.
	private long timeout = 10 * 1000;
	private ListenerInfoRepository repository = null;

	/**
	 * 设置监听信息仓库
	 * @param repository
	 */
	public void setRepository(ListenerInfoRepository repository) {
		this.repository = repository;
		// Setting a repository recreates the listener timer at once, even before start; passing
		// null cancels the timer and leaves none.
		this.restartListenerTimer();
	}

	/**
	 * 成员信息及其最后上报时间
	 */
	private static class MemberEntity {
		public Member member;
		/**
		 * Milliseconds from System.currentTimeMillis; update stores a fresh entity on every
		 * report, which resets this value.
		 */
		public long lastReporterTime;
	}

	public static Monitor getInstance() {
		return instance;
	}

	protected Monitor() {
	}

	private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	LocLogger logger = locLoggerFactory.getLocLogger(getClass());
	private ResourceManager resourceManager = new ResourceManager(
		"resource/cluster");

	// Map<成员id，成员信息>
	private Map<String, MemberEntity> members = new HashMap<String, MemberEntity>();
	private List<ListenerInfo> listeners = new ArrayList<ListenerInfo>();
	// 同步负载均衡信息的定时器
	private Timer listenerTimer = null;
	/**
	 * Refresh period in ms; the first scheduled refresh comes a fixed 10 seconds after the
	 * immediate run in restartListenerTimer.
	 */
	private long listenerPeriod = 5 * 1000;
	// 存储是否允许加入成员
	private Map<String, Boolean> authorizedMembers = new HashMap<String, Boolean>();
	// 是否进行安全认证.
	private boolean securityEnabled = false;
	//验证身份的Token.
	private String token;

	/**
	 * 授权成员.
	 * 
	 * @param memberId
	 */
	public void authorize(String memberId) {
		this.authorizedMembers.put(memberId, true);
	}

	/**
	 * 去除成员的授权(设置该成员id为未授权)
	 * 
	 * @param memberId
	 */
	public void unauthorize(String memberId) {
		this.authorizedMembers.put(memberId, false);
	}

	/**
	 * 获取当前成员.
	 * 
	 * @return List<Member>
	 */
	public List<Member> getMembers() {
		// Reads the map without membersLock and without an expiry filter, so members not yet swept
		// by MonitorTask are included.
		List<Member> members = new ArrayList<Member>();
		for (Map.Entry<String, MemberEntity> entry : this.members.entrySet()) {
			members.add(entry.getValue().member);
		}
		return members;
	}

	/**
	 * 启动监控,包含定时同步负载均衡信息的Timer启动
	 * 
	 * @throws IllegalStateException
	 *             当已经运行时抛出 .
	 */
	public void start() {
		if (this.started)
			throw new IllegalStateException(this.resourceManager
					.getMessage(Resource.MonitorNotstartyet.name()));
		if (this.monitorTask != null)
			this.monitorTask.cancel();
		if (this.monitorTimer != null)
			this.monitorTimer.cancel();

		// Daemon timer, so it does not keep the JVM alive on its own.
		this.monitorTimer = new Timer(monitorTimerName, true);
		this.monitorTask = new MonitorTask();
		// One sweep runs synchronously on the calling thread; scheduled sweeps then start after
		// one interval.
		this.monitorTask.run();
		this.monitorTimer.schedule(this.monitorTask, interval, interval);

		// 启动同步负载均衡信息的Timer
		this.restartListenerTimer();

		this.started = true;
	}

	/**
	 * 重启负载均衡同步Timer.
	 */
	private void restartListenerTimer() {
		// A cancelled TimerTask can never be scheduled again, so a new ListenerTask is created
		// whenever a repository is present.
		if (this.listenerTask != null) {
			this.listenerTask.cancel();
		}
		if (this.listenerTimer != null) {
			this.listenerTimer.cancel();
			this.listenerTimer = null;
		}
		if (this.repository != null) {
			this.listenerTimer = new Timer(listenerTimerName, true);
			this.listenerTask = new ListenerTask();
			this.listenerTask.run();
			this.listenerTimer.schedule(this.listenerTask, 1000 * 10,
					this.listenerPeriod);
		}
	}

	/**
	 * 停止监控
	 */
	public void stop() {
		logger.debug("Monitor::stop()");
		this.started = false;
		this.resetAll();
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * 更新成员信息.
	 * 
	 * @param mt
	 *            成员参数
	 */
	public void update(Member mt) {
		if (mt == null) {
			throw new IllegalArgumentException(this.resourceManager
					.getMessage(Resource.MonitorUpdateArgumentMemberInfoNull
							.name()));
		}

		if (mt.id == null) {
			throw new IllegalArgumentException(this.resourceManager
					.getMessage(Resource.MonitorUpdateMemberInfoIdNull.name()));
		}

		if (mt.services == null) {
			throw new IllegalArgumentException(this.resourceManager
					.getMessage(Resource.MonitorUpdateMemberInfoServicesNull
							.name()));
		}

		// For a known id the stored Member is reused: rank is overwritten only by a positive
		// value, so a report with rank 0 keeps the earlier rank. For a new id the argument object
		// itself is stored.
		MemberEntity me = this.members.get(mt.id);
		Member thisNewMember = null;
		if (me != null) {
			thisNewMember = me.member;
			if (mt.rank > 0) {
				thisNewMember.rank = mt.rank;
			}
			thisNewMember.id = mt.id;
			thisNewMember.services = mt.services;
		} else {
			thisNewMember = mt;
		}
		this.membersLock.lock();
		try {
			String id = thisNewMember.id;
			// A new entity is built on every report so lastReporterTime is always the time of this
			// call.
			me = new MemberEntity();
			me.member = thisNewMember;
			me.lastReporterTime = System.currentTimeMillis();
			// An empty services array removes the member, acting as a deregistration.
			if ((thisNewMember.services != null)
					&& (thisNewMember.services.length != 0)) {

				// Only the first service's address is used to find the member's host.
				String serverAddress = thisNewMember.services[0].address;
				URL url = null;
				try {
					url = new URL(serverAddress);
				} catch (MalformedURLException ex) {
					url = null;
				}

				// An address that is not a valid URL skips resolution and auto-authorization, but
				// the member is still stored.
				if (url != null) {
					String hostName = url.getHost();
					String localHostIP = Tool.getLocalHostIP();
					String memberIP = this.resolvedHostNames.get(hostName);
					// Results are cached per host name; when resolution fails the host name itself
					// is cached, so it is never retried.
					if (memberIP == null) {
						try {
							Tool.getLocalNetAddress();
							memberIP = InetAddress.getByName(hostName)
									.getHostAddress();
						} catch (UnknownHostException ex) {
							memberIP = hostName;
						}

						this.resolvedHostNames.put(hostName, memberIP);
					}

					if ((!this.authorizedMembers.containsKey(id)) && (memberIP
							.equalsIgnoreCase(localHostIP)
							|| hostName.equalsIgnoreCase(localHostIP)
							|| hostName.equals("127.0.0.1")
							|| hostName.equals("localhost"))) {
						this.authorizedMembers.put(id, true);
					}
				}

				this.members.put(id, me);
			} else {
				this.members.remove(id);
			}
		} finally {
			this.membersLock.unlock();
		}
	}

	/**
	 * 添加更新监听信息
	 * @param serviceId 服务ID
	 * @param listenerInfo 相应监听信息
	 * @return 返回是否更新成功
	 */
	public boolean update(String serviceId,ListenerInfo listenerInfo){
		// Changes reach the listeners list only at the next ListenerTask run.
		return this.repository.update(serviceId, listenerInfo);
	}

	/**
	 * 移除监听信息
	 * @param listenerInfo 监听信息
	 * @return 返回是否移除成功
	 */
	public boolean remove(ListenerInfo listenerInfo){
		return this.repository.remove(listenerInfo.name);
	}

	/**
	 * 添加监听信息
	 * @param listenerInfo 监听信息
	 * @return 返回是否添加成功
	 */
	public boolean add(ListenerInfo listenerInfo){
		return this.repository.add(listenerInfo);
	}

	/**
	 * 获取监视器服务阵列.
	 * 
	 * @return 一个服务的集合
	 */
	public List<ServiceInfo> getServiceInfos() {
		// serviceAddress records emitted addresses, so the first occurrence wins, member services
		// before listeners.
		List<ServiceInfo> services = new ArrayList<ServiceInfo>();
		List<String> serviceAddress = new ArrayList<String>();

		this.membersLock.lock();
		try {
			for (Map.Entry<String, MemberEntity> entry : members.entrySet()) {
				MemberEntity me = entry.getValue();
				if ((!(isMemberExpired(me))) && isMemberAuthorized(me)) {
					for (ServiceInfo service : me.member.services) {
						if ((!(serviceAddress.contains(service.address)))) {
							if (isValidAddress(service.address)) {
								serviceAddress.add(service.address);
								ServiceInfo newService = service.copy();
								// A service with rank 0 takes its member's rank; the value is set
								// on the result of copy(), not on the stored service.
								if (newService.rank == 0)
									newService.rank = me.member.rank;
								services.add(newService);
							}
						}
					}
				}
			}
		} finally {
			this.membersLock.unlock();
		}
		// 同步负载均衡信息添加
		synchronized (this.listeners) {
			//将监听信息转化为服务的基本信息添加到服务信息中。
			for (ListenerInfo listener : this.listeners) {
				ServiceInfo serviceInfo = listener.toServiceInfo();
				if (!serviceAddress.contains(serviceInfo.address)){
					serviceAddress.add(serviceInfo.address);
					services.add(serviceInfo);
				}
			}
		}

		return services;
	}

	// 成员是否被授权
	private boolean isMemberAuthorized(MemberEntity me) {
		// With security off every member passes; with it on, only ids mapped to true pass.
		if (!isSecurityEnabled()) {
			return true;
		}
		return (authorizedMembers.containsKey(me.member.id) ? authorizedMembers
				.get(me.member.id) : false);
	}

	/**
	 * 获取同步负载均衡信息
	 * @return 监听信息集合
	 */
	public List<ListenerInfo> getListenerInfos() {
		// Callers must handle null when no repository has been set.
		if(this.repository!=null){
			return this.repository.getListeners();
		}else{
			return null;
		}
	}

	private class MonitorTask extends TimerTask {

		@Override
		public void run() {
			// Ids are collected first and removed afterwards, because removing from a HashMap
			// while iterating its entrySet throws ConcurrentModificationException.
			List<String> expiredMembersId = new ArrayList<String>();
			Monitor.this.membersLock.lock();
			try {
			for (Map.Entry<String, MemberEntity> entry : Monitor.this.members
					.entrySet()) {
				if (Monitor.this.isMemberExpired(entry.getValue()))
					expiredMembersId.add(entry.getKey());
			}

			for (String memberId : expiredMembersId) {
				Monitor.this.members.remove(memberId);
			}
			} finally {
				Monitor.this.membersLock.unlock();
			}
		}

	}

	private class ListenerTask extends TimerTask {

		private boolean running;

		public ListenerTask() {
			this.running = true;
		}

		public void setFlag(boolean f) {
			this.running = f;
		}

		@Override
		public void run() {
			// Once running is false every later run does nothing; a RuntimeException during the
			// refresh clears it, and only a new task from restartListenerTimer resumes refreshing.
			// The list is cleared before fetching, so after a failure it may be empty or partly
			// filled.
			if (running) {
				try {
					synchronized (listeners) {
						listeners.clear();
						List<ListenerInfo> infos = repository.getListeners();
						for (ListenerInfo info : infos) {
							// 确保监听可用且监听的地址不为空
							if (info.enabled && Monitor.this.isValidAddress(info.address)) {
								listeners.add(info);
							}
						}
					}
				} catch(RuntimeException e) {
					logger.debug(e.getMessage(), e);
					this.running = false;
				}
			}
		}

	}

	/**
	 * 重置阵列,清空所有成员
	 */
	private void resetAll() {
		if (this.listenerTimer != null) {
			this.listenerTimer.cancel();
		}
		// Clearing the flag makes any further invocation of this task a no-op, in addition to
		// cancelling it.
		this.listenerTask.setFlag(false);
		this.listenerTask.cancel();
		this.listeners.clear();

		if (this.monitorTimer != null)
			this.monitorTimer.cancel();
		this.monitorTask.cancel();

		// resolvedHostNames and authorizedMembers are not cleared, so they survive a stop and
		// start.
		this.members.clear();
	}

	/**
	 * 判读地址值是否有效.
	 * 
	 * @param address
	 *            地址值
	 * @return 是否合法
	 */
	private boolean isValidAddress(String address) {
		// Only null is rejected; any other string, including an empty one, counts as valid.
		if (address == null)
			return false;
		else {
			return true;
		}
	}

	/**
	 * 判断成员是否超时
	 * 
	 * @param me
	 *            成员信息
	 * @return 是否超时
	 */
	private boolean isMemberExpired(MemberEntity me) {
		// Strictly greater: with timeout 10000 and a report at t=0, the member is live at t=10000
		// and expired at t=10001.
		if ((System.currentTimeMillis() - me.lastReporterTime) > this.timeout)
			return true;

		return false;
	}

	public void setSecurityEnabled(boolean securityEnabled) {
		this.securityEnabled = securityEnabled;
	}

	public boolean isSecurityEnabled() {
		return securityEnabled;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return this.token;
	}

}
