package com.torrerio.services.commontypes;

/**
 * @brief 表示要素类型。<br>
 *        此枚举用于指定查询结果的要素类型，包括：点、多点、线、面以及文本。<br>
 */
public class FeatureType extends Enum {

    /**
     * 构造函数。
     *
     * @param value 该要素枚举的值
     */

    private FeatureType(int value) {
        super(value);
    }

    /**
     * A no-arg instance keeps value 0, which no constant uses, so its name is null and toString
     * gives "null".
     */
    public FeatureType() {
    }

    /**
     * 未知类型
     */
    public static final FeatureType UNKNOWN = new FeatureType(-1);

    /**
     * 点符号要素
     */
    public static final FeatureType POINT   = new FeatureType(1);

    /**
     * 多点符号要素
     */
    public static final FeatureType MULTIPOINT   = new FeatureType(2);

    /**
     * 线要素
     */
    public static final FeatureType LINE    = new FeatureType(3);

    /**
     * 面要素
     */
    public static final FeatureType POLYGON = new FeatureType(5);

    /**
     * 文本要素
     */
    public static final FeatureType TEXT = new FeatureType(7);

    /**
     * 路由要素
     */
    public static final FeatureType LINEM = new FeatureType(35);
}
