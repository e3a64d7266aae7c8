/*
 * Enumeration-style constants for buffer end shapes; ROUND, with value 1, is the only one defined.
 */
package com.torrerio.services.iserver2.commontypes;

class BufferEndType extends Enum {
	private static final long serialVersionUID = 1L;
	public static final BufferEndType ROUND = new BufferEndType(1);

	public BufferEndType() {
	}

	private BufferEndType(int value) {
		super(value);
	}
}
