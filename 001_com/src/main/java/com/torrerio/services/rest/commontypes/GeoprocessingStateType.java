/*
 * Enumerates the states a geoprocessing job can be in.
 */
package com.torrerio.services.rest.commontypes;

public enum GeoprocessingStateType {
    UNKNOWN,
    CONNECTED,
    SUBMITTED,
    WAITING,
    RUNNING,
    FINISHED,
    FAILED,
    KILLED,
    LOST
}
