/*
 * Holds eight flags that tell the analysis service what to return: edge and node IDs, path guides,
 * routes, edge and node features, and edge and node geometry. By default only returnPathGuides is
 * true. The copy constructor copies every flag. equals and hashCode both cover all eight, so a
 * copy equals its source and hashes the same.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 交通分析类服务的返回结果设置。
 * </p>
 * <p>
 * 通过设置本类的属性，告诉服务端在返回结果中是否包含边 ID 数组、结点 ID 数组、路径指引、路由对象、弧段对象数组、弧段几何对象、结点对象数组及结点几何对象，缺省的返回结果只包含路径指引信息。
 * </p>
 */
public class TransportationAnalystResultSetting implements Serializable {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -7583354482296887067L;
    /**
     * 资源信息
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();


    /**
     * 拷贝构造函数
     *
     * @param resultSetting 用于拷贝的源对象
     */
    public TransportationAnalystResultSetting(TransportationAnalystResultSetting resultSetting) {
        // A null source is rejected with an IllegalArgumentException whose text comes from the
        // commontypes resource under key constructor.argument.null, filled with this class name.
        if (resultSetting == null) {
            throw new IllegalArgumentException(resource
                    .getMessage("constructor.argument.null",
                    TransportationAnalystResultSetting.class.getName()));
        }
        // Field initializers run before this body even though the fields are declared further
        // down. Each default is set first and then overwritten by the source's value.
        this.returnEdgeIDs = resultSetting.returnEdgeIDs;
        this.returnNodeIDs = resultSetting.returnNodeIDs;
        this.returnPathGuides = resultSetting.returnPathGuides;
        this.returnRoutes = resultSetting.returnRoutes;
        this.returnEdgeFeatures = resultSetting.returnEdgeFeatures;
        this.returnEdgeGeometry = resultSetting.returnEdgeGeometry;
        this.returnNodeFeatures = resultSetting.returnNodeFeatures;
        this.returnNodeGeometry = resultSetting.returnNodeGeometry;
    }

    /**
     * 默认构造函数，默认只返回路径指引信息。
     */
    public TransportationAnalystResultSetting() {
    }

    /**
     * 是否返回路由弧段 ID 数组
     */
    public boolean returnEdgeIDs = false;
    /**
     * 是否返回路由结点 ID 数组
     */
    public boolean returnNodeIDs = false;
    /**
     * 是否返回路径指引数组
     */
    public boolean returnPathGuides = true;
    /**
     * 是否返回路由对象
     */
    public boolean returnRoutes = false;
    /**
     * 是否返回弧段对象数组
     */
    public boolean returnEdgeFeatures = false;
    /**
     * 是否返回弧段集合对象
     */
    public boolean returnEdgeGeometry = false;
    /**
     * 是否返回结点对象数组
     */
    public boolean returnNodeFeatures = false;
    /**
     * 是否返回结点集合对象
     */
    public boolean returnNodeGeometry = false;

    @Override
    public boolean equals(Object obj) {
        // With Object as the direct superclass, the middle test reduces to obj != null, so null
        // returns false before the cast. Otherwise the object must be a
        // TransportationAnalystResultSetting and match flag by flag.
        return obj == this || (TransportationAnalystResultSetting.class.getSuperclass().equals(
                Object.class) ? obj != null : super.equals(obj)) && obj instanceof
                TransportationAnalystResultSetting
                && equalTo((TransportationAnalystResultSetting) obj);
    }

    private boolean equalTo(TransportationAnalystResultSetting obj) {
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.returnEdgeIDs, obj.returnEdgeIDs);
        builder.append(this.returnNodeIDs, obj.returnNodeIDs);
        builder.append(this.returnPathGuides, obj.returnPathGuides);
        builder.append(this.returnRoutes, obj.returnRoutes);
        builder.append(this.returnEdgeFeatures, obj.returnEdgeFeatures);
        builder.append(this.returnEdgeGeometry, obj.returnEdgeGeometry);
        builder.append(this.returnNodeFeatures, obj.returnNodeFeatures);
        builder.append(this.returnNodeGeometry, obj.returnNodeGeometry);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // For each boolean, HashCodeBuilder multiplies the running total by 1175 and adds 0 for
        // true or 1 for false, starting from 1173. With the defaults, the first flag is false and
        // gives 1173 * 1175 + 1 = 1378276 before the next flag is added.
        HashCodeBuilder builder = new HashCodeBuilder(1173, 1175);
        builder.append(returnEdgeIDs);
        builder.append(returnNodeIDs);
        builder.append(returnPathGuides);
        builder.append(returnRoutes);
        builder.append(returnEdgeFeatures);
        builder.append(returnEdgeGeometry);
        builder.append(returnNodeFeatures);
        builder.append(returnNodeGeometry);
        return builder.toHashCode();
    }
}
