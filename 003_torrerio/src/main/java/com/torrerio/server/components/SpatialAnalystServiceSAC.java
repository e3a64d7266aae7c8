package com.torrerio.server.components;

import com.torrerio.services.ISpatialAnalystService;
import com.torrerio.services.ServiceFactory;
import com.torrerio.services.commontypes.BufferAnalystParam;
import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.Geometry;
import com.torrerio.services.commontypes.OverlayParam;
import com.torrerio.services.commontypes.OverlayResult;
import com.torrerio.services.commontypes.ServiceStatus;
import com.torrerio.services.commontypes.ServiceType;
import com.torrerio.services.commontypes.SpatialOperationParam;

/**
 * 空间分析服务的客户端组件：按地址、端口（及数据源名）找到远程的空间分析服务，把每个调用转给它。
 */
public class SpatialAnalystServiceSAC implements ISpatialAnalystService {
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
	public SpatialAnalystServiceSAC(String hostAddress, int port) {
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
	public ISpatialAnalystService getSpatialAnalystService(String dataSourceName) {
		// A recorded serviceID or a data source name picks a specific service. With neither, the
		// host is asked for any spatial analyst service under an empty id.
		if ((serviceID != null && serviceID.length() != 0) || (dataSourceName != null && dataSourceName.length() != 0)) {
			return ServiceFactory.getRemoteSpatialAnalystService(hostAddress, port, serviceID, dataSourceName);
		}
		return (ISpatialAnalystService) ServiceFactory.getRemoteService(hostAddress, port, "", ServiceType.SPATIALANALYSTSERVICE);
	}

	public String getServiceID() {
		return serviceID;
	}

	public ServiceType getType() {
		return ServiceType.SPATIALANALYSTSERVICE;
	}

	public boolean start() throws Exception {
		// Every call looks the service up again. A failed lookup throws with the current serviceID
		// in the message.
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService(null);
		if (spatialAnalystService == null) {
			throw new Exception("获取空间分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		// Recorded before delegating, so it stays even if the call below throws, and later calls
		// reach this same service.
		serviceID = spatialAnalystService.getServiceID();
		return spatialAnalystService.start();
	}

	public boolean restart() throws Exception {
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService(null);
		if (spatialAnalystService == null) {
			throw new Exception("获取空间分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = spatialAnalystService.getServiceID();
		return spatialAnalystService.restart();
	}

	public boolean stop() throws Exception {
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService(null);
		if (spatialAnalystService == null) {
			throw new Exception("获取空间分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = spatialAnalystService.getServiceID();
		return spatialAnalystService.stop();
	}

	public String customInvoke(String xmlParam) throws Exception {
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService(null);
		if (spatialAnalystService == null) {
			throw new Exception("获取空间分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = spatialAnalystService.getServiceID();
		return spatialAnalystService.customInvoke(xmlParam);
	}

	public DataSourceInfo[] getDataSourceInfos() throws Exception {
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService(null);
		if (spatialAnalystService == null) {
			throw new Exception("获取空间分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = spatialAnalystService.getServiceID();
		return spatialAnalystService.getDataSourceInfos();
	}

	public DatasetInfo[] getDatasetInfos(String sourceName) throws Exception {
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService(sourceName);
		if (spatialAnalystService == null) {
			throw new Exception("获取空间分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = spatialAnalystService.getServiceID();
		return spatialAnalystService.getDatasetInfos(sourceName);
	}

	public ServiceStatus getStatus() throws Exception {
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService(null);
		if (spatialAnalystService == null) {
			throw new Exception("获取空间分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = spatialAnalystService.getServiceID();
		return spatialAnalystService.getStatus();
	}

	/**
	 * The data source name drives the lookup as well as the buffer.
	 */
	public Geometry buffer(Geometry geometry, BufferAnalystParam buffertype, String datasourceName) throws Exception {
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService(datasourceName);
		if (spatialAnalystService == null) {
			throw new Exception("获取空间分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = spatialAnalystService.getServiceID();
		return spatialAnalystService.buffer(geometry, buffertype, datasourceName);
	}

	/**
	 * Without a data source, this goes to the recorded service, or to any spatial analyst service
	 * on first use.
	 */
	public Geometry buffer(Geometry geometry, BufferAnalystParam buffertype) throws Exception {
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService(null);
		if (spatialAnalystService == null) {
			throw new Exception("获取空间分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = spatialAnalystService.getServiceID();
		return spatialAnalystService.buffer(geometry, buffertype);
	}

	public double distance(Geometry geometry, Geometry otherGeometry) throws Exception {
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService(null);
		if (spatialAnalystService == null) {
			throw new Exception("获取空间分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = spatialAnalystService.getServiceID();
		return spatialAnalystService.distance(geometry, otherGeometry);
	}

	public OverlayResult overlayAnalyst(OverlayParam param) throws Exception {
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService(null);
		if (spatialAnalystService == null) {
			throw new Exception("获取空间分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = spatialAnalystService.getServiceID();
		return spatialAnalystService.overlayAnalyst(param);
	}

	public Geometry spatialOperate(Geometry geometry, Geometry operatorGeometry, SpatialOperationParam spatialOperate) throws Exception {
		ISpatialAnalystService spatialAnalystService = getSpatialAnalystService(null);
		if (spatialAnalystService == null) {
			throw new Exception("获取空间分析服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = spatialAnalystService.getServiceID();
		return spatialAnalystService.spatialOperate(geometry, operatorGeometry, spatialOperate);
	}
}
