/*
 * Serializable holder of one level's number, scale and resolution.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class LODInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int level;
	public double scale;
	public double resolution;
}
