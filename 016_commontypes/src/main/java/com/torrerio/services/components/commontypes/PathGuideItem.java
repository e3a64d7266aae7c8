package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * One step of a route guide: an edge or a stop, with its turn, side, direction, length and geometry.
 */
public class PathGuideItem implements Serializable {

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

    public boolean isEdge;

    public boolean isStop;

    public Rectangle2D bounds;

    public String description;

    public Geometry geometry;

    public PathGuideItem() {
    }

    public PathGuideItem(PathGuideItem source) {
        this.id = source.id;
        this.name = source.name;
        this.index = source.index;
        this.weight = source.weight;
        this.length = source.length;
        this.distance = source.distance;
        this.directionType = source.directionType;
        this.turnType = source.turnType;
        this.sideType = source.sideType;
        this.turnAngle = source.turnAngle;
        this.isEdge = source.isEdge;
        this.isStop = source.isStop;
        // bounds and geometry get their own copies. Strings and enum values are shared, since they
        // are immutable.
        this.bounds = source.bounds == null ? null : new Rectangle2D(source.bounds);
        this.description = source.description;
        this.geometry = source.geometry == null ? null : new Geometry(source.geometry);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PathGuideItem)) {
            return false;
        }
        PathGuideItem target = (PathGuideItem) obj;
        // All fifteen fields are compared. Doubles go through Double.doubleToLongBits, and bounds
        // and geometry go through their own equals.
        return new EqualsBuilder().append(id, target.id).append(name, target.name).append(index, target.index).append(weight, target.weight).append(length, target.length).append(distance, target.distance).append(directionType, target.directionType).append(turnType, target.turnType).append(sideType, target.sideType).append(turnAngle, target.turnAngle).append(isEdge, target.isEdge).append(isStop, target.isStop).append(bounds, target.bounds).append(description, target.description).append(geometry, target.geometry).isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same fifteen fields as equals. A field added to one must be added to the
        // other.
        return new HashCodeBuilder(1201, 1203).append(id).append(name).append(index).append(weight).append(length).append(distance).append(directionType).append(turnType).append(sideType).append(turnAngle).append(isEdge).append(isStop).append(bounds).append(description).append(geometry).toHashCode();
    }
}
