package com.torrerio.server.impl;

/** 
 *  服务实例信息
 */
public class InstanceInfo {
    /** 服务实例名称 */
    public String name;

    /** 集群服务中能正常使用的才需要为true**/
    public boolean enabled;

    /** 对应的Component实例 */
    public String componentName;  
    /** 对应的ComponentSet实例 */
    public String componentSetName;
    
    /** 服务实例依托的服务名称 */
    public String interfaceName;  // 服务类型

}
