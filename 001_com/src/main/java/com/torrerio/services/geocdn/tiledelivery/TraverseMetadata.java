package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;

/*
 * CH：切片遍历元数据信息
 */
public class TraverseMetadata {
    
    /*
     * CH：推送区域
     */
    public Geometry area;  
    
    /*
     * CH：切片矩阵原点
     */
    public Point2D tileOrigin; 	
    
    /*
     * CH：分辨率
     */
    public double[] resolutions;  
    
    /*
     * CH：比例尺信息
     */
    public double[] scaleDenominators;  
    
    /*
     * CH：切片宽度，像素值
     */
    public int tileWidth;			   
    
    /*
     * CH：切片高度，像素值
     */
    public int tileHeight;	
    
    /*
     * CH：切片列方向块数
     */
    public int colPerCount;             
    
    /*
     * CH：切片行方向块数
     */
    public int rowPerCount;      
}
