package com.torrerio.server.components;

import com.torrerio.services.INetworkAnalystService;
import com.torrerio.services.ServiceFactory;
import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.NetworkAnalystResult;
import com.torrerio.services.commontypes.NetworkModelSetting;
import com.torrerio.services.commontypes.PathParam;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.ProximityParam;
import com.torrerio.services.commontypes.ServiceAreaParam;
import com.torrerio.services.commontypes.ServiceAreaResult;
import com.torrerio.services.commontypes.ServiceStatus;
import com.torrerio.services.commontypes.ServiceType;
import com.torrerio.services.commontypes.TSPPathParam;

/**
 * 网络分析服务的客户端组件：按地址、端口（及数据源名）找到远程的网络分析服务，把每个调用转给它。
 */
public class NetworkAnalystServiceSAC implements INetworkAnalystService {
	/**
	 * Always replaced by the constructor.
	 */
	protected String hostAddress = "127.0.0.1";

	protected int port = 8600;

	/**
	 * Null until a call first reaches a service. From then on, every lookup asks for that same
	 * service.
	 */
	protected String serviceID;

	/**
	 * The host must be non-empty and the port positive; no upper bound is checked on the port.
	 */
	public NetworkAnalystServiceSAC(String hostAddress, int port) {
		if (hostAddress == null || hostAddress.length() == 0) {
			throw new IllegalArgumentException("Argument hostAddress can not be empty.");
		}
		if (port <= 0) {
			throw new IllegalArgumentException("Argument port can not be zero or negative integer.");
		}
		this.hostAddress = hostAddress;
		this.port = port;
	}

	/**
	 * The service that holds the data source, or with no data source and no recorded serviceID the
	 * first service of this type on the host.
	 */
	public INetworkAnalystService getNetworkAnalystService(String dataSourceName) {
		// A recorded serviceID or a data source name picks a specific service. With neither, the
		// host is asked for any network analyst service under an empty id.
		if ((serviceID != null && serviceID.length() != 0) || (dataSourceName != null && dataSourceName.length() != 0)) {
			return ServiceFactory.getRemoteNetworkAnalystService(hostAddress, port, serviceID, dataSourceName);
		}
		return (INetworkAnalystService) ServiceFactory.getRemoteService(hostAddress, port, "", ServiceType.NETWORKANALYSTSERVICE);
	}

	public String getServiceID() {
		return serviceID;
	}

	public ServiceType getType() {
		return ServiceType.NETWORKANALYSTSERVICE;
	}

	public boolean start() throws Exception {
		// Every call looks the service up again. A failed lookup throws with the current serviceID
		// in the message.
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		// Recorded before delegating, so it stays even if the call below throws, and later calls
		// reach this same service.
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.start();
	}

	public boolean restart() throws Exception {
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.restart();
	}

	public boolean stop() throws Exception {
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.stop();
	}

	public String customInvoke(String xmlParam) throws Exception {
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.customInvoke(xmlParam);
	}

	public DataSourceInfo[] getDataSourceInfos() throws Exception {
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.getDataSourceInfos();
	}

	public DatasetInfo[] getDatasetInfos(String sourceName) throws Exception {
		// This is the only method that passes a data source name to the lookup.
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(sourceName);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.getDatasetInfos(sourceName);
	}

	public ServiceStatus getStatus() throws Exception {
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.getStatus();
	}

	/**
	 * The analysis calls pass no data source. They go to the recorded service, or to any network
	 * analyst service on first use.
	 */
	public NetworkAnalystResult closestFacility(Point2D eventPoint, ProximityParam proximityParam) throws Exception {
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.closestFacility(eventPoint, proximityParam);
	}

	/**
	 * An overload that takes the event as an ID rather than as a point.
	 */
	public NetworkAnalystResult closestFacility(int eventID, ProximityParam proximityParam) throws Exception {
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.closestFacility(eventID, proximityParam);
	}

	public NetworkAnalystResult findPath(PathParam pathParam) throws Exception {
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.findPath(pathParam);
	}

	public NetworkAnalystResult findTSPPath(TSPPathParam tspPathParam) throws Exception {
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.findTSPPath(tspPathParam);
	}

	public ServiceAreaResult serviceArea(ServiceAreaParam serviceAreaParam) throws Exception {
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.serviceArea(serviceAreaParam);
	}

	/**
	 * The model is built on whichever service the lookup returns. Later path or area calls reach
	 * the same service only once serviceID is recorded.
	 */
	public boolean initializingNetworkAnalystModel(NetworkModelSetting networkModelSetting) throws Exception {
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.initializingNetworkAnalystModel(networkModelSetting);
	}

	/**
	 * Returns the service's double result unchanged.
	 */
	public double updateEdgeWeight(int edgeID, int fromNodeID, int toNodeID, String weightFieldName, double weight) throws Exception {
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.updateEdgeWeight(edgeID, fromNodeID, toNodeID, weightFieldName, weight);
	}

	public double updateTurnNodeWeight(int nodeID, int fromEdgeID, int toEdgeID, String weightFieldName, double weight) throws Exception {
		INetworkAnalystService networkAnalystService = getNetworkAnalystService(null);
		if (networkAnalystService == null) {
			throw new Exception("获取网络分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = networkAnalystService.getServiceID();
		return networkAnalystService.updateTurnNodeWeight(nodeID, fromEdgeID, toEdgeID, weightFieldName, weight);
	}
}
