/*
 * Flattens per-data-source DataInfo records into one row per service instance. fromDataInfoList
 * joins the rows that fromDataInfo returns for each source. fromDataInfo walks the instance lists
 * in a fixed order: map, data, address match, realspace, transportation, spatial, traffic
 * transfer, network 3D, then aggregation. It labels each row with a service type and skips names
 * already added. A source with no instances at all still yields one disabled, unavailable row,
 * which keeps its message.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.config.InstanceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * <p>Description: 与DataInfo类的区别在于DataInfo是从数据源维度到数据服务维度进行组织，
 *                                而DataItemInfo从数据服务维度出发</p>
 */
public class DataItemInfo {
	/**
	 * name holds the data source name, while serviceName holds the instance name.
	 */
	public String name = null;
	public String address = null;
	public String serviceType = null;
	public String serviceName = null;
	/**
	 * The field defaults are always overwritten by the only constructor.
	 */
	public boolean enabled = true;
	public String message = null;
	public boolean available = true;

	public DataItemInfo(String dataSourcename, String address, String serviceType, String serviceName, boolean enabled,
						boolean available, String message) {
		this.name = dataSourcename;
		this.address = address;
		this.serviceType = serviceType;
		this.serviceName = serviceName;
		this.enabled = enabled;
		this.available = available;
		this.message = message;
	}

	/**
	 * 将DataInfo转换为DataItemInfo
	 */
	public static List<DataItemInfo> fromDataInfoList(List<DataInfo> datainfos) {
		// Rows from different sources are not checked against each other, because fromDataInfo
		// starts a fresh list on each call; an empty input list gives an empty result.
		List<DataItemInfo> dataitemInfos = new ArrayList<>();
		for (DataInfo info : datainfos) {
			dataitemInfos.addAll(fromDataInfo(info));
		}
		return dataitemInfos;
	}

	/**
	 * A linear scan, so building n rows costs about n squared comparisons. It matches by name
	 * only, so a name already used under one service type hides a same-named instance of a later
	 * type.
	 */
	private static boolean containsServiceName(String serviceName, List<DataItemInfo> container) {
		for (DataItemInfo iteminfo : container) {
			if (iteminfo.serviceName.equals(serviceName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据DataInfo转换为DataItemInfo
	 */
	public static List<DataItemInfo> fromDataInfo(DataInfo datainfo) {
		List<DataItemInfo> dataitemInfos = new ArrayList<>();
		// All three checks must hold; for example, a source whose only instance is aggregated gets
		// no placeholder row.
		if (hasNoMapOrDataInstances(datainfo) && hasNoAnalystInstances(datainfo) && isAggregatedEmpty(datainfo)) {
			// The placeholder has an empty service type and service name, with enabled and
			// available both false.
			dataitemInfos.add(new DataItemInfo(datainfo.name, datainfo.address, "", "", false, false, datainfo.message));
		}
		// 地图服务状态
		for (InstanceInfo info : datainfo.mapInstancesInfo) {
			// The first list wins on a name clash: an instance named "world" in both the map and
			// data lists appears only as a MapService row.
			if (!containsServiceName(info.name, dataitemInfos)) {
				dataitemInfos.add(new DataItemInfo(datainfo.name, datainfo.address, "MapService", info.name,
						info.enabled, isEnabledAndOk(info.enabled, info), datainfo.message));
			}
		}
		// 数据服务状态
		for (InstanceInfo info : datainfo.dataInstancesInfo) {
			// Data instances are checked against the map rows already added as well as against
			// each other.
			if (!containsServiceName(info.name, dataitemInfos)) {
				dataitemInfos.add(new DataItemInfo(datainfo.name, datainfo.address, "DataService", info.name,
						info.enabled, isEnabledAndOk(info.enabled, info), datainfo.message));
			}
		}

		// 地址匹配状态
		for (InstanceInfo info : datainfo.addressMatchInstancesInfo) {
			if (!containsServiceName(info.name, dataitemInfos)) {
				dataitemInfos.add(new DataItemInfo(datainfo.name, datainfo.address, "AddressMatchService", info.name,
						info.enabled, isEnabledAndOk(info.enabled, info), datainfo.message));
			}
		}

		// 三维服务状态
		for (InstanceInfo info : datainfo.realspaceInstancesInfo) {
			if (!containsServiceName(info.name, dataitemInfos)) {
				dataitemInfos.add(new DataItemInfo(datainfo.name, datainfo.address, "RealspaceService", info.name,
						info.enabled, isEnabledAndOk(info.enabled, info), datainfo.message));
			}
		}

		// 交通分析服务状态
		for (InstanceInfo info : datainfo.transportationAnalystInstancesInfo) {
			if (!containsServiceName(info.name, dataitemInfos)) {
				dataitemInfos.add(new DataItemInfo(datainfo.name, datainfo.address, "TransportationAnalystService",
						info.name, info.enabled, isEnabledAndOk(info.enabled, info), datainfo.message));
			}
		}

		// 空间分析服务状态
		for (InstanceInfo info : datainfo.spatialAnalystInstancesInfo) {
			if (!containsServiceName(info.name, dataitemInfos)) {
				dataitemInfos.add(new DataItemInfo(datainfo.name, datainfo.address, "SpatialAnalystService", info.name,
						info.enabled, isEnabledAndOk(info.enabled, info), datainfo.message));
			}
		}

		// 交通换乘服务状态
		for (InstanceInfo info : datainfo.trafficTransferAnalystInstancesInfo) {
			if (!containsServiceName(info.name, dataitemInfos)) {
				dataitemInfos.add(new DataItemInfo(datainfo.name, datainfo.address, "TrafficTransferAnalystService",
						info.name, info.enabled, isEnabledAndOk(info.enabled, info), datainfo.message));
			}
		}

		// 网络分析状态
		for (InstanceInfo info : datainfo.networkAnalyst3DInstancesInfo) {
			if (!containsServiceName(info.name, dataitemInfos)) {
				dataitemInfos.add(new DataItemInfo(datainfo.name, datainfo.address, "NetworkAnalyst3DService",
						info.name, info.enabled, isEnabledAndOk(info.enabled, info), datainfo.message));
			}
		}

		// 数据聚合服务状态
		for (InstanceInfo info : datainfo.aggregatedInstanceInfo) {
			// Aggregated instances come last, so one is dropped whenever an earlier type already
			// used its name.
			if (!containsServiceName(info.name, dataitemInfos)) {
				dataitemInfos.add(new DataItemInfo(datainfo.name, datainfo.address, "AggregationService", info.name,
						info.enabled, isEnabledAndOk(info.enabled, info), datainfo.message));
			}
		}

		return dataitemInfos;
	}

	/**
	 * The result is true only when enabled is true and status is exactly "OK", case-sensitive;
	 * with status "ok" it gives false. A null info falls back to the enabled flag alone.
	 */
	private static boolean isEnabledAndOk(boolean enabled, InstanceInfo info) {
		if (info == null) {
			return enabled;
		}
		return enabled && "OK".equals(info.status);
	}

	/**
	 * 聚合类型的目录服务为空
	 */
	private static boolean isAggregatedEmpty(DataInfo datainfo) {
		return datainfo.aggregatedInstanceInfo.isEmpty();
	}

	/**
	 * 地图和数据归为数据服务，目录服务为空
	 */
	private static boolean hasNoMapOrDataInstances(DataInfo datainfo) {
		return datainfo.mapInstancesInfo.isEmpty() && datainfo.dataInstancesInfo.isEmpty();
	}

	/**
	 * 三维服务、交通分析、空间分析、网络分析、地址匹配、交通换乘分析等目录服务为空
	 */
	private static boolean hasNoAnalystInstances(DataInfo datainfo) {
		// Tests the six lists not covered above; with the map, data and aggregated checks, all
		// nine lists count toward the placeholder case.
		return datainfo.realspaceInstancesInfo.isEmpty() && datainfo.transportationAnalystInstancesInfo.isEmpty() &&
				datainfo.spatialAnalystInstancesInfo.isEmpty() && datainfo.addressMatchInstancesInfo.isEmpty() &&
				datainfo.trafficTransferAnalystInstancesInfo.isEmpty() && datainfo.networkAnalyst3DInstancesInfo.isEmpty();
	}

	/**
	 * Built by reflection over every field, so new fields appear in the output without changes
	 * here.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
