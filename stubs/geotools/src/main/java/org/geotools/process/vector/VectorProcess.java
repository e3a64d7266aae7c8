/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.process.vector;

/**
 * GeoTools' marker of a vector process, which the served GeoMesa processes (the statistics process
 * of the HBase data provider) implement.
 */
public interface VectorProcess {
}
