/*
 * Adds facility, incident and barrier point sets to the shared solve result fields.
 */
package com.torrerio.services.agsrest.commontypes;

public class SolveClosestFacilityResult extends SolveResult {
    public PointSet facilities;
    public PointSet incidents;
    public PointSet barriers;
}
