package com.torrerio.services.iserver2.commontypes;

/**
 * <p>Title: FieldType</p>
 * <p>Description: 字段的类型。</p>
 */
class FieldType extends Enum {
	private static final long	serialVersionUID	= 1L;

	/**
	 * The no-arg instance has value 0, which no constant defines, so getName returns null until
	 * setName is called.
	 */
	public FieldType() {
	}

	/**
	 * <p>构造函数</p>
	 * 
	 */
	private FieldType(int value) {
		super(value);
	}

	/**
	 * <p>布尔型</p>
	 * <p></p>
	 */
	public static final FieldType	BOOLEAN		= new FieldType(1);

	/**
	 * <p>字节型</p>
	 * <p></p>
	 */
	public static final FieldType	BYTE		= new FieldType(2);

	/**
	 * <p>短整形</p>
	 * <p></p>
	 */
	public static final FieldType	INT16		= new FieldType(3);

	/**
	 * <p>长整形</p>
	 * <p></p>
	 */
	public static final FieldType	INT32		= new FieldType(4);

	/**
	 * <p>货币型</p>
	 * <p></p>
	 */
	public static final FieldType	CURRENCY	= new FieldType(5);

	/**
	 * <p>单精度浮点型</p>
	 * <p></p>
	 */
	public static final FieldType	SINGLE		= new FieldType(6);

	/**
	 * <p>双精度浮点型</p>
	 * <p></p>
	 */
	public static final FieldType	DOUBLE		= new FieldType(7);

	/**
	 * <p>日期时间型</p>
	 * <p></p>
	 */
	public static final FieldType	DATETIME	= new FieldType(23);

	/**
	 * <p>二进制型</p>
	 * <p></p>
	 */
	public static final FieldType	LONGBINARY	= new FieldType(11);

	/**
	 * <p>文本型</p>
	 * <p></p>
	 */
	public static final FieldType	TEXT		= new FieldType(10);

	/**
	 * <p>64_BIT长整型</p>
	 * <p></p>
	 */
	public static final FieldType	INT64		= new FieldType(16);

	/**
	 * <p>小数类型</p>
	 *
	 */
	public static final FieldType	DECIMAL	= new FieldType(20);
	
	/**
	 * <p>NVARCHAR</p>
	 */
	public static final FieldType NVARCHAR =  new FieldType(127);
}
