package com.torrerio.services.components;

/**
 * The component configuration of TransportationAnalystImpl, as the service publishing writes it: the
 * component needs no settings beyond the default ones.
 */
public class TransportationAnalystConfig extends DefaultComponentConfig {

	/**
	 * Adds no fields; the fixed version id keeps serialized configs readable.
	 */
	private static final long serialVersionUID = 1L;

}
