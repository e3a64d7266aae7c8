/*
 * Lists the dataset kinds as named constants, with UNDEFINED first; the declared order fixes each
 * constant's ordinal.
 */
package com.torrerio.services.components.commontypes;

public enum DatasetType
{
  UNDEFINED, 

  POINT, 

  LINE, 

  REGION, 

  TEXT, 

  NETWORK, 

  GRID, 

  IMAGE, 

  CAD, 

  LINEM, 

  TABULAR, 

  NETWORKPOINT, 

  LINKTABLE, 

  WCS, 

  WMS, 

  POINT3D, 

  LINE3D, 

  REGION3D, 

  NETWORK3D, 

  MODEL, 

  POINTEPS, 

  LINEEPS, 

  REGIONEPS, 

  TEXTEPS;
}
