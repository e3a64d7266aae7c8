/*
 * Stores the outcome of a proximity analysis: the datasource and dataset names where the output
 * lies and the region geometries. The copy constructor rejects null with a localized
 * IllegalArgumentException and copies each region through the Geometry copy constructor. Equality
 * and hashing cover the same three fields, with the regions array compared element by element.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * 该类用于存储临近区域分析结果信息。
 * </p>
 * 
 */
public class ProximityAnalystResult implements Serializable {

    private static final long      serialVersionUID = 1L;
    /**
     * Shared source of localized messages; used here only to build the text of the null-argument
     * exception.
     */
    private static final ResourceManager   resource         = ResourceManager.getCommontypesResource();

    /**
     * <p>
     * 计算产生的对应输出区域信息结果集数据所在的数据源名
     * </p>
     */
    public String                  datasourceName;
    /**
     * <p>
     * 输出对象结果集数据数据集名
     * </p>
     */
    public String                  datasetName;
    /**
     * <p>
     * 临近区域面对象
     * </p>
     */
    public Geometry[]              regions;

    /**
     * ProximityAnalystResult 的构造函数。
     */
    public ProximityAnalystResult() {

    }

    /**
     * 拷贝构造函数
     * 
     * @param rhs 被拷贝的分析结果
     */
    public ProximityAnalystResult(ProximityAnalystResult rhs) {
        if (rhs != null) {
            this.datasourceName = rhs.datasourceName;
            this.datasetName = rhs.datasetName;
            // A null regions array stays null; a non-null one is rebuilt at the same length, so
            // the copy and rhs never share region objects.
            if (rhs.regions != null) {
                this.regions = new Geometry[rhs.regions.length];
                for (int i = 0; i < this.regions.length; i++) {
                    this.regions[i] = new Geometry(rhs.regions[i]);
                }

            }
        } else {
            // The message comes from the key constructor.argument.null, filled with this class's
            // fully qualified name.
            String msg = resource.getMessage("constructor.argument.null", ProximityAnalystResult.class.getName());
            throw new IllegalArgumentException(msg);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        return preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this always returns true; Object.equals would compare
        // identity and make every distinct copy unequal.
        if (ProximityAnalystResult.class.getSuperclass().equals(Object.class)) {
            return true;
        } else {
            return super.equals(obj);
        }
    }

    private boolean equalTo(Object obj) {
        ProximityAnalystResult pram = null;

        if (!(obj instanceof ProximityAnalystResult)) {
            return false;
        }

        pram = (ProximityAnalystResult) obj;

        EqualsBuilder equalsBuilder = new EqualsBuilder();

        equalsBuilder.append(this.datasourceName, pram.datasourceName);
        equalsBuilder.append(this.datasetName, pram.datasetName);
        equalsBuilder.append(this.regions, pram.regions);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {

        HashCodeBuilder hashCodeBuilder;
        // super.hashCode() is left out because it would be Object's identity hash, giving equal
        // copies different codes.
        hashCodeBuilder = new HashCodeBuilder(1225, 1227);
        hashCodeBuilder.append(this.datasourceName);
        hashCodeBuilder.append(this.datasetName);
        hashCodeBuilder.append(this.regions);

        return hashCodeBuilder.toHashCode();
    }
}
