package com.torrerio.server.components;

import com.torrerio.services.IDataService;
import com.torrerio.services.ServiceFactory;
import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.EditResult;
import com.torrerio.services.commontypes.Entity;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.ResultSet;
import com.torrerio.services.commontypes.ServiceStatus;
import com.torrerio.services.commontypes.ServiceType;
import com.torrerio.services.commontypes.SpatialQueryMode;
import com.torrerio.services.commontypes.StatisticMode;

/**
 * 数据服务的客户端组件：按地址、端口（及数据源名）找到远程的数据服务，把每个调用转给它。
 */
public class DataServiceSAC implements IDataService {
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
	public DataServiceSAC(String hostAddress, int port) {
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
	public IDataService getDataService(String dataSourceName) {
		// A recorded serviceID or a data source name picks a specific service. With neither, the
		// host is asked for any data service under an empty id.
		if ((serviceID != null && serviceID.length() != 0) || (dataSourceName != null && dataSourceName.length() != 0)) {
			return ServiceFactory.getRemoteDataService(hostAddress, port, serviceID, dataSourceName);
		}
		return (IDataService) ServiceFactory.getRemoteService(hostAddress, port, "", ServiceType.DATASERVICE);
	}

	public String getServiceID() {
		return serviceID;
	}

	public ServiceType getType() {
		return ServiceType.DATASERVICE;
	}

	public boolean start() throws Exception {
		// Every call looks the service up again. A failed lookup throws with the current serviceID
		// in the message.
		IDataService dataService = getDataService(null);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		// Recorded before delegating, so it stays even if the call below throws, and later calls
		// reach this same service.
		serviceID = dataService.getServiceID();
		return dataService.start();
	}

	public boolean restart() throws Exception {
		IDataService dataService = getDataService(null);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.restart();
	}

	public boolean stop() throws Exception {
		IDataService dataService = getDataService(null);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.stop();
	}

	public String customInvoke(String xmlParam) throws Exception {
		IDataService dataService = getDataService(null);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.customInvoke(xmlParam);
	}

	public DataSourceInfo[] getDataSourceInfos() throws Exception {
		IDataService dataService = getDataService(null);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.getDataSourceInfos();
	}

	public DatasetInfo[] getDatasetInfos(String sourceName) throws Exception {
		// Scoped to the data source, so the lookup can pick the service that holds it.
		IDataService dataService = getDataService(sourceName);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.getDatasetInfos(sourceName);
	}

	public ServiceStatus getStatus() throws Exception {
		IDataService dataService = getDataService(null);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.getStatus();
	}

	/**
	 * Edits also pass the data source name to the lookup.
	 */
	public EditResult addEntities(Entity[] entities, String datasetName, String dataSourceName) throws Exception {
		IDataService dataService = getDataService(dataSourceName);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.addEntities(entities, datasetName, dataSourceName);
	}

	public EditResult deleteEntities(int[] entityIDs, String datasetName, String dataSourceName) throws Exception {
		IDataService dataService = getDataService(dataSourceName);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.deleteEntities(entityIDs, datasetName, dataSourceName);
	}

	public EditResult updateEntities(Entity[] entities, String datasetName, String dataSourceName) throws Exception {
		IDataService dataService = getDataService(dataSourceName);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.updateEntities(entities, datasetName, dataSourceName);
	}

	/**
	 * Queries pass no data source name to the lookup. They go to the recorded service, or to any
	 * data service on first use.
	 */
	public ResultSet findNearest(com.torrerio.services.commontypes.Geometry geometry, double tolerance, int spatialQueryObjType, String mapName, QueryParam queryParam) throws Exception {
		IDataService dataService = getDataService(null);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.findNearest(geometry, tolerance, spatialQueryObjType, mapName, queryParam);
	}

	public ResultSet query(String mapName, QueryParam queryParam) throws Exception {
		IDataService dataService = getDataService(null);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.query(mapName, queryParam);
	}

	public ResultSet queryByDistance(com.torrerio.services.commontypes.Geometry geometry, double queryDistance, String mapName, QueryParam queryParam) throws Exception {
		IDataService dataService = getDataService(null);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.queryByDistance(geometry, queryDistance, mapName, queryParam);
	}

	public ResultSet queryByGeometry(com.torrerio.services.commontypes.Geometry geometry, SpatialQueryMode spatialQueryMode, String mapName, QueryParam queryParam) throws Exception {
		IDataService dataService = getDataService(null);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.queryByGeometry(geometry, spatialQueryMode, mapName, queryParam);
	}

	/**
	 * Here the field is given by index, and by name in the overload below; both look up by data
	 * source.
	 */
	public double statistic(String datasourceName, String datasetName, int statisticField, StatisticMode statisticMode) throws Exception {
		IDataService dataService = getDataService(datasourceName);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.statistic(datasourceName, datasetName, statisticField, statisticMode);
	}

	public double statistic(String datasourceName, String datasetName, String statisticField, StatisticMode statisticMode) throws Exception {
		IDataService dataService = getDataService(datasourceName);
		if (dataService == null) {
			throw new Exception("获取数据服务失败（serviceID为：" + serviceID + "），结果返回null");
		}
		serviceID = dataService.getServiceID();
		return dataService.statistic(datasourceName, datasetName, statisticField, statisticMode);
	}
}
