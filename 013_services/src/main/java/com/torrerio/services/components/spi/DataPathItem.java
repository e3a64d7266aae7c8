package com.torrerio.services.components.spi;

import java.io.Serializable;

/**
 * One data path of a provider's setting (a field or property marked with {@link DataPath}), as it
 * is carried in the record of an export to a child node.
 */
public class DataPathItem implements Serializable {
	private static final long serialVersionUID = 1L;
}
