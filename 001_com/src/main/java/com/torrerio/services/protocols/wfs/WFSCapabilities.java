/*
 * Collects what a feature service advertises: a service description, feature types, supported
 * requests, feature operations and filter capabilities. Every list and the filter capabilities
 * start non-null, while serviceDescription starts null. The copy constructor rebuilds most parts
 * through each part's own copy constructor.
 */
package com.torrerio.services.protocols.wfs;

import com.torrerio.services.ogc.ServiceDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WFSCapabilities implements Serializable {

	private static final long serialVersionUID = -5876656010780352863L;

	/**
	 * 服务描述对象
	 */
	public ServiceDescription serviceDescription;

	/**
	 * 要素类型列表
	 */
	public List<FeatureType> featureTypeList;

	/**
	 * 请求列表
	 */
	public List<com.torrerio.services.ogc.Request> requestList = new ArrayList<com.torrerio.services.ogc.Request>();

	/**
	 * 提供的要素操作
	 */
	public List<FeatureOperation> featureOperation = new ArrayList<FeatureOperation>();

	/**
	 * 过滤能力
	 */
	public FilterCapabilities filterCapabilities = new FilterCapabilities();


	/**
	 * WFSCapabilities对象实例生成函数
	 */
	public WFSCapabilities() {
		featureTypeList = new ArrayList<FeatureType>();
	}


	/**
	 * WFSCapabilities对象实例生成函数
	 * @param capabilities WFSCapabilities对象
	 */
	public WFSCapabilities(WFSCapabilities capabilities) {
		// this() runs first so featureTypeList exists before entries are copied; a null argument
		// fails with NullPointerException on the first field read.
		this();
		if (capabilities.featureTypeList != null) {
			for (int i = 0; i < capabilities.featureTypeList.size(); i++) {
				FeatureType type = capabilities.featureTypeList.get(i);
				if (type != null) {
					featureTypeList.add(new FeatureType(type));
				}
			}
		}
		if (capabilities.serviceDescription != null) {
			serviceDescription = new ServiceDescription(capabilities.serviceDescription);
		}
		if (capabilities.requestList != null) {
			for (int i = 0; i < capabilities.requestList.size(); i++) {
				if (capabilities.requestList.get(i) != null) {
					requestList.add(new com.torrerio.services.ogc.Request(capabilities.requestList.get(i)));
				}
			}
		}
		if (capabilities.featureOperation != null) {
			// The source's operation elements are added as the same objects, not rebuilt like the
			// other members.
			featureOperation.addAll(capabilities.featureOperation);
		}
		// When the source has none, the default FilterCapabilities from the field initializer is
		// kept, whereas a missing serviceDescription stays null.
		if (capabilities.filterCapabilities != null) {
			filterCapabilities = new FilterCapabilities(capabilities.filterCapabilities);
		}
	}

}
