/*
 * Three track-mode constants, each passing the same number as value and ugcValue to the base Enum;
 * the constructor is protected, so subclasses can add more.
 */
package com.torrerio.ui;

/**
 * 枚举，表示地图操作。
 */
public class TrackMode extends com.torrerio.data.Enum {
	 protected TrackMode(int value, int ugcValue){
		    super(value, ugcValue);  
	    }
	 
     /**
      * 编辑
      */
     public static final TrackMode EDIT = new TrackMode(0,0);

     /**
      * 测量
      */
     public static final TrackMode TRACK = new TrackMode(1, 1);

     /**
      *编辑地图
      */
     public static final TrackMode EDITGEOMAP = new TrackMode(2,2);
}
