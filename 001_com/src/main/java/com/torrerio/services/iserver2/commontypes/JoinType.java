/*
 * Defines the two join modes as fixed instances on the value-holding Enum base. INNERJOIN carries
 * 0 and LEFTJOIN carries 1, and these integers are what JsonEncoder writes for them.
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * JoinType 指定附加表和主表的连接方式。
 */
class JoinType extends Enum {

    /**
     * 序列号ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 内连接。将主表和附加表中满足连接条件的记录进行连接，最终查询结果中只会出现带有匹配数据的记录。
     */
    public static final JoinType INNERJOIN = new JoinType(0);

    /**
     * 左连接。将主表和附加表中满足连接条件的记录进行连接，最终结果集中包含主表的所有记录。
     */
    public static final JoinType LEFTJOIN = new JoinType(1);

    /**
     * 默认构造函数。
     */
    public JoinType() {

    }

    /**
     * 内部构造函数。
     *
     * @param value 枚举值。
     */
    private JoinType(int value) {
        super(value);
    }
}
