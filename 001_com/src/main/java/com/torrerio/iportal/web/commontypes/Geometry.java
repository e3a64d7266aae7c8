/*
 * Geometry held as a type string and a list of 2D points.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.Point2D;

import java.util.List;

/**
 * 点、线面对象信息类
 *
 */
public class Geometry
{
    private String type;
    
    private List<Point2D> points;
    
    public String getType()
    {
        return type;
    }
    
    public void setType(String type)
    {
        this.type = type;
    }
    
    /**
     * Returns the stored list itself, so changes to it alter this geometry.
     */
    public List<Point2D> getPoints()
    {
        return points;
    }
    
    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setPoints(List<Point2D> points)
    {
        this.points = points;
    }
 }
