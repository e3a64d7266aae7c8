/*
 * Holds the settings for one buffer analysis: left and right distances, which side to buffer, the
 * end shape, and how many segments approximate a semicircle. The copy constructor duplicates every
 * field of another instance.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

class BufferAnalystParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ResourceManager resource = new ResourceManager(
			"resource/IServer2");
	public double leftDistance;
	public double rightDistance;
	public BufferSideType bufferSideType;
	public BufferEndType bufferEndType;
	public int semicircleLineSegment;

	/**
	 * Distances stay 0.0 and bufferSideType stays null; only the end type and segment count get
	 * defaults.
	 */
	public BufferAnalystParam() {
		this.bufferEndType = BufferEndType.ROUND;
		this.semicircleLineSegment = 12;
	}

	public BufferAnalystParam(BufferAnalystParam p) {
		// A null source fails with a message from the IServer2 resource bundle.
		if (p == null) {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.BUFFERANALYSTPARAM_CONSTRUCTOR_ARGUMENT_NULL,
							new Object[0]));
		}
		this.leftDistance = p.leftDistance;
		this.rightDistance = p.rightDistance;
		this.semicircleLineSegment = p.semicircleLineSegment;
		this.bufferEndType = p.bufferEndType;
		this.bufferSideType = p.bufferSideType;
	}
}
