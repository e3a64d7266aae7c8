/*
 * Describes an index by name and the type descriptions it holds.
 */
package com.torrerio.services.providers.es;

import java.io.Serializable;

public class EsIndexInfo  implements Serializable {
	private static final long serialVersionUID = 1237892483602563730L;

	public String name;
	
	public EsTypeInfo[] typeInfos;
}
