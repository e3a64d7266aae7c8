/*
 * Creates threads named prefix-N, with N counting up from 1 for each factory and every thread
 * sharing one daemon flag. The flag is false unless the two-argument constructor sets it.
 */
package com.torrerio.services.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
  private String namePrefix;

  /**
   * An AtomicInteger keeps the numbers unique when several callers request threads at the same
   * time.
   */
  private AtomicInteger threadNumber = new AtomicInteger(1);

  private boolean daemon;

  public NamedThreadFactory(String namePrefix) {
    this(namePrefix, false);
  }

  public NamedThreadFactory(String namePrefix, boolean daemon) {
    this.namePrefix = namePrefix;
    this.daemon = daemon;
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread thread = new Thread(r);
    thread.setDaemon(daemon);
    thread.setName(namePrefix + '-' + threadNumber.getAndIncrement());
    return thread;
  }
}
