/*
 * Pairs network analysis settings with a least-edge-count flag; the constructor starts from the
 * NetworkAnalystParam defaults.
 */
package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

class PathParam implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public NetworkAnalystParam networkAnalystParam;
	public boolean hasLeastEdgeCount;
	
	public PathParam(){
		networkAnalystParam = new NetworkAnalystParam();
	}
	
}
