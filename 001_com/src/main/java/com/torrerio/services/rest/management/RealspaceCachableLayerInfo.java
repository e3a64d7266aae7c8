/*
 * Identifies a cacheable layer of a 3D scene by scene name, layer name, bounds and layer type,
 * with equality and hashing over those four fields.
 */
package com.torrerio.services.rest.management;

import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.Rectangle2D;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RealspaceCachableLayerInfo {
	public String sceneName;
	public String layerName;
	public Rectangle2D bounds;
	public Layer3DType layerType;

	@Override
	public int hashCode(){
		return new HashCodeBuilder().append(this.sceneName).append(this.layerName).append(this.bounds).append(this.layerType).toHashCode();
	}

	@Override
	public boolean equals(Object obj){
		if(this == obj){
			return true;
		}
		if(obj == null){
			return false;
		}
		// The exact class must match, so a subclass instance never equals this one. bounds and
		// layerType are compared with their own equals.
		if(getClass() != obj.getClass()){
			return false;
		}
		RealspaceCachableLayerInfo layerInfo = (RealspaceCachableLayerInfo)obj;
		return new EqualsBuilder().append(this.sceneName,layerInfo.sceneName).append(this.layerName,layerInfo.layerName).append(this.bounds,layerInfo.bounds).append(this.layerType,layerInfo.layerType).isEquals();
	}
}
