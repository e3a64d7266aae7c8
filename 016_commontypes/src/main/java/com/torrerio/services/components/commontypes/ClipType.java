package com.torrerio.services.components.commontypes;

/**
 * Which part of a 3D model a clip keeps.
 */
public enum ClipType {
}
