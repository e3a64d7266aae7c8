package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;

/**
 * 
 * 利用关键字检索地名或地址
 *
 */
public interface KeywordsQueryable {

  /**
   * 利用关键字检索
   * @param mapName 检索的对象
   * @param parameter 检索条件
   * @return 目标结果
   */
  QueryResult queryByKeywords(String mapName, KeywordsQueryParameterSet parameter);
}
