/*
 * Holds eight switches that choose which parts of a network analysis result are returned: edge and
 * node IDs, path guides, routes, and edge and node features and geometry. Only path guides default
 * to true. The copy constructor copies every switch, and equals and hashCode read the same eight
 * in the same order.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 交通网络分析结果设置。
 */
public class TransportationAnalystResultSetting implements Serializable {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -7583354482296887067L;
	// 语言包资源
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * 指定是否返回路径的弧段 ID。
     */
    public boolean returnEdgeIDs = false;
    /**
     * 指定是否返回路径的节点 ID。
     */
    public boolean returnNodeIDs = false;
    /**
     * 指定是否返回路径的描述信息数组。
     */
    public boolean returnPathGuides = true;
    /**
     * 指定是否返回路由的几何信息
     */
    public boolean returnRoutes = false;
    
    /**
     * 指定是否返回路径的弧段表对象。
     */
    public boolean returnEdgeFeatures = false;
    /**
     * 指定是否返回路经的弧段图形信息。
     */
    public boolean returnEdgeGeometry = false;

    /**
     * 指定是否返回路径的节点表对象。
     */
    public boolean returnNodeFeatures = false;
    /**
     * 指定是否返回路经的节点图形信息。
     */
    public boolean returnNodeGeometry = false;
    
    /**
     * Leaves every switch at its declared default.
     */
    public TransportationAnalystResultSetting() {
		super();
	}
    
    /**
     * A null source throws IllegalArgumentException. Since every field is a primitive boolean,
     * plain assignment gives a full, independent copy.
     */
    public TransportationAnalystResultSetting(
			TransportationAnalystResultSetting analystResultSetting) {
		this();
		if (analystResultSetting == null) {
			throw new IllegalArgumentException(resource.getMessage(
					"constructor.argument.null",
					TransportationAnalystResultSetting.class.getName()));
		}
		this.returnEdgeIDs = analystResultSetting.returnEdgeIDs;
		this.returnNodeIDs = analystResultSetting.returnNodeIDs;
		this.returnPathGuides = analystResultSetting.returnPathGuides;
		this.returnRoutes = analystResultSetting.returnRoutes;
		this.returnEdgeFeatures = analystResultSetting.returnEdgeFeatures;
		this.returnEdgeGeometry = analystResultSetting.returnEdgeGeometry;
		this.returnNodeFeatures = analystResultSetting.returnNodeFeatures;
		this.returnNodeGeometry = analystResultSetting.returnNodeGeometry;

    }

    @Override
    public boolean equals(Object obj) {
        // 两者内存地址是否相等
        if (obj == this) {
            return true;
        }
        // 两者相同类的实例（包含父类值域）是否相等
        boolean equal;
        // With Object as the superclass, equal is false only for null; objects of other types then
        // fail the instanceof test.
        if (TransportationAnalystResultSetting.class.getSuperclass().equals(Object.class)) {
            equal = obj != null;
        } else {
            equal = super.equals(obj);
        }
        // 两者自身值域是否相等
        return equal && obj instanceof TransportationAnalystResultSetting && equalTo((TransportationAnalystResultSetting)obj);
    }

    /**
     * Objects match only if all eight flags match; for example, two default settings that differ
     * only in returnRoutes are unequal.
     */
    private boolean equalTo(TransportationAnalystResultSetting obj) {
        //@formatter:off
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(returnEdgeIDs, obj.returnEdgeIDs);
        eb.append(returnNodeIDs, obj.returnNodeIDs);
        eb.append(returnPathGuides, obj.returnPathGuides);
        eb.append(returnRoutes, obj.returnRoutes);
        eb.append(returnEdgeFeatures, obj.returnEdgeFeatures);
        eb.append(returnEdgeGeometry, obj.returnEdgeGeometry);
        eb.append(returnNodeFeatures, obj.returnNodeFeatures);
        eb.append(returnNodeGeometry, obj.returnNodeGeometry);
        //@formatter:on
        return eb.isEquals();
    }

    /**
     * Each boolean append multiplies the total by 1175 and adds 0 for true or 1 for false. The
     * first step, with returnEdgeIDs false, gives 1173*1175+1 = 1378276.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hcb = null;
        //@formatter:off
        hcb = new HashCodeBuilder(1173,1175);
        hcb.append(returnEdgeIDs);
        hcb.append(returnNodeIDs);
        hcb.append(returnPathGuides);
        hcb.append(returnRoutes);
        hcb.append(returnEdgeFeatures);
        hcb.append(returnEdgeGeometry);
        hcb.append(returnNodeFeatures);
        hcb.append(returnNodeGeometry);
        //@formatter:on
        return hcb.toHashCode();
    }

}
