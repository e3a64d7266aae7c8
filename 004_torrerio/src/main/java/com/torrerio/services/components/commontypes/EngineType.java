package com.torrerio.services.components.commontypes;

/**
 * 引擎类型。创建数据源时需指定引擎类型，如 UDB，ORACLEPLUS，IMAGEPLUGINS 等。
 */
public enum EngineType {

	/**
	 * 图片插件引擎。
	 */
	IMAGEPLUGINS,
	/**
	 * OGC引擎。
	 */
	OGC,
	/**
	 * Oracle 引擎。
	 */
	ORACLEPLUS,
	/**
	 * SDB 引擎。
	 */
	@Deprecated
	SDBPLUS,
	/**
	 * SQLPLUS 引擎。
	 */
	SQLPLUS,
	/**
	 * UDB引擎。
	 */
	UDB,
	/**
	 * UDBX引擎。
	 */
	UDBX,
	/**
	 * ELASTIC SEARCH引擎。
	 */
	ES,
	/**
	 * Google地图引擎。
	 */
	GOOGLEMAPS,
	/**
	 * supermap云引擎。
	 */
	SUPERMAPCLOUD,
	/**
	 * PostgreSQL引擎。
	 */
	POSTGRESQL,
	/**
	 * POSTGIS引擎。
	 */
	POSTGIS,
	/**
	 * Kingbase引擎。
	 */
	KINGBASE,
	/**
	 * DB2引擎。
	 */
	DB2,
	/**
	 * NetCDF引擎。
	 *
	 * @deprecated
	 */
	@Deprecated
	NetCDF,
	/**
	 * iServer REST地图引擎。
	 */
	ISERVERREST,
	/**
	 * MapWorld 地图引擎。
	 */
	MAPWORLD,
	/**
	 * Oracle Spatial 引擎。
	 */
	ORACLESPATIAL,
	/**
	 * MYSQL 引擎。
	 */
	MYSQL,
	/**
	 * MongoDB 引擎。
	 */
	MONGODB,
	/**
	 * Hbase 引擎。
	 */
	HBASE,
	/**
	 * Shape 文件引擎。
	 */
	SHAPEFILE,
	/**
	 * GeoTrellis 文件引擎。
	 */
	GEOTRELLISFILE,
	/**
	 * GeoTrellis HDFS引擎。
	 */
	GEOTRELLISHDFS,
	/**
	 * DSF引擎
	 */
	DSF,
	/**
	 * 区块链引擎
	 */
	BLOCKCHAIN
}
