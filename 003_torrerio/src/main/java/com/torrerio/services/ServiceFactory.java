/*
 * Locates remote service stubs in RMI registries through JNDI, caches them, and builds local
 * service objects from configuration. The single-service remote getters first check their
 * arguments. They then either ask a cluster controller (any port above 10000) for the least-loaded
 * instance, or use the host and port directly. Next they look the resolved instance up in
 * servicesMap under a host!!port!!type!!name!!extra key, and on a miss scan the registry with the
 * matching Internal helper and cache any hit. Cluster controllers are cached the same way in
 * clusterInfoMap under host!!port. A getter call that reaches an address starts one shared
 * CheckerTimerTask, which every 5000 ms looks up each cached entry again, dropping failures and
 * storing fresh stubs for the rest.
 */
package com.torrerio.services;

import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.ServerConfigInfo;
import com.torrerio.services.commontypes.ServiceInfo;
import com.torrerio.services.commontypes.ServiceType;
import com.torrerio.services.utility.Tool;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.rmi.PortableRemoteObject;

/**
 * Static-only holder: every method and field is static, so all callers in the process share the
 * two caches and the single checker task.
 */
public class ServiceFactory {
	/**
	 * Created lazily by the first getter that gets past resolution, inside the TAG lock, and only
	 * assigned while still null, so at most one checker is ever scheduled.
	 */
	private static CheckerTimerTask checkerTimerTask = null;
	/**
	 * Raw map of cached stubs, keyed host!!port!!typeName!!serviceName!!extra, where extra is the
	 * map or data source name (always empty for getRemoteService); guarded by synchronizing on the
	 * map itself, which the checker also does.
	 */
	private static HashMap servicesMap = new HashMap();
	/**
	 * Raw map of cluster controllers keyed host!!port; a failed controller lookup stores null
	 * here, and a null value makes the next request retry the lookup instead of reusing it.
	 */
	private static HashMap clusterInfoMap = new HashMap();
	/**
	 * Separator for cache keys, split again by the checker through String.split, where two
	 * exclamation marks are matched literally; the same interned constant also serves as the lock
	 * for creating the timer.
	 */
	private static final String TAG = "!!";
	/**
	 * Delay and period of the checker in milliseconds: the first pass runs 5000 ms after creation
	 * and then every 5000 ms.
	 */
	private static final int CHECKINTERVAL = 5000;


	// 私有构造函数，保证不会实例化
	private ServiceFactory() {
	}
    /**
     * 根据HOST、Port获取至少一个Map服务地址
     * @param host   String 完整域名
     * @param port  int Map服务端口
     * @param serviceName  String 服务名称
     * @param mapName    String 地图名称
     * @return IMapService
     */
	public static IMapService getRemoteMapService(String host, int port,
			String serviceName, String mapName) {
		IMapService mapService = null;
		// Host and port are checked before any remote work, in cluster mode too; a zero or
		// negative port throws at once.
		if (host == null || host.length() == 0 || port <= 0) {
			throw new IllegalArgumentException("Getting map using wrong address("
					+ host + "," + port + "," + mapName + ").");
		}
		// At least one name is needed: (null, "") throws, while (null, "world") is accepted and
		// searches only by map name.
		if ((serviceName == null || serviceName.length() == 0)
				&& (mapName == null || mapName.length() == 0)) {
			throw new IllegalArgumentException(
					"GetRemoteMapService发生异常:serviceName为null或者空字符串并且mapName为null或者空字符串");
		}
		// These remain null and -1 when the cluster gives no usable answer, which skips the cache
		// step below and makes the method return null.
		String serviceHost = null;
		int servicePort = -1;
		// Ports above 10000 address a cluster controller; 10000 and below are used as the service
		// port directly. A port of exactly 10000 therefore goes the direct way but is refused by
		// getRemoteMapServiceInternal, so the call returns null.
		if (port > 10000)// 集群端口
		{
			// If the controller cannot be reached, this is null and no instance is chosen.
			IClusterService clusterCtl = getClusterInfoController(host, port);
			try {
				// The cluster chooses the instance, and its address, port and name replace the
				// caller's values, e.g. a request to (h, 12000, "", "world") may go on as (hostB,
				// 8600, svcA); the cache key is then built from the instance, not from the
				// controller.
				ServiceInfo serviceInfo = clusterCtl == null ? null : clusterCtl.getMinLoadMapService(
						serviceName, mapName);
				if (serviceInfo == null) {
					System.out.println("getMinLoadMapService(" + mapName
							+ ") return null.");
				} else {
					serviceHost = serviceInfo.address;
					servicePort = serviceInfo.port;
					serviceName = serviceInfo.name;
					System.out.println("cluster: " + serviceHost + ", "
							+ servicePort + ", " + serviceName);
				}
			} catch (RemoteException ex) {
				String msg = Tool.getExceptionMsg(
						"getMinLoadMapService发生异常：", ex);
				System.out.println(msg);
			}
		} else {
			serviceHost = host;
			servicePort = port;
		}
		// Nulls become empty strings so that null and "" produce one cache key instead of a
		// literal null segment, and the Internal lookup sees "".
		if (serviceName == null) {
			serviceName = "";
		}
		if(mapName==null)
		{
			mapName="";
		}
		// Only a resolved address reaches the cache and the timer; a cluster route that failed
		// starts no timer from this call.
		if (serviceHost != null && servicePort > 0) {
			// 根据地址、端口和服务名称查找相应的地图服务
			String serviceKey = serviceHost + TAG + servicePort + TAG
					+ ServiceType.MAPSERVICE.getName() + TAG + serviceName
					+ TAG + mapName;
			// Key example: host h, port 8600, service svc, map world gives h!!8600!!<map type
			// name>!!svc!!world. The whole check-then-load runs under the servicesMap lock, so one
			// caller's registry scan holds up other getters and the checker until it ends.
			synchronized (servicesMap) {
				Object service = servicesMap.get(serviceKey);
				if (service != null && service instanceof IMapService) {
					// 如果服务名称和端口对应的服务已经存在
					if (mapName.equals("")
							|| isMapInMapService((IMapService) service, mapName)) {
						// 如果指定的地图名称为空,或者所缓存的地图服务已经包含了这个地图,
						// 则可以返回这个地图服务对应的地图服务
						mapService = (IMapService) service;
					} else {

						// 如果所指定的地图名称不在刚才可以找到的地图服务中,
						// 则需要重新查找地图服务
						IMapService ms = getRemoteMapServiceInternal(
								serviceHost, servicePort, serviceName, mapName);
						// The fresh stub is returned only if it really lists the map, and it is
						// not written back, so the cached entry stays and later calls with this
						// key repeat the check and the scan.
						if (isMapInMapService(ms, mapName)) {
							mapService = ms;
						}
					}
				} else {
					// 如果找不到,则重新查找地图服务
					IMapService mapserv = getRemoteMapServiceInternal(
							serviceHost, servicePort, serviceName, mapName);
					// A failed scan stores nothing, so the next call with the same key scans the
					// registry again instead of remembering the miss.
					if (mapserv != null) {
						mapService = mapserv;
						servicesMap.put(serviceKey, mapserv);
					}
				}
			}
			// end sync
			if (checkerTimerTask == null) {
				// Double-checked creation: the outer test avoids locking once the task exists, and
				// the inner test stops two racing first callers from each scheduling a timer.
				synchronized (TAG) {
					if (checkerTimerTask == null) {
						// 创建定时器
						checkerTimerTask = new CheckerTimerTask();
						// new Timer() runs its thread as a non-daemon thread, and nothing in this
						// class cancels it, so once started the checker runs until the process
						// ends.
						Timer timer = new Timer();
						timer.schedule(checkerTimerTask, CHECKINTERVAL,
								CHECKINTERVAL);
					}
				}
			}
		}
		// Null covers a failed cluster answer, an unreachable registry, a port of 10000 or more
		// after resolution, and a registry with no binding matching the name and map.
		return mapService;
	}
    /**
     * 根据HOST、PORT获取至少一个数据服务地址
     * @param host String 完整域名
     * @param port int 数据服务端口
     * @param serviceName  String 服务名称
     * @param dataSourceName String 数据源名称
     * @return IDataSrrvice
     */
	public static IDataService getRemoteDataService(String host, int port,
			String serviceName, String dataSourceName) {
		IDataService dataService = null;
		// Same argument rules as the map getter, with the data source name taking the place of the
		// map name.
		if (host == null || host.length() == 0 || port <= 0) {
			throw new IllegalArgumentException("Getting map using wrong address("
					+ host + "," + port + "," + dataSourceName + ").");
		}
		if ((serviceName == null || serviceName.length() == 0)
				&& (dataSourceName == null || dataSourceName.length() == 0)) {
			throw new IllegalArgumentException(
					"getRemoteDataService发生异常:serviceName为null或者空字符串并且mapName为null或者空字符串");
		}
		String serviceHost = null;
		int servicePort = -1;
		if (port > 10000)// 集群端口
		{
			// Same cluster path as the map getter, but the controller is asked for the
			// least-loaded data service for this name and data source.
			IClusterService clusterCtl = getClusterInfoController(host, port);
			try {
				ServiceInfo serviceInfo = clusterCtl == null ? null : clusterCtl.getMinLoadDataService(
						serviceName, dataSourceName);
				if (serviceInfo == null) {
					System.out.println("getMinLoadDataService(\"" + serviceName
							+ "\", \"" + dataSourceName + "\") return null.");
				} else {
					serviceHost = serviceInfo.address;
					servicePort = serviceInfo.port;
					serviceName = serviceInfo.name;
					System.out.println("cluster: " + serviceHost + ", "
							+ servicePort + ", " + serviceName);
				}
			} catch (RemoteException ex) {
				String msg = Tool.getExceptionMsg(
						"getMinLoadDataService发生异常：", ex);
				System.out.println(msg);
			}
		} else {
			serviceHost = host;
			servicePort = port;
		}
		// Null names are turned into "" for the same key reason as in the map getter.
		if (serviceName == null) {
			serviceName = "";
		}
		if(dataSourceName==null)
		{
			dataSourceName="";
		}
		if (serviceHost != null && servicePort > 0) {
			// 根据地址、端口和服务名称查找相应的服务
			String serviceKey = serviceHost + TAG + servicePort + TAG
					+ ServiceType.DATASERVICE.getName() + TAG + serviceName
					+ TAG + dataSourceName;
			// Key example: h!!8600!!<data type name>!!svc!!ds1 when the service is svc and the
			// data source ds1.
			synchronized (servicesMap) {
				Object service = servicesMap.get(serviceKey);
				// Unlike the map getter, a cached data stub is returned without rechecking that it
				// still lists the data source; only the checker replaces or drops it.
				if (service != null && service instanceof IDataService) {
					// 地址，端口对应的服务已经存在
					dataService = (IDataService) service;
				} else {
					// 如果找不到,则重新查找服务
					IDataService dataserv = getRemoteDataServiceInternal(
							serviceHost, servicePort, serviceName,
							dataSourceName);
					// Only a successful scan is cached; a null result leaves the key absent, so
					// the next call scans again.
					if (dataserv != null) {
						dataService = dataserv;
						servicesMap.put(serviceKey, dataserv);
					}
				}
			}
			// end sync
			if (checkerTimerTask == null) {
				// Same one-time timer creation as in the map getter; whichever getter arrives
				// first creates it.
				synchronized (TAG) {
					if (checkerTimerTask == null) {
						checkerTimerTask = new CheckerTimerTask();
						Timer timer = new Timer();
						timer.schedule(checkerTimerTask, CHECKINTERVAL,
								CHECKINTERVAL);
					}
				}
			}
		}
		// Null when the cluster, the registry or the data source match gives no stub.
		return dataService;
	}
    /**
     * 根据HOST、Port 获取至少一个空间分析服务
     * @param host String 完整域名
     * @param port int  空间分析服务端口
     * @param serviceName String 服务名称
     * @param dataSourceName  String 数据源名称
     * @return ISpatialAnalystService
     */
	public static ISpatialAnalystService getRemoteSpatialAnalystService(
			String host, int port, String serviceName, String dataSourceName) {
		ISpatialAnalystService spatialService = null;
		if (host == null || host.length() == 0 || port <= 0) {
			throw new IllegalArgumentException("Getting map using wrong address("
					+ host + "," + port + "," + dataSourceName + ").");
		}
		if ((serviceName == null || serviceName.length() == 0)
				&& (dataSourceName == null || dataSourceName.length() == 0)) {
			throw new IllegalArgumentException(
					"getRemoteSpatialAnalystService发生异常：serviceName为null或者空字符串并且dataSourceName为null或者空字符串");
		}
		String serviceHost = null;
		int servicePort = -1;
		if (port > 10000)// 集群端口
		{
			// The cluster is asked for the least-loaded spatial analyst service with this name and
			// data source.
			IClusterService clusterCtl = getClusterInfoController(host, port);
			try {
				ServiceInfo serviceInfo = clusterCtl == null ? null : clusterCtl
						.getMinLoadSpatialAnalystService(serviceName,
								dataSourceName);
				if (serviceInfo == null) {
					System.out.println("getMinLoadSpatialAnalystService(\""
							+ serviceName + "\", \"" + dataSourceName
							+ "\") return null.");
				} else {
					serviceHost = serviceInfo.address;
					servicePort = serviceInfo.port;
					serviceName = serviceInfo.name;
					System.out.println("cluster: " + serviceHost + ", "
							+ servicePort + ", " + serviceName);
				}
			} catch (RemoteException ex) {
				String msg = Tool.getExceptionMsg(
						"getMinLoadSpatialAnalystService发生异常：", ex);
				System.out.println(msg);
			}
		} else {
			serviceHost = host;
			servicePort = port;
		}
		if (serviceName == null) {
			serviceName = "";
		}
		if(dataSourceName==null)
		{
			dataSourceName="";
		}
		if (serviceHost != null && servicePort > 0) {
			// 根据地址、端口和服务名称查找相应的服务
			String serviceKey = serviceHost + TAG + servicePort + TAG
					+ ServiceType.DATASERVICE.getName() + TAG + serviceName
					+ TAG + dataSourceName;
			// Cache lookup and load run under the same servicesMap lock as every other getter and
			// the checker.
			synchronized (servicesMap) {
				Object service = servicesMap.get(serviceKey);
				// The instanceof test decides whether the cached value can be used; a stub of
				// another kind under the same key leads to a rescan, and a successful scan then
				// overwrites that entry.
				if (service != null && service instanceof ISpatialAnalystService) {
					// 地址，端口对应的服务已经存在
					spatialService = (ISpatialAnalystService) service;
				} else {
					// 如果找不到,则重新查找服务
					ISpatialAnalystService spatialserv = getRemoteSpatialAnalystServiceInternal(
							serviceHost, servicePort, serviceName,
							dataSourceName);
					if (spatialserv != null) {
						spatialService = spatialserv;
						servicesMap.put(serviceKey, spatialserv);
					}
				}
			}
			// end sync
			if (checkerTimerTask == null) {
				synchronized (TAG) {
					if (checkerTimerTask == null) {
						checkerTimerTask = new CheckerTimerTask();
						Timer timer = new Timer();
						timer.schedule(checkerTimerTask, CHECKINTERVAL,
								CHECKINTERVAL);
					}
				}
			}
		}
		// Null when no spatial analyst stub could be resolved for the address, name and data
		// source.
		return spatialService;
	}
    /**
     * 根据HOST、Port 获取至少一个网络分析服务
     * @param host  完整域名
     * @param port 网络分析服务端口
     * @param serviceName  String 服务名称
     * @param dataSourceName String 数据源名称
     * @return INetworkAnalystService
     */
	public static INetworkAnalystService getRemoteNetworkAnalystService(
			String host, int port, String serviceName, String dataSourceName) {
		INetworkAnalystService networkService = null;
		if (host == null || host.length() == 0 || port <= 0) {
			throw new IllegalArgumentException("Getting map using wrong address("
					+ host + "," + port + "," + dataSourceName + ").");
		}
		if ((serviceName == null || serviceName.length() == 0)
				&& (dataSourceName == null || dataSourceName.length() == 0)) {
			throw new IllegalArgumentException(
					"getgetRemoteNetworkAnalystService发生异常：serviceName为null或者空字符串并且dataSourceName为null或者空字符串");
		}
		String serviceHost = null;
		int servicePort = -1;
		if (port > 10000)// 集群端口
		{
			// The cluster is asked for the least-loaded network analyst service with this name and
			// data source.
			IClusterService clusterCtl = getClusterInfoController(host, port);
			try {
				ServiceInfo serviceInfo = clusterCtl == null ? null : clusterCtl
						.getMinLoadNetworkAnalystService(serviceName,
								dataSourceName);
				if (serviceInfo == null) {
					System.out.println("getMinLoadNetworkAnalystService(\""
							+ serviceName + "\", \"" + dataSourceName
							+ "\") return null.");
				} else {
					serviceHost = serviceInfo.address;
					servicePort = serviceInfo.port;
					serviceName = serviceInfo.name;
					System.out.println("cluster: " + serviceHost + ", "
							+ servicePort + ", " + serviceName);
				}
			} catch (RemoteException ex) {
				String msg = Tool.getExceptionMsg(
						"getMinLoadNetworkAnalystService发生异常：", ex);
				System.out.println(msg);
			}
		} else {
			serviceHost = host;
			servicePort = port;
		}
		if (serviceName == null) {
			serviceName = "";
		}
		if(dataSourceName==null)
		{
			dataSourceName="";
		}
		if (serviceHost != null && servicePort > 0) {
			// 根据地址、端口和服务名称查找相应的服务
			String serviceKey = serviceHost + TAG + servicePort + TAG
					+ ServiceType.NETWORKANALYSTSERVICE.getName() + TAG
					+ serviceName + TAG + dataSourceName;
			// Key example: h!!8600!!<network analyst type name>!!svc!!ds1.
			synchronized (servicesMap) {
				Object service = servicesMap.get(serviceKey);
				// A cached network analyst stub is reused without checking its data sources again.
				if (service != null && service instanceof INetworkAnalystService) {
					// 地址，端口对应的服务已经存在
					networkService = (INetworkAnalystService) service;
				} else {
					// 如果找不到,则重新查找服务
					INetworkAnalystService networkserv = getRemoteNetworkAnalystServiceInternal(
							serviceHost, servicePort, serviceName,
							dataSourceName);
					if (networkserv != null) {
						networkService = networkserv;
						servicesMap.put(serviceKey, networkserv);
					}
				}
			}
			// end sync
			if (checkerTimerTask == null) {
				synchronized (TAG) {
					if (checkerTimerTask == null) {
						checkerTimerTask = new CheckerTimerTask();
						Timer timer = new Timer();
						timer.schedule(checkerTimerTask, CHECKINTERVAL,
								CHECKINTERVAL);
					}
				}
			}
		}
		// Null when no network analyst stub was found.
		return networkService;
	}
    /**
     * 根据HOST、portt 获取至少一个交通分析服务
     * @param host Strig 完整域名
     * @param port  int  交通分析服务端口
     * @param serviceName  String 服务名称
     * @param dataSourceName String 数据源名称
     * @return ITrafficTransferAnalystService
     */
	public static ITrafficTransferAnalystService getRemoteTrafficTransferAnalystService(
			String host, int port, String serviceName, String dataSourceName) {
		ITrafficTransferAnalystService trafficService = null;
		if (host == null || host.length() == 0 || port <= .0) {
			throw new IllegalArgumentException("Getting map using wrong address("
					+ host + "," + port + "," + dataSourceName + ").");
		}
		if ((serviceName == null || serviceName.length() == 0)
				&& (dataSourceName == null || dataSourceName.length() == 0)) {
			throw new IllegalArgumentException(
					"getRemoteTrafficTransferAnalystService发生异常：serviceName为null或者空字符串并且dataSourceName为null或者空字符串");
		}
		String serviceHost = null;
		int servicePort = -1;
		if (port > 10000)// 集群端口
		{
			// The cluster is asked for the least-loaded traffic transfer analyst service with this
			// name and data source.
			IClusterService clusterCtl = getClusterInfoController(host, port);
			try {
				ServiceInfo serviceInfo = clusterCtl == null ? null : clusterCtl
						.getMinLoadTrafficTransferAnalystService(serviceName,
								dataSourceName);
				if (serviceInfo == null) {
					System.out
							.println("getMinLoadTrafficTransferAnalystService(\""
									+ serviceName + "\", \"" + dataSourceName
									+ "\") return null.");
				} else {
					serviceHost = serviceInfo.address;
					servicePort = serviceInfo.port;
					serviceName = serviceInfo.name;
					System.out.println("cluster: " + serviceHost + ", "
							+ servicePort + ", " + serviceName);
				}
			} catch (RemoteException ex) {
				String msg = Tool.getExceptionMsg(
						"getMinLoadTrafficTransferAnalystService发生异常：", ex);
				System.out.println(msg);
			}
		} else {
			serviceHost = host;
			servicePort = port;
		}
		if (serviceName == null) {
			serviceName = "";
		}
		if(dataSourceName==null)
		{
			dataSourceName="";
		}
		if (serviceHost != null && servicePort > 0) {
			// 根据地址、端口和服务名称查找相应的服务
			String serviceKey = serviceHost + TAG + servicePort + TAG
					+ ServiceType.TRAFFICTRANSFERANALYSTSERVICE.getName() + TAG
					+ serviceName + TAG + dataSourceName;
			// Key example: h!!8600!!<traffic transfer type name>!!svc!!ds1, checked and filled
			// under the servicesMap lock.
			synchronized (servicesMap) {
				Object service = servicesMap.get(serviceKey);
				if (service != null
						&& service instanceof ITrafficTransferAnalystService) {
					// 地址，端口对应的服务已经存在
					trafficService = (ITrafficTransferAnalystService) service;
				} else {
					// 如果找不到,则重新查找服务
					ITrafficTransferAnalystService trafficserv = getRemoteTrafficTransferAnalystServiceInternal(
							serviceHost, servicePort, serviceName,
							dataSourceName);
					if (trafficserv != null) {
						trafficService = trafficserv;
						servicesMap.put(serviceKey, trafficserv);
					}
				}
			}
			// end sync
			if (checkerTimerTask == null) {
				synchronized (TAG) {
					if (checkerTimerTask == null) {
						checkerTimerTask = new CheckerTimerTask();
						Timer timer = new Timer();
						timer.schedule(checkerTimerTask, CHECKINTERVAL,
								CHECKINTERVAL);
					}
				}
			}
		}
		// Null when no traffic transfer analyst stub was found.
		return trafficService;
	}
    /**
     * 根据HOST、Port 获取至少一个地理分析服务
     * @param host String 完整域名
     * @param port int 分析服务端口
     * @param serviceName String 服务名称
     * @param dataSourceName String 数据源名称
     * @return IGridAnalystService
     */
	public static IGridAnalystService getRemoteGridAnalystService(String host,
			int port, String serviceName, String dataSourceName) {
		IGridAnalystService gridService = null;
		if (host == null || host.length() == 0 || port <= 0) {
			throw new IllegalArgumentException("Getting map using wrong address("
					+ host + "," + port + "," + dataSourceName + ").");
		}
		if ((serviceName == null || serviceName.length() == 0)
				&& (dataSourceName == null || dataSourceName.length() == 0)) {
			throw new IllegalArgumentException(
					"getRemoteGridServiceAnalystService发生异常：serviceName为null或者空字符串并且dataSourceName为null或者空字符串");
		}
		String serviceHost = null;
		int servicePort = -1;
		if (port > 10000)// 集群端口
		{
			IClusterService clusterCtl = getClusterInfoController(host, port);
			try {
				// The least-loaded lookup here asks the cluster for a grid analyst service.
				ServiceInfo serviceInfo = clusterCtl == null ? null : clusterCtl.getMinLoadService(
						serviceName, ServiceType.GRIDANALYSTSERVICE);
				// The data source name is not sent to the cluster here; it only becomes part of
				// the cache key and of the scan on the chosen instance.
				if (serviceInfo == null) {
					System.out.println("getMinLoadGridAnalystService(\""
							+ serviceName + "\", \"" + dataSourceName
							+ "\") return null.");
				} else {
					serviceHost = serviceInfo.address;
					servicePort = serviceInfo.port;
					serviceName = serviceInfo.name;
					System.out.println("cluster: " + serviceHost + ", "
							+ servicePort + ", " + serviceName);
				}
			} catch (RemoteException ex) {
				String msg = Tool.getExceptionMsg(
						"getMinLoadGridAnalystService发生异常：", ex);
				System.out.println(msg);
			}
		} else {
			serviceHost = host;
			servicePort = port;
		}
		if (serviceName == null) {
			serviceName = "";
		}
		if(dataSourceName==null)
		{
			dataSourceName="";
		}
		if (serviceHost != null && servicePort > 0) {
			// 根据地址、端口和服务名称查找相应的服务
			String serviceKey = serviceHost + TAG + servicePort + TAG
					+ ServiceType.GRIDANALYSTSERVICE.getName() + TAG
					+ serviceName + TAG + dataSourceName;
			// Key example: h!!8600!!<grid analyst type name>!!svc!!ds1.
			synchronized (servicesMap) {
				Object service = servicesMap.get(serviceKey);
				// A cached grid analyst stub is reused without checking its data sources again.
				if (service != null && service instanceof IGridAnalystService) {
					// 地址，端口对应的服务已经存在
					gridService = (IGridAnalystService) service;
				} else {
					// 如果找不到,则重新查找服务
					IGridAnalystService gridserv = getRemoteGridAnalystServiceInternal(
							serviceHost, servicePort, serviceName,
							dataSourceName);
					if (gridserv != null) {
						gridService = gridserv;
						servicesMap.put(serviceKey, gridserv);
					}
				}
			}
			// end sync
			if (checkerTimerTask == null) {
				synchronized (TAG) {
					if (checkerTimerTask == null) {
						checkerTimerTask = new CheckerTimerTask();
						Timer timer = new Timer();
						timer.schedule(checkerTimerTask, CHECKINTERVAL,
								CHECKINTERVAL);
					}
				}
			}
		}
		// Null when no grid analyst stub was found.
		return gridService;
	}
     /**
      * 根据HOST、Port、serviceName 获取服务; 若serviceName为空字符串或null,则按服务类型返回第1个服务
      * @param host String 完整域名
      * @param port 服务端口
      * @param serviceName String 服务名称
      * @param serviceType ServiceType 服务类型（分析服务、地图服务、数据服务等）
      * @return IService
      */
	public static IService getRemoteService(String host, int port,
			String serviceName, ServiceType serviceType) {
		IService service = null;
		if (host == null || host.length() == 0 || port <= 0) {
			throw new IllegalArgumentException("Getting map using wrong address("
					+ host + "," + port + ").");
		}
		// A type or a name is needed: (null, null) throws, ("", some type) takes the first bound
		// service of that type, and ("svc", null) takes whatever service is bound as svc.
		if (serviceType == null) {
			if (serviceName == null || serviceName.length() == 0) {
				throw new IllegalArgumentException(
						"getRemoteService发生异常:serviceType is null and serviceName is null or serviceName == \"\"");
			}
		}
		String serviceHost = null;
		int servicePort = -1;
		if (port > 10000)// 集群端口
		{
			IClusterService clusterCtl = getClusterInfoController(host, port);
			try {
				// serviceType may be null here and is passed to the cluster unchanged.
				ServiceInfo serviceInfo = clusterCtl == null ? null : clusterCtl.getMinLoadService(
						serviceName, serviceType);
				if (serviceInfo == null) {
					System.out.println("getMinLoadService() return null.");
				} else {
					serviceHost = serviceInfo.address;
					servicePort = serviceInfo.port;
					serviceName = serviceInfo.name;
					System.out.println("cluster: " + serviceHost + ", "
							+ servicePort + ", " + serviceName);
				}
			} catch (RemoteException ex) {
				String msg = Tool.getExceptionMsg("getMinLoadService发生异常：",
						ex);
				System.out.println(msg);
			}
		} else {
			serviceHost = host;
			servicePort = port;
		}

		// Null becomes "" so the key has no literal null in the name segment; the type segment is
		// handled below.
		if (serviceName == null) {
			serviceName = "";
		}

		if (serviceHost != null && servicePort > 0) {
			// With no type the type segment is the text null, so typed and untyped requests for
			// the same name are cached under separate keys.
			String type;
			if (serviceType == null) {
				type = "null";
			} else {
				type = serviceType.getName();
			}

			// 根据地址、端口和服务名称查找相应的服务
			String serviceKey = serviceHost + TAG + servicePort + TAG + type
					+ TAG + serviceName + TAG + "";
			// Key example: h!!8600!!null!!svc!! — the extra segment is always empty in this
			// getter.
			synchronized (servicesMap) {
				Object iService = servicesMap.get(serviceKey);
				// instanceof is also false for a missing entry, so no separate null test is
				// needed.
				if (iService instanceof IService) {
					// 地址，端口对应的服务已经存在
					service = (IService) iService;
				} else {
					// 如果找不到,则重新查找服务
					IService iserv = getRemoteServiceInternal(serviceHost,
							servicePort, serviceName, serviceType);
					if (iserv != null) {
						service = iserv;
						servicesMap.put(serviceKey, service);
					}
				}
			}

			if (checkerTimerTask == null) {
				synchronized (TAG) {
					if (checkerTimerTask == null) {
						// 创建定时器
						checkerTimerTask = new CheckerTimerTask();
						Timer timer = new Timer();
						timer.schedule(checkerTimerTask, CHECKINTERVAL,
								CHECKINTERVAL);
					}
				}
			}
		}
		// Null when the address could not be resolved or no binding matched the name and type.
		return service;
	}

	/**
	 * True for a non-null stub when no map name is given; otherwise true only when getMapNames()
	 * holds an exact, case-sensitive match. Any exception, including a remote failure or a null
	 * array, yields false, so an unreachable stub looks the same as one without the map.
	 */
	private static boolean isMapInMapService(IMapService mapService,
			String mapName) {
		boolean findMap = false;
		if (mapService != null) {
			if (mapName == null || mapName.length() <= 0) {
				findMap = true;
			} else {
				try {
					String[] mapNameArray = mapService.getMapNames();
					for (int i = 0; i < mapNameArray.length; i++) {
						if (mapNameArray[i].equals(mapName)) {
							findMap = true;
							break;
						}
					}
				} catch (Exception ex) {
				}
			}
		}
		return findMap;
	}

	/**
	 * False for a null stub and for any IMapService, even with an empty name; for the other five
	 * kinds, true on an empty name, else true when getDataSourceInfos() has a non-null entry whose
	 * dataSourceName equals the request. The instanceof chain is tried in fixed order, so a stub
	 * implementing several kinds is searched through the first match only, and exceptions are
	 * swallowed to false.
	 */
	private static boolean isServiceContainingDataSource(IService service,
			String dataSourceName) {
		boolean found = false;

		// Map services are left out because only the data and analyst kinds expose data source
		// lists here.
		if (service != null && !(service instanceof IMapService)) {// 不是IMapService
			if (dataSourceName == null || dataSourceName.length() <= 0) {
				found = true;
			} else {
				try {
					// Each branch repeats the same linear search, breaking at the first equal
					// name.
					if (service instanceof IDataService) {
						DataSourceInfo[] dataSourceInfoList = ((IDataService) service)
								.getDataSourceInfos();
						int noOfDataSources = dataSourceInfoList.length;
						for (int i = 0; i < noOfDataSources; i++) {
							if (dataSourceInfoList[i] != null) {
								if (dataSourceName
										.equals(dataSourceInfoList[i].dataSourceName)) {
									found = true;
									break;
								}
							}
						}
					} else if (service instanceof ISpatialAnalystService) {
						DataSourceInfo[] dataSourceInfoList = ((ISpatialAnalystService) service)
								.getDataSourceInfos();
						int noOfDataSources = dataSourceInfoList.length;
						for (int i = 0; i < noOfDataSources; i++) {
							if (dataSourceInfoList[i] != null) {
								if (dataSourceName
										.equals(dataSourceInfoList[i].dataSourceName)) {
									found = true;
									break;
								}
							}
						}
					} else if (service instanceof INetworkAnalystService) {
						DataSourceInfo[] dataSourceInfoList = ((INetworkAnalystService) service)
								.getDataSourceInfos();
						int noOfDataSources = dataSourceInfoList.length;
						for (int i = 0; i < noOfDataSources; i++) {
							if (dataSourceInfoList[i] != null) {
								if (dataSourceName
										.equals(dataSourceInfoList[i].dataSourceName)) {
									found = true;
									break;
								}
							}
						}
					} else if (service instanceof ITrafficTransferAnalystService) {
						DataSourceInfo[] dataSourceInfoList = ((ITrafficTransferAnalystService) service)
								.getDataSourceInfos();
						int noOfDataSources = dataSourceInfoList.length;
						for (int i = 0; i < noOfDataSources; i++) {
							if (dataSourceInfoList[i] != null) {
								if (dataSourceName
										.equals(dataSourceInfoList[i].dataSourceName)) {
									found = true;
									break;
								}
							}
						}
					} else if (service instanceof IGridAnalystService) {
						DataSourceInfo[] dataSourceInfoList = ((IGridAnalystService) service)
								.getDataSourceInfos();
						int noOfDataSources = dataSourceInfoList.length;
						for (int i = 0; i < noOfDataSources; i++) {
							if (dataSourceInfoList[i] != null) {
								if (dataSourceName
										.equals(dataSourceInfoList[i].dataSourceName)) {
									found = true;
									break;
								}
							}
						}
					}
				} catch (Exception ex) {
				}
			}
		}
		return found;
	}

	/**
	 * 根据HOST、端口获取该端口所有的服务
	 * 
	 * @param host
	 *            String 完整域名
	 * @param port
	 * @return List
	 */
	public static List getAllRemoteServices(String host, int port) {
		// Stays null when the cluster call throws, so callers must expect null as well as an empty
		// list; the other paths always return a list.
		List allMapServices = null;
		if (host == null || host.length() == 0 || port <= 0) {
			throw new IllegalArgumentException("获取所有的远程地图服务失败：使用非法地址（" + host
					+ "," + port + "）。");
		}
		String serviceHost = null;
		int servicePort = -1;
		if (port > 10000)// 集群模式
		{
			// Only the controller is cached here; the services found by this method never enter
			// servicesMap.
			IClusterService clusterCtl = getClusterInfoController(
					host, port);

			try {
				// A missing controller gives a null list, which getServicesByServiceInfoList turns
				// into an empty result; each ServiceInfo is resolved by name on its own host and
				// port.
				List servicesInfoList = clusterCtl == null ? null : clusterCtl.getAllServiceInfos();
				allMapServices = getServicesByServiceInfoList(servicesInfoList);
			} catch (RemoteException ex) {
				String msg = Tool.getExceptionMsg(
						"getMapServicesByServiceInfoList发生异常：", ex);
				System.out.println(msg);
			}
		} else {
			// Direct mode lists every IService bound in the registry at host:port.
			allMapServices = getAllRemoteServiceInternal(host, port);
		}

		// The timer is started even though this method caches no services; if both maps are empty,
		// each pass of the checker has nothing to do.
		if (checkerTimerTask == null) {
			synchronized (TAG) {
				if (checkerTimerTask == null) {
					// 创建定时器
					checkerTimerTask = new CheckerTimerTask();
					Timer timer = new Timer();
					timer.schedule(checkerTimerTask, CHECKINTERVAL,
							CHECKINTERVAL);
				}
			}
		}

		return allMapServices;
	}

	/**
	 * 根据HOST、端口、服务类型获取该端口同类型的所有服务
	 * 
	 * @param host
	 *            String
	 * @param port
	 * @param serviceType
	 *            ServiceType
	 * @return List
	 */
	public static List getAllRemoteServices(String host, int port,
			ServiceType serviceType) {
		// As with the one-argument overload, null means the cluster call threw, while an empty
		// list means nothing matched.
		List allMapServices = null;
		if (host == null || host.length() == 0 || port <= 0) {
			throw new IllegalArgumentException(
					"获取指定服务所有的远程地图服务失败：使用非法地址（" + host + "," + port
							+ "）。");
		}
		String serviceHost = null;
		int servicePort = -1;
		if (port > 10000)// 集群端口
		{
			IClusterService clusterCtl = getClusterInfoController(
					host, port);
			try {
				// Filtering uses the type recorded in each ServiceInfo, before any remote lookup
				// is made.
				List servicesInfoList = clusterCtl == null ? null : clusterCtl.getAllServiceInfos();
				allMapServices = getServicesByServiceInfoList(servicesInfoList,
						serviceType);
			} catch (RemoteException ex) {
				String msg = Tool.getExceptionMsg(
						"getMapServicesByServiceInfoList发生异常：", ex);
				System.out.println(msg);
			}

		} else {
			// Direct mode lists the registry and keeps stubs whose getType() equals serviceType,
			// or all of them when it is null.
			allMapServices = getAllRemoteServiceInternal(host, port,
					serviceType);
		}
		if (checkerTimerTask == null) {
			synchronized (TAG) {
				if (checkerTimerTask == null) {
					// 创建定时器
					checkerTimerTask = new CheckerTimerTask();
					Timer timer = new Timer();
					timer.schedule(checkerTimerTask, CHECKINTERVAL,
							CHECKINTERVAL);
				}
			}
		}
		return allMapServices;
	}

	/**
	 * 根据Host、Port，获得集群信息服务
	 * 
	 * @param host
	 *            String 域名
	 * @param port
	 *            int 端口
	 * @return IClusterService 集群信息
	 */
	private static IClusterService getClusterInfoController(String host,
			int port) {
		// Shared by every cluster-mode getter so each controller address is looked up once and
		// then reused.
		IClusterService clusterCtl = null;
		// Key example: host h and port 12000 give h!!12000, which the checker later splits back
		// into host and port.
		String key = host + TAG + port;
		// The lock is held during the JNDI lookup, so concurrent requests for cluster controllers
		// wait for the first one.
		synchronized (clusterInfoMap) {
			Object obj = clusterInfoMap.get(key);
			// A null left by an earlier failed lookup fails this test, so the lookup is retried
			// and its result, possibly null again, overwrites the entry.
			if (obj instanceof IClusterService) {
				clusterCtl = (IClusterService) obj;
			} else {
				clusterCtl = getClusterInfoControllerInternal(host, port);
				clusterInfoMap.put(key, clusterCtl);
			}
		}
		return clusterCtl;
	}
	/**
	 * 通过JNDI接口，访问集群信息,获得集群中心服务
	 * @param ip String
	 * @param port int
	 * @return IClusterService
	 */
	private static IClusterService getClusterInfoControllerInternal(String ip,
			int port) {
		IClusterService clusterCtl = null;
		final String factory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, factory);

		String providerURL = "rmi://" + ip + ":" + port;
		env.put(Context.PROVIDER_URL, providerURL);
		try {
			Context namingCtx = new InitialContext(env);
			// The controller is bound under a quoted name built from the port, e.g. port 12000
			// gives "//12000/ClusterInfoController" including the quote characters.
			String name = "\"//" + port + "/ClusterInfoController\"";
			Object obj = namingCtx.lookup(name);
			// narrow converts the looked-up object to the interface; a lookup or conversion
			// failure is logged and null is returned.
			clusterCtl = (IClusterService) PortableRemoteObject.narrow(obj,
					IClusterService.class);
		} catch (Exception ex) {
			String msg = Tool.getExceptionMsg("getClusterInfoControllerInternal发生异常",
					ex);
			System.out.println(msg);
		}
		return clusterCtl;
	}
    /**
     * 通过服务名称和地图名称，查找服务
     * @param ip String 域名
     * @param port int 端口
     * @param serviceName String 服务名称
     * @param mapName String 地图名
     * @return IMapService 地图服务
     */
	private static IMapService getRemoteMapServiceInternal(String ip, int port,
			String serviceName, String mapName) {
		IMapService mapService = null;
		// Only direct service ports below 10000 are scanned; 10000 and above return null without
		// contacting anything.
		if (port >= 10000) {
			System.out.println("getRemoteMapServiceInternal接收到错误参数：servicePort("
					+ port + ")的值应当小于10000");
			return mapService;
		}

		final String factory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, factory);

		String providerURL = "rmi://" + ip + ":" + port;
		env.put(Context.PROVIDER_URL, providerURL);
		try {
			Context namingCtx = new InitialContext(env);
			// Lists every binding in the registry root and checks them in the order the registry
			// returns; the first acceptable stub ends the scan.
			NamingEnumeration listCtx = namingCtx.list("");
			while (listCtx.hasMore()) {
				NameClassPair ncp = (NameClassPair) listCtx.next();
				String name = ncp.getName();
				// 名称以反斜杠开头时，其中的"/"已被转义
				String tmpName = "\"//" + port + "/";
				// Expected names are quoted: port 8600 and service svc give "//8600/svc" with
				// quotes, and tmpName, "//8600/ with the opening quote, is the prefix shared by
				// services on this port.
				String fullName = tmpName + serviceName + "\"";
				// When the listed name starts with a backslash, slashes in both strings are
				// written as \/ and tmpName also loses its quote, so "//8600/ becomes \/\/8600\/.
				if (name.startsWith("\\")) {
					fullName = fullName.replaceAll("/", "\\\\/");
					tmpName = tmpName.replaceAll("/", "\\\\/").replaceAll("\"",
							"");
				}
				// Exact-name branch: the stub must be an IMapService and, when a map name is
				// given, must list that map; otherwise it is discarded and the scan continues.
				if (name.equals(fullName)) {
					Object obj = namingCtx.lookup(name);
					if (obj != null && obj instanceof IMapService) {
						mapService = (IMapService) PortableRemoteObject.narrow(
								obj, IMapService.class);
						if (mapName == null
								|| mapName.equals("")
								|| isMapInMapService(mapService,
										mapName)) {// 需要找地图服务
							break;
						} else {
							mapService = null;
						}
					}
				} else {
					// Prefix branch, used only with an empty service name and a non-empty map
					// name: any map service on this port that lists the map is accepted, e.g. ("",
					// "world") returns the first bound service whose map names include world.
					if ((serviceName == null || serviceName.length() == 0)
							&& mapName != null && mapName.length() > 0
							&& name.startsWith(tmpName)) { // 需要找地图服务
						Object obj = namingCtx.lookup(name);
						if (obj != null && obj instanceof IMapService) {
							mapService = (IMapService) PortableRemoteObject
									.narrow(obj, IMapService.class);
							if (isMapInMapService(mapService,
									mapName)) {
								break;
							} else {
								mapService = null;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any naming or remote failure abandons the scan and returns null, even if a candidate
			// had already been chosen.
			String msg = Tool.getExceptionMsg(
					"getRemoteMapServiceInternal发生异常" + "(providerURL = "
							+ providerURL + ")", ex);
			System.out.println(msg);
			mapService = null;
		}
		return mapService;
	}

	/**
	 * Same registry scan as getRemoteMapServiceInternal, but for IDataService stubs accepted when
	 * the data source name is empty or listed by getDataSourceInfos().
	 */
	private static IDataService getRemoteDataServiceInternal(String ip, int port,
			String serviceName, String dataSourceName) {
		IDataService dataService = null;
		// Ports of 10000 or more are refused without a lookup, as in the map scan.
		if (port >= 10000) {
			System.out.println("getRemoteDataServiceInternal接收到错误参数：servicePort("
					+ port + ")的值应当小于10000");
			return dataService;
		}

		final String factory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, factory);

		String providerURL = "rmi://" + ip + ":" + port;
		env.put(Context.PROVIDER_URL, providerURL);
		try {
			Context namingCtx = new InitialContext(env);
			NamingEnumeration listCtx = namingCtx.list("");

			while (listCtx.hasMore()) {
				NameClassPair ncp = (NameClassPair) listCtx.next();
				String name = ncp.getName();
				// 名称以反斜杠开头时，其中的"/"已被转义
				String tmpName = "\"//" + port + "/";
				String fullName = tmpName + serviceName + "\"";
				if (name.startsWith("\\")) {
					fullName = fullName.replaceAll("/", "\\\\/");
					tmpName = tmpName.replaceAll("/", "\\\\/").replaceAll("\"",
							"");
				}
				// Exact-name branch: an IDataService is kept only if the data source is empty or
				// listed; a rejected stub is cleared so it is not returned by mistake.
				if (name.equals(fullName)) {
					Object obj = namingCtx.lookup(name);
					if (obj != null && obj instanceof IDataService) {
						dataService = (IDataService) PortableRemoteObject
								.narrow(obj, IDataService.class);
						if (dataSourceName == null
								|| dataSourceName.equals("")
								|| isServiceContainingDataSource(dataService,
										dataSourceName)) {// 需要找服务
							break;
						} else {
							dataService = null;
						}
					}
				} else {
					// Prefix branch: with no service name but a data source name, the first data
					// service on this port that lists that source wins.
					if ((serviceName == null || serviceName.length() == 0)
							&& dataSourceName != null
							&& dataSourceName.length() > 0
							&& name.startsWith(tmpName)) {
						Object obj = namingCtx.lookup(name);
						if (obj != null && obj instanceof IDataService) {
							dataService = (IDataService) PortableRemoteObject
									.narrow(obj, IDataService.class);
							if (isServiceContainingDataSource(dataService,
									dataSourceName)) {
								break;
							} else {
								dataService = null;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Failures are logged with the provider URL and give null.
			String msg = Tool.getExceptionMsg(
					"getRemoteDataServiceInternal发生异常" + "(providerURL = "
							+ providerURL + ")", ex);
			System.out.println(msg);
			dataService = null;
		}
		return dataService;
	}

	/**
	 * Same scan as the data variant, but a stub qualifies only as an ISpatialAnalystService
	 * holding the data source.
	 */
	private static ISpatialAnalystService getRemoteSpatialAnalystServiceInternal(
			String ip, int port, String serviceName, String dataSourceName) {
		ISpatialAnalystService spatialAnalystService = null;

		// Ports of 10000 or more are refused without a lookup.
		if (port >= 10000) {
			System.out
					.println("getRemoteSpatialAnalystServiceInternal接收到错误参数：servicePort("
							+ port + ")的值应当小于10000");
			return spatialAnalystService;
		}

		final String factory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, factory);

		String providerURL = "rmi://" + ip + ":" + port;
		env.put(Context.PROVIDER_URL, providerURL);
		try {
			Context namingCtx = new InitialContext(env);
			NamingEnumeration listCtx = namingCtx.list("");

			while (listCtx.hasMore()) {
				NameClassPair ncp = (NameClassPair) listCtx.next();
				String name = ncp.getName();
				// 名称以反斜杠开头时，其中的"/"已被转义
				String tmpName = "\"//" + port + "/";
				String fullName = tmpName + serviceName + "\"";
				if (name.startsWith("\\")) {
					fullName = fullName.replaceAll("/", "\\\\/");
					tmpName = tmpName.replaceAll("/", "\\\\/").replaceAll("\"",
							"");
				}
				// An exact name match still needs the right kind and, when a data source is given,
				// a listed source.
				if (name.equals(fullName)) {
					Object obj = namingCtx.lookup(name);
					if (obj != null && obj instanceof ISpatialAnalystService) {
						spatialAnalystService = (ISpatialAnalystService) PortableRemoteObject
								.narrow(obj, ISpatialAnalystService.class);
						if (dataSourceName == null
								|| dataSourceName.equals("")
								|| isServiceContainingDataSource(
										spatialAnalystService, dataSourceName)) {// 需要找服务
							break;
						} else {
							spatialAnalystService = null;
						}
					}
				} else {
					// With only a data source name, any spatial analyst service on this port that
					// lists it is accepted.
					if ((serviceName == null || serviceName.length() == 0)
							&& dataSourceName != null
							&& dataSourceName.length() > 0
							&& name.startsWith(tmpName)) {
						Object obj = namingCtx.lookup(name);
						if (obj != null && obj instanceof ISpatialAnalystService) {
							spatialAnalystService = (ISpatialAnalystService) PortableRemoteObject
									.narrow(obj, ISpatialAnalystService.class);
							if (isServiceContainingDataSource(
									spatialAnalystService, dataSourceName)) {
								break;
							} else {
								spatialAnalystService = null;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			String msg = Tool.getExceptionMsg(
					"getRemoteSpatialAnalystServiceInternal发生异常" + "(providerURL = "
							+ providerURL + ")", ex);
			System.out.println(msg);
			spatialAnalystService = null;
		}
		return spatialAnalystService;
	}

	/**
	 * 在指定的地址和端口上，寻找相应的网络分析服务
	 * 
	 * @param ip
	 *            String 完整域名
	 * @param port
	 *            int 端口
	 * @param serviceName
	 *            String 服务名称
	 * @param dataSourceName
	 *            String 数据源名称
	 * @return INetworkAnalystService 网络分析服务
	 */
	private static INetworkAnalystService getRemoteNetworkAnalystServiceInternal(
			String ip, int port, String serviceName, String dataSourceName) {
		// Starts null and stays null unless a matching network analyst stub is found.
		INetworkAnalystService networkAnalystService = null;

		// Ports of 10000 or more are refused without a lookup.
		if (port >= 10000) {
			System.out
					.println("getRemoteNetworkAnalystServiceInternal接收到错误参数：servicePort("
							+ port + ")的值应当小于10000");
			return networkAnalystService;
		}

		final String factory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, factory);

		String providerURL = "rmi://" + ip + ":" + port;
		env.put(Context.PROVIDER_URL, providerURL);
		try {
			Context namingCtx = new InitialContext(env);
			NamingEnumeration listCtx = namingCtx.list("");

			while (listCtx.hasMore()) {
				NameClassPair ncp = (NameClassPair) listCtx.next();
				String name = ncp.getName();
				// 名称以反斜杠开头时，其中的"/"已被转义
				String tmpName = "\"//" + port + "/";
				String fullName = tmpName + serviceName + "\"";
				if (name.startsWith("\\")) {
					fullName = fullName.replaceAll("/", "\\\\/");
					tmpName = tmpName.replaceAll("/", "\\\\/").replaceAll("\"",
							"");
				}
				// An exact name match is kept only as an INetworkAnalystService that lists the
				// data source, if one is given.
				if (name.equals(fullName)) {
					Object obj = namingCtx.lookup(name);
					if (obj != null && obj instanceof INetworkAnalystService) {
						networkAnalystService = (INetworkAnalystService) PortableRemoteObject
								.narrow(obj, INetworkAnalystService.class);
						if (dataSourceName == null
								|| dataSourceName.equals("")
								|| isServiceContainingDataSource(
										networkAnalystService, dataSourceName)) {// 需要找服务
							break;
						} else {
							networkAnalystService = null;
						}
					}
				} else {
					// With only a data source name, the first network analyst service on this port
					// that lists it is accepted.
					if ((serviceName == null || serviceName.length() == 0)
							&& dataSourceName != null
							&& dataSourceName.length() > 0
							&& name.startsWith(tmpName)) {
						Object obj = namingCtx.lookup(name);
						if (obj != null && obj instanceof INetworkAnalystService) {
							networkAnalystService = (INetworkAnalystService) PortableRemoteObject
									.narrow(obj, INetworkAnalystService.class);
							if (isServiceContainingDataSource(
									networkAnalystService, dataSourceName)) {
								break;
							} else {
								networkAnalystService = null;
							}
						}
					}
				}

			}
		} catch (Exception ex) {
			String msg = Tool.getExceptionMsg(
					"getRemoteNetworkAnalystServiceInternal发生异常" + "(providerURL = "
							+ providerURL + ")", ex);
			System.out.println(msg);
			networkAnalystService = null;
		}
		return networkAnalystService;
	}

	/**
	 * 在指定的地址和端口上，寻找相应的交通分析服务
	 * 
	 * @param ip
	 *            String 完整域名
	 * @param port
	 *            int 端口
	 * @param serviceName
	 *            String 服务名称
	 * @param dataSourceName
	 *            String 数据源名称
	 * @return ITrafficTransferAnalystService 交通分析服务
	 */
	private static ITrafficTransferAnalystService getRemoteTrafficTransferAnalystServiceInternal(
			String ip, int port, String serviceName, String dataSourceName) {
		// Starts null and stays null unless a matching traffic transfer analyst stub is found.
		ITrafficTransferAnalystService trafficTansferAnalystService = null;
		if (port >= 10000) {
			System.out
					.println("getRemoteTrafficTransferAnalystServiceInternal接收到错误参数：servicePort("
							+ port + ")的值应当小于10000");
			return trafficTansferAnalystService;
		}

		final String factory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, factory);
		String providerURL = "rmi://" + ip + ":" + port;
		env.put(Context.PROVIDER_URL, providerURL);
		try {
			Context namingCtx = new InitialContext(env);
			NamingEnumeration listCtx = namingCtx.list("");

			while (listCtx.hasMore()) {
				NameClassPair ncp = (NameClassPair) listCtx.next();
				String name = ncp.getName();
				// 名称以反斜杠开头时，其中的"/"已被转义
				String tmpName = "\"//" + port + "/";
				String fullName = tmpName + serviceName + "\"";
				if (name.startsWith("\\")) {
					fullName = fullName.replaceAll("/", "\\\\/");
					tmpName = tmpName.replaceAll("/", "\\\\/").replaceAll("\"",
							"");
				}
				// An exact name match is kept only as an ITrafficTransferAnalystService that lists
				// the data source, if one is given.
				if (name.equals(fullName)) {
					Object obj = namingCtx.lookup(name);
					if (obj != null
							&& obj instanceof ITrafficTransferAnalystService) {
						trafficTansferAnalystService = (ITrafficTransferAnalystService) PortableRemoteObject
								.narrow(obj, ITrafficTransferAnalystService.class);
						if (dataSourceName == null
								|| dataSourceName.equals("")
								|| isServiceContainingDataSource(
										trafficTansferAnalystService, dataSourceName)) {// 需要找服务
							break;
						} else {
							trafficTansferAnalystService = null;
						}
					}
				} else {
					// With only a data source name, the first traffic transfer analyst service on
					// this port that lists it is accepted.
					if ((serviceName == null || serviceName.length() == 0)
							&& dataSourceName != null
							&& dataSourceName.length() > 0
							&& name.startsWith(tmpName)) {
						Object obj = namingCtx.lookup(name);
						if (obj != null
								&& obj instanceof ITrafficTransferAnalystService) {
							trafficTansferAnalystService = (ITrafficTransferAnalystService) PortableRemoteObject
									.narrow(obj, ITrafficTransferAnalystService.class);
							if (isServiceContainingDataSource(
									trafficTansferAnalystService, dataSourceName)) {
								break;
							} else {
								trafficTansferAnalystService = null;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			String msg = Tool.getExceptionMsg(
					"getRemoteTrafficTransferAnalystServiceInternal发生异常"
							+ "(providerURL = " + providerURL + ")", ex);
			System.out.println(msg);
			trafficTansferAnalystService = null;
		}
		return trafficTansferAnalystService;
	}
	/**
	 * 在指定的地址和端口上寻找地理分析服务
	 * @param ip String 完整域名
	 * @param port int 端口
	 * @param serviceName String 服务名称
	 * @param dataSourceName String 数据源名称
	 * @return IGridAnalystService 地理分析服务
	 */
	private static IGridAnalystService getRemoteGridAnalystServiceInternal(
			String ip, int port, String serviceName, String dataSourceName) {
		// Starts null and stays null unless a matching grid analyst stub is found.
		IGridAnalystService gridAnalystService = null;
		if (port >= 10000) {
			System.out
					.println("getRemoteTrafficTransferAnalystServiceInternal接收到错误参数：servicePort("
							+ port + ")的值应当小于10000");
			return gridAnalystService;
		}
		final String factory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, factory);
		String providerURL = "rmi://" + ip + ":" + port;
		env.put(Context.PROVIDER_URL, providerURL);
		try {
			Context namingCtx = new InitialContext(env);
			NamingEnumeration listCtx = namingCtx.list("");

			while (listCtx.hasMore()) {
				NameClassPair ncp = (NameClassPair) listCtx.next();
				String name = ncp.getName();
				// 名称以反斜杠开头时，其中的"/"已被转义
				String tmpName = "\"//" + port + "/";
				String fullName = tmpName + serviceName + "\"";
				if (name.startsWith("\\")) {
					fullName = fullName.replaceAll("/", "\\\\/");
					tmpName = tmpName.replaceAll("/", "\\\\/").replaceAll("\"",
							"");
				}
				// An exact name match is kept only as an IGridAnalystService that lists the data
				// source, if one is given.
				if (name.equals(fullName)) {
					Object obj = namingCtx.lookup(name);
					if (obj != null && obj instanceof IGridAnalystService) {
						gridAnalystService = (IGridAnalystService) PortableRemoteObject
								.narrow(obj, IGridAnalystService.class);
						if (dataSourceName == null
								|| dataSourceName.equals("")
								|| isServiceContainingDataSource(
										gridAnalystService, dataSourceName)) {// 需要找服务
							break;
						} else {
							gridAnalystService = null;
						}
					}
				} else {
					// With only a data source name, the first grid analyst service on this port
					// that lists it is accepted.
					if ((serviceName == null || serviceName.length() == 0)
							&& dataSourceName != null
							&& dataSourceName.length() > 0
							&& name.startsWith(tmpName)) {
						Object obj = namingCtx.lookup(name);
						if (obj != null && obj instanceof IGridAnalystService) {
							gridAnalystService = (IGridAnalystService) PortableRemoteObject
									.narrow(obj, IGridAnalystService.class);
							if (isServiceContainingDataSource(
									gridAnalystService, dataSourceName)) {
								break;
							} else {
								gridAnalystService = null;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			String msg = Tool.getExceptionMsg(
					"getRemoteTrafficTransferAnalystServiceInternal发生异常"
							+ "(providerURL = " + providerURL + ")", ex);
			System.out.println(msg);
			gridAnalystService = null;
		}
		return gridAnalystService;
	}

	/**
	 * 根据地址、端口和服务类型寻找相应的服务
	 * 
	 * @param ip
	 *            String 完整域名
	 * @param port
	 *            int 端口
	 * @param serviceName
	 *            String 服务名称
	 * @param serviceType
	 *            ServiceType 服务类型
	 * @return IService 服务对象
	 */
	private static IService getRemoteServiceInternal(String ip, int port,
			String serviceName, ServiceType serviceType) {
		// Also used by the checker and by getServicesByServiceInfoList, so its matching rules
		// decide what survives revalidation.
		IService serv = null;

		if (port >= 10000) {
			System.out.println("getRemoteServiceInternal接收到错误参数：servicePort("
					+ port + ")的值应当小于10000");
			return serv;
		}

		final String factory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, factory);

		String providerURL = "rmi://" + ip + ":" + port;
		env.put(Context.PROVIDER_URL, providerURL);
		try {
			Context namingCtx = new InitialContext(env);
			NamingEnumeration listCtx = namingCtx.list("");
			while (listCtx.hasMore()) {
				NameClassPair ncp = (NameClassPair) listCtx.next();
				String name = ncp.getName();
				// 名称以反斜杠开头时，其中的"/"已被转义
				String tmpName = "\"//" + port + "/";
				String fullName = tmpName + serviceName + "\"";
				if (name.startsWith("\\")) {
					fullName = fullName.replaceAll("/", "\\\\/");
					tmpName = tmpName.replaceAll("/", "\\\\/").replaceAll("\"",
							"");
				}
				if (name.equals(fullName)) {
					Object obj = namingCtx.lookup(name);
					// continue moves on to the next binding when the exact-name entry is not a
					// service stub.
					if (obj == null || !(obj instanceof IService)) {
						continue;
					}
					// Without a type, an exact name match is returned whatever its kind; with a
					// type, getType() must equal it or the scan goes on.
					if (serviceType == null) {
						serv = (IService) PortableRemoteObject.narrow(obj,
								IService.class);
						break;
					} else {
						IService service = (IService) PortableRemoteObject
								.narrow(obj, IService.class);
						ServiceType itemServiceType = service.getType();
						if (serviceType.equals(itemServiceType)) {
							serv = service;
							break;
						}
					}
				} else {
					// Prefix branch needs an empty name and a type, and returns the first service
					// on this port whose getType() equals it. With an empty name and no type, only
					// a binding named exactly like the bare quoted prefix can match.
					if ((serviceName == null || serviceName.length() == 0)
							&& serviceType != null) {
						if (name.startsWith(tmpName)) {
							Object obj = namingCtx.lookup(name);
							if (obj != null && obj instanceof IService) {
								ServiceType itemServiceType = ((IService) obj)
										.getType();
								if (itemServiceType.equals(serviceType)) {
									serv = (IService) PortableRemoteObject
											.narrow(obj, IService.class);
									break;
								}
							}
						}
					}
				}

			}
		} catch (Exception ex) {
			// serv is only assigned right before a break, so after an exception it is still null
			// and null is returned.
			String msg = Tool.getExceptionMsg("getRemoteServiceInternal发生异常"
					+ "(providerURL = " + providerURL + ")", ex);
			System.out.println(msg);
		}
		return serv;
	}

	/**
	 * 获取指定端口的所有服务
	 * 
	 * @param ip
	 *            String 地址
	 * @param port
	 *            int 端口
	 * @return List<IService>
	 */
	
	private static List getAllRemoteServiceInternal(String ip, int port) {
		// Always returns a list: a port of 10000 or more gives an empty one, and an exception
		// during the scan keeps the stubs gathered so far.
		List allService = new ArrayList();

		if (port >= 10000) {
			System.out
					.println("getAllRemoteServiceInternal接收到错误参数：servicePort("
							+ port + ")的值应当小于10000");
			return allService;
		}

		final String factory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, factory);
		String providerURL = "rmi://" + ip + ":" + port;
		env.put(Context.PROVIDER_URL, providerURL);

		try {
			Context namingCtx = new InitialContext(env);
			NamingEnumeration listCtx = namingCtx.list("");

			while (listCtx.hasMore()) {
				NameClassPair ncp = (NameClassPair) listCtx.next();
				String name = ncp.getName();
				// Every binding is looked up and kept if it is an IService, whatever its name.
				Object obj = namingCtx.lookup(name);
				if (obj instanceof IService) {
					IService service = (IService) PortableRemoteObject.narrow(
							obj, IService.class);
					allService.add(service);
				}
			}
		} catch (Exception ex) {
			String msg = Tool.getExceptionMsg("getAllRemoteServiceInternal发生异常",
					ex);
			System.out.println(msg);
		}
		return allService;
	}
/**
 * 获取所有特定类型服务
 * @param ip  String 域名
 * @param port  int 端口
 * @param serviceType  ServiceType 服务类型
 * @return List<IService>
 */
	private static List getAllRemoteServiceInternal(String ip, int port,
			ServiceType serviceType) {
		List allSerServices = new ArrayList();

		// Refused ports give an empty list, not null.
		if (port >= 10000) {
			System.out
					.println("getAllRemoteServiceInternal接收到错误参数：servicePort("
							+ port + ")的值应当小于10000");
			return allSerServices;
		}

		final String factory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, factory);

		String providerURL = "rmi://" + ip + ":" + port;
		env.put(Context.PROVIDER_URL, providerURL);
		try {
			Context namingCtx = new InitialContext(env);
			NamingEnumeration listCtx = namingCtx.list("");
			while (listCtx.hasMore()) {
				NameClassPair ncp = (NameClassPair) listCtx.next();
				String name = ncp.getName();
				Object obj = namingCtx.lookup(name);
				if (obj instanceof IService) {
					IService service = (IService) PortableRemoteObject.narrow(
							obj, IService.class);
					// A null type keeps every service, as the one-argument overload does.
					if (serviceType != null) {
						if (!serviceType.equals(service.getType())) {
							continue;
						}
					}
					allSerServices.add(service);
				}
			}
		} catch (Exception ex) {
			String msg = Tool.getExceptionMsg(
					"getAllRemoteServiceInternalByServiceType发生异常", ex);
			System.out.println(msg);
		}
		return allSerServices;
	}
/**
 * 根据服务信息列表获取服务
 * @param servicesInfoList  List
 * @return List
 */
	private static List getServicesByServiceInfoList(List servicesInfoList) {
		// Null entries and entries that cannot be resolved are skipped, so the result can be
		// shorter than the input; the order follows the input.
		List allServices = new ArrayList();
		if (servicesInfoList == null || servicesInfoList.size() <= 0) {
			return allServices;
		}
		for (int i = 0; i < servicesInfoList.size(); i++) {
			ServiceInfo serviceInfo = (ServiceInfo) servicesInfoList.get(i);
			IService service = null;
			if (serviceInfo != null) {
				// With a null type the lookup accepts whatever service is bound under the recorded
				// name.
				service = getRemoteServiceInternal(serviceInfo.address,
						serviceInfo.port, serviceInfo.name, null);
			}
			if (service != null) {
				allServices.add(service);
			}
		}
		return allServices;
	}

	private static List getServicesByServiceInfoList(List servicesInfoList,
			ServiceType serviceType) {
		List allMapServices = new ArrayList();
		if (servicesInfoList == null || servicesInfoList.size() <= 0) {
			return allMapServices;
		}

		for (int i = 0; i < servicesInfoList.size(); i++) {
			ServiceInfo serviceInfo = (ServiceInfo) servicesInfoList.get(i);
			IService service = null;
			if (serviceInfo != null) {
				String serviceAddress = serviceInfo.address;
				int servicePort = serviceInfo.port;
				String serviceName = serviceInfo.name;
				ServiceType itemServiceType = serviceInfo.serviceType;
				// A null filter keeps all entries; the entry's own recorded type, which may be
				// null, is then passed to the lookup, so the bound service must also report that
				// type through getType().
				if (serviceType == null || serviceType.equals(itemServiceType)) {
					service = getRemoteServiceInternal(serviceAddress,
							servicePort, serviceName, itemServiceType);
				}
			}
			if (service != null) {
				allMapServices.add(service);
			}
		}
		return allMapServices;
	}

	public static IMapService getLocalMapService(ServerConfigInfo.MapServiceInfo mapServiceInfo,
			ServerConfigInfo.ServerInfo serverInfo, ServerConfigInfo.WorkspaceInfo workspaceInfo,
			ServerConfigInfo.OutputSetting outputSetting, String name) throws Exception {
		// A null or empty name returns null without building anything; otherwise the name is
		// written into the caller's mapServiceInfo before construction, so that object is changed
		// for the caller too, and constructor exceptions propagate.
		MapService mapService = null;
		if (name != null && name.length() > 0) {
			mapServiceInfo.name = name;
			mapService = new MapService(mapServiceInfo, serverInfo,
					workspaceInfo, outputSetting);
		}
		return mapService;
	}

	public static IDataService getLocalDataService(
			ServerConfigInfo.DataServiceInfo dataServiceInfo, ServerConfigInfo.ServerInfo serverInfo,
			ServerConfigInfo.WorkspaceInfo workspaceInfo, String name) throws Exception {
		DataService dataService = null;
		// Same rule: no name gives null, and a name is first stored in the caller's
		// dataServiceInfo.
		if (name != null && name.length() > 0) {
			dataServiceInfo.name = name;
			dataService = new DataService(dataServiceInfo, serverInfo,
					workspaceInfo);
		}
		return dataService;
	}

	public static ISpatialAnalystService getLocalSpatialAnalystService(
			ServerConfigInfo.SpatialAnalystServiceInfo spatialAnalystServiceInfo,
			ServerConfigInfo.ServerInfo serverInfo, ServerConfigInfo.WorkspaceInfo workspaceInfo, String name)
			throws Exception {
		SpatialAnalystService spatialAnalystService = null;
		// Same rule: no name gives null, and a name is first stored in the caller's info object.
		if (name != null && name.length() > 0) {
			spatialAnalystServiceInfo.name = name;
			spatialAnalystService = new SpatialAnalystService(
					spatialAnalystServiceInfo, serverInfo, workspaceInfo);
		}
		return spatialAnalystService;
	}

	public static INetworkAnalystService getLocalNetworkAnalystService(
			ServerConfigInfo.NetworkAnalystServiceInfo networkAnalystServiceInfo,
			ServerConfigInfo.ServerInfo serverInfo, ServerConfigInfo.WorkspaceInfo workspaceInfo, String name)
			throws Exception {
		NetworkAnalystService networkAnalystService = null;
		// Same rule: no name gives null, and a name is first stored in the caller's info object.
		if (name != null && name.length() > 0) {
			networkAnalystServiceInfo.name = name;
			networkAnalystService = new NetworkAnalystService(
					networkAnalystServiceInfo, serverInfo, workspaceInfo);
		}
		return networkAnalystService;
	}

	public static ITrafficTransferAnalystService getLocalTrafficTransferAnalystService(
			ServerConfigInfo.TrafficTransferAnalystServiceInfo trafficTransferAnalystServiceInfo,
			ServerConfigInfo.ServerInfo serverInfo, ServerConfigInfo.WorkspaceInfo workspaceInfo, String name)
			throws Exception {
		TrafficTransferAnalystService trafficTransferAnalystService = null;
		// Same rule: no name gives null, and a name is first stored in the caller's info object.
		if (name != null && name.length() > 0) {
			trafficTransferAnalystServiceInfo.name = name;
			trafficTransferAnalystService = new TrafficTransferAnalystService(
					trafficTransferAnalystServiceInfo, serverInfo,
					workspaceInfo);
		}
		return trafficTransferAnalystService;
	}

	public static IGridAnalystService getLocalGridAnalystService(
			ServerConfigInfo.GridAnalystServiceInfo gridAnalystServiceInfo,
			ServerConfigInfo.ServerInfo serverInfo, ServerConfigInfo.WorkspaceInfo workspaceInfo, String name)
			throws Exception {
		GridAnalystService gridAnalystService = null;
		// Same rule: no name gives null, and a name is first stored in the caller's info object.
		if (name != null && name.length() > 0) {
			gridAnalystServiceInfo.name = name;
			gridAnalystService = new GridAnalystService(
					gridAnalystServiceInfo, serverInfo, workspaceInfo);
		}
		return gridAnalystService;
	}

	/**
	 * Runs on the Timer thread every 5000 ms and revalidates both caches one after the other, each
	 * under its own map's lock held for the whole pass, so getters using that map wait until the
	 * pass ends.
	 */
	private static class CheckerTimerTask extends TimerTask {
		public void run() {
			synchronized (servicesMap) {
				Iterator itr = servicesMap.keySet().iterator();
				while (itr.hasNext()) {
					String key = (String) itr.next();

					// Split example: h!!8600!!T!!svc!!world gives [h, 8600, T, svc, world]; for
					// h!!8600!!T!!!! split drops the trailing empty strings and leaves length 3,
					// hence the length test before reading the name.
					String[] keySplit = key.split(TAG);
					String host = keySplit[0];
					// The port segment always comes from an int in a getter, so it parses back to
					// the same value.
					int port = Integer.parseInt(keySplit[1]);

					String serviceName = "";
					if (keySplit.length > 3) {
						serviceName = keySplit[3];
					}
					// Revalidation looks up by name only, with no type and no map or data source
					// check, so an entry is kept as long as some IService is bound under that
					// name.
					IService service = getRemoteServiceInternal(host, port,
							serviceName, null);
					if (service == null) {
						// Removing through the iterator is what lets entries be dropped during
						// iteration without a ConcurrentModificationException.
						itr.remove();
					} else {
						// Putting to an existing key is not a structural change in HashMap, so the
						// iterator stays valid; the cached value becomes the freshly narrowed
						// stub.
						servicesMap.put(key, service);
					}
				}
			}

			// 检查集群信息服务是否有效
			synchronized (clusterInfoMap) {
				// The cluster pass starts only after the services lock is released, so the checker
				// never holds both map locks at once.
				Iterator itr = clusterInfoMap.keySet().iterator();
				while (itr.hasNext()) {
					String key = (String) itr.next();

					// Cluster keys have just two segments, e.g. h!!12000 splits into host h and
					// port 12000.
					String[] keySplit = key.split(TAG);
					String host = keySplit[0];
					int port = Integer.parseInt(keySplit[1]);

					// A cluster entry is removed when lookup fails; a successful lookup replaces
					// the cached controller with the fresh stub.
					IClusterService clusterService = getClusterInfoControllerInternal(
							host, port);
					if (clusterService == null) {
						itr.remove();
					} else {
						clusterInfoMap.put(key, clusterService);
					}
				}
			}
		}
	}

}
