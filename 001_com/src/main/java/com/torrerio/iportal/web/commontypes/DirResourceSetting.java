package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 *<p>Description: 添加和删除目录资源 参数</p>
 *
 */
public class DirResourceSetting {
	/**
	 * 资源Id
	 */
	public List<Integer> resourceIds;
}
