/*
 * Extends the common solve result with stop and barrier point sets.
 */
package com.torrerio.services.agsrest.commontypes;

public class SolveRouteResult extends SolveResult {
    public PointSet stops;
    public PointSet barriers;
}
