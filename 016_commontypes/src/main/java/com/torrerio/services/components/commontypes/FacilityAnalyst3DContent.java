package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * <p>
 * 3D 网络分析结构类，用于 3D 网络分析过程中临时网络数据集结构的描述。
 * </p>
 */
public class FacilityAnalyst3DContent implements Serializable {

    /**
     * @fieldof FacilityAnalyst3DContent
     * @type WeightFieldInfo3D[]
     * @description 用于存储用户所指定的权值字段信息数组，用于 3D 网络分析过程中的阻力计算。
     */
    public WeightFieldInfo3D[] weightFieldInfos;
    /**
     * @fieldof FacilityAnalyst3DContent
     * @type PrjCoordSys
     * @description 3D 网络分析数据集的投影信息，默认情况下等于网络数据集所在工作空间的投影。
     */
    public PrjCoordSys prjCoordSys;
    /**
     * @fieldof FacilityAnalyst3DContent
     * @type double
     * @description 3D 网络分析数据集的容限，表示结点的容限。
     */
    public double tolerance;
    /**
     * @fieldof FacilityAnalyst3DContent
     * @type String
     * @description 用于指定弧段 ID 的字段名，用于 3D 网络分析过程中临时网络数据集的建立。
     */
    public String edgeIDField;
    /**
     * @fieldof FacilityAnalyst3DContent
     * @type String
     * @description 用于指定弧段 F 端结点 ID 的字段名，用于 3D 网络分析过程中临时网络数据集的建立。
     */
    public String fNodeIDfield;
    /**
     * @fieldof FacilityAnalyst3DContent
     * @type String
     * @description 用于指定弧段 T 端结点 ID 的字段名，用于 3D 网络分析过程中临时网络数据集的建立。
     */
    public String tNodeIDField;
    /**
     * @fieldof FacilityAnalyst3DContent
     * @type String
     * @description 用于指定弧段结点 ID 的字段名，用于 3D 网络分析过程中临时网络数据集的建立。
     */
    public String nodeIDField;
    /**
     * @fieldof FacilityAnalyst3DContent
     * @type String
     * @description 用于指定方向的字段名。
     */
    public String directionField;
    /**
     * @fieldof FacilityAnalyst3DContent
     * @type int[]
     * @description 3D 网络分析设置的路障结点值，用于定义不能通过的结点路障。
     */
    public int[] barrierNodes;
    /**
     * @fieldof FacilityAnalyst3DContent
     * @type int[]
     * @description 3D 网络分析设置的路障弧段值，用于定义不能通过的弧段路障。
     */
    public int[] barrierEdges;
}
