/*
 * Defines the fixed set of dataset kinds as static constants of the Enum base class, each built
 * with its own integer code. DatasetInfo uses UNDEFINED as its default.
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * 数据集类型枚举
 */
class DatasetType extends Enum {

    private static final long serialVersionUID = 1L;
    /**
     * 表格数据集
     */
    public static final DatasetType TABULAR = new DatasetType(0);
    /**
     * 点数据集类型
     */
    public static final DatasetType POINT = new DatasetType(1);
    /**
     * 线数据集类型
     */
    public static final DatasetType LINE = new DatasetType(3);
    /**
     * 面数据集类型
     */
    public static final DatasetType REGION = new DatasetType(5);
    /**
     * 文本数据集类型
     */
    public static final DatasetType TEXT = new DatasetType(7);
    /**
     * 网络数据集类型
     */
    public static final DatasetType NETWORK = new DatasetType(4);
    /**
     * 栅格数据集类型
     */
    public static final DatasetType GRID = new DatasetType(83);
    /**
     * 图像数据集类型
     */
    public static final DatasetType IMAGE = new DatasetType(81);
    /**
     * CAD数据集类型
     */
    public static final DatasetType CAD = new DatasetType(149);
    /**
     * 复合线数据集类型
     */
    public static final DatasetType LINEM = new DatasetType(35);
    /**
     * 无效的数据集类型
     */
    public static final DatasetType UNDEFINED = new DatasetType(-1);

    /**
     * 网络点数据集类型
     */
    public static final DatasetType NETWORKPOINT = new DatasetType(-2);
    /**
     * 复合属性数据集类型
     */
    public static final DatasetType LINKTABLE = new DatasetType(153);
    /**
     * WCS数据集类型
     */
    public static final DatasetType WCS = new DatasetType(87);
    /**
     * WMS数据集类型
     */
    public static final DatasetType WMS = new DatasetType(86);

    /**
     * Public no-argument constructor that passes no code to Enum; the named constants are created
     * only through the private constructor below.
     */
    public DatasetType() {
    }

    /**
     * Private, so only the constants declared here get explicit codes; for example, POINT is built
     * with 1 and UNDEFINED with -1.
     */
    private DatasetType(int value) {
        super(value);
    }

}
