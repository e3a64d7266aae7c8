/*
 * Visits each entry of a map in its iteration order and stops early once the visitor returns
 * false.
 */
package com.torrerio.server.host.webapp;

import java.util.Map;

class MapEntryIterator {

  public static <K,T> void start(Map<K,T> map , Visitor<K, T> visitor){
    for(Map.Entry<K,T> entry : map.entrySet()){
      if(!visitor.visit(entry.getKey(),entry.getValue())){
        break;
      }
    }
  }
  
  public interface Visitor<K,T>{
    public boolean visit(K key,T value);
  }
}
