package com.torrerio.services.components.spi;

/**
 * 配合DatasourcesObserver使用，对DatasourcesObserver发出的信号进行监听
 */
public interface DatasourcesUpdateListener {

      /**
       * 若DatasourcesObserver发出信号，action如何工作
       */
      void onDatasourcesUpdate();
}
