/*
 * Four domain kinds, with RANGE and CODE each paired with a _NOT constant.
 */
package com.torrerio.services.components.commontypes;

public enum DomainType
{
  RANGE, 

  CODE, 

  RANGE_NOT, 

  CODE_NOT;
}
