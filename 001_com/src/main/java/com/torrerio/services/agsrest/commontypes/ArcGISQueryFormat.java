/*
 * The two query output formats, JSON and AMF, as enum constants.
 */
package com.torrerio.services.agsrest.commontypes;

public enum ArcGISQueryFormat {
   JSON,
   AMF
}
