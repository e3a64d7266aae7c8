/*
 * Picks the tile generator from the request's tile type. MVTTile requests get an MVTTileGenerator,
 * and every other type, including null, gets the default generator.
 */
package com.torrerio.services.components.vectortile;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProvider;

/**
 * 矢量瓦片生成器工厂
 *
 */
public class VectorTileGeneratorFactory {

    /**
     * The private constructor means the factory is used only through its static method.
     */
    private VectorTileGeneratorFactory(){

    }

    /**
     * 获取矢量瓦片的生成器
     *
     * @param vectorTileParameter 矢量瓦片的请求参数
     * @param mapProvider MapProvider
     * @return VectorTileGenerator
     */
    public static VectorTileGenerator newInstance(VectorTileParameter vectorTileParameter, MapProvider mapProvider){
        if(TileType.MVTTile.equals(vectorTileParameter.tileType)){
            return new MVTTileGenerator(vectorTileParameter, mapProvider);
        }else {
            return new DefaultVectorTileGenerator(vectorTileParameter, mapProvider);
        }
    }
}
