/*
 * Three flags that choose which parts of a network-analysis partition result are returned: an
 * image, edge features and edge IDs. All three default to false. The copy constructor copies the
 * flags, and equals and hashCode agree on all three.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * FacilityAnalystResultOption 类是网络分析的分析结果参数类。
 * </p>
 */
public class FacilityAnalystResultOption implements Serializable {

	/**
	 * @fieldof FacilityAnalystResultOption
	 * @type long
	 * @description 序列化版本标识符。
	 */
	private static final long serialVersionUID = 2630526964483335208L;
	/**
	 * Source of the localized null-argument message for the copy constructor.
	 */
	private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

	/**
	 * @fieldof FacilityAnalystResultOption
	 * @type boolean
	 * @description 设置是否输出分区结果图片。
	 * @default false
	 */
	public boolean imageReturn;

	/**
	 * @fieldof FacilityAnalystResultOption
	 * @type boolean
	 * @description 设置是否输出分区中弧段GIS信息。
	 * @default false
	 */
	public boolean edgeFeatureReturn;

	/**
	 * @fieldof FacilityAnalystResultOption
	 * @type boolean
	 * @description 设置是否输出分区中弧段ID。
	 * @default false
	 */
	public boolean edgeIDReturn;

	/**
	 * 无参构造函数。
	 */
	public FacilityAnalystResultOption() {
		super();
	}

	/**
	 * 复制构造函数。
	 * @param option 需要赋值的 FacilityAnalystResultOption 对象。
	 */
	public FacilityAnalystResultOption(FacilityAnalystResultOption option) {
		super();
		// A null source is rejected with IllegalArgumentException before any flag is read.
		if (option == null) {
			throw new IllegalArgumentException(
					RESOURCE.getMessage("constructor.argument.null", FacilityAnalystResultOption.class.getName()));
		}
		this.imageReturn = option.imageReturn;
		this.edgeFeatureReturn = option.edgeFeatureReturn;
		this.edgeIDReturn = option.edgeIDReturn;
	}

	@Override
	public boolean equals(Object obj) {
		// Returns true for the same reference; otherwise the object must be a
		// FacilityAnalystResultOption with the same three flags.
		return (obj == this) || (preEqual(obj) && equalTo(obj));
	}
	
	private boolean preEqual(Object obj) {
        // Always true, because the direct superclass is Object, so the identity-based super.equals
        // never runs.
        return (FacilityAnalystResultOption.class.getSuperclass().equals(Object.class)) || super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        boolean result = false;
        // Also handles null, since instanceof is false for null.
        if (!(obj instanceof FacilityAnalystResultOption)) {
            return false;
        }
        FacilityAnalystResultOption resultOption = (FacilityAnalystResultOption) obj;
        EqualsBuilder isEquals = new EqualsBuilder();
        isEquals.append(this.imageReturn, resultOption.imageReturn);
        isEquals.append(this.edgeFeatureReturn, resultOption.edgeFeatureReturn);
        isEquals.append(this.edgeIDReturn, resultOption.edgeIDReturn);
        
        // Both branches below return the builder's result unchanged.
        result = isEquals.isEquals();
        if (!result) {
            return false;
        }
        return result;
    }
    
    /**
     * @methodof FacilityAnalystResultOption
     * @return int
     * @description 返回 FacilityAnalystResultOption 对象的 HASH 序列号。
     */
	@Override
	public int hashCode() {
		// Starts from 1411 and multiplies by 1413 before adding each flag, so every instance with
		// all three flags false gets the same fixed hash.
		HashCodeBuilder hcb = new HashCodeBuilder(1411, 1413);
		hcb.append(this.imageReturn);
		hcb.append(this.edgeFeatureReturn);
		hcb.append(this.edgeIDReturn);
		return hcb.toHashCode();
	}

}
