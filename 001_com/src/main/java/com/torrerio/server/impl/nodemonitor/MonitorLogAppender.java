/*
 * A log4j appender that turns each logging event above INFO into a MonitorLogMessage and hands it
 * to MonitorMQHelper for sending. isRecursiveEvent decides what is dropped, including events
 * raised by the sending path itself. The appender registers under a fixed name and needs no
 * layout.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.services.monitor.commontypes.MonitorLogMessage;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 用于获取日志信息，并通过消息队列发送
 */
public class MonitorLogAppender extends AppenderSkeleton {
	
	//往log4j里注入一个appender的名字
	public static final String LOG4J_APPENDER_MONITOR_LOG_NAME = "Supermap_Iserver_Monitor_Log";

	/**
	 * Setting the fixed name lets log4j find this appender by that name.
	 */
	public MonitorLogAppender() {
		super();
		super.setName(LOG4J_APPENDER_MONITOR_LOG_NAME);
	}

	@Override
	protected void append(LoggingEvent event) {
		if (!isRecursiveEvent(event)) {
			MonitorLogMessage message = new MonitorLogMessage();
			// Uses the message object's toString, the level's name and the event's millisecond
			// timestamp.
			message.content = event.getMessage().toString();
			message.level = event.getLevel().toString();
			message.time = event.getTimeStamp();
			MonitorMQHelper.getInstance().sendMonitorLogMessage(message);
		}		
	}
	
	/**
	 * 判断此appender不处理的日志事件类型
	 */
	boolean isRecursiveEvent(LoggingEvent event) {
		// A null event is treated as skipped, so append never dereferences it.
		if( event==null ) {
			return true;
		}
		// Events logged from this class, the sending helper, or under their categories are skipped,
		// so logging done while sending cannot loop back into append.
		if(getClass().getCanonicalName().equals(event.getLocationInformation().getClassName())) {
			return true;
		}
		String helperName = MonitorMQHelper.class.getCanonicalName();
		if(helperName.equals(event.getLocationInformation().getClassName()) || helperName.equals(event.categoryName)) {
			return true;
		}
		if(getClass().getCanonicalName().equals(event.categoryName)) {
			return true;
		}
		// 屏蔽INFO及以下级别的日志
		if(Level.INFO.isGreaterOrEqual(event.getLevel())) {
			return true;
		}
		// Example: a WARN event from any other class passes every check and reaches this line,
		// since Level.INFO.isGreaterOrEqual(WARN) is false.
		return false;
	}
	
	@Override
	public boolean requiresLayout() {
		// append builds the message from raw event fields, so no layout is applied.
		return false;
	}

	@Override
	public void close() {
		// AppenderSkeleton.doAppend checks this flag and stops calling append once it is set.
		this.closed = true;
	}

}
