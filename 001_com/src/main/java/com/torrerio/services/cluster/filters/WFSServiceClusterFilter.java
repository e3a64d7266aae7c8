/*
 * For any service with additions, returns false when the request's TYPENAME value, cut at its
 * first colon, equals an addition, and true otherwise. A null service info, null additions or a
 * missing parameter also yield true. The annotation ties it to Data over WFS, but filter itself
 * checks neither type nor protocol.
 */
package com.torrerio.services.cluster.filters;

import com.torrerio.services.cluster.api.ClusterServiceFilter;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.ClusterServiceFilterType;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

@ClusterServiceFilterType(
	componentType = "Data",
	interfaceType = "WFS"
)
public class WFSServiceClusterFilter implements ClusterServiceFilter {

	public static final String TYPENAMEKEY = "TYPENAME";

	@Override
	public boolean filter(ServiceInfo infomation, HttpServletRequest requst) {
		if(infomation == null || infomation.additions == null){
			return true;
		}

		//请求中没有TYPENAME参数时，不进行过滤
		String typeName = getTypeName(requst);
		if(typeName == null) {
			return true;
		}
		//获取TYPENAME中冒号前面的内容，即数据源或图层分组名
		typeName = typeName.split(":")[0].trim();

		boolean isValid = true;
		for(String item : infomation.additions){
			if(item != null && item.equals(typeName)){
				isValid = false;
				break;
			}
		}
		return isValid;
	}

	/**
	 * Parameter names are compared case-insensitively, so "typeName" also counts. The first
	 * matching name in enumeration order wins, and getParameter returns its first value;
	 * non-String names are skipped.
	 */
	private String getTypeName(HttpServletRequest request) {
		Enumeration<?> enumParams = request.getParameterNames();
		if (enumParams == null) {
			return null;
		}
		while (enumParams.hasMoreElements()) {
			Object objParamName = enumParams.nextElement();
			if (objParamName instanceof String) {
				String param = (String) objParamName;
				if (TYPENAMEKEY.equalsIgnoreCase(param)) {
					return request.getParameter(param);
				}
			}
		}
		return null;
	}
}
