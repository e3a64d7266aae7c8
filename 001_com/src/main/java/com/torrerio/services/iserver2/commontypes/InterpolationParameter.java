/*
 * Bundles the settings for a grid interpolation run: cell resolution, search mode and radius,
 * expected point count, bounds and algorithm type. The default constructor starts with zero
 * resolution and zero radius, KDTREEFIXEDRADIUS and 12 expected points, and leaves bounds and the
 * algorithm type null.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

 class InterpolationParameter implements Serializable {

    private static final long    serialVersionUID = 1L;
    private static ResourceManager resource       = new ResourceManager("resource/IServer2");

    public InterpolationParameter(){
        this.resolution = 0.0;
        this.searchMode = SearchMode.KDTREEFIXEDRADIUS;
        this.searchRadius = 0.0;
        this.expectedCount = 12;
    }

    /**
     * A null source throws IllegalArgumentException; otherwise fields are assigned one by one, so
     * bounds and the algorithm type refer to the same objects as the source, and changing the
     * source's Rect2D also changes this one's.
     */
    public InterpolationParameter(InterpolationParameter Interpolation) {
        if(Interpolation == null)
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.INTERPOLATIONPARAMETER_CONSTRUCTOR_ARGUMENT_NULL));
        this.resolution = Interpolation.resolution;
        this.searchMode = Interpolation.searchMode;
        this.searchRadius = Interpolation.searchRadius;
        this.expectedCount = Interpolation.expectedCount;
        this.bounds = Interpolation.bounds;
        this.interpolationAlgorithmType = Interpolation.interpolationAlgorithmType;
    }

    /**
     * 格网的分辨率，插值计算的格网单元的大小。
     */
    public double resolution;

    /**
     * 查询模式，设置后将在该查询模式下做插值计算
     */
    public SearchMode searchMode;

    /**
     * 查询半径，根据查询模式设定，有固定半径查询和变动半径查询两种查询方式
     */
    public double searchRadius;

    /**
     * 预期点数，当查询模式为KDTreeFixedCount是有效
     */
    public int expectedCount;

    /**
     * 参与差值计算的点集合的矩形范围，即插值结果的计算范围
     */
    public Rect2D bounds;

    /**
     * 插值算法类型
     */
    public InterpolationAlgorithmType interpolationAlgorithmType;

}
