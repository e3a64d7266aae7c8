/*
 * Holds the settings for a network analysis: weight and turn-weight field names, node IDs and
 * points, barrier nodes and edges, destination demands, iteration and stop-stick values, and flags
 * choosing which result parts come back. The no-argument constructor sets the defaults. The copy
 * constructor builds new arrays, so editing one object's arrays leaves the other's alone.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

class NetworkAnalystParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ResourceManager resource = new ResourceManager("resource/IServer2");
	
	public String weightName;
	public int [] nodeIDs;
	public Point2D [] point2Ds;
	public int [] barrierNodes;
	public int [] barrierEdges;
	public String turnWeightField;
	public boolean isNodesReturn;
	public boolean isEdgesReturn;
	public boolean isPathGuidesReturn;
	public boolean isPathsReturn;
	public boolean isStopsReturn;
	public double []destDemands;
	public int iterativeTime;
	public double stopStickCost;
	
	/**
	 * Defaults: paths are returned, iterativeTime is 100 and stopStickCost is -1. Every other flag
	 * stays false and every array stays null.
	 */
	public NetworkAnalystParam() {
		isPathsReturn = true;
		iterativeTime = 100;
		stopStickCost = -1;
	}
	
	/**
	 * Copies strings, flags and numbers directly and each array element by element; a source array
	 * that is null stays null here. A null argument throws IllegalArgumentException with the
	 * message looked up from the resource bundle.
	 */
	public NetworkAnalystParam(NetworkAnalystParam param) {
		if (param != null){
			weightName = param.weightName;
			turnWeightField = param.turnWeightField;
			isNodesReturn = param.isNodesReturn;
			isEdgesReturn = param.isEdgesReturn;
			isPathGuidesReturn = param.isPathGuidesReturn;
			isPathsReturn = param.isPathsReturn;
			isStopsReturn = param.isStopsReturn;
			stopStickCost = param.stopStickCost;
			iterativeTime = param.iterativeTime;
			
			if (param.nodeIDs != null){
				int length = param.nodeIDs.length;
				nodeIDs = new int[length];
				for (int i=0; i<length; i++){
					nodeIDs[i] = param.nodeIDs[i];
				}
			}
			
			if (param.point2Ds != null){
				int length = param.point2Ds.length;
				point2Ds = new Point2D[length];
				for (int i=0; i<length; i++){
					// Each point is rebuilt through the Point2D copy constructor rather than
					// reusing the source's reference.
					point2Ds[i] = new Point2D(param.point2Ds[i]);
				}
			}
			
			if (param.barrierNodes != null){
				int length = param.barrierNodes.length;
				barrierNodes = new int[length];
				for (int i=0; i<length; i++){
					barrierNodes[i] = param.barrierNodes[i];
				}
			}
			
			if (param.barrierEdges != null){
				int length = param.barrierEdges.length;
				barrierEdges = new int[length];
				for (int i=0; i<length; i++){
					barrierEdges[i] = param.barrierEdges[i];
				}
			}
			
			if (param.destDemands != null){
				int length = param.destDemands.length;
				destDemands = new double[length];
				for (int i=0; i<length; i++){
					destDemands[i] = param.destDemands[i];
				}
			}
		}else{
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.NETWORKANALYSTPARAM_CONSTRUCTOR_ARGUMENT_NULL));
		}
	}
}
