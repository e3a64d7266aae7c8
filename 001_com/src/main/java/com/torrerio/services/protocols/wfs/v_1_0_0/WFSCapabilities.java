package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.ogc.Request;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Contents of a WFS 1.0.0 capabilities document, its feature types being the commontypes
 * FeatureType that the 1.0.0 service and client describe features with.
 */
public class WFSCapabilities implements Serializable {

	private static final long serialVersionUID = 6302214745580953370L;

	/**
	 * 服务描述对象
	 */
	public ServiceDescription serviceDescription;

	/**
	 * 要素类型列表
	 */
	public List<FeatureType> featureTypeList = new ArrayList<FeatureType>();

	/**
	 * 请求列表
	 */
	public List<Request> requestList = new ArrayList<Request>();

	public WFSCapabilities() {
	}

	/**
	 * WFSCapabilities对象实例生成函数
	 * @param capabilities WFSCapabilities对象
	 */
	public WFSCapabilities(WFSCapabilities capabilities) {
		// Deep copy: null lists and null entries are skipped, so the copy holds no null elements.
		// A null argument throws NullPointerException.
		if (capabilities.featureTypeList != null) {
			for (FeatureType type : capabilities.featureTypeList) {
				if (type != null) {
					featureTypeList.add(new FeatureType(type));
				}
			}
		}
		// A null description stays null in the copy.
		if (capabilities.serviceDescription != null) {
			serviceDescription = new ServiceDescription(capabilities.serviceDescription);
		}
		if (capabilities.requestList != null) {
			for (Request request : capabilities.requestList) {
				if (request != null) {
					requestList.add(new Request(request));
				}
			}
		}
	}

}
