/*
 * Holds a network analysis outcome: path geometries, two-dimensional node, edge and stop ID
 * arrays, path guides, weights and a message.
 */
package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

class NetworkAnalystResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public Geometry [] paths;
	public int [][] nodes;
	public int [][] edges;
	
	public PathGuide[] pathGuides;
	
	public int [][] stops;

	public double [] weights;
	public String message;
	
	public NetworkAnalystResult() {
	}
}
