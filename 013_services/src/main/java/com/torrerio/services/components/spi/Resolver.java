package com.torrerio.services.components.spi;

import java.io.InputStream;

/**
 * Transformer that can take an InputStream and return a new POJO from it. The transformed
 * POJO could be a bean or a collection of beans.
 */
public interface Resolver<T> {

  /**
   * Reads an {@code InputStream} and returns a POJO.
   * @param stream the stream to read data from.  Callers should assume that this method
   *               <i>DOES NOT</i> close the stream when it is done.
   * @return the POJO (or POJOs) read from the stream.
   */
  T resolve(InputStream stream);
}
