/*
 * One item of a path guide, an edge or a stop, with its ID, name, index, weight, length, distance,
 * direction, turn, side, turn angle and bounds.
 */
package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;

class PathGuideItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public int index;
	public double weight;
	public double length;
	public double distance;
	public DirectionType directionType;
	public TurnType turnType;
	public SideType sideType;
	public double turnAngle;

	/**
	 * 是否是边
	 */
	public boolean isEdge;
	public boolean isStop;
	public Rect2D bounds;

	public PathGuideItem() {
	}
}
