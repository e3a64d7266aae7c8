/*
 * Builds the data for a chart of the manager's configuration: providers, provider sets,
 * components, component sets, interfaces and instance infos. The constructor loads every list from
 * the configuration once, and getResourceContent copies those lists into a ServerChartInfo. When
 * the query parameters name a known filter type and an existing item of the matching kind,
 * applyFilter fills the filter* lists with only the items related to that item; otherwise the
 * filter* lists are the full lists. Both the full and the filter* lists are then sorted in place.
 * Relations are found by splitting the comma-separated providers and interfaceNames fields and
 * matching the pieces by exact name against the loaded lists.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.ServerChartInfo;
import com.torrerio.services.rest.management.util.ComponentSettingComparator;
import com.torrerio.services.rest.management.util.ComponentSettingSetComparator;
import com.torrerio.services.rest.management.util.InterfaceSettingComparator;
import com.torrerio.services.rest.management.util.ProviderSettingComparator;
import com.torrerio.services.rest.management.util.ProviderSettingSetComparator;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ServerChartResource extends ManagerResourceBase{
    /**
     * Filter-type keys; request values are compared to them ignoring case, so "SIFILTER" also
     * selects the interface filter.
     */
    private static final String siFilterKey = "siFilter";
    private static final String scFilterKey = "scFilter";
    private static final String spFilterKey = "spFilter";
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    
    /**
     * Result object for one request; getResourceContent and applyFilter write its fields, and it
     * is returned as the resource content.
     */
    private ServerChartInfo chartInfo = new ServerChartInfo();
    
    /**
     * 管理器这边配置文件对应的内容
     */
    private List<ProviderSetting> providerSettings = null;
    /**
     * Like the other lists here, filled once in buildBaseVariableMap and read by every
     * find/has/get helper, which assume these lists are non-null.
     */
    private List<ProviderSettingSet> providerSetSettings = null;
    private List<ComponentSetting> componentSettings = null;
    private List<ComponentSettingSet> componentSetSettings = null;
    private List<InterfaceSetting> interfaceSettings = null;
    private List<InstanceInfo> instanceInfos = null;
    
    /**
     * 过滤器应用标志
     */
    private boolean filterApplied = false;
    
    /**
     * The configuration lists must be loaded here, before any request handling, because
     * getResourceContent and all the lookup helpers read them without loading them again.
     */
    public ServerChartResource(Context context, Request requst, Response response) {
        super(context, requst, response);
        
        buildBaseVariableMap();
    }
    
    
    private void buildBaseVariableMap(){
        // Only GET and HEAD are allowed.
        this.setSupportedOperations(util.supportedOperations("GET", "HEAD"));
        
        /**
         * 读取配置文件内容 
         */
        providerSettings = util.getConfiguration().listProviderSettings();
        providerSetSettings = util.getConfiguration().listProviderSettingSets();
        componentSettings = util.getConfiguration().listComponentSettings();
        componentSetSettings = util.getConfiguration().listComponentSettingSets();
        interfaceSettings = util.getConfiguration().listInterfaceSettings();
        // Instance infos are passed to the chart as they are; no filter branch narrows them.
        instanceInfos = util.getConfiguration().getAllInstanceInfos();
    }
    
    
    @Override
    public final boolean isResourceExist() {
        // Always reports the resource as present, whatever the query parameters are.
        return true;
    }

    @Override
    public final Object getResourceContent() {
        try{
            //配置文件的服务、组件和接口的数据
            chartInfo.providerSettings = providerSettings;
            chartInfo.providerSetSettings = providerSetSettings;
            chartInfo.componentSettings = componentSettings;
            chartInfo.componentSetSettings = componentSetSettings;
            chartInfo.interfaceSettings = interfaceSettings;
            
            //实例信息
            chartInfo.instanceInfos = instanceInfos;
            
            
            //对传入的参数进行处理
            Map<String, Object> userParamsMap = this.getUrlParamMap();
            // The casts hold because createUrlParamClasses declares both parameters as String.
            String filterType = (String)userParamsMap.get("filterType");//加载过滤器的参数
            String filterValue = (String)userParamsMap.get("filterValue");//加载过滤器的参数
            
            //1.先判断是否需要加载过滤器
            if(filterType != null && isFilterType(filterType)){
                chartInfo.filterType = filterType;
                
                // The filter value must name an existing item of the matching kind. For example,
                // with filterType=scFilter and filterValue=X, a component or component set named X
                // must exist. If it does not, the type is still recorded, but the lists stay
                // unfiltered.
                if(filterValue != null && isValidFilter(filterType, filterValue)){
                    chartInfo.filterValue = filterValue;
                    
                    //应用过滤器
                    applyFilter(filterType, filterValue);
                    // The flag is set only after applyFilter has replaced all five filter lists,
                    // so step 2 will not overwrite them.
                    filterApplied = true;
                }
                
            }
            
            //2.如果没有加载过滤器，过滤结果和总的结果相同
            if(!filterApplied){
                // With no filter, each filter* field points to the same list object as its full
                // counterpart, so sortSettings sorts that one list twice, with the same result.
                chartInfo.filterProviderSettings = providerSettings;
                chartInfo.filterProviderSetSettings = providerSetSettings;
                chartInfo.filterComponentSettings = componentSettings;
                chartInfo.filterComponentSetSettings = componentSetSettings;
                chartInfo.filterInterfaceSettings = interfaceSettings;
            }
            
            //3.对所有显示的内容进行排序归序
            sortSettings();
        }catch(Exception e){
            // Any failure during collection, filtering or sorting becomes an HTTP 500 that carries
            // the original message and cause.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        
         return chartInfo;
       }


    //对所有显示的内容进行排序归序
    private void sortSettings(){
        // Each comparator sorts both the full list and the filtered list in place; the comparators
        // compare the setting objects, so the lists must not hold null entries.
        ProviderSettingComparator providerSettingComparator = new ProviderSettingComparator();
        Collections.sort(chartInfo.providerSettings, providerSettingComparator);
        Collections.sort(chartInfo.filterProviderSettings, providerSettingComparator);
        
        ProviderSettingSetComparator providerSettingSetComparator = new ProviderSettingSetComparator();
        Collections.sort(chartInfo.providerSetSettings, providerSettingSetComparator);
        Collections.sort(chartInfo.filterProviderSetSettings, providerSettingSetComparator);
        
        ComponentSettingComparator componentSettingComparator = new ComponentSettingComparator();
        Collections.sort(chartInfo.componentSettings, componentSettingComparator);
        Collections.sort(chartInfo.filterComponentSettings, componentSettingComparator);
        
        ComponentSettingSetComparator componentSettingSetComparator = new ComponentSettingSetComparator();
        Collections.sort(chartInfo.componentSetSettings, componentSettingSetComparator);
        Collections.sort(chartInfo.filterComponentSetSettings, componentSettingSetComparator);
        
        InterfaceSettingComparator interfaceSettingComparator = new InterfaceSettingComparator();
        Collections.sort(chartInfo.interfaceSettings, interfaceSettingComparator);
        Collections.sort(chartInfo.filterInterfaceSettings, interfaceSettingComparator);
    }
    
    
    @Override
    public final Map getCustomVariableMap() {
        // Adds nothing of its own; the base class builds the variable map with the content.
        return super.getCustomVariableMapWithContent();
    }

    
    /**
     * 获取URI中的查询参数。
     *
     * @return 将所有参数名作为 key，参数值作为 value，并放入 Map 中返回。
     */
    private Map<String, Object> getUrlParamMap() {
        // createUrlParamClasses is passed as a method reference, so ManagementRestUtil decides
        // when to ask for the name-to-type mapping.
        return ManagementRestUtil.getUrlParamObject(this, this::createUrlParamClasses);
    }
    
    /**
     * 创建URI查询参数名称与参数类型Class对应的Map。
     *
     * @return 参数名称与参数类型Class的Map。
     */
    private Map<String, Class> createUrlParamClasses() {
        // Only filterType and filterValue are declared, both as String.
        Map<String, Class> fieldClasses = new HashMap<String, Class>();
        //过滤器类型
        fieldClasses.put("filterType", String.class);

        //过滤器
        fieldClasses.put("filterValue", String.class);
        return fieldClasses;
    }
    
    
    
    /*******************过滤器的加载部分*********************/
    private boolean isFilterType(String filterType){
        // Accepts exactly the three keys, ignoring case, and returns false for null or any other
        // value.
        if(filterType == null){
            return false;
        }
        
        if(!filterType.equalsIgnoreCase(ServerChartResource.spFilterKey) && 
                !filterType.equalsIgnoreCase(ServerChartResource.scFilterKey) && 
                !filterType.equalsIgnoreCase(ServerChartResource.siFilterKey)){
                return false;
                }        
        return true;
    }
    
    private boolean isValidFilter(String filterType, String filterValue){
        // The type is checked again so that the branches below can assume one of the three keys.
        if(!isFilterType(filterType)){
            return false;
        }
        
        // spFilter accepts a provider or provider-set name, scFilter accepts a component or
        // component-set name, and siFilter accepts only an interface name. Names are compared with
        // equals, so case matters here even though the type is matched ignoring case.
        if(filterType.equalsIgnoreCase(ServerChartResource.spFilterKey) && 
                (hasProviderSetting(filterValue) || hasProviderSettingSet(filterValue) )){
                return true;
                }else if(filterType.equalsIgnoreCase(ServerChartResource.scFilterKey) && 
                        (hasComponentSetting(filterValue) || hasComponentSettingSet(filterValue))){
                return true;
                }else if(filterType.equalsIgnoreCase(ServerChartResource.siFilterKey) && 
                        hasInterfaceSetting(filterValue)){
                return true;
                }
               
        return false;
    }
    
    //提供setTing
    private boolean hasProviderSetting(String settingName){
        // Linear scan with exact, case-sensitive name equality. It stops at the first match, so
        // duplicate names count as one hit.
        boolean result = false;
        
        for(int i=0; i<providerSettings.size(); i++){
            if(settingName.equals(providerSettings.get(i).name)){
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    private boolean hasProviderSettingSet(String settingsetName){
        boolean result = false;
        
        for(int i=0; i<providerSetSettings.size(); i++){
            if(settingsetName.equals(providerSetSettings.get(i).name)){
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    private boolean hasComponentSetting(String settingName){
       boolean result = false;
       
       for(int i=0; i<componentSettings.size(); i++){
           if(settingName.equals(componentSettings.get(i).name)){
               result = true;
               break;
           }
       }
       
       return result;
   }
    
    
    private boolean hasComponentSettingSet(String settingSetName){
        boolean result = false;
        
        for(int i=0; i<componentSetSettings.size(); i++){
            if(settingSetName.equals(componentSetSettings.get(i).name)){
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    private boolean hasInterfaceSetting(String settingName){
       boolean result = false;
       
       for(int i=0; i<interfaceSettings.size(); i++){
           if(settingName.equals(interfaceSettings.get(i).name)){
               result = true;
               break;
           }
       }
       
       return result;
   }
    
    
    /**
     * 根据名称获取对应的 Setting
     * @param name
     * @return 
     */
    private ProviderSetting getProviderSetting(String name){
        // Returns the first setting with this exact name, or null if none exists; the other get*
        // helpers work the same way on their own lists.
        ProviderSetting aSetting=null;
        for(int i=0;i<providerSettings.size();i++){
            if(name.equals(providerSettings.get(i).name)){
                aSetting = providerSettings.get(i);
                break;
            }
        }
        return aSetting;
    }
    
    private ProviderSettingSet getProviderSettingSet(String name){
        ProviderSettingSet aSettingSet=null;
        for(int i=0;i<providerSetSettings.size();i++){
            if(name.equals(providerSetSettings.get(i).name)){
                aSettingSet = providerSetSettings.get(i);
                break;
            }
        }
        return aSettingSet;
    }
    
    private ComponentSetting getComponentSetting(String name){
        ComponentSetting aSetting=null;
        for(int i=0;i<componentSettings.size();i++){
            if(name.equals(componentSettings.get(i).name)){
                aSetting = componentSettings.get(i);
                break;
            }
        }
        return aSetting;
    }
    
    
    private ComponentSettingSet getComponentSettingSet(String name){
        ComponentSettingSet aSettingSet=null;
        for(int i=0;i<componentSetSettings.size();i++){
            if(name.equals(componentSetSettings.get(i).name)){
                aSettingSet = componentSetSettings.get(i);
                break;
            }
        }
        return aSettingSet;
    }
    
    private InterfaceSetting getInterfaceSetting(String name){
        InterfaceSetting aSetting=null;
        for(int i=0;i<interfaceSettings.size();i++){
            if(name.equals(interfaceSettings.get(i).name)){
                aSetting = interfaceSettings.get(i);
                break;
            }
        }
        return aSetting;
    }

    //1.根据providerName找到提供该服务的所有的providerSet
    private List<ProviderSettingSet> findProviderSetsContaining(String providerName){
        // Returns each provider set whose member list has an entry with this provider name. The
        // break adds a set only once even if the name appears in it twice, and the sets keep their
        // configuration order.
        List<ProviderSettingSet> providerSets = new ArrayList<ProviderSettingSet>();
        ProviderSettingSet aSet ;
        
        for(int i=0; i< providerSetSettings.size(); i++){
            aSet = providerSetSettings.get(i);

            for(int j=0; j< aSet.settings.size(); j++){
                if(providerName.equals(aSet.settings.get(j).name)){
                    providerSets.add(aSet);
                    break;
                }
            }
        }
        
        return providerSets;
    }
    
    //2.找到该组件支持的服务集合（组件可以用任意一个providerSet服务）
    private List<ProviderSettingSet> findProviderSetsForComponent(String componentName){
        // Splits the component's providers string on commas and keeps only the pieces that name a
        // provider set, in the order of the string. For example, "p1,ps1", where only ps1 is a
        // set, gives [ps1]. Pieces are not trimmed, so " ps1" matches nothing.
        List<ProviderSettingSet> providerSets = new ArrayList<ProviderSettingSet>();
        ComponentSetting aComponent = getComponentSetting(componentName);
        List<String> providerSetList = Collections.emptyList();
        
        if(aComponent != null){
            providerSetList = Arrays.asList(aComponent.providers.split(","));
            for(int i=0; i<providerSetList.size(); i++){
                if(hasProviderSettingSet(providerSetList.get(i))){
                    providerSets.add(getProviderSettingSet(providerSetList.get(i)));
                }
            }
        }
        
        return providerSets;
    }
    
    
    //3.找到该组件集合所支持的服务集合
    private List<ProviderSettingSet> findProviderSetsForComponentSet(String componetSetName){
        // Gathers the distinct provider-set names referenced by the providers field of every
        // member of the component set. The result is in configuration order, not reference order.
        // An unknown component set name gives an empty list.
        List<ProviderSettingSet> providerSets = new ArrayList<ProviderSettingSet>();
        List<String> providerNames = new ArrayList<String>();
        ComponentSettingSet aComponentSet = getComponentSettingSet(componetSetName);
        List<String> subProviderNames = Collections.emptyList();
                
        if(aComponentSet != null){
            for(int i=0; i<aComponentSet.settings.size(); i++)  {
                subProviderNames = Arrays.asList(aComponentSet.settings.get(i).providers.split(","));
                for(int j=0; j<subProviderNames.size(); j++){
                    if(hasProviderSettingSet(subProviderNames.get(j))) {
                        if(!providerNames.contains(subProviderNames.get(j))){
                            providerNames.add(subProviderNames.get(j));
                        }
                    }
                }
            }
        }
        
        // The result is rebuilt from providerSetSettings so that its order and objects follow the
        // configuration.
        for(int i=0; i<providerSetSettings.size(); i++){
            if(providerNames.contains(providerSetSettings.get(i).name)){
                providerSets.add(getProviderSettingSet(providerSetSettings.get(i).name));
            }
        }
            
        
        return providerSets;
    }
    
    
    //4.找到该组件集合下的所有服务类型
    private List<ProviderSetting> findProviderSettingsForComponentSet(String componetSetName){
        // The local list shadows the field, which is why the field is read through
        // this.providerSettings below.
        List<ProviderSetting> providerSettings = new ArrayList<ProviderSetting>();
        List<String> providerNames = new ArrayList<String>();
        ComponentSettingSet aComponentSet = getComponentSettingSet(componetSetName);
        List<String> subProviderNames = Collections.emptyList();
        List<ProviderSetting> subProviderSettingList = Collections.emptyList();
        
        if(aComponentSet != null){
            for(int i=0; i<aComponentSet.settings.size(); i++)  {
                subProviderNames = Arrays.asList(aComponentSet.settings.get(i).providers.split(","));
                for(int j=0; j<subProviderNames.size(); j++){
                    // A piece can name a provider directly. It can also name a provider set, which
                    // is then expanded into its member providers. Both checks run, so a name used
                    // for a provider and also for a set contributes both.
                    if(hasProviderSetting(subProviderNames.get(j))) {
                        if(!providerNames.contains(subProviderNames.get(j))){
                            providerNames.add(subProviderNames.get(j));
                        }
                    }
                    
                    if(hasProviderSettingSet(subProviderNames.get(j))){
                        subProviderSettingList = findProviderSettingsForSet(subProviderNames.get(j));
                        for(int k=0; k<subProviderSettingList.size(); k++){
                            if(!providerNames.contains(subProviderSettingList.get(k).name)){
                                providerNames.add(subProviderSettingList.get(k).name);
                            }
                        }
                    }
                }
            }
        }
        
        // Only names defined as top-level providers end up in the result, in configuration order;
        // set members with no such definition are dropped.
        for(int i=0; i<this.providerSettings.size(); i++){
            if(providerNames.contains(this.providerSettings.get(i).name)){
                providerSettings.add(getProviderSetting(this.providerSettings.get(i).name));
            }
        }
            
        
        return providerSettings;
    }
    
    
    //5.找到该服务集合下的所有服务类型
    private List<ProviderSetting> findProviderSettingsForSet(String providerSetName){
        // Each set member is resolved against the top-level provider list by name, and members
        // without a matching provider are skipped.
        List<ProviderSetting> providerSettings = new ArrayList<ProviderSetting>();
        ProviderSettingSet aProvider = getProviderSettingSet(providerSetName);
        ProviderSetting aSetting = null;
        
        if(aProvider != null){
            for(int i=0; i<aProvider.settings.size(); i++){
                aSetting = getProviderSetting(aProvider.settings.get(i).name);
                if(aSetting != null){
                    providerSettings.add(aSetting);
                }
            }
        }
            
        return providerSettings;
    }
    
    //6.找到该组件支持的所有服务类型
    private List<ProviderSetting> findProviderSettingsForComponent(String componentName){
        // Combines the providers named directly in the component's providers field with every
        // member of the provider sets it names. The result is in configuration order and holds no
        // duplicates.
        List<ProviderSetting> providerSettings = new ArrayList<ProviderSetting>();
        ComponentSetting aComponent = getComponentSetting(componentName);
        
        List<String> providerNames = new ArrayList<String>();
        List<String> providerList = new ArrayList<String>();
        if(aComponent != null){
            providerList = Arrays.asList(aComponent.providers.split(","));
        }
        // With an unknown component this list stays empty, and findProviderSetsForComponent also
        // returns empty, so the result is empty.
        for(int i=0; i<providerList.size(); i++){
            if(hasProviderSetting(providerList.get(i))){
                providerNames.add(providerList.get(i));
            }
        }
        
        List<ProviderSettingSet> providerSetList = null;
        providerSetList = findProviderSetsForComponent(componentName);
        for(int i=0; i<providerSetList.size(); i++){
            ProviderSettingSet toAdd = providerSetList.get(i);
            
            for(int j=0; j<toAdd.settings.size(); j++){
                String toAddProvider = toAdd.settings.get(j).name;
                if(!providerNames.contains(toAddProvider)){
                    providerNames.add(toAddProvider);
                }
            }
        }
        
        // Filtering the configuration list, rather than returning providerNames, keeps
        // configuration order and drops set members that are not defined as providers.
        for(int i=0; i<this.providerSettings.size(); i++){
            if(providerNames.contains(this.providerSettings.get(i).name)){
                providerSettings.add(this.providerSettings.get(i));
            }
        }
                        
        return providerSettings;
    }
    
    
    //7.找到该接口的所有服务类型
    private List<ProviderSetting> findProviderSettingsForInterface(String interFaceName){
        List<ProviderSetting> providerSettings = new ArrayList<ProviderSetting>();
        // This list already has the components that declare the interface themselves and the
        // members of component sets that declare it. It is a fresh list, so appending to it below
        // leaves the configuration untouched.
        List<ComponentSetting> componentList = findComponentSettingsForInterface(interFaceName);
        List<ComponentSettingSet> componetSetList = findComponentSetSettingsForInterface(interFaceName);
        
        //对所有组件进行分析
        List<String> providerNames = new ArrayList<String>();
        // providerNames holds component names here; it is used only to skip set members that are
        // already in componentList.
        for(int i=0; i<componentList.size(); i++){
            if(!providerNames.contains(componentList.get(i).name)){
                providerNames.add(componentList.get(i).name);
            }
        }
        
        for(int i=0; i<componetSetList.size(); i++){
            ComponentSettingSet aSet = componetSetList.get(i);
            for(int j=0; j<aSet.settings.size(); j++){
                if(!providerNames.contains(aSet.settings.get(j).name)){
                    // getComponentSetting may return null here for a member name that is not
                    // configured; such members are skipped.
                    ComponentSetting aMember = getComponentSetting(aSet.settings.get(j).name);
                    if(aMember != null){
                        componentList.add(aMember);
                    }
                }
            }
        }
        
        //7.1以下对所有的组件进行查询
        List<String> providerList = new ArrayList<String>();
        // Every collected component's providers field is expanded: direct provider names are kept,
        // and provider-set names are replaced by their members. providerList keeps each name once.
        for(int i=0; i<componentList.size(); i++){
            List<String> subProviderList = Arrays.asList(componentList.get(i).providers.split(","));
            for(int j=0; j<subProviderList.size(); j++){
                if(hasProviderSetting(subProviderList.get(j)) && !providerList.contains(subProviderList.get(j))){
                    providerList.add(subProviderList.get(j));
                }
                
                if(hasProviderSettingSet(subProviderList.get(j))){
                    ProviderSettingSet aProviderSet = getProviderSettingSet(subProviderList.get(j));
                    if(aProviderSet != null){
                        for(int k=0; k<aProviderSet.settings.size(); k++){
                            if(!providerList.contains(aProviderSet.settings.get(k).name)){
                                providerList.add(aProviderSet.settings.get(k).name);
                            }
                        }
                    }
                }
                
            }
        }
        
        // The names are mapped back onto the configured providers, in configuration order.
        for(int i=0; i<this.providerSettings.size(); i++){
            if( providerList.contains((this.providerSettings.get(i).name)) ){
                providerSettings.add(this.providerSettings.get(i));
            }
        }
            
        return providerSettings;
    }
    
    
  //8.找到该接口的所有服务集合
    private List<ProviderSettingSet> findProviderSetsForInterface(String interFaceName){
        List<ProviderSettingSet> providerSets = new ArrayList<ProviderSettingSet>();
        List<ComponentSetting> componentList = findComponentSettingsForInterface(interFaceName);
        List<ComponentSettingSet> componetSetList = findComponentSetSettingsForInterface(interFaceName);
        
        //对所有组件进行分析
        List<String> providerNames = new ArrayList<String>();
        for(int i=0; i<componentList.size(); i++){
            if(!providerNames.contains(componentList.get(i).name)){
                providerNames.add(componentList.get(i).name);
            }
        }
        
        for(int i=0; i<componetSetList.size(); i++){
            ComponentSettingSet aSet = componetSetList.get(i);
            for(int j=0; j<aSet.settings.size(); j++){
                if(!providerNames.contains(aSet.settings.get(j).name)){
                    ComponentSetting aMember = getComponentSetting(aSet.settings.get(j).name);
                    if(aMember != null){
                        componentList.add(aMember);
                    }
                }
            }
        }
        
        //对所有的组件进行查询 
        List<String> providerSetList = new ArrayList<String>();
        for(int i=0; i<componentList.size(); i++){
            List<String> subProviderList = Arrays.asList(componentList.get(i).providers.split(","));
            for(int j=0; j<subProviderList.size(); j++){
                if(hasProviderSettingSet(subProviderList.get(j)) && !providerSetList.contains(subProviderList.get(j))){
                    providerSetList.add(subProviderList.get(j));
                }
            }
        }
        
        // The result follows the configuration order of the provider sets, and each set appears at
        // most once.
        for(int i=0; i<providerSetSettings.size(); i++){
            if( providerSetList.contains((providerSetSettings.get(i).name)) ){
                providerSets.add(providerSetSettings.get(i));
            }
        }
            
        return providerSets;
    }
    
    
    //9.找到这些服务提供的所有组件（providers）
    private List<ComponentSetting> findComponentSettingsForProviders(List<String> providers){
        // A component is included when its comma-split providers field contains any of the given
        // names, which can be provider or provider-set names. The break adds each component at
        // most once, in configuration order.
        List<ComponentSetting> componentSettings = new ArrayList<ComponentSetting>();
        List<String> servicesForComponent = Collections.emptyList();
        
        for(int i=0; i<this.componentSettings.size(); i++){
            servicesForComponent = Arrays.asList(this.componentSettings.get(i).providers.split(","));
            for(int j=0; j<providers.size(); j++){
                if(servicesForComponent.contains(providers.get(j))){
                    componentSettings.add(this.componentSettings.get(i) );
                    break;
                }
            }
        }
        
        return componentSettings;
    }
     
    //找到该接口找到所有提供的组件接口(componentInterface)
    private List<ComponentSetting> findComponentSettingsForInterface(String interFaceName){
        // A component qualifies if its own interfaceNames lists the interface, or if it is a
        // member of a component set whose interfaceNames lists it.
        List<ComponentSetting> componentSettings = new ArrayList<ComponentSetting>();
        List<ComponentSettingSet> componentSetSettings = findComponentSetSettingsForInterface(interFaceName);
        List<String> componetsNames = new ArrayList<String>();      
        List<String> subComponetsNames = Collections.emptyList();
        
        //对所有的组件集合进行处理
        for(int i=0; i<componentSetSettings.size(); i++){
            ComponentSettingSet aComponentSet = componentSetSettings.get(i);
            for(int j=0; j < aComponentSet.settings.size(); j++){
                if(!componetsNames.contains(aComponentSet.settings.get(j).name)){
                    componetsNames.add(aComponentSet.settings.get(j).name);
                }
            }
        }

        
        //以下对所有的组件进行查询
        for(int i=0; i<this.componentSettings.size(); i++){
            //1.根据组件的interfaceNames字段进行查询
            subComponetsNames = Arrays.asList(this.componentSettings.get(i).interfaceNames.split(","));
            // The continue skips the second test, so a component that matches both ways is added
            // only once.
            if(subComponetsNames.contains(interFaceName)){
                componentSettings.add(this.componentSettings.get(i));
                continue;
            }
            
            
            //2.根据从componetSets里得到的列表查询
            if(componetsNames.contains(this.componentSettings.get(i).name)){
                componentSettings.add(this.componentSettings.get(i));
                continue;
            }
            
        }
        
        return componentSettings;
    }
    
    
    //找到该接口找到所有提供的组件集合接口(componetSetInterface)
    private List<ComponentSettingSet> findComponentSetSettingsForInterface(String interFaceName){
        // Only the set's own interfaceNames field is checked, split on commas with exact matching;
        // the interfaces of its members do not count.
        List<ComponentSettingSet> componentSetSettings = new ArrayList<ComponentSettingSet>();
        List<String> subComponentSets = Collections.emptyList();
        
        //只需要根据ComponentSets的interfaceNames字段进行查询
        for(int i=0; i<this.componentSetSettings.size(); i++){
            subComponentSets = Arrays.asList(this.componentSetSettings.get(i).interfaceNames.split(","));
            if(subComponentSets.contains(interFaceName)){
                componentSetSettings.add(this.componentSetSettings.get(i));
            }
        }
        
        return componentSetSettings;
    }
    
    
    //依赖于组件集合，找到支持这些组件的组件集合(componetSets)
    private List<ComponentSettingSet> findComponentSetsForComponents(List<String> components){
        // A component set is included if at least one of its members has one of the given names;
        // the break keeps each set from being added twice.
        List<ComponentSettingSet> componetSets = new ArrayList<ComponentSettingSet>();
        ComponentSettingSet aComponentSet = null;
                
        for(int i=0; i<this.componentSetSettings.size(); i++){
            aComponentSet = this.componentSetSettings.get(i);
            for(int j=0; j<aComponentSet.settings.size(); j++){
                if(components.contains(aComponentSet.settings.get(j).name)){
                    componetSets.add(aComponentSet);
                    break;
                }
            }
        }
        
        return componetSets;
    }
    
    //依赖于组件集合，提供该组件集合下的所有组件
    private List<ComponentSetting> findComponentSettingsForComponentSet(String componentSetName){
        // Members are resolved by name against the top-level component list, and members with no
        // definition there are skipped.
        List<ComponentSetting> componentSettings = new ArrayList<ComponentSetting>();
        ComponentSetting aComponentSetting = null;
        ComponentSettingSet afComponentSet = getComponentSettingSet(componentSetName);
        
        if(afComponentSet != null) {
            for(int i=0; i<afComponentSet.settings.size(); i++){
                aComponentSetting = getComponentSetting(afComponentSet.settings.get(i).name);
                if(aComponentSetting != null){
                    componentSettings.add(aComponentSetting);
                }
            }
        }
        
        return componentSettings;
    }
    
    
    //根据组件或组件集合的名称，得到它们对应的接口
    private List<InterfaceSetting> findInterfaceSettingsForNames(List<String> names){
        // For each configured interface, checks whether any given name declares it. A name is
        // tried first as a component, then as a component set; unknown names declare nothing. The
        // break adds each interface once, in configuration order.
        List<InterfaceSetting> interfaceSettings = new ArrayList<InterfaceSetting>();
        InterfaceSetting aInterfaceSetting = null;
        
        for(int i=0; i<this.interfaceSettings.size(); i++){
            aInterfaceSetting = this.interfaceSettings.get(i);
            
            for(int j=0; j<names.size(); j++){
                List<String> subNames = null;
                
                // If a name is both a component and a component set, only the component's
                // interfaceNames are used.
                if(hasComponentSetting(names.get(j))){
                    ComponentSetting aComponentSetting = getComponentSetting(names.get(j));
                    if(aComponentSetting != null)
                        subNames = Arrays.asList(aComponentSetting.interfaceNames.split(","));
                }else if(hasComponentSettingSet(names.get(j))){
                    ComponentSettingSet aComponentSettingSet = getComponentSettingSet(names.get(j));
                    if(aComponentSettingSet != null)
                        subNames = Arrays.asList(aComponentSettingSet.interfaceNames.split(","));
                } else {
                    subNames=new ArrayList<String>();
                }
                
                if(subNames != null && subNames.contains(aInterfaceSetting.name)){
                    interfaceSettings.add(aInterfaceSetting);
                    break;
                }
            }
        }
        
        return interfaceSettings;
    }
    
    /**
     * 应用过滤器
     * @param filterType
     * @param filterValue
     */
    private void applyFilter(String filterType, String filterValue){
        // All five filter lists are replaced with fresh lists, so nothing is taken from the full
        // lists unless a branch adds it. The caller has already validated filterType and
        // filterValue.
        chartInfo.filterProviderSettings = new ArrayList<ProviderSetting> ();
        chartInfo.filterProviderSetSettings = new ArrayList<ProviderSettingSet> ();
        chartInfo.filterComponentSettings = new ArrayList<ComponentSetting> ();
        chartInfo.filterComponentSetSettings = new ArrayList<ComponentSettingSet> ();
        chartInfo.filterInterfaceSettings = new ArrayList<InterfaceSetting> ();
        
        List<String> providerNames = new ArrayList<String>();
        List<String> componentNames = new ArrayList<String>();
        
        // Example for a provider p1 that is a member of set ps1. The names [p1, ps1] select the
        // components whose providers field mentions either name. Those components select the
        // component sets that contain them, and the names of the components and sets then select
        // their declared interfaces.
        if(filterType.equalsIgnoreCase(ServerChartResource.spFilterKey)){
            
            // The provider is checked before the provider set, so a name used for both is treated
            // as a provider.
            if(hasProviderSetting(filterValue)  ){
                chartInfo.filterProviderSettings.add(getProviderSetting(filterValue));
                chartInfo.filterProviderSetSettings.addAll(findProviderSetsContaining(filterValue));
                providerNames.add(filterValue);
                for(int i=0; i<chartInfo.filterProviderSetSettings.size(); i++){
                    providerNames.add(chartInfo.filterProviderSetSettings.get(i).name);
                }
            
                chartInfo.filterComponentSettings.addAll(findComponentSettingsForProviders(providerNames));
            }else {
                // isValidFilter guarantees that the value names a provider set here, so
                // getProviderSettingSet does not return null.
                chartInfo.filterProviderSettings.addAll(findProviderSettingsForSet(filterValue));
                chartInfo.filterProviderSetSettings.add(getProviderSettingSet(filterValue));
                
                providerNames.add(filterValue);
                chartInfo.filterComponentSettings.addAll(findComponentSettingsForProviders(providerNames));
            }
            
            // Component names, and then component-set names, are collected so that
            // findInterfaceSettingsForNames can read both kinds of interfaceNames fields.
            for(int i=0; i<chartInfo.filterComponentSettings.size(); i++){
                componentNames.add(chartInfo.filterComponentSettings.get(i).name);
            }
            
            chartInfo.filterComponentSetSettings.addAll(findComponentSetsForComponents(componentNames));
            for(int i=0; i<chartInfo.filterComponentSetSettings.size(); i++){
                componentNames.add(chartInfo.filterComponentSetSettings.get(i).name);
            }
            
            chartInfo.filterInterfaceSettings.addAll(findInterfaceSettingsForNames(componentNames));
            
        }else if(filterType.equalsIgnoreCase(ServerChartResource.scFilterKey) && 
                hasComponentSetting(filterValue) ) {
            chartInfo.filterProviderSettings.addAll(findProviderSettingsForComponent(filterValue));
            chartInfo.filterProviderSetSettings.addAll(findProviderSetsForComponent(filterValue));
            chartInfo.filterComponentSettings.add(getComponentSetting(filterValue));
            componentNames.add(filterValue);
            // Component sets that contain this component are added, and their names are included
            // so that their declared interfaces also appear.
            chartInfo.filterComponentSetSettings.addAll(findComponentSetsForComponents(componentNames));
            for(int i=0; i<chartInfo.filterComponentSetSettings.size(); i++){
                componentNames.add(chartInfo.filterComponentSetSettings.get(i).name);
            }
            chartInfo.filterInterfaceSettings.addAll(findInterfaceSettingsForNames(componentNames));
        }else if(filterType.equalsIgnoreCase(ServerChartResource.scFilterKey) && 
                hasComponentSettingSet(filterValue)){
            // For a component set, providers are gathered from its members' providers fields, and
            // only the set's own interfaceNames are used for interfaces.
            chartInfo.filterProviderSettings.addAll(findProviderSettingsForComponentSet(filterValue));
            chartInfo.filterProviderSetSettings.addAll(findProviderSetsForComponentSet(filterValue));
            chartInfo.filterComponentSettings.addAll(findComponentSettingsForComponentSet(filterValue));
            chartInfo.filterComponentSetSettings.add( getComponentSettingSet(filterValue));
            componentNames.add(filterValue);
            chartInfo.filterInterfaceSettings.addAll(findInterfaceSettingsForNames(componentNames));
        }else if(filterType.equalsIgnoreCase(ServerChartResource.siFilterKey)){
            // isValidFilter has already confirmed that this interface exists, so the entry added
            // here is non-null.
            chartInfo.filterInterfaceSettings.add(getInterfaceSetting(filterValue));
            chartInfo.filterComponentSettings.addAll(findComponentSettingsForInterface(filterValue));
            chartInfo.filterComponentSetSettings.addAll(findComponentSetSettingsForInterface(filterValue));
            chartInfo.filterProviderSetSettings.addAll(findProviderSetsForInterface(filterValue));
            chartInfo.filterProviderSettings.addAll(findProviderSettingsForInterface(filterValue));
        }else {
            // When no branch above matches, the full lists are copied into the filter lists.
            chartInfo.filterProviderSettings.addAll(providerSettings);
            chartInfo.filterProviderSetSettings.addAll(providerSetSettings);
            chartInfo.filterComponentSettings.addAll(componentSettings);
            chartInfo.filterComponentSetSettings.addAll(componentSetSettings);
            chartInfo.filterInterfaceSettings.addAll(interfaceSettings);
        }
    }
    
}
