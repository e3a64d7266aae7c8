/*
 * Serves 3D facility network analysis requests for a REST resource. It finds the 3D network
 * analysis component among the components stored in the resource's REST context and reads the
 * network data name from the request's path attributes. It then checks that name against the
 * component's network data names. It can also tell whether the client prefers an HTML response.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.NetworkAnalyst3D;
import com.torrerio.services.rest.resource.FacilityAnalyst3DRestResource;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.representation.Variant;

/** 3D设施网络分析资源的帮助类 */
public class FacilityAnalyst3DUtil {
    private static final ResourceManager resourceManager = new ResourceManager(FacilityAnalyst3DRestResource.class);
    private static final String NETWORK_DATA_NAME_PARAM = "networkDataName";
    private ResourceBase resource = null;

    public FacilityAnalyst3DUtil(ResourceBase resource) {
        // The REST context must already exist, because every component lookup reads it; otherwise
        // construction fails with a localized message.
        if (null == resource.getRestContext()) {
            throw new IllegalArgumentException(resourceManager.getMessage(FacilityAnalyst3DRestResource.RESOURCE_RESTCONTEXT_NULL));
        }
        this.resource = resource;
    }

    public NetworkAnalyst3D getComponent() {
        // The "components" entry is read as a List. The first NetworkAnalyst3D in it is returned,
        // and null is returned when the list is absent, empty or holds none.
        List list = (List) this.resource.getRestContext().get("components");
        if (list == null || list.isEmpty()) {
            return null;
        }

        for (Object object : list) {
            if (object instanceof NetworkAnalyst3D) {
                return (NetworkAnalyst3D) object;
            }
        }
        return null;
    }

    public boolean componentInitialized() {
        return getComponent() != null;
    }

    public String getNetworkDataName() {
        String attrName = resource.getRequest().getAttributes().get(NETWORK_DATA_NAME_PARAM).toString();
        // 这里是对.json格式的处理
        String finalname = attrName.split("\\.")[0];
        return Reference.decode(finalname);
    }

    public boolean dataExist(String name) {
        if (StringUtils.isEmpty(name)) {
            return false;
        }

        NetworkAnalyst3D component = getComponent();
        if (component == null) {
            return false;
        }

        String[] facilityItem = component.getNetworkDataNames();
        if (ArrayUtils.isEmpty(facilityItem)) {
            return false;
        }

        // Matching is exact and case-sensitive; an empty name, a missing component or an empty
        // name list gives false.
        for (String datasetName : facilityItem) {
            if (name.equals(datasetName)) {
                return true;
            }
        }
        return false;
    }

    /** 判断首选的返回媒体类型是否为HTML */
    public boolean isHtmlMediaTypeReturn() {
        Variant variant = resource.getPreferredVariant();
        if (variant == null || variant.getMediaType() == null) {
            return false;
        }
        MediaType mediaType = variant.getMediaType();
        return MediaType.TEXT_HTML.equals(mediaType);
    }
}
