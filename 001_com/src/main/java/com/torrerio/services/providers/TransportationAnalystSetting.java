/*
 * Holds the settings for building a transportation network analysis: rule fields and their values,
 * barrier edges and nodes, the network's field names, search tolerance, weight fields, turn
 * dataset, pool size and check flags. It extends the dataset connection info and adds these public
 * fields. The copy constructor, clone, equals and hashCode all cover the same set of fields, so a
 * clone equals its source and hashes the same. Arrays and nested info objects are copied into new
 * instances, so editing a clone does not change the original.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.WeightFieldInfo;
import com.torrerio.services.components.spi.MultiInstanceSupported;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * Title: TransportationAnalystSetting
 * </p>
 * 
 * 交通网络分析配置项类
 */
public class TransportationAnalystSetting extends UGCDatasetConnectionInfo
		implements
			MultiInstanceSupported,
			com.torrerio.services.util.Cloneable<TransportationAnalystSetting> {
	/**
	 * Starting value of poolSize only; the copy constructor copies the source's current poolSize
	 * instead of resetting it to this.
	 */
	public static final int DEFAULT_POOLSIZE = 1;
	private static final long serialVersionUID = -8461706478597411364L;
	/**
	 * 分析规则字段名称，用户设置分析规则字段，约束分析结果
	 */
	public String ruleField;
	/**
	 * 表示单向通行弧段规则正方向对应的值，如{"in"}<br>
	 * 必须和{@link TransportationAnalystSetting#ruleField}一起使用
	 */
	public String[] forwardSingleWayRuleValues;

	/**
	 * 表示单向通行弧段规则逆方向对应的值，如<"out"><br>
	 * 必须和{@link TransportationAnalystSetting#ruleField}一起使用
	 * 
	 */
	public String[] backwardSingleWayRuleValues;

	/**
	 * 表示双向通行弧段规则对应的值，如<"in","out"><br>
	 * 必须和{@link TransportationAnalystSetting#ruleField}一起使用
	 * 
	 */
	public String[] twoWayRuleValues;

	/**
	 * 表示禁止通行弧段规则对应的值，如<"-1">时是禁行的<br>
	 * 必须和{@link TransportationAnalystSetting#ruleField}一起使用
	 * 
	 */
	public String[] prohibitedWayRuleValues;

	/**
	 * 路网中封闭的弧ID，用于全局影响
	 */
	public int[] barrierEdges;

	/**
	 * 路网中封闭的结点ID，用于全局影响
	 */
	public int[] barrierNodes;

	/**
	 * 网络数据集的弧ID字段名称
	 */
	public String edgeIDField = "SmEdgeID";

	/**
	 * 网络数据集的弧名字字段名称
	 */
	public String edgeNameField;

	/**
	 * 网络数据集的结点ID字段名称
	 */
	public String nodeIDField = "SmNodeID";

	/**
	 * 网络数据集的节点名字字段名称
	 */
	public String nodeNameField;

	/**
	 * 网络数据集的弧起始结点ID字段名称
	 */
	public String fromNodeIDField = "SmFNode";

	/**
	 * 网络数据集的弧终止结点ID字段名称
	 */
	public String toNodeIDField = "SmTNode";

	/**
	 * 弧段搜索容限
	 */
	public double tolerance = -1;

	/**
	 * 权值字段信息
	 */
	public WeightFieldInfo[] weightFieldInfos;

	/**
	 * 转向表数据集信息
	 */
	public TurnDatasetInfo turnDatasetInfo;

	/**
	 * 线导引的语言
	 */
	public String pathGuideDescriptionLanguage;

	/**
	 * 资源池大小，默认1
	 */
	public int poolSize = DEFAULT_POOLSIZE;

	/**
	 * 是否需要在构造 TransportationAnalyst 实例时对网络数据进行自动检查。默认为 true。
	 */
	public Boolean autoCheckNetwork = true;

	/**
	 * 弧段行驶方向字段名
	 * 
	 */
	public String directionField;
	/**
	 * 站点字段名
	 */

	public String nodeIDFilterField;

	/**
	 * 是否在创建TransportatinoAnalyst实例时初始化FacilityAnalyst实例，
	 * 默认不初始化。如果要使用设施网络分析对象，TransportationAnalyst对象创建时设置为true
	 * 
	 */
	public boolean initFacilityAnalyst;

	/**
	 * Leaves every field at its declared default: edge and node field names as set above,
	 * tolerance -1, poolSize 1, autoCheckNetwork true, initFacilityAnalyst and isMultiInstance
	 * false, and all arrays, weightFieldInfos and turnDatasetInfo null.
	 */
	public TransportationAnalystSetting() {
	}

	public TransportationAnalystSetting(
			TransportationAnalystSetting transportationAnalystSetting) {
		// The superclass copies its own connection fields first; this constructor then copies each
		// field declared here.
		super(transportationAnalystSetting);
		this.ruleField = transportationAnalystSetting.ruleField;
		// Each array is copied only when the source array is non-null, so a null array stays null;
		// a new array means later edits to one object's array do not show in the other, while the
		// String elements themselves are shared.
		if (transportationAnalystSetting.forwardSingleWayRuleValues != null) {
			this.forwardSingleWayRuleValues = new String[transportationAnalystSetting.forwardSingleWayRuleValues.length];

			System.arraycopy(transportationAnalystSetting.forwardSingleWayRuleValues, 0,
					this.forwardSingleWayRuleValues, 0,
					this.forwardSingleWayRuleValues.length);
		}
		if (transportationAnalystSetting.backwardSingleWayRuleValues != null) {
			this.backwardSingleWayRuleValues = new String[transportationAnalystSetting.backwardSingleWayRuleValues.length];

			System.arraycopy(transportationAnalystSetting.backwardSingleWayRuleValues,
					0, this.backwardSingleWayRuleValues, 0,
					this.backwardSingleWayRuleValues.length);
		}
		if (transportationAnalystSetting.twoWayRuleValues != null) {
			this.twoWayRuleValues = new String[transportationAnalystSetting.twoWayRuleValues.length];

			System.arraycopy(transportationAnalystSetting.twoWayRuleValues, 0,
					this.twoWayRuleValues, 0, this.twoWayRuleValues.length);
		}
		if (transportationAnalystSetting.prohibitedWayRuleValues != null) {
			this.prohibitedWayRuleValues = new String[transportationAnalystSetting.prohibitedWayRuleValues.length];

			System.arraycopy(transportationAnalystSetting.prohibitedWayRuleValues,
					0, this.prohibitedWayRuleValues, 0,
					this.prohibitedWayRuleValues.length);
		}

		// The barrier ID arrays are copied the same way, element by element into fresh int arrays
		// of the same length.
		if (transportationAnalystSetting.barrierEdges != null) {
			this.barrierEdges = new int[transportationAnalystSetting.barrierEdges.length];

			System.arraycopy(transportationAnalystSetting.barrierEdges, 0,
					this.barrierEdges, 0, this.barrierEdges.length);
		}
		if (transportationAnalystSetting.barrierNodes != null) {
			this.barrierNodes = new int[transportationAnalystSetting.barrierNodes.length];

			System.arraycopy(transportationAnalystSetting.barrierNodes, 0,
					this.barrierNodes, 0, this.barrierNodes.length);
		}

		// Strings, primitives and the Boolean are assigned directly, so the two objects share
		// these references.
		this.edgeIDField = transportationAnalystSetting.edgeIDField;
		this.edgeNameField = transportationAnalystSetting.edgeNameField;
		this.nodeIDField = transportationAnalystSetting.nodeIDField;
		this.nodeNameField = transportationAnalystSetting.nodeNameField;
		this.fromNodeIDField = transportationAnalystSetting.fromNodeIDField;
		this.toNodeIDField = transportationAnalystSetting.toNodeIDField;
		this.tolerance = transportationAnalystSetting.tolerance;
		this.poolSize = transportationAnalystSetting.poolSize;
		this.autoCheckNetwork = transportationAnalystSetting.autoCheckNetwork;
		this.directionField = transportationAnalystSetting.directionField;
		this.nodeIDFilterField = transportationAnalystSetting.nodeIDFilterField;
		this.initFacilityAnalyst = transportationAnalystSetting.initFacilityAnalyst;

		// Copies weight infos one by one through the WeightFieldInfo copy constructor; a null
		// element stays null at the same index, so a source of length 3 with a null at index 1
		// gives a copy of length 3 with a null at index 1.
		if (transportationAnalystSetting.weightFieldInfos != null) {
			this.weightFieldInfos = new WeightFieldInfo[transportationAnalystSetting.weightFieldInfos.length];
			for (int i = 0; i < this.weightFieldInfos.length; i++) {
				if (transportationAnalystSetting.weightFieldInfos[i] != null) {
					this.weightFieldInfos[i] = new WeightFieldInfo(
							transportationAnalystSetting.weightFieldInfos[i]);
				}
			}
		}
		// Copied through the TurnDatasetInfo copy constructor, which also copies its weightFields
		// array.
		if (transportationAnalystSetting.turnDatasetInfo != null) {
			this.turnDatasetInfo = new TurnDatasetInfo(
					transportationAnalystSetting.turnDatasetInfo);
		}
		this.pathGuideDescriptionLanguage = transportationAnalystSetting.pathGuideDescriptionLanguage;
		// isMultiInstance is declared at the end of the class but copied here too, keeping the
		// copy equal to its source.
		this.isMultiInstance = transportationAnalystSetting.isMultiInstance;
	}

	// @formatter:off
    @Override
    public boolean equals(Object obj) {
        // Because && binds tighter than ||, a different object is equal only when both the
        // superclass check and the field-by-field comparison pass.
        return obj == this || preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        boolean isEqual = false;
        // The superclass here is UGCDatasetConnectionInfo, not Object, so this condition is false
        // and super.equals decides the result.
        if (TransportationAnalystSetting.class.getSuperclass().equals(Object.class)) {

            isEqual = true;
        } else {
            isEqual = super.equals(obj);
        }
        return isEqual;
    }

    private boolean equalTo(Object objToEqual) {
        // A null argument also fails this instanceof test, so equals returns false for null.
        if (!(objToEqual instanceof TransportationAnalystSetting)) {
            return false;
        }

        TransportationAnalystSetting setting = (TransportationAnalystSetting) objToEqual;
        // EqualsBuilder compares arrays element by element, so two settings holding separate but
        // equal arrays are equal; WeightFieldInfo elements and turnDatasetInfo are compared with
        // their own equals.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.ruleField, setting.ruleField);
        builder.append(this.forwardSingleWayRuleValues, setting.forwardSingleWayRuleValues);
        builder.append(this.backwardSingleWayRuleValues, setting.backwardSingleWayRuleValues);
        builder.append(this.twoWayRuleValues, setting.twoWayRuleValues);
        builder.append(this.prohibitedWayRuleValues, setting.prohibitedWayRuleValues);
        builder.append(this.barrierEdges, setting.barrierEdges);
        builder.append(this.barrierNodes, setting.barrierNodes);
        builder.append(this.edgeIDField, setting.edgeIDField);
        builder.append(this.edgeNameField, setting.edgeNameField);
        builder.append(this.nodeIDField, setting.nodeIDField);
        builder.append(this.nodeNameField, setting.nodeNameField);
        builder.append(this.fromNodeIDField, setting.fromNodeIDField);
        builder.append(this.toNodeIDField, setting.toNodeIDField);
        // EqualsBuilder compares doubles by their bit patterns, so two NaN tolerances count as
        // equal while 0.0 and -0.0 do not.
        builder.append(this.tolerance, setting.tolerance);
        builder.append(this.weightFieldInfos, setting.weightFieldInfos);
        builder.append(this.turnDatasetInfo, setting.turnDatasetInfo);
        builder.append(this.pathGuideDescriptionLanguage, setting.pathGuideDescriptionLanguage);
        builder.append(this.poolSize, setting.poolSize);
        builder.append(this.autoCheckNetwork, setting.autoCheckNetwork);
        builder.append(this.directionField, setting.directionField);
        builder.append(this.nodeIDFilterField, setting.nodeIDFilterField);
        builder.append(this.initFacilityAnalyst, setting.initFacilityAnalyst);
        builder.append(this.isMultiInstance, setting.isMultiInstance);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs two odd seed numbers, which these are; the appended fields match
        // those compared in equals, so equal settings get equal hash codes.
        HashCodeBuilder builder = new HashCodeBuilder(1193, 1195);

            builder.append(super.hashCode());
        
        builder.append(this.ruleField);
        // Arrays are hashed by their contents, matching the element-wise array comparison in
        // equals.
        builder.append(this.forwardSingleWayRuleValues);
        builder.append(this.backwardSingleWayRuleValues);
        builder.append(this.twoWayRuleValues);
        builder.append(this.prohibitedWayRuleValues);
        builder.append(this.barrierEdges);
        builder.append(this.barrierNodes);
        builder.append(this.edgeIDField);
        builder.append(this.edgeNameField);
        builder.append(this.nodeIDField);
        builder.append(this.nodeNameField);
        builder.append(this.fromNodeIDField);
        builder.append(this.toNodeIDField);
        builder.append(this.tolerance);
        builder.append(this.weightFieldInfos);
        builder.append(this.turnDatasetInfo);
        builder.append(this.pathGuideDescriptionLanguage);
        builder.append(this.poolSize);
        builder.append(this.autoCheckNetwork);
        builder.append(this.directionField);
        builder.append(this.nodeIDFilterField);
        builder.append(this.initFacilityAnalyst);
        builder.append(this.isMultiInstance);
        return builder.toHashCode();
    }

    // @formatter:on
	@Override
	public TransportationAnalystSetting clone() {
		// Uses the copy constructor, so a clone gets its own arrays, weight infos and turn dataset
		// info.
		return new TransportationAnalystSetting(this);
	}

	/**
	 *  获取是否创建多实例，默认为false
	 *
	 * @return  boolean
	 */
	public boolean isMultiInstance() {
		return isMultiInstance;
	}

	/**
	 * 设置是否创建多实例
	 *
	 * @param multiInstance 是否多实例
	 */
	public void setMultiInstance(boolean multiInstance) {
		// This flag takes part in equals and hashCode, so changing it on a setting held in a
		// hash-based collection changes its hash.
		isMultiInstance = multiInstance;
	}

	/**
	 * 是否为多实例
	 */
	private boolean isMultiInstance = false;
}
