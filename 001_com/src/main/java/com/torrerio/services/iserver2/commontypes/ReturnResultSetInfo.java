/*
 * Defines three Enum-based constants that select what a query result set returns: attributes only
 * with code 0, geometry only with code 1, or both with code 2.
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * @explain 表示返回到查询结果集的信息类型。
 * @field 仅查询属性信息
 * @field 仅查询几何对象信息
 * @field 查询属性信息和几何对象信息
 */
class ReturnResultSetInfo extends Enum {

    private static final long serialVersionUID = 1L;

    public static final ReturnResultSetInfo RETURNATTRIBUTE = new ReturnResultSetInfo(0);
    public static final ReturnResultSetInfo RETURNGEOMETRY = new ReturnResultSetInfo(1);
    public static final ReturnResultSetInfo RETURNATTRIBUTEANDGEOMETRY = new ReturnResultSetInfo(2);

    public ReturnResultSetInfo() {
    }

    private ReturnResultSetInfo(int value) {
        super(value);
    }
}
