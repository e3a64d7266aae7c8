/*
 * Chooses whether the ends of a line buffer are flat or rounded.
 */
package com.torrerio.services.components.commontypes;

public enum BufferEndType {
	/**
	 * 线缓冲区末端平坦，面缓冲区无影响。
	 */
	FLAT,

	/**
	 * 线缓冲区末端弧形，面缓冲区无影响。
	 */
	ROUND;
}
