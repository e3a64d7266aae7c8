/*
 * Metadata holding three lists of TypeDefinition, for providers, components and interfaces, with a
 * copy path that rebuilds each non-null list.
 */
package com.torrerio.server.config;

import com.torrerio.services.util.CommonResource;
import com.torrerio.services.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * 元数据设置，主要包含内置的组件、接口、服务绑定的中间件类型等
 */
public class MetaInfo {

	public MetaInfo(){

	}

	/**
	 * Passes source to Preconditions.ensureNotNull before any list is read.
	 */
	public MetaInfo(MetaInfo source){
		Preconditions.ensureNotNull(source, CommonResource.nullArg("MetaInfo"));
		this.providerTypeDefinitions = this.copyDefinitions(source.providerTypeDefinitions);
		this.compoenntTypeDefinitions = this.copyDefinitions(source.compoenntTypeDefinitions);
		this.interfaceTypeDefinitions = this.copyDefinitions(source.interfaceTypeDefinitions);
	}

	/**
	 * Null stays null; otherwise a new list sized to the source is built, with each element passed
	 * through the TypeDefinition copy constructor, so list objects are never shared with the
	 * source.
	 */
	private List<TypeDefinition> copyDefinitions(List<TypeDefinition> source){
		if (source == null) {
			return null;
		}
		int size = source.size();
		List<TypeDefinition> result = new ArrayList<TypeDefinition>(size);
		for (TypeDefinition item : source) {
			result.add(new TypeDefinition(item));
		}
		return result;
	}

	public MetaInfo copy(){
		return new MetaInfo(this);
	}

	public List<TypeDefinition> providerTypeDefinitions;
	public List<TypeDefinition> compoenntTypeDefinitions;
	public List<TypeDefinition> interfaceTypeDefinitions;
}
