/*
 * Keeps one ServiceAccessMonitor per service name in a map that is never mutated after
 * publication; updateInstanceNames builds a modified copy and swaps it in. start launches a daemon
 * Timer whose ResetCounterTask, every interval, rolls each counter's history and recomputes the
 * average response time and current request count. A request's start is recorded by
 * processingRequest and closed by incrementAccessCount with the same id. dispose needs start to
 * have run first.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.server.commontypes.ServicesLoad;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.IterableUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 对所有服务的计数器的管理，以及对其的创建、更新和释放等
 *
 */
public class ServicesAccessMonitor implements Disposable
{
    /**
     * volatile so the map swapped in by updateInstanceNames is seen by request threads and the
     * timer thread.
     */
    private volatile Map<String, ServiceAccessMonitor> counters = new HashMap<String, ServiceAccessMonitor>();  // 服务名为 key
    private int historySize;
    private int intervalSeconds;
    private Timer resetTimer = null;
    /**
     * Returned for names with no counter, so their per-service increments are dropped rather than
     * creating entries.
     */
    private NullCounter nullCounter = new NullCounter();

    //过去一段时间内总的响应时间
    private AtomicLong totalAccessTime = new AtomicLong(0);
    // 过去一段时间内总的请求数量
    private AtomicInteger requestCount = new AtomicInteger(0);
    //过去一段时间内请求的平均响应时间
    private volatile long averageTime = 0;
    //当前正在进行的请求数
    private volatile int currentCount = 0;
    //记录等待的请求时间，其中long1为请求id,long2为请求的开始时间（毫秒数）
    private ConcurrentHashMap<Long, Long> pendingRequests = new ConcurrentHashMap<Long, Long>();
    /**
     * The default factory builds plain ServiceAccessMonitor objects. A replacement set through
     * setCounterFactory affects only counters created by later updateInstanceNames calls.
     */
    private InstanceAccessCounterFactory counterFactory = new InstanceAccessCounterFactory() {
        @Override
        public ServiceAccessMonitor newCounter(String name, int history, int interval)
        {
            return new ServiceAccessMonitor(name, history, interval);
        }
    };

    interface InstanceAccessCounterFactory
    {
        ServiceAccessMonitor newCounter(String instanceName, int historySize, int intervalSeconds);
    }
    void setCounterFactory(InstanceAccessCounterFactory counterFactory)
    {
        this.counterFactory = counterFactory;
    }

    public ServicesAccessMonitor(int historySize, int checkIntervalSeconds)
    {
        this.historySize = historySize;
        this.intervalSeconds = checkIntervalSeconds;
    }

    /**
     * The daemon timer does not keep the JVM alive. The first run comes one interval after start
     * and then repeats with a fixed delay; for example, intervalSeconds of 5 gives 5000 ms.
     */
    public void start()
    {
        resetTimer = new Timer("InstanceAccessCounterContainer.resetCounterTimer", true);
        resetTimer.schedule(new ResetCounterTask(),
                TimeUnit.MILLISECONDS.convert(intervalSeconds, TimeUnit.SECONDS),
                TimeUnit.MILLISECONDS.convert(intervalSeconds, TimeUnit.SECONDS));
    }

    public ServiceAccessMonitor getCounter(String serviceName)
    {
        ServiceAccessMonitor counter = counters.get(serviceName);
        return counter == null ? nullCounter : counter;
    }

    /**
     * The response time and the request are added to the global totals even when serviceName has
     * no counter; only the per-service count then goes to the null counter.
     */
    public void incrementAccessCount(String serviceName, long responseTime, long requestId)
    {
        //异步服务，接收到请求，已进入等待队列，但其实还没开始执行，所以在pendingRequests中记录开始时间，
        // 如果执行结束，已经准备发送回包的时候，会在此处清除，并累加该次请求时间进总响应时间中，记录在totalAccessTime中
        //该次请求的计数随着统计时钟的变化而清空而才不断清空。
        pendingRequests.remove(requestId);
        totalAccessTime.addAndGet(responseTime);
        requestCount.incrementAndGet();
        getCounter(serviceName).incrementAccessCount();
    }

    public ServiceAccessMonitor[] getAllCounters()
    {
        Collection<ServiceAccessMonitor> wrappers = counters.values();
        return wrappers.toArray(new ServiceAccessMonitor[wrappers.size()]);
    }

    /**
     * 按服务名更新计数器：移除已不存在的服务的计数器，为新增的服务创建计数器
     * @param serviceNames 当前的服务名集合
     */
    public void updateInstanceNames(final Collection<String> serviceNames)
    {
        // Counters that are kept retain their history, while newly added ones start from zero
        // using the current historySize and interval.
        Map<String, ServiceAccessMonitor> newCounters = new HashMap<String, ServiceAccessMonitor>(counters);  // 拷贝
        // 移除旧的
        IterableUtil.iterate(newCounters.entrySet(), new IterableUtil.ModifVisitor<Map.Entry<String, ServiceAccessMonitor>>() {
            @Override
            public boolean visit(Iterator<Map.Entry<String, ServiceAccessMonitor>> itr, Map.Entry<String, ServiceAccessMonitor> entry)
            {
                if (!serviceNames.contains(entry.getKey()))
                    itr.remove();
                return false;
            }
        });
        // 创建新的
        for (String serviceName : serviceNames)
        {
            if (newCounters.containsKey(serviceName)) continue;
            newCounters.put(serviceName, counterFactory.newCounter(serviceName, historySize, intervalSeconds));
        }
        // This single assignment publishes the finished map to readers.
        counters = newCounters;
    }

    @Override
    public void dispose()
    {
        // resetTimer is assigned only in start, so calling dispose before start fails here.
        resetTimer.cancel();
    }

    /**
     * Sums each counter's history slot by slot up to the shorter length, so counters [3,1] and
     * [4,2] give [7,3]. averageTime and currentCount are the values from the last timer run.
     */
    public ServicesLoad getServicesLoad()
    {
        final ServicesLoad servicesLoad = new ServicesLoad();
        servicesLoad.interval = intervalSeconds;
        servicesLoad.historicalAccessCounts = new int[historySize];
        IterableUtil.iterate(counters.values(), new IterableUtil.Visitor<ServiceAccessMonitor>() {
            @Override
            public boolean visit(ServiceAccessMonitor counter)
            {
                InstanceAccessCountInfo countInfo = counter.getAccessCountInfo();
                for (int i = 0; i < servicesLoad.historicalAccessCounts.length && i < countInfo.historicalAccessCounts.length; i++)
                {
                    servicesLoad.historicalAccessCounts[i] += countInfo.historicalAccessCounts[i];
                }
                return false;
            }
        });
        servicesLoad.averageTime = averageTime;
        servicesLoad.currentCount = currentCount;
        return servicesLoad;
    }

    private class ResetCounterTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Each counter's history is rolled first, before the response-time statistics are
            // recomputed.
            IterableUtil.iterate(counters.values(), new IterableUtil.Visitor<ServiceAccessMonitor>() {
                @Override
                public boolean visit(ServiceAccessMonitor wrapper)
                {
                    wrapper.saveAndReset();
                    return false;
                }
            });
            // 以下代码负责统计所有服务平均响应时间的统计数据
            List<Long> localList = new LinkedList<Long>(pendingRequests.values());
            // 过去的请求数量
            int pastCount = requestCount.getAndSet(0);
            // 过去的请求响应时间总和
            long pastAccessTime = totalAccessTime.getAndSet(0);
            // 过去请求的平均响应时间
            long average = pastCount == 0 ? 0 : pastAccessTime / pastCount;
            // 当前请求数量，包括正在进行的和即将要进行的。
            int curCount = pastCount + localList.size();
            // 当前时间
            long current = System.currentTimeMillis();

            // Requests still pending are costed at the last interval's average when there is one,
            // and otherwise at the time elapsed since they started. For example, 4 completed
            // requests totalling 400 ms give an average of 100; with 2 pending, the total becomes
            // 600 and averageTime is 600/6 = 100. With no completions and two pending requests
            // started 300 and 100 ms ago, the result is 400/2 = 200. currentCount is the completed
            // count plus the pending count.
            if (average != 0)
            {// 如果过去数据不为空，则以最近平均时间来算正在进行的请求的平均时间。
                pastAccessTime += average * localList.size();
            } else
            {// 实时计算获取正在进行的请求的平均时间
                for (Long time : localList)
                {
                    pastAccessTime += (current - time);
                }
            }

            //失去用处，及时被gc回收
            localList.clear();

            //新的平均时间
            averageTime = curCount == 0? 0 : pastAccessTime /curCount;

            //新的当前请求数量
            currentCount = curCount;
        }
    }
    /**
     * It is never placed in the map, so the timer never rolls it, and its increments are ignored;
     * its history therefore stays all zero.
     */
    private static class NullCounter extends ServiceAccessMonitor
    {
        public NullCounter()
        {
            super("NULL_COUNTER", 1, 1);  // history 和 interval 随便选一个最小的整数 1
        }
        @Override
        public void incrementAccessCount()
        {
            // ignored 空实现，即不做任何事情
        }

    }

    /**
     * Records when a request began, keyed by its id. The entry is removed when
     * incrementAccessCount is called with the same id.
     */
    public void processingRequest(long requestId, long startTime)
    {
        this.pendingRequests.put(requestId, startTime);
    }
}
