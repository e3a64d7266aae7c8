/*
 * Pairs an attempt description with a scale, both held as strings.
 */
package com.torrerio.services.precache.commontypes;

public class TaskAttemptInfo {
    
    public String attemptInfo, scale;
}
