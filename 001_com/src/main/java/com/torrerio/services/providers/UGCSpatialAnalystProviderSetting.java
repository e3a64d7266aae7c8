/*
 * Holds the settings of a spatial analyst provider: a workspace path, per-datasource connection
 * and dataset filters, datasource names, a temporary datasource name and a multi-instance flag.
 * The copy constructor builds new arrays, lists and connection infos, so changing the copy's
 * collections leaves the source's unchanged, and clone delegates to it. equals and hashCode use
 * the same five fields, so equal settings also hash alike.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MultiInstanceSupported;
import com.torrerio.services.components.spi.Property;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class UGCSpatialAnalystProviderSetting implements MultiInstanceSupported, com.torrerio.services.util.Cloneable<UGCSpatialAnalystProviderSetting>, Serializable{
	private static final long serialVersionUID = 1L;

	@DataPath
	@Property(propertyName="workspacePath")
	public String workspacePath;

	public List<FilteredDatasourceInfo> datasourceInfos;

	public String[] datasourceNames;

	public String tmpDatasourceName;

	private boolean isMultiInstance = false;

	public UGCSpatialAnalystProviderSetting() {
	}

	/**
	 * Null entries in the source's datasourceInfos stay null at the same position in the copy;
	 * only non-null entries are rebuilt.
	 */
	public UGCSpatialAnalystProviderSetting(UGCSpatialAnalystProviderSetting setting){
		if (setting == null) {
			throw new IllegalArgumentException("Setting cannot be null.");
		}
		this.workspacePath = setting.workspacePath;
		this.tmpDatasourceName = setting.tmpDatasourceName;
		// A null datasourceNames leaves the copy's field null rather than an empty array.
		if(setting.datasourceNames != null){
			int len = setting.datasourceNames.length;
			this.datasourceNames = new String[len];
			System.arraycopy(setting.datasourceNames, 0, this.datasourceNames, 0, len);
		}
		this.isMultiInstance = setting.isMultiInstance;
		if(setting.datasourceInfos != null){
			this.datasourceInfos = Lists.newArrayList();
			FilteredDatasourceInfo dsourceInfo;
			for(FilteredDatasourceInfo info: setting.datasourceInfos){
				dsourceInfo = info;
				if(dsourceInfo != null){
					// A null includedDatasetNames stays null, as does a null connection info.
					dsourceInfo = new FilteredDatasourceInfo(info.connInfo == null ? null : new DatasourceConnectionInfo(info.connInfo), info.includedDatasetNames == null ? null : Lists.newArrayList(info.includedDatasetNames),info.datasourceName);
				}
				this.datasourceInfos.add(dsourceInfo);
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof UGCSpatialAnalystProviderSetting)) {
			return false;
		}
		UGCSpatialAnalystProviderSetting other = (UGCSpatialAnalystProviderSetting) obj;
		// EqualsBuilder compares the String arrays element by element, so two settings holding
		// distinct arrays with the same names in the same order are equal.
		return new EqualsBuilder().append(this.datasourceNames, other.datasourceNames).append(this.tmpDatasourceName, other.tmpDatasourceName).append(this.workspacePath, other.workspacePath).append(this.isMultiInstance, other.isMultiInstance).append(this.datasourceInfos, other.datasourceInfos).isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hcb = new HashCodeBuilder(3011, 3033);
		// HashCodeBuilder also hashes the array contents, which keeps the hash consistent with the
		// element-wise array comparison in equals.
		hcb.append(this.datasourceNames).append(this.tmpDatasourceName).append(this.workspacePath).append(this.isMultiInstance).append(this.datasourceInfos);
		return hcb.toHashCode();
	}

	public void setDatasourceInfos(List<FilteredDatasourceInfo> datasourceInfos) {
		this.datasourceInfos = datasourceInfos;
	}

	public boolean isMultiInstance() {
		return isMultiInstance;
	}

	public void setMultiInstance(boolean isMultiInstance) {
		this.isMultiInstance = isMultiInstance;
	}

	@Override
	public UGCSpatialAnalystProviderSetting clone() {
		// Cloning goes through the copy constructor instead of Object.clone, so collections are
		// copied, not shared.
		return new UGCSpatialAnalystProviderSetting(this);
	}

}
