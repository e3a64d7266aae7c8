/*
 * Carries the edges of one network-analysis partition, both as feature objects and as edge IDs.
 * The copy constructor builds new Feature objects and a new ID array from the source. Equality and
 * hashing compare both arrays by content.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * FacilityAnalystResult 类表示网络分析返回的分区的信息。
 * </p>
 */
public class FacilityAnalystResult implements Serializable {
	/**
	 * @fieldof FacilityAnalystResult
	 * @type long
	 * @description 序列化版本标识符。
	 */
	private static final long serialVersionUID = 9146535908434994568L;
	/**
	 * Used only to build the localized message for a null copy source.
	 */
	private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();	
	/**
	 * @fieldof FacilityAnalystResult
	 * @type Feature[]
	 * @description 分区信息中包含的几何对象要素集合。
	 */
    public Feature[] edges;
    /**
     * @fieldof FacilityAnalystResult
     * @type int[]
     * @description 分区信息中包含的弧段 ID 集合。
     */
    public int[] edgeIDs;
    
    /**
	 * 无参构造函数。
	 */
    public FacilityAnalystResult() {
		super();
	}
	
	/**
	 * 复制构造函数。
	 * @param result 需要赋值的 FacilityAnalystResult 对象。
	 */
	public FacilityAnalystResult(FacilityAnalystResult result) {
		super();
		if (result == null) {
			throw new IllegalArgumentException(
					RESOURCE.getMessage("constructor.argument.null", FacilityAnalystResult.class.getName()));
		}
		// Each non-null Feature is copied through Feature's copy constructor, and null slots stay
		// null. For example, a source of length 3 with null at index 1 yields a length-3 array
		// with null at index 1.
		if (result.edges != null) {
			this.edges = new Feature[result.edges.length];
			for (int i = 0; i < this.edges.length; i++) {
				if (result.edges[i] != null) {
					this.edges[i] = new Feature(result.edges[i]);
				}
			}
		}
		if (result.edgeIDs != null) {
			this.edgeIDs = new int[result.edgeIDs.length];
			System.arraycopy(result.edgeIDs, 0, this.edgeIDs, 0, this.edgeIDs.length);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		return (obj == this) || (preEqual(obj) && equalTo(obj));
	}
	
	private boolean preEqual(Object obj) {
        // Always true here because the direct superclass is Object, so Object.equals is never
        // consulted.
        return (FacilityAnalystResult.class.getSuperclass().equals(Object.class)) || super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        boolean result = false;
        if (!(obj instanceof FacilityAnalystResult)) {
            return false;
        }
        FacilityAnalystResult analystResult = (FacilityAnalystResult) obj;
        EqualsBuilder isEquals = new EqualsBuilder();
        // Feature arrays are compared position by position with Feature.equals, so element order
        // matters.
        isEquals.append(this.edges, analystResult.edges);
        isEquals.append(this.edgeIDs, analystResult.edgeIDs);
        
        result = isEquals.isEquals();
        if (!result) {
            return false;
        }
        return result;
    }

    /**
     * @methodof FacilityAnalystResult
     * @return int
     * @description 返回 FacilityAnalystResult 对象的 HASH 序列号。
     */
	@Override
	public int hashCode() {
		// Hashes both arrays by content, in line with what equals compares.
		HashCodeBuilder hcb = new HashCodeBuilder(1411, 1413);
		hcb.append(this.edges);
		hcb.append(this.edgeIDs);
		return hcb.toHashCode();
	}

}
