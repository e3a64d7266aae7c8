/*
 * Lifecycle of a watched worker child process: it is handed the Process and an output sink, and
 * listeners hear of normal exit, abnormal exit with recent output, or lost control.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.Lifecycle;

import java.io.OutputStream;

public interface WorkerProcess extends Lifecycle {// 执行子进程的生命周期
	void setProcess(Process process);
	void setOutputStream(OutputStream outputStream);
	void addListener(Listener listener);

	public interface Listener {
		void processExited();// 进程退出了,任务正常结束
		void processExitedAbnormal(String lastOutput);// 进程非正常退出了
		void lostControl();// 无法控制worker进程了
	}
}
