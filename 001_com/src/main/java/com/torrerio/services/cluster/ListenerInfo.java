/*
 * Holds one service listener's settings as public fields and turns them into a ServiceInfo,
 * splitting the semicolon-separated addition text into an array. The enabled flag and period are
 * not carried into the result.
 */
package com.torrerio.services.cluster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务监听信息
 */
public class ListenerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 用户名称
	 */
	public String username;
	/**
	 * 密码
	 */
	public String password;
	/**
	 * 服务权重
	 */
	public double weight;
	/**
	 * 附加信息，以分号分隔
	 */
	public String addition;
	/**
	 * 服务名称
	 */
	public String name;
	/**
	 * 服务类型
	 */
	public String type;
	/**
	 * 服务监听的地址
	 */
	public String address;
	/**
	 * 服务监听的协议
	 */
	public String protocol;
	/**
	 * 服务负载值
	 */
	public long load;
	/**
	 * 服务优先级
	 */
	public long rank;
	/**
	 * 服务是否可用
	 */
	public boolean enabled = true;
	/**
	 * 采样周期
	 */
	public long period;

	/**
	 * 根据监听信息获取服务相关的信息
	 * @return 服务信息
	 */
	public ServiceInfo toServiceInfo() {
		ServiceInfo serviceInfo = new ServiceInfo();
		List<String> additions = new ArrayList<String>();
		// A null addition gives an empty additions array, not a null one.
		if(this.addition!=null){
			// String.split keeps empty pieces in the middle but drops trailing ones, so "a;;b"
			// gives three entries and "a;b;" gives two.
			String[] values = this.addition.split(";");
			for(String value:values){
				additions.add(value);
			}
		}
		serviceInfo.additions = additions.toArray(new String[additions.size()]);
		serviceInfo.address = this.address;
		serviceInfo.load = this.load;
		serviceInfo.name = this.name;
		serviceInfo.password = this.password;
		serviceInfo.protocol = this.protocol;
		serviceInfo.rank = this.rank;
		serviceInfo.type = this.type;
		serviceInfo.username = this.username;
		serviceInfo.weight = this.weight;
		return serviceInfo;
	}

}
