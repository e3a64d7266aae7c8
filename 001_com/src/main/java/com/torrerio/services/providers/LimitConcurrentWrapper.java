/*
 * Wraps a transportation-analysis caller so each call holds a slot from a shared
 * ConcurrentCountLimiter.
 */
package com.torrerio.services.providers;

class LimitConcurrentWrapper<T> extends TransportationAnalystCaller<T> {
  private TransportationAnalystCaller<T> wrappedCaller;
  private ConcurrentCountLimiter concurrentLimiter;

  LimitConcurrentWrapper(TransportationAnalystCaller<T> wrapped, ConcurrentCountLimiter concurrentLimiter) {
    this.wrappedCaller = wrapped;
    this.concurrentLimiter = concurrentLimiter;
  }

  @Override
  T call() {
    // acquire sits outside the try, so a failing acquire never releases a slot it did not take.
    // finally frees the slot even when the wrapped call throws.
    this.concurrentLimiter.acquire();

    T result;
    try {
      result = this.wrappedCaller.call();
    } finally {
      this.concurrentLimiter.release();
    }

    return result;
  }
}
