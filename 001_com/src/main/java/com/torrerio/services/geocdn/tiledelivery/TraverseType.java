/*
 * Lists two kinds of traversal region, RECT and POLYGON.
 */
package com.torrerio.services.geocdn.tiledelivery;

public enum TraverseType {
    RECT,
    POLYGON
}
