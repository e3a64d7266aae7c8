package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

/**
 * @explain 用于设置网络分析服务区分析参数的类。
 * @field 网络分析参数。
 * @field 权重数组。该数组中的各个权重值应与 center 中指定的各中心点相对应。这意味着，各权重值所设定的行程计算，不是针对所有中心点的，而是分别用于计算每个中心点作为一个分析点时，其对应的权重所限定的行程。期间各个权重值之间会经历一个值域映射过程。即，依次按照 center 中各个中心点顺序，判断是否有权重与其一对一对应。若有则记录下该权重值。没有则记录某个特殊值（如 -1），以标识该中心点没有匹配到行程限制。通过该过程，得到一个新的权重值数组。然后在服务区分析过程中，引用该权重映射结果。
 * @field 布尔值，假设为 true，则中心点作为服务区的几何具有单独存在性，即使服务区的多个中心点相互之间可以直达，但依然保留中心点对应服务区的单独性，即每个中心点都具有一个对应的服务区。为 false，则为中心点之间可达的，允许合并服务区。此项值主要与多个中心点之间的距离关联，如果各中心点之间相距很小，则即使 isFromCenter 的值为 true，实际最终计算得到的服务区个数，可能小于中心点的个数（因为服务区计算中会根据设置的网络模型和行程点与中心点的连接方式，导致不同中心点归属于相同的行程站点，并得到相同的服务区）。仅当 centerPoint 集合中至少有两个中心点时有效
 * @field 布尔值，假设为 true，则假设 centerPoint 集合中至少有 两个中心点时 weight 参数的权重数量与中心点数量一样,如果中心点数量多余权重数量则权重值为 null 。否则重叠部分以权重较小为准，没有重叠部分以数组中的顺序以第一个不为 null 的权重为准。该字段值仅在后端使用。
 */

class ServiceAreaParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Only networkAnalystParam is set here; weights stays null until assigned.
     */
    public ServiceAreaParam() {
        networkAnalystParam = new NetworkAnalystParam();
    }

    public NetworkAnalystParam networkAnalystParam;

    /**
     * The weights are matched by position to the centers.
     */
    public double[] weights;

    public boolean isFromCenter;

    public boolean isCenterMutuallyExclusive;
}
