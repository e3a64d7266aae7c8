/*
 * Lists the service provider settings and provider setting sets from the configuration as one
 * combined list of wrapper entries, built once in the constructor. All plain providers come first,
 * then all sets, with each group sorted by its own comparator. The list is the resource content.
 * Converted to a JSON string, it is also a template variable, alongside a separately fetched JSON
 * list of the plain providers.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.services.rest.management.SPAndSPSetSetting;
import com.torrerio.services.rest.management.util.ProviderSettingComparator;
import com.torrerio.services.rest.management.util.ProviderSettingSetComparator;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class SPsAndSPSetsResource extends ManagerResourceBase {

    private List<SPAndSPSetSetting> settings;

    public SPsAndSPSetsResource(Context context, Request request, Response response) {
        super(context, request, response);
        buildBaseVariableMap();
    }

    private void buildBaseVariableMap() {
        // Only read operations are allowed on this resource.
        setSupportedOperations(util.supportedOperations("GET", "HEAD"));
        List<ProviderSetting> spSettings = util.getConfiguration().listProviderSettings();
        List<ProviderSettingSet> spsetSettings = util.getConfiguration().listProviderSettingSets();
        // Sorting before wrapping fixes the output order: providers in comparator order, then sets
        // in comparator order.
        Collections.sort(spSettings, new ProviderSettingComparator());
        Collections.sort(spsetSettings, new ProviderSettingSetComparator());
        settings = new ArrayList<>();
        for(ProviderSetting obj : spSettings){
            SPAndSPSetSetting settingSet = new SPAndSPSetSetting();
            // isSPSet tells consumers which of the wrapper's two setting fields holds the value.
            settingSet.isSPSet = false;
            settingSet.spSetting = obj;
            settings.add(settingSet);
        }
        for(ProviderSettingSet obj : spsetSettings){
            SPAndSPSetSetting settingSet = new SPAndSPSetSetting();
            settingSet.isSPSet = true;
            settingSet.spsetSetting = obj;
            settings.add(settingSet);
        }
    }

    @Override
    public final Object getResourceContent() {
        return settings;
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }

    @Override
    public final Map getCustomVariableMap() {
        Map map = super.getCustomVariableMap();
        JSONArray json = null;
        String resultStr = null;
        if(settings != null){
            // The converter's result is cast to JSONArray, so it must yield an array for a list
            // input.
            json = (JSONArray) new JsonConverter().toFormatedObject(settings);
        }
        if (json != null) {
            resultStr = json.toString();
        }
        // The template gets the JSON text under "spsAndspsets", or null when no list was built.
        map.put("spsAndspsets", resultStr);

        // The provider list is fetched again here rather than taken from the constructor, so it
        // reflects the configuration at rendering time.
        List<ProviderSetting> spSettings = util.getConfiguration().listProviderSettings();
        if (spSettings != null) {
            json = (JSONArray) new JsonConverter().toFormatedObject(spSettings);
        }

        if (json != null) {
            resultStr = json.toString();
        }
        map.put("providers", resultStr);

        return map;
    }

}
