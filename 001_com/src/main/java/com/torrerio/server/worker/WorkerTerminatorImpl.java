/*
 * Ends the worker JVM: terminate runs the launcher's stop on a separate thread that always calls
 * System.exit(0) when it finishes, and the caller waits for it.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.WorkerTerminator;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.concurrent.TimeUnit;

import org.slf4j.cal10n.LocLogger;

public class WorkerTerminatorImpl implements WorkerTerminator {
	private static LocLogger logger = LogUtil.getLocLogger(WorkerTerminatorImpl.class,new ResourceManager(Resource.class));
	private String workerId;// worker标识
	private WorkerLauncher launcher;// 启动类

	public void setWorkerLaucher(WorkerLauncher launcher) {// 设置启动类
		this.launcher = launcher;
	}

	public void setWorkerId(String workerId) {// 设置worker标识
		this.workerId = workerId;
	}

	@Override
	public void terminate() {// 终止
		WorkerTerminatorThread t = new WorkerTerminatorThread();// 终止线程
		t.start();// 启动线程
		try {
			// If stop is still running after three minutes, the process exits with status 1; if
			// this wait is interrupted, it exits with status 0 at once.
			t.join(TimeUnit.MINUTES.toMillis(3));// 最多等待3分钟
		} catch (InterruptedException e) {// 等待被中断
			System.exit(0);// 退出当前java程序
		} finally {
			if(t.isAlive()){// 未结束
				System.exit(1);// 退出当前java程序
			}
		}
	}

	/**
	 * Worker停止运行线程，停止后退出进程
	 * 
	 */
	private class WorkerTerminatorThread extends Thread {
		@Override
		public void run() {// 结束
			logger.info("worker("+workerId+") is going to stop!");
			try {
				launcher.stop();// 结束
			} catch (Exception e) {// 无法结束发出警告
				logger.warn("Exception occur when worker stop!", e);
			} finally {
				System.exit(0);// 0表示正常退出
			}
		}
	}
}
