package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * <p>Title: DeleteDirOrResSetting</p>
 *
 * <p>Description: 删除目录和目录下的资源 参数设置</p>
 *
 */
public class DeleteDirOrResSetting {
	/**
	 * 目录Id
	 */
	public List<Integer> ids;
	/**
	 * 是否删除资源
	 */
	public boolean isDeleteResources = false;
	  /**
     * 目录的父目录
     */
    public Integer parentDirId;
    
    public List<Integer> resourceIds;
}
