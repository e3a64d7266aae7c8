/*
 * Times service calls per HTTP request: beginRequest puts a new RequestPerformanceRecord in a
 * thread-local, proxies made by PerformanceProxyFactory add InvocationInfo entries to it, and
 * endRequest hands it to the writer. Two separate controls steer this: enable and disable choose
 * which proxy factory InvokeStatisticsUtil uses, while start and stop swap the request switch
 * between recording and no-op and toggle the proxy factory's recording. init must run before
 * enable, start or stop, and setWriter before start, since those calls use proxyFactory and writer
 * directly.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.PerformanceStatisticsSetting;
import com.torrerio.services.util.InvokeStatisticsUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 对服务的性能进行统计
 */
public class PerformanceStatistics {
    /**
     * Static so proxy handlers can reach the calling thread's record without a reference to this
     * object.
     */
    static ThreadLocal<RequestPerformanceRecord> currentRecord = new ThreadLocal<RequestPerformanceRecord>();

    private PerformanceProxyFactory proxyFactory;

    private Switch disabledSwitch = DisabledSwitch.instance;
    private Switch enabledSwitch = new EnabledSwitch();

    /**
     * Starts as the recording switch, while the proxy factory starts with recording off until
     * start is called.
     */
    private Switch currentSwitch = enabledSwitch;

    private boolean enabled;
    private boolean started;

    private RequestPerformanceRecordWriter writer;
    /**
     * Read once in init, so a builder set after init does not reach the proxy factory.
     */
    private InvocationInfoFactoryBuilder infoFactoryBuilder = new DefaultInfoFactoryBuilder();

	/**
     * 把一个记录加到当前线程的当前记录中
     */
    static void addInvocationInfo(InvocationInfo info) {
        RequestPerformanceRecord record = currentRecord.get();
        if (record == null) {
            return;
        }
        record.infos.add(info);
    }

    /**
     * 创建代理工厂并注册到InvokeStatisticsUtil
     */
    public void init() {
        this.proxyFactory = new PerformanceProxyFactory();
        this.proxyFactory.setInfoFactoryBuilder(this.infoFactoryBuilder);
        InvokeStatisticsUtil.setInvocationHandlerFactory(this.proxyFactory);
    }

    /**
     * 根据配置进行设置
     */
    public void setPerformanceStatisticsSetting(PerformanceStatisticsSetting setting) {
        this.enabled = setting.enabled;
        this.started = setting.started;
        // Enablement is applied before start or stop, so the started flag from the setting is the
        // one that holds, even though disable also stops.
        if (this.enabled) {
            this.enable();
        } else {
            this.disable();
        }

        if (this.started) {
            this.start();
        } else {
            this.stop();
        }
    }

    /**
     * 设置创建记录每个调用点信息的构造器
     */
    public void setInvocationInfoFactoryBuilder(InvocationInfoFactoryBuilder builder) {
        this.infoFactoryBuilder = builder;
    }
    public void beginRequest(HttpServletRequest request) {
    	this.currentSwitch.onBegin(request);
    }
    /**
     * 开始一个请求的性能记录
     *
     * @param request 请求
     */
    private void beginRecord(HttpServletRequest request) {
        RequestPerformanceRecord record = new RequestPerformanceRecord();
        String query = request.getQueryString();
        // Example: URI /svc/a with query x=1 gives /svc/a?x=1; with no query it is just /svc/a.
        record.request = (StringUtils.isEmpty(query) ? request.getRequestURI() : request.getRequestURI() + "?" + query);
        currentRecord.set(record);
    }

    public void endRequest() {
    	this.currentSwitch.onEnd();
    }
    /**
     * 结束当前的记录
     */
    private void endRecord() {
        RequestPerformanceRecord record = currentRecord.get();
        // Cleared before the null check so the thread is left without a record whatever happens
        // next.
        currentRecord.remove();
        if (record == null) {
            return;
        }
        this.writer.append(record);
    }

    /**
     * 启用这一功能
     */
    public void enable() {
    	this.enabled = true;
    	InvokeStatisticsUtil.setInvocationHandlerFactory(this.proxyFactory);
    }

    /**
     * 停用这一功能
     */
    public void disable() {
    	InvokeStatisticsUtil.setInvocationHandlerFactory(DisabledPerformanceProxyFactory.INSTANCE);
    	this.enabled = false;
    	// Disabling also stops recording requests.
    	this.stop();
    }

    public boolean started() {
    	return this.started;
    }

    public boolean enabled() {
    	return this.enabled;
    }

    public void setWriter(RequestPerformanceRecordWriter watcher) {
    	this.writer = watcher;
    }

    /**
     * 开始记录
     */
    public void start() {
    	this.currentSwitch = this.enabledSwitch;
    	this.proxyFactory.startRecording();
    	this.started = true;
    	this.writer.startRecording();
    }

    /**
     * 停止记录
     */
    public void stop() {
    	this.currentSwitch = this.disabledSwitch;
    	this.proxyFactory.stopRecording();
    	this.started = false;
    }

    public void dispose() {
    	this.writer.dispose();
    }
    abstract static class Switch {
		abstract void onBegin(HttpServletRequest request);
		abstract void onEnd();
	}

	static class DisabledSwitch extends Switch {
		/**
		 * One shared no-op instance, since it holds no state.
		 */
		static Switch instance = new DisabledSwitch();
		@Override
		void onBegin(HttpServletRequest request) {
		}

		@Override
		void onEnd() {
		}
	}
    /**
     * Non-static so it can call this object's private beginRecord and endRecord.
     */
    class EnabledSwitch extends Switch {
		@Override
		void onBegin(HttpServletRequest request) {
			beginRecord(request);
		}

		@Override
		void onEnd() {
			endRecord();
		}
	}
}
