/*
 * A Restlet resource that allows only GET. At construction it finds the type definition whose
 * alias equals the URL-decoded "alias" request attribute, searching provider, component and then
 * interface definitions. The resource exists only when a definition matched, and its content is
 * the JS config parameters that util builds for that definition.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.TypeDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CharacterSet;
import org.restlet.data.Reference;

public class JsConfigParamsResource extends ManagerResourceBase {

	private TypeDefinition typeDefinition;

	public JsConfigParamsResource(Context context, Request request, Response response) {
		super(context, request, response);
		List<String> allowedMethods = Arrays.asList("GET");
		setSupportedOperations(allowedMethods);
		buildBaseVariableMap();
	}

	private void buildBaseVariableMap() {
		// The attribute is decoded as UTF-8 so that a percent-encoded alias in the URL compares
		// equal to the stored alias.
		String efficientAlias = Reference.decode((String) getRequest().getAttributes().get("alias"), CharacterSet.UTF_8);
		MetaInfo metaInfo = util.getServerConfiguration().getConfigMetaInfo();
		List<TypeDefinition> typeDefList = new ArrayList<TypeDefinition>();
		if (metaInfo.providerTypeDefinitions != null) {
			typeDefList.addAll(metaInfo.providerTypeDefinitions);
		}
		if (metaInfo.compoenntTypeDefinitions != null) {
			typeDefList.addAll(metaInfo.compoenntTypeDefinitions);
		}
		if (metaInfo.interfaceTypeDefinitions != null) {
			typeDefList.addAll(metaInfo.interfaceTypeDefinitions);
		}

		// The first match wins, so a provider definition hides a component or interface definition
		// with the same alias. Null entries are skipped.
		for (TypeDefinition typeDef : typeDefList) {
			if (typeDef != null && efficientAlias.equals(typeDef.alias)) {
				typeDefinition = typeDef;
				break;
			}
		}
	}

	@Override
	public Object getResourceContent() {
		return util.getJsConfigParams(typeDefinition);
	}

	@Override
	public boolean isResourceExist() {
		// typeDefinition stays null when no alias matched, and the resource then reports that it
		// does not exist.
		return typeDefinition != null;
	}
}
