/*
 * Runs a dedicated thread that calls select on a Selector with a one-second timeout and hands each
 * non-empty selected-key set to a handler, which also receives errors and a quit notice. start
 * creates the thread and throws if one is already running; stop wakes the selector, interrupts the
 * thread and waits for it to end. selectThread, guarded by lock, is shared between callers and the
 * select thread, which clears it on exit so start can be called again.
 */
package com.torrerio.services.util;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;
import java.util.concurrent.Callable;

/** {@see Selector.select} 模型的包装; 调用select获取到keys后通过给定 {@see SelectedKeysHandler} 发布出去 */
@SuppressWarnings("unused")
public class SelectionKeyDispatcher<T extends SelectionKeyDispatcher.SelectedKeysHandler> {
     private Selector selector;
     private String selectorName;
     private T keysHandler;
     private Thread selectThread;
     private Object lock = new Object();
     private DelegatingErrorHandlingCallable<Void> selectCallable;

     public SelectionKeyDispatcher(Selector selector, T selectedKeysHandler, String name) {
          this.selector = selector;
          this.selectorName = name;
          this.keysHandler = selectedKeysHandler;
          // The handler receives the Selector's live selected-key set; this class never clears it,
          // so removing processed keys is up to the handler. Errors from onKeysSelected are routed
          // to onException.
          selectCallable = new DelegatingErrorHandlingCallable<Void>(new Callable<Void>() {
               @Override
               public Void call() {
                    Set<SelectionKey> keys = SelectionKeyDispatcher.this.selector.selectedKeys();
                    keysHandler.onKeysSelected(keys);
                    return null;
               }
          }, new DelegatingErrorHandlingCallable.ErrorHandler() {
               @Override
               public void handleError(Throwable error) {
                    keysHandler.onException(error);
               }
          });
     }

     public T getSelectedKeysHandler() {
          return keysHandler;
     }

     /**
      * 开启select dispatch模型
      */
     public void start() {
          synchronized (lock) {
               startThread();
          }
     }

     private void startThread() {
          // A second start while a thread is registered throws.
          if (selectThread != null) throw new IllegalStateException("started");
          selectThread = new Thread("SelectionKeyDispatcher_Select-" + selectorName) {
               @Override
               public void run() {
                    dispatchLoop();
               }
          };
          selectThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
               @Override
               public void uncaughtException(Thread t, Throwable e) {
                    keysHandler.onException(e);
               }
          });
          selectThread.start();
     }

     /**
      * 停止select dispatch模型<br/>
      * 此操作会释放资源;操作会执行如下操作:<br/>
      * 唤醒被block的selector<br/>
      * 中断select线程<br/>
      * 并等候线程结束
      */
     public void stop() {
          Thread thread;
          synchronized (lock) {
               thread = selectThread;
               if (thread == null) return;
               // Cleared under the lock before waking the thread, so start may run again at once
               // and the exiting thread's finally leaves the new value alone.
               selectThread = null;
          }
          // Wakeup makes a blocked select return, and the interrupt makes the loop condition false
          // so the thread exits instead of selecting again.
          selector.wakeup();
          thread.interrupt();
          try {
               // Must not be called from the select thread itself, e.g. inside a handler callback,
               // since that thread would wait on itself forever.
               thread.join();
               synchronized (lock) {
                    if (selectThread == thread) selectThread = null;
               }
          } catch (InterruptedException e) {
               // The caller was interrupted while waiting; the select thread may still be running.
               throw new IllegalStateException(e);
          }
     }

     private void dispatchLoop() {
          try {
               selectAndDispatch();
          } catch (IOException e) {
               keysHandler.onException(e);
          } finally {
               synchronized (lock) {
                    // Cleared only if it still names this thread, since stop or a later start may
                    // have changed it.
                    if (selectThread == Thread.currentThread()) selectThread = null;
               }
               // Runs on the select thread on every exit, including after an IOException.
               keysHandler.onQuit();
          }
     }

     private void selectAndDispatch() throws IOException {
          while (!Thread.currentThread().isInterrupted()) {
               // Zero means a timeout or wakeup; the interrupt flag is checked at least once a
               // second.
               if (selector.select(1000) < 1) {
                    continue;
               }
               selectCallable.call();
          }
     }

     /**
      * All three callbacks run on the select thread, except errors reported through the
      * uncaught-exception handler, which also run there.
      */
     public interface SelectedKeysHandler {

          void onKeysSelected(Set<SelectionKey> keys);

          void onException(Throwable e);

          void onQuit();
     }
}
