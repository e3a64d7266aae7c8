/*
 * Pairs an InstancesSetting with the DataIdentity of the data it uses and a WorkerId. merge
 * combines the setting and data of another instance into this one's fields but leaves workerId as
 * is.
 */
package com.torrerio.server.common;

import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.WorkerId;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

class DataIdentifiedSetting implements com.torrerio.services.util.Cloneable<DataIdentifiedSetting> {

	InstancesSetting instancesSetting;

	DataIdentity dataIdentity;

	WorkerId workerId;

	public void merge(DataIdentifiedSetting another) {
		instancesSetting = instancesSetting.merge(another.instancesSetting);
		dataIdentity = dataIdentity.merge(another.dataIdentity);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.MULTI_LINE_STYLE);
	}

	@Override
	public DataIdentifiedSetting clone() {
		DataIdentifiedSetting theClone;
		try {
			// super.clone copies field references only, so each part is then cloned itself; all
			// three must be non-null.
			theClone = (DataIdentifiedSetting) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		theClone.instancesSetting = instancesSetting.clone();
		theClone.dataIdentity = dataIdentity.clone();
		theClone.workerId = workerId.clone();
		return theClone;
	}

}
