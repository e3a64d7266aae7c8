package com.torrerio.services.components.commontypes;

/**
 * Which part of a view shed body is built.
 */
public enum ViewShedType {
}
