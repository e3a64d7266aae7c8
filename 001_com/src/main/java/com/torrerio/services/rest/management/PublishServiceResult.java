/*
 * A serializable publish result, pairing a created service's type with its address.
 */
package com.torrerio.services.rest.management;

import java.io.Serializable;

/**
 * 发布后返回的结果
 */
public class PublishServiceResult implements Serializable {
	private static final long serialVersionUID = -1996363310211502302L;
	public ServiceType serviceType;
	public String serviceAddress;
}
