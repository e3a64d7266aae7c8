/*
 * Restlet management resource that lists every deployed component setting and component setting
 * set. The constructor loads both lists from util's configuration and sorts them with their
 * comparators, so the content built later reflects the configuration at construction time. GET and
 * HEAD are the only supported operations, and the template map is extended with interfaces,
 * components, providers and provider sets.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.services.rest.management.SCAndSCSetSetting;
import com.torrerio.services.rest.management.util.ComponentSettingComparator;
import com.torrerio.services.rest.management.util.ComponentSettingSetComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 列出用户部署的所有组件设置与组件设置集
 */
public class SCsAndSCSetsResource extends ManagerResourceBase {

	private List<ComponentSetting> componentSettings;
	private List<ComponentSettingSet> componentSettingSets;

	public SCsAndSCSetsResource(Context context, Request request, Response response) {
		super(context, request, response);
		buildBaseVariableMap();
	}

	private void buildBaseVariableMap() {
		setSupportedOperations(util.supportedOperations("GET", "HEAD"));
		componentSettings = util.getConfiguration().listComponentSettings();
		componentSettingSets = util.getConfiguration().listComponentSettingSets();
		// 把所有组件设置与组件设置集排序
		ComponentSettingComparator comp_ss1 = new ComponentSettingComparator();
		Collections.sort(componentSettings, comp_ss1);
		ComponentSettingSetComparator comp_ss3 = new ComponentSettingSetComparator();
		Collections.sort(componentSettingSets, comp_ss3);
	}

	@Override
	public final Object getResourceContent() {
		// Settings come first and sets after them, each in sorted order; isScSet tells the
		// template which of scSetting or scSetSetting is filled.
		List<SCAndSCSetSetting> list = new ArrayList<SCAndSCSetSetting>();
		// 将所有的组件设置放入list用于展示
		for (ComponentSetting componentSetting : componentSettings) {
			SCAndSCSetSetting scs = new SCAndSCSetSetting();
			scs.isScSet = false;
			scs.scSetting = componentSetting;
			list.add(scs);
		}
		for (ComponentSettingSet scSetSetting : componentSettingSets) {
			SCAndSCSetSetting scs = new SCAndSCSetSetting();
			scs.isScSet = true;
			scs.scSetSetting = scSetSetting;
			list.add(scs);
		}
		return list;
	}

	@Override
	public final boolean isResourceExist() {
		// Reports the resource as present even when both lists are empty.
		return true;
	}

	@Override
	public final Map getCustomVariableMap() {
		// ResourceUtil extends the parent's map in place with the four lookup groups before it is
		// returned.
		Map map = super.getCustomVariableMap();
		ResourceUtil ru = new ResourceUtil();
		ru.setInterfaces(map, util);
		ru.setComponents(map, util);
		ru.setProviders(map, util);
		ru.setProviderSets(map, util);
		return map;
	}
}
