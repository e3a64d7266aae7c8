/*
 * cal10n message keys for 3D network analysis; unlike the other enums here, it declares only
 * @BaseName and no @LocaleData.
 */
package com.torrerio.services.providers.resource;

import ch.qos.cal10n.BaseName;

@BaseName("com.torrerio.services.providers.NetworkAnalyst3DResource")
public enum NetworkAnalyst3DResource {
	MODEL_LOAD_FAILED, // 数据源 没有加载进 JavaSceneControl
	DATASET_TYPE_ERROR,// 设施点或者 障碍点数据集不是点数据集
    NETWORKANALYST3DRESOURCE_LICENSE_ILLEGAL, // 三维网络分析功能许可非法
}
