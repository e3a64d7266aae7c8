package com.torrerio.services.components.spi;

import com.torrerio.data.Datasource;

import java.util.Collection;

/**
 * 监听数据源变化的update接口，目前由数据源变化时调用notifyListener进行工作
 */
public interface DatasourcesObserver {

      /**
       * 注册DatasourcesUpdateListener到DatasourcesObserver
       *
       * @param listener 监听对象
       */
      void registerListener(DatasourcesUpdateListener listener);

      /**
       * 通知所有DatasourcesUpdateListener数据源发生变化，调用对应的onDatasourcesUpdate()方法
       */
      void notifyListener();

      /**
       * 设置数据源
       *
       * @param datasources 监听到的数据源集合
       */
      void setDatasources(Collection<Datasource> datasources);

      /**
       * 释放资源
       */
      void dispose();
}
