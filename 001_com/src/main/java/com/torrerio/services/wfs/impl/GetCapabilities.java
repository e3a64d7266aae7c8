package com.torrerio.services.wfs.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.WFSCapabilities;

/**
 * Web要素服务 (Web Feature Service, WFS) 提供了对地理信息要素 (Feature) 进行编辑、检索功能。WFS 提供了获取服务能力、GetCapacity、获取要素、GetFeature 、描述要素类型、DescribeFeature 等多样接口，本接口提供 WFS 服务描述，WFS 提供服务元数据（这里指服务标识信息、服务提供者信息，以及支持的操作信息）的读取，包括： 
 * <ul>
 * 	<li>服务标识信息,包含服务名称(WFS), 服务版本，关键字等。
 * 	<li>服务操作信息，服务提供的操作集合。
 * 	<li>服务数据集信息，包含数据集名称、区域、坐标系等。
 * </ul>
 * 需要注意的是，实现可以对WFSCapabilities对象进行缓存，因此，即使在某段时间内对WFS服务中的数据进行了增、删、改操作，从该WFSCapabilities对象中解析出来的服务信息还是未更新前的服务数据集信息。直到缓存过期（下次重新创建时），解析出来的才是最新的服务信息。
 * @public
 * @ingroup wfs
 */
public interface GetCapabilities {
	/**
	 * 获取服务能力
	 * @return 服务能力
	 */
	public WFSCapabilities execute() throws OGCException;
}
