package com.torrerio.iportal.web.commontypes;

import java.util.ArrayList;
import java.util.List;

/**
 * 授权设置
 */
public class IportalAuthorizeSetting {
    /** 授权资源的ID数组 */
    public List<Integer> ids = new ArrayList<Integer>();
    /** 授权用户/用户组/角色的名称-授权类型键值对 */
    public List<IportalAuthorizeEntity> entities;

}
