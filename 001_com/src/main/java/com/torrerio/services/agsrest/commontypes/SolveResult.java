/*
 * Common solve output; messages starts as an empty array, so it is not null unless reassigned.
 */
package com.torrerio.services.agsrest.commontypes;

public class SolveResult {
    public String[] messages = new String[]{};
    public Routes routes;
    public Direction[] directions;
}
