/*
 * Serves the /maps catalog. The constructor gathers the map names from all map components and
 * reads each map's info, which becomes the MapInfos template variable. The names feed
 * createExtraChildResourceTypeMapping, from which the base class builds one child entry per map.
 * getResourceContent then percent-encodes each child's name inside its path. The resource always
 * reports that it exists and answers only GET and HEAD.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.CatalogListResourceBase;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.rest.util.MappingUtils;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CharacterSet;
import org.restlet.data.Reference;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 
 * 资源类 - 地图资源集合对应的资源类，用于处理URL /maps 下的操作
 * <p>
 * 
 * CatalogListResourceBase 类实现了 /maps 下的除 /maps/{mapName} 之外的大部分操作，MapsResource类主要需要加工的是 getResourceContent 方法的返回值输出
 * 如果为无附加信息，可以不用单独实现 getResourceContent 方法，直接根据 createExtraChildResourceTypeMapping 方法所定义的信息输出
 * 此处地图资源集合定义的是保存了一系列地图信息的，因此，该方法不能够直接使用默认方法，需要自定义
 * <p>
 * 
 */

@Component(interfaceClass = Map.class)
public class MapsResource extends CatalogListResourceBase {
	
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	 private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	 private static LocLogger logger = loggerFactory.getLocLogger(MapsResource.class); 
	 private ResourceManager resourceManager = new ResourceManager("resource/MappingResources");

    private com.torrerio.services.rest.util.MappingUtil mappingUtil;

    private List<String> mapNames = new ArrayList<String>();
    
    private List<java.util.Map<String,Object>> mapInfos = new ArrayList<java.util.Map<String,Object>>();
    
    public MapsResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> supportedOperations = new ArrayList<String>();
        supportedOperations.add("GET");
        supportedOperations.add("HEAD");
        addSupportedOperations(supportedOperations);
        mappingUtil = new com.torrerio.services.rest.util.MappingUtil(this);
        // Having no map component at all stops construction with an IllegalStateException carrying
        // a localized message.
        List<Map> mapComponents = getMapComponents();
		if (mapComponents != null && mapComponents.size() != 0) {
			for (Map map : mapComponents) {
				// Names are appended in component order; a name reported by two components appears
				// twice.
				mapNames.addAll(map.getMapNames());
			}
		} else {
			throw new IllegalStateException(
					resourceManager
							.getMessage(MapRestResource.MapsResourceCreateGetMapComponentsNull
									.name()));
		}
        loadMapInfos(mapNames);
    }
    
    /**
     * A map whose info cannot be read is logged and left out. So mapInfos can hold fewer entries
     * than mapNames, and positions in the two lists need not line up.
     */
    private void loadMapInfos(List<String> mapNames){
    	for (String mapName : mapNames) {
    		Map mapComponent = mappingUtil.getMapComponent(mapName);
    		try {
				java.util.Map<String,Object> mapInfo = MappingUtils.getMapInfo(mapComponent,mapName);
				mapInfos.add(mapInfo);
			} catch (MapException e) {
				logger.warn(e.getMessage(), e);
			}
		}
    }

    @Override
    protected java.util.Map<String, String> createExtraChildResourceTypeMapping() {

        // Insertion order keeps children in the order of mapNames. A duplicate name overwrites its
        // earlier entry, so each distinct name yields one child of type "map".
        java.util.Map<String, String> result = new LinkedHashMap<String, String>();

//        加载根节点下所映射的服务端发布的map名称
        try {
        	if(mapNames != null && mapNames.size() > 0){
        		
        		String childType = "map" ;
				for(int i=0;i < mapNames.size();i++){
					result.put(mapNames.get(i), childType);
				}			
        	}
		} catch (Exception euc) {
			logger.warn(euc.getMessage(),
					euc.getCause());
		}
        return result;
    }
    
    @Override
    public Object getResourceContent() {
    	Object obj = super.getResourceContent();
    	// Anything other than a list from the base class is passed through untouched.
    	if(!(obj instanceof List)){
    		return obj;
    	}
    	List resourceContent = (List)super.getResourceContent();
    	
    	for (Object item : resourceContent) {
			if(!(item instanceof ChildResourceInfo)){
				continue;
			}
			
			ChildResourceInfo childInfo = (ChildResourceInfo) item;
			String name = childInfo.name;
			// Only the last occurrence of the name in the path is replaced, and the prefix before
			// it stays as built. A name with spaces or non-ASCII characters becomes its UTF-8
			// percent-encoded form. If the name is not found, the path is left as is. Entries are
			// edited in place.
			String newEncodePath = Reference.encode(name,CharacterSet.UTF_8);
			int index = childInfo.path.lastIndexOf(name);
			if(index != -1){
				childInfo.path = childInfo.path.substring(0,index)+newEncodePath;
			}
		}
    	return resourceContent;
    }

    public boolean isResourceExist() {

        // maps目录必存在
        return true;
    }
    
    private List<Map> getMapComponents(){
		return mappingUtil.getMapComponents();
    }

	@Override
	public java.util.Map getCustomVariableMap() {
		java.util.Map map = new HashMap();
		map.put("MapInfos", mapInfos);
		return map;
	}
}
