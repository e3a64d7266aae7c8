/*
 * Holds the parameters for publishing services from a workspace connection: the service types,
 * transfer network settings, tolerances and unit, analyst and provider settings, instance options
 * and map options. equals compares twenty-one fields, while hashCode hashes only ten of them. That
 * still keeps the contract, because equal objects always agree on those ten. copy gives a new
 * instance that shares most referenced objects with the source but rebuilds two settings through
 * their copy constructors.
 */
package com.torrerio.services.rest.management;

import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.providers.DataProviderDelayCommitSetting;
import com.torrerio.services.providers.FilteredDatasourceInfo;
import com.torrerio.services.providers.TransferLineSetting;
import com.torrerio.services.providers.TransferRelationSetting;
import com.torrerio.services.providers.TransferStopSetting;
import com.torrerio.services.providers.TransportationAnalystSetting;
import com.torrerio.services.providers.UGCAddressMatchProviderSetting;
import com.torrerio.services.providers.UGCNetworkAnalyst3DSetting;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 发布服务实体参数，主要用于webapp端传递前台的参数，以完成数据库的连接，后台服务的发布
 */
public class PublishServiceParameter {
	public String workspaceConnectionInfo;
	/**
	 * dataurl is the only field left out of equals, so two parameters that differ only in data
	 * source path compare equal.
	 */
	public String dataurl;//数据源路径
	public ServiceType[] servicesTypes;
	public String transferNetName = "transferNetwork-";
	public TransferLineSetting transferLineSetting;
	public TransferStopSetting transferStopSetting;
	public TransferRelationSetting transferRelationSetting;
	/**
	 * These defaults apply whenever a caller leaves the fields unset. EqualsBuilder compares
	 * doubles through doubleToLongBits, so 0.0 and -0.0 differ and NaN equals NaN.
	 */
	public double mergeTolerance = 100;
	public double snapTolerance = 50;
	public double walkingTolerance = 1000;
	public Unit unit = Unit.METER;
	public boolean isDataEditable = false;
	/**
	 * 是否发布成可编辑的地图服务
	 */
	public boolean mapEditable = false;
	/**
	 * 发布地图时地图的输出dpi
	 */
	public double mapDpi = 0;
	public TransportationAnalystSetting transportationAnalystSetting;
    public UGCNetworkAnalyst3DSetting facilityAnalyst3DSetting;
    public boolean isMultiInstance = false;
	public int instanceCount;
	public DataProviderDelayCommitSetting dataProviderDelayCommitSetting;
    public UGCAddressMatchProviderSetting addressMatchProviderSetting;
    public List<FilteredDatasourceInfo> datasourceInfos;
    /**
     * service internal multi-thread is disabled.
     */
    public boolean disableMultiThread;

    @Override
	public final boolean equals(final Object other){
		// No same-reference shortcut is taken. A null argument returns false, and the instanceof
		// test lets subclass instances through.
		if(other == null){
			return false;
		}
		if(!(other instanceof PublishServiceParameter)){
			return false;
		}
		PublishServiceParameter that = (PublishServiceParameter)other;
		// EqualsBuilder compares the servicesTypes array element by element, so two arrays holding
		// the same types in the same order are equal.
		return new EqualsBuilder().append(this.workspaceConnectionInfo, that.workspaceConnectionInfo)
				.append(this.servicesTypes, that.servicesTypes)
				.append(this.isDataEditable,that.isDataEditable)
				.append(this.transferNetName,that.transferNetName)
				.append(this.transferLineSetting, that.transferLineSetting)
				.append(this.transferStopSetting, that.transferStopSetting)
				.append(this.transferRelationSetting, that.transferRelationSetting)
				.append(this.mergeTolerance, that.mergeTolerance)
				.append(this.snapTolerance, that.snapTolerance)
				.append(this.walkingTolerance, that.walkingTolerance)
				.append(this.unit, that.unit)
				.append(this.transportationAnalystSetting, that.transportationAnalystSetting)
				.append(this.facilityAnalyst3DSetting, that.facilityAnalyst3DSetting)
                .append(this.isMultiInstance, that.isMultiInstance)
				.append(this.instanceCount, that.instanceCount)
				.append(this.dataProviderDelayCommitSetting, that.dataProviderDelayCommitSetting)
                .append(this.datasourceInfos,that.datasourceInfos)
                .append(this.addressMatchProviderSetting, that.addressMatchProviderSetting)
				.append(this.mapEditable,that.mapEditable)
				.append(this.mapDpi,that.mapDpi)
                .append(this.disableMultiThread, that.disableMultiThread)
                .isEquals();
	}

	@Override
	public final int hashCode(){
		// Seed 97 and multiplier 99 replace the builder defaults. Each append computes total =
		// total * 99 + fieldHash, where null adds 0 and a boolean adds 0 for true and 1 for false.
		// For example, a null workspaceConnectionInfo turns 97 into 9603.
		return new HashCodeBuilder(97, 99)
				.append(workspaceConnectionInfo)
				.append(servicesTypes)
				.append(isMultiInstance)
				.append(instanceCount)
				.append(dataProviderDelayCommitSetting)
                .append(addressMatchProviderSetting)
                .append(datasourceInfos)
                .append(mapEditable)
				.append(mapDpi)
                .append(disableMultiThread)
                .toHashCode();
	}

    /**
     * Assigns each field onto a new instance. servicesTypes, the transfer and analyst settings and
     * datasourceInfos stay shared, so changing their contents through the copy also changes the
     * source.
     */
    public final PublishServiceParameter copy() {
        PublishServiceParameter result = new PublishServiceParameter();
        result.workspaceConnectionInfo = workspaceConnectionInfo;
        result.dataurl = dataurl;
        result.servicesTypes = servicesTypes;
        result.isDataEditable = isDataEditable;
		result.mapEditable = mapEditable;
		result.mapDpi = mapDpi;

        result.transferNetName = transferNetName;
        result.transferLineSetting = transferLineSetting;
        result.transferStopSetting = transferStopSetting;
        result.transferRelationSetting = transferRelationSetting;
        result.mergeTolerance = mergeTolerance;
        result.snapTolerance = snapTolerance;
        result.walkingTolerance = walkingTolerance;
        result.unit = unit;
        result.transportationAnalystSetting = transportationAnalystSetting;
        result.facilityAnalyst3DSetting = facilityAnalyst3DSetting;
        result.isMultiInstance = isMultiInstance;
        result.instanceCount = instanceCount;
        // Only these two settings get their own instances, through copy constructors. How those
        // constructors treat a null argument is decided by their classes.
        result.dataProviderDelayCommitSetting = new DataProviderDelayCommitSetting(this.dataProviderDelayCommitSetting);
        result.addressMatchProviderSetting = new UGCAddressMatchProviderSetting(this.addressMatchProviderSetting);
        result.datasourceInfos = datasourceInfos;
        result.disableMultiThread = disableMultiThread;
        return result;
    }
}
