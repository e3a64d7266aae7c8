/*
 * Describes one index field as a name plus its EsFieldType.
 */
package com.torrerio.services.providers.es;

public class EsFieldInfo{
	
	public String name;
	
	public EsFieldType type;
}
