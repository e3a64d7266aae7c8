/*
 * Translates portal column types into SQL type names for one database kind, fixed at construction.
 * The constructor fills the lookup map once per instance, and getDBColumnTypeStr only reads from
 * it afterwards.
 */
package com.torrerio.iportal.web.database;

import com.torrerio.iportal.web.commontypes.DBColumnInfo.ColumnType;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo.DataBaseType;

import java.util.HashMap;
import java.util.Map;

public class ColumnTypeMatcher {
	
	private DataBaseType dataBaseType;
	/**
	 * Stays empty for any database kind other than SQLite, MySQL and PostgreSQL, so every lookup
	 * then returns null.
	 */
	private Map<ColumnType, String> columnTypeNames;
	
	public ColumnTypeMatcher(DataBaseType dataBaseType){
		this.dataBaseType = dataBaseType;
		initColumnTypeNames();
	}
	
	private void initColumnTypeNames(){
		this.columnTypeNames = new HashMap<ColumnType, String>();
		
		// A null dataBaseType makes this switch throw NullPointerException, so the constructor
		// needs a non-null kind.
		switch (this.dataBaseType) {
		// Here SQLite gets no separate boolean or long type: BOOLEAN is stored as TEXT, and INT
		// and LONG both become INTEGER.
		case SQLITE:
			columnTypeNames.put(ColumnType.INT, "INTEGER");
			columnTypeNames.put(ColumnType.STRING, "TEXT");
			columnTypeNames.put(ColumnType.LONG, "INTEGER");
			columnTypeNames.put(ColumnType.DOUBLE, "REAL");
			columnTypeNames.put(ColumnType.BOOLEAN, "TEXT");
			columnTypeNames.put(ColumnType.TEXT, "TEXT");
			break;

		case MYSQL:
			columnTypeNames.put(ColumnType.BOOLEAN, "tinyint");
			columnTypeNames.put(ColumnType.INT, "int");
			columnTypeNames.put(ColumnType.LONG, "bigint");
			columnTypeNames.put(ColumnType.DOUBLE, "double");
			columnTypeNames.put(ColumnType.STRING, "varchar(255)");
			columnTypeNames.put(ColumnType.TEXT, "text");
			break;

		case POSTGRESQL:
			columnTypeNames.put(ColumnType.BOOLEAN, "boolean");
			columnTypeNames.put(ColumnType.INT, "integer");
			columnTypeNames.put(ColumnType.LONG, "bigint");
			columnTypeNames.put(ColumnType.DOUBLE, "double precision");
			columnTypeNames.put(ColumnType.STRING, "varchar(255)");
			columnTypeNames.put(ColumnType.TEXT, "text");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns null for a type that has no entry. For example, MYSQL with STRING gives
	 * "varchar(255)" and POSTGRESQL with DOUBLE gives "double precision".
	 */
	public String getDBColumnTypeStr(ColumnType columnType){
		return columnTypeNames.get(columnType);
	}
	
}
