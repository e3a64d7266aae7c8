/*
 * Lists the engine types a datasource can use; SDBPLUS and NetCDF are marked deprecated.
 */
package com.torrerio.services.components.commontypes;

public enum EngineType
{
  IMAGEPLUGINS, 

  OGC, 

  ORACLEPLUS, 

  @Deprecated
  SDBPLUS, 

  SQLPLUS, 

  UDB, 

  GOOGLEMAPS, 

  SUPERMAPCLOUD, 

  POSTGRESQL, 

  KINGBASE, 

  DB2, 

  @Deprecated
  NetCDF, 

  ISERVERREST, 

  MAPWORLD, 

  ORACLESPATIAL, 

  MYSQL;
}
