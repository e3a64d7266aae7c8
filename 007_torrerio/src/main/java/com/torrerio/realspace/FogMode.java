/*
 * Fog modes, each with equal value and native value: EXP 1, EXP2 2, LINEAR 3.
 */
package com.torrerio.realspace;

/**
 * 
 * 雾气模式
 *
 */
public class FogMode extends com.torrerio.data.Enum {
	private FogMode(int value, int ugcValue) {
		super(value, ugcValue);
	}
	public static final FogMode EXP = new FogMode(1,1);
	public static final FogMode EXP2 = new FogMode(2, 2);
	public static final FogMode LINEAR = new FogMode(3, 3);
}
