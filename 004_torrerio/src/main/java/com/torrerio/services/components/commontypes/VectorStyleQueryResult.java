/*
 * Serializable pair of a style type and its style string, with no behaviour of its own.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class VectorStyleQueryResult implements Serializable {
	private static final long serialVersionUID = -3907376206199033311L;

	public VectorStyleType type;
    public String style;
}
