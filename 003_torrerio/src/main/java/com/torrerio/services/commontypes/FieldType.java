/*
 * Attribute field types as Enum constants with fixed, non-contiguous codes from 1 to 127, looked
 * up by name or code through the Enum helpers.
 */
package com.torrerio.services.commontypes;

/**
 * @brief 属性表中属性类型。
 */
public class FieldType extends Enum {

    /**
     * 构造函数。
     *
     * @param value 该属性类型的值
     */
    private FieldType(int value) {
        // Private, so the thirteen constants below are the only named FieldType values; hashCode
        // is the code itself.
        super(value);
    }

    /**
     * The no-arg instance has code 0, which matches no constant, so getName returns null and it
     * equals only other such instances.
     */
    public FieldType() {
    }

    /**
     * 逻辑类型
     */
    public static final FieldType BOOLEAN = new FieldType(1);

    /**
     * 字节类型
     */
    public static final FieldType BYTE = new FieldType(2);

    /**
     * 短整型
     */
    public static final FieldType INT16 = new FieldType(3);

    /**
     * 长整型
     */
    public static final FieldType INT32 = new FieldType(4);

    /**
     * 货币类型
     */
    public static final FieldType CURRENCY = new FieldType(5);

    /**
     * 单精度型
     */
    public static final FieldType SINGLE = new FieldType(6);

    /**
     * 双精度型
     */
    public static final FieldType DOUBLE = new FieldType(7);

    /**
     * 日期类型
     */
    public static final FieldType DATETIME = new FieldType(23);

    /**
     * 长二进制类型
     */
    public static final FieldType LONGBINARY = new FieldType(11);

    /**
     * 文本类型
     */
    public static final FieldType TEXT = new FieldType(10);

    /**
     * 64位长整型
     */
    public static final FieldType INT64 = new FieldType(16);

    /**
     * 高精度小数
     */
    public static final FieldType DECIMAL = new FieldType(20);

    /**
     * 短文本
     */
    public static final FieldType NVARCHAR = new FieldType(127);

}
