/*
 * Four compass directions and NONE, with the names kept exactly as declared.
 */
package com.torrerio.services.components.commontypes;

public enum DirectionType
{
  EAST, 

  WEST, 

  NORTH, 

  SOURTH, 

  NONE;
}
