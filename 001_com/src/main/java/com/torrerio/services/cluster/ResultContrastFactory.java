/*
 * Maps a request type to a new result comparer: IMAGE gets ImageResultContrast, GETFEATURE gets
 * GetFeatureResultContrast, and every other type, null included, yields null, so callers must
 * check the result.
 */
package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.RequestType;

public final class ResultContrastFactory {

    /**
     * 根据对结果验证类型生成具体处理类
     *
     * @param resultType 结果验证类型
     * @return 不同的处理类
     */
    public static AbstractResultContrast getInstance(RequestType resultType) {

        // 判断是否为图片输出
        if (RequestType.IMAGE.equals(resultType)) {
            return new ImageResultContrast();
        }

        if (RequestType.GETFEATURE.equals(resultType)) {
            return new GetFeatureResultContrast();
        }
        return null;
    }
}
