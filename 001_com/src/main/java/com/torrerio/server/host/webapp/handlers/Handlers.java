/*
 * Keeps the registered handlers in a copy-on-write list, so handlers can be added while other
 * threads iterate. The two priority queries split the handlers at a threshold and return new lists
 * sorted from the highest priority to the lowest. destroy, update and setServer pass the same call
 * to every handler in turn.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.Server;
import com.torrerio.services.util.DelegatingErrorHandlingCallable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 处理器的列表容器
 *
 */
public final class Handlers {
    /**
     * Copy-on-write means each loop below iterates a snapshot, so an add during a loop is not seen
     * by that loop.
     */
    private List<AbstractHandler> handlers = new CopyOnWriteArrayList<AbstractHandler>();

    /**
     * 添加处理器
     * @param handler
     */
    public void add (AbstractHandler handler) {
        handlers.add(handler);
    }

    /**
     * @return 容器内处理器的数量
     */
    public int size() {
        return handlers.size();
    }

    /**
     * 将优先级值不大于所给优先级的处理器集合返回，按优先级值从大到小排序
     * @param priority
     * @return 优先级值不大于给定优先级的处理器集合
     */
    public List<AbstractHandler> getLowerPriorityHandlers(int priority) {
        // A new list is built for each call, so callers may sort or change it without touching the
        // container.
        List<AbstractHandler> lowerHandlers = new ArrayList<AbstractHandler>();
        for (AbstractHandler h : handlers) {
            // Example: handlers with priorities 5, 3 and 8 and a threshold of 5 give 5 and 3 here,
            // while getHigherPriorityHandlers gives only 8.
            if (h.getPriority() <= priority) {
                lowerHandlers.add(h);
            }
        }
        Collections.sort(lowerHandlers, new HandlerComparator());
        return lowerHandlers;
    }

    /**
     * 将优先级值大于所给优先级的处理器集合返回，按优先级值从大到小排序
     * @param priority
     * @return 优先级值大于给定优先级的处理器集合
     */
    public List<AbstractHandler> getHigherPriorityHandlers(int priority) {
        List<AbstractHandler> higherHandlers = new ArrayList<AbstractHandler>();
        for (AbstractHandler h : handlers) {
            if (h.getPriority() > priority) {
                higherHandlers.add(h);
            }
        }
        Collections.sort(higherHandlers, new HandlerComparator());
        return higherHandlers;
    }


    /**
     * 销毁所有的处理器资源
     */
    public void destroy() {
        for (final AbstractHandler handler : handlers) {
            // Each handler's destroy goes through its own invokeQuietly call, one per handler.
            DelegatingErrorHandlingCallable.invokeQuietly(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    handler.destroy();
                    return null;
                }
            });
        }
    }


    /**
     * 更新所有处理器
     * @param parameters     待更新的参数的Map
     */
    public void update(Map parameters) {
        for (AbstractHandler handler : handlers) {
            // No per-handler wrapping here, so an exception from one handler stops the loop before
            // the remaining handlers.
            handler.update(parameters);
        }
    }

    /**
     * 设置所有处理器服务器对象
     * @param server
     */
    public void setServer(Server server) {
        for (AbstractHandler handler : handlers) {
            handler.setServer(server);
        }
    }

    /**
     * 处理器优先级比较者，实现comparator接口
     */
    private static class HandlerComparator implements Comparator<AbstractHandler> {

        @Override
        public int compare(AbstractHandler o1, AbstractHandler o2) {
            // A null on either side compares as equal and keeps its place.
            if (o1 == null || o2 == null) {
                return 0;
            }
            // Puts the larger priority first: comparing 8 with 3 gives -1, so 8 sorts before 3.
            return o1.getPriority() <= o2.getPriority() ? 1 : -1;
        }
    }
}
