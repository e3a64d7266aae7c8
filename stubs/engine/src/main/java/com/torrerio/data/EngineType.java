package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class EngineType extends Enum {

	private EngineType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final EngineType DB2 = new EngineType(0, 0);

	public static final EngineType IMAGEPLUGINS = new EngineType(1, 1);

	public static final EngineType MEMORY = new EngineType(2, 2);

	public static final EngineType MYSQL = new EngineType(3, 3);

	public static final EngineType ORACLEPLUS = new EngineType(4, 4);

	public static final EngineType PGGIS = new EngineType(5, 5);

	public static final EngineType POSTGRESQL = new EngineType(6, 6);

	public static final EngineType SQLPLUS = new EngineType(7, 7);

	public static final EngineType UDBX = new EngineType(8, 8);

	public static final EngineType UDB = new EngineType(9, 9);
}
