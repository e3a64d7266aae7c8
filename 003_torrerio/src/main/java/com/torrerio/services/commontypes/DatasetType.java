/*
 * Dataset kinds as Enum constants with fixed integer codes. The codes are not contiguous, so
 * lookups by number go through Enum.parse or Enum.getName rather than array indexing.
 */
package com.torrerio.services.commontypes;

/**
 * @brief 数据集类型类，包括矢量数据集，栅格数据集，表格数据集
 */

public class DatasetType extends Enum {

    /**
     * 构造函数。
     *
     * @param value 数据集类型的值
     */
    private DatasetType(int value) {
        // Used only by the constants declared below, and no two of them share a code, so each code
        // has exactly one named instance.
        super(value);
    }

    /**
     * A no-arg instance keeps value 0, which matches TABULAR, so it equals TABULAR and reports
     * that name. UNDEFINED is -1, the same number Enum.getValue returns for an unknown name.
     */
    public DatasetType() {
    }

    /**
     * 未定义
     */
    public static final DatasetType UNDEFINED    = new DatasetType(-1);

    /**
     * 矢量数据中的点对象
     */
    public static final DatasetType POINT        = new DatasetType(1);

    /**
     * 矢量数据中的线对象
     */
    public static final DatasetType LINE         = new DatasetType(3);

    /**
     * 矢量数据中的面对象
     */
    public static final DatasetType REGION       = new DatasetType(5);

    /**
     * 文本类型
     */
    public static final DatasetType TEXT         = new DatasetType(7);

    /**
     * 矢量数据中的网络数据集对象
     */
    public static final DatasetType NETWORK      = new DatasetType(4);

    /**
     * 栅格数据集
     */
    public static final DatasetType GRID         = new DatasetType(83);

    /**
     * 影像数据集
     */
    public static final DatasetType IMAGE        = new DatasetType(81);

    /**
     * CAD数据集
     */
    public static final DatasetType CAD          = new DatasetType(149);

    /**
     * 路由数据集
     */
    public static final DatasetType LINEM        = new DatasetType(35);

    /**
     * 属性表,表中没有空间属性的表
     */
    public static final DatasetType TABULAR      = new DatasetType(0);

    /**
     * 网点型数据集
     */
    public static final DatasetType NETWORKPOINT = new DatasetType(-2);

    /**
     * 实体关联数据集
     */
    public static final DatasetType LINKTABLE    = new DatasetType(153);

    /**
     * WCS 数据集
     */
    public static final DatasetType WCS          = new DatasetType(87);

    /**
     * WMS 数据集
     */
    public static final DatasetType WMS          = new DatasetType(86);
}
