/*
 * Two exponent choices, EXP1 and EXP2, in that ordinal order.
 */
package com.torrerio.services.components.commontypes;

public enum Exponent
{
  EXP1, 

  EXP2;
}
