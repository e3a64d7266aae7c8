/*
 * Describes one index type by its type name and its field descriptions.
 */
package com.torrerio.services.providers.es;

import java.io.Serializable;

public class EsTypeInfo implements Serializable{

	
	private static final long serialVersionUID = -1494329619790343670L;

	public String typeName;
	
	public EsFieldInfo[] fields;
	
	
	
}
