/*
 * Contract for a cluster monitor that is started and stopped and that tracks Members and their
 * ServiceInfos. It holds ListenerInfo entries through a ListenerInfoRepository and gates access
 * with a security switch, a token and per-host authorization. It also accepts
 * ClusterMembersListener registrations and exposes controversial infos and a cluster status.
 */
package com.torrerio.services.cluster.api;

import com.torrerio.services.cluster.ListenerInfoRepository;
import com.torrerio.services.components.commontypes.ClusterStatus;
import com.torrerio.services.components.commontypes.ControversialInfo;
import com.torrerio.services.components.commontypes.ListenerInfo;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.RequestType;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.List;

import org.restlet.Request;

public interface Monitor {

	public void addCheckItem(Request request, RequestType reqType, String[] serviceNames, ServiceInfo serviceInfo,
			String token);

	public void destroy();

	public void setSecurityEnabled(boolean b);

	public void setToken(String string);

	public void authorize(String host);

	public void unauthorize(String host);

	public boolean isAuthorized(Member m);

	public List<ServiceInfo> getServiceInfos();

	public List<ControversialInfo> getControversialInfos();

	public void addClusterMembersListener(ClusterMembersListener l);

	public boolean offline(String id);

	public void update(Member m);

	public void update(Member service, String host);

	public List<Member> getMembers();

	public boolean isSecurityEnabled();

	public String getToken();

	public void start();

	/**
	 * These overloads of getMembers and getServiceInfos take a flag named onlyOnline.
	 */
	public List<Member> getMembers(boolean onlyOnline);

	public List<ServiceInfo> getServiceInfos(boolean onlyOnline);

	/**
	 * This method takes the old ID together with the new ListenerInfo, so the entry's ID can
	 * itself change during an update.
	 */
	public boolean update(String oldId, ListenerInfo service);

	public boolean remove(ListenerInfo service);

	public boolean add(ListenerInfo service);

	public void stop();

	public void setRepository(ListenerInfoRepository repository);

	public List<ListenerInfo> getListenerInfos();

	public ClusterStatus getClusterStatus();

	//如果是嗅探Master，则只有是Master才能启动Worker
	public boolean isAllowStartWorker();

	//如果是嗅探Master，则只有是Master才能停止Worker
	public boolean isAllowStopWorker();

	public boolean authenticateToken(String token);

	/**
	 * This overload of remove is keyed by a service ID string rather than a ListenerInfo.
	 */
	public boolean remove(String strServiceId);

}
