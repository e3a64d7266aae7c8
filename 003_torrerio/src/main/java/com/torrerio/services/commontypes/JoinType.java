/*
 * Two join kinds as Enum instances: INNERJOIN with value 0 and LEFTJOIN with value 1, each passed
 * to Enum's int constructor.
 */
package com.torrerio.services.commontypes;

/**
 * 关联查询类型
 */
public class JoinType extends Enum {

    /**
     * 内联接(ANSI)
     */
    public static final JoinType INNERJOIN = new JoinType(0);

    /**
     * 左联接(ISO)
     */
    public static final JoinType LEFTJOIN = new JoinType(1);

    private JoinType(int value) {
        super(value);
    }

    public JoinType() {
    }
}
