/*
 * Lists nine encoding kinds as constants, one of them NONE.
 */
package com.torrerio.services.components.commontypes;

public enum EncodeType
{
  BYTE, 

  DCT, 

  INT16, 

  INT24, 

  INT32, 

  LZW, 

  NONE, 

  PNG, 

  SGL;
}
