/*
 * Enumeration-style constants for the side of a geometry to buffer, with LEFT as 1, RIGHT as 2 and
 * FULL as 0.
 */
package com.torrerio.services.iserver2.commontypes;

class BufferSideType extends Enum {
	private static final long serialVersionUID = 1L;
	public static final BufferSideType LEFT = new BufferSideType(1);
	public static final BufferSideType RIGHT = new BufferSideType(2);
	public static final BufferSideType FULL = new BufferSideType(0);

	private BufferSideType(int value) {
		super(value);
	}

	public BufferSideType() {
	}
}
