package com.torrerio.services.iserver2.commontypes;

/**
 * @explain 空间查询模式。 SpatialQueryMode枚举值及其值说明如下所示： 无 NONE -1 孪生 IDENTITY 0 毫不相关 DISJOINT 1 相邻或相交 INTERSECT 2 相接 TOUCH 3
 *          相交 OVERLAP 4 交叉 CROSS 5 在内 WITHIN 6 在外 CONTAIN 7
 * @field 无空间查询模式设置。
 * @field 相同。两几何相同。
 * @field 不相交。两几何不相交。
 * @field 相交。两几何相交。
 * @field 相接。两几何仅边界相接触。
 * @field 叠加。指多边形或多面体的空间位置相互覆盖。仅判断面或体的几何对象相互之间是否交内部或交外部。
 * @field 交叉。两几何的内部相交，结果比内部相交维度小，且交在内部。
 * @field 在内。A指的是 SQLPARAM 中指定的要查询的几何对象集合，而 B 则是根据本次操作指定输入的几何对象。则 A 的某个或若干几何对象完全在 B 的某个或若干几何对象内部。
 * @field 包含。 A 的某个或若干几何对象完全包含 B 的某个或若干几何对象。
 */
class SpatialQueryMode extends Enum {

    private static final long serialVersionUID = 1L;

    /**
     * NONE is -1 and the other modes run from 0 to 7; these ints are the stored values and must
     * not shift.
     */
    public static final SpatialQueryMode NONE = new SpatialQueryMode(-1);
    public static final SpatialQueryMode IDENTITY = new SpatialQueryMode(0);
    public static final SpatialQueryMode DISJOINT = new SpatialQueryMode(1);
    public static final SpatialQueryMode INTERSECT = new SpatialQueryMode(2);
    public static final SpatialQueryMode TOUCH = new SpatialQueryMode(3);
    public static final SpatialQueryMode OVERLAP = new SpatialQueryMode(4);
    public static final SpatialQueryMode CROSS = new SpatialQueryMode(5);
    public static final SpatialQueryMode WITHIN = new SpatialQueryMode(6);
    public static final SpatialQueryMode CONTAIN = new SpatialQueryMode(7);

    /**
     * A public no-argument constructor leaves the value unset.
     */
    public SpatialQueryMode() {
    }

    private SpatialQueryMode(int value) {
        super(value);
    }
}
