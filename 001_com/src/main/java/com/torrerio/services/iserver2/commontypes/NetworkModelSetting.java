/*
 * Describes how a network dataset is read for analysis: dataset and data source names, tolerance,
 * ID, from/to node and name fields, weight field infos, barriers, turn table and edge filter. The
 * copy constructor rebuilds the nested weight infos, turn table and barrier arrays. equals and
 * hashCode both cover all fourteen fields. getMainInfoCode hashes only seven of them.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class NetworkModelSetting implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ResourceManager resource = new ResourceManager("resource/IServer2");
	
	public String networkDatasetName;
	public String networkDataSourceName;
	public double tolerance;
	public String nodeIDField;
	public String edgeIDField;
	public WeightFieldInfo [] weightFieldInfos;
	public String tNodeIDField;
	public String fNodeIDField;
	public String nodeNameField;
	public String edgeNameField;
	public int [] barrierEdges;
	public int [] barrierNodes;
	public TurnTableSetting turnTableSetting;
	public String edgeFilter;
	
	public NetworkModelSetting() {
	}

	/**
	 * A null source throws IllegalArgumentException with a localized message; otherwise strings
	 * and tolerance are copied as they are.
	 */
	public NetworkModelSetting(NetworkModelSetting networkModelSetting){
		if (networkModelSetting != null){
			this.networkDatasetName = networkModelSetting.networkDatasetName;
			this.networkDataSourceName = networkModelSetting.networkDataSourceName;
			this.tolerance = networkModelSetting.tolerance;
			this.nodeIDField = networkModelSetting.nodeIDField;
			this.edgeIDField = networkModelSetting.edgeIDField;
			this.tNodeIDField = networkModelSetting.tNodeIDField;
			this.fNodeIDField = networkModelSetting.fNodeIDField;
			this.nodeNameField = networkModelSetting.nodeNameField;
			this.edgeNameField = networkModelSetting.edgeNameField;
			this.edgeFilter = networkModelSetting.edgeFilter;
			
			if (networkModelSetting.weightFieldInfos != null){
				int length = networkModelSetting.weightFieldInfos.length;
				this.weightFieldInfos = new WeightFieldInfo[length];
				// Null entries in the source array stay null at the same index, so lengths and
				// positions match the source.
				for(int i=0; i<length; i++){
					if (networkModelSetting.weightFieldInfos[i] != null){
						this.weightFieldInfos[i] = new WeightFieldInfo(networkModelSetting.weightFieldInfos[i]);
					}
				}
			}
			
			if (networkModelSetting.barrierEdges != null){
				int length = networkModelSetting.barrierEdges.length;
				this.barrierEdges = new int[length];
				for (int i=0; i<length; i++){
					this.barrierEdges[i] = networkModelSetting.barrierEdges[i];
				}
			}
			
			if (networkModelSetting.barrierNodes != null){
				int length = networkModelSetting.barrierNodes.length;
				this.barrierNodes = new int[length];
				for (int i=0; i<length; i++){
					this.barrierNodes[i] = networkModelSetting.barrierNodes[i];
				}
			}
			
			// Left null when the source has no turn table; otherwise rebuilt through its copy
			// constructor.
			if(networkModelSetting.turnTableSetting!=null){
				this.turnTableSetting = new TurnTableSetting(networkModelSetting.turnTableSetting);
			}
		}else {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.NETWORKMODELSETTING_CONSTRUCTOR_ARGUMENT_NULL));
		}
	}
	
	/**
	 * Joins dataset name, data source name, tolerance, node ID field, edge ID field, to-node field
	 * and from-node field with commas and returns the String hash of the result; null fields
	 * append as "null". For example, names net and src with tolerance 0.5 and the fields a, b, c,
	 * d give "net,src,0.5,a,b,c,d". Weights, barriers, name fields, turn table and edge filter are
	 * left out, so settings that differ only there share this code.
	 */
	public int getMainInfoCode() {
		StringBuffer sb = new StringBuffer("");
		sb.append(networkDatasetName);
		sb.append(",");
		sb.append(networkDataSourceName);
		sb.append(",");
		sb.append(tolerance);
		sb.append(",");
		sb.append(nodeIDField);
		sb.append(",");
		sb.append(edgeIDField);
		sb.append(",");
		sb.append(tNodeIDField);
		sb.append(",");
		sb.append(fNodeIDField);
		return sb.toString().hashCode();
	}
	
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}

		if (object == this) {
			return true;
		}

		if (!(object instanceof NetworkModelSetting)) {
			return false;
		}
		NetworkModelSetting modle = (NetworkModelSetting) object;
		// EqualsBuilder compares array fields entry by entry, so separately built but matching
		// barrier or weight arrays count as equal.
		return new EqualsBuilder().append(networkDatasetName, modle.networkDatasetName)
				.append(networkDataSourceName, modle.networkDataSourceName)
				.append(tolerance, modle.tolerance)
				.append(nodeIDField, modle.nodeIDField)
				.append(edgeIDField, modle.edgeIDField)
				.append(weightFieldInfos, modle.weightFieldInfos)
				.append(tNodeIDField, modle.tNodeIDField)
				.append(fNodeIDField, modle.fNodeIDField)
				.append(nodeNameField, modle.nodeNameField)
				.append(edgeNameField, modle.edgeNameField)
				.append(barrierEdges, modle.barrierEdges)
				.append(barrierNodes, modle.barrierNodes)
				.append(turnTableSetting, modle.turnTableSetting)
				.append(edgeFilter, modle.edgeFilter)
				.isEquals();
	}
	
	@Override
	public int hashCode() {
		// Appends the same fourteen fields that equals compares, so objects equals accepts get the
		// same code as long as the nested types hash consistently with their own equals.
		// HashCodeBuilder requires both seeds to be odd.
		return new HashCodeBuilder(2847,2849)
				.append(networkDataSourceName)
				.append(networkDatasetName)
				.append(barrierEdges)
				.append(barrierNodes)
				.append(edgeIDField)
				.append(edgeNameField)
				.append(fNodeIDField)
				.append(tolerance)
				.append(nodeIDField)
				.append(weightFieldInfos)
				.append(tNodeIDField)
				.append(nodeNameField)
				.append(edgeFilter)
				.append(turnTableSetting)
				.toHashCode();
	}
}
