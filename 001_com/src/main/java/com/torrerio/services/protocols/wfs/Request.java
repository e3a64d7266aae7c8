/*
 * Holds a named request with its list of DCPType entries; the copy constructor builds a separate
 * list holding a new DCPType made from each source entry.
 */
package com.torrerio.services.protocols.wfs;

import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class Request {

	/**
	 * 请求名称
	 */
	public String name;

	/**
	 * DCP对象列表
	 */
	public List<DCPType> dcpList = new ArrayList<DCPType>();


	/**
	 * 请求对象函数
	 */
	public Request() {

	}


	/**
	 * 请求对象实例生成函数
	 * @param request 请求对象
	 */
	public Request(Request request) {
		if (request == null) {
			throw new IllegalArgumentException(ResourceManager.getCommontypesResource()
					.getMessage("CommonUtil.checkArgument.null", "request"));
		}

		this.name = request.name;
		if (request.dcpList != null) {
			for (int i = 0; i < request.dcpList.size(); i++) {
				DCPType dcp = request.dcpList.get(i);
				// Null entries are skipped, so the copy's list can be shorter than the source's.
				if (dcp != null) {
					this.dcpList.add(new DCPType(dcp));
				}
			}
		}
	}
}
