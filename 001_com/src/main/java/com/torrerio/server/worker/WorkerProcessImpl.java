/*
 * Watches a worker child process. start subscribes the process's output to a shared
 * InputStreamAvailablePoller and starts a thread that waits for the process to exit. Bytes the
 * poller reports are read and written through a proxy of the configured output stream, which also
 * copies them into a fixed-size ring buffer of the most recent output. On exit the waiting thread
 * stops polling and drains what is left. It then tells the listeners whether the exit value
 * matched the expected one, passing the buffered output when it did not. The thread factory,
 * poller, buffer length and output stream must be set before start.
 */
package com.torrerio.server.worker;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.io.output.ProxyOutputStream;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public class WorkerProcessImpl implements WorkerProcess {
	private static LocLogger logger = LogUtil.getLocLogger(
			WorkerProcessImpl.class,
			new ResourceManager(Resource.class));
	private ThreadFactory waitExitThreadFactory;
	private Process process;// 子进程
	@SuppressWarnings("unchecked")
	private WorkerProcess.Listener listenerDelegate = SimpleEventHelper
			.createDelegate(WorkerProcess.Listener.class);// 监听器
	private Thread waitExitThread;// 等待线程
	private long stopJoinTimeout;
	private InputStreamAvailablePoller inputStreamAvailablePoller;
	private InputStream processInputStream;
	/**
	 * 写子进程输出流
	 */
	private OutputStream processOutputStream;
	/**
	 * 正常结束时的退出值，默认为0。
	 */
	private int normalTerminationExitValue = 0;
	private ThreadInputStreamCallback inputStreamCallback;
	private RingBytes memoryBuffer;
	private String charset;

	public void setWaitExitThreadFactory(ThreadFactory waitExitThreadFactory) {
		this.waitExitThreadFactory = waitExitThreadFactory;
	}

	@Override
	public void setProcess(Process process) {
		this.process = process;
	}

	@Override
	public void setOutputStream(OutputStream outputStream) {
		// Each write reaches the memory buffer before the wrapped stream, so the ring buffer keeps
		// the output even if the wrapped write then fails.
		this.processOutputStream = new ProxyOutputStream(outputStream) {
			@Override
			public void write(byte[] bts) throws IOException {
				memoryBuffer.writeBytes(bts, 0, bts.length);
				super.write(bts);
			}

			@Override
			public void write(byte[] bts, int st, int len) throws IOException {
				memoryBuffer.writeBytes(bts, st, len);
				super.write(bts, st, len);
			};

			@Override
			public void write(int idx) throws IOException {
				memoryBuffer.writeByte((byte) idx);
				super.write(idx);
			}
		};
	}

	@Override
	public void start() {// 任务开始
		// 获取子进程资源
		this.processInputStream = process.getInputStream();// 进程执行中的输出流信息
		inputStreamCallback = new ThreadInputStreamCallback();// 进程读取线程设置
		// 启动拉输出信息线程
		this.inputStreamAvailablePoller.add(this.processInputStream, inputStreamCallback);// 加入输出信息到轮询类
		// 启动退出线程
		this.waitExitThread = waitExitThreadFactory.newThread(new WaitExitThread());// 获取等待任务结束的线程
		this.waitExitThread.start();// 启动
	}

	/**
	 * Length must be positive: RingBytes drops its head on every write, so with zero the first
	 * write throws IndexOutOfBoundsException.
	 */
	public void setMemoryBufferLength(int memoryBufferLength) {
		this.memoryBuffer = new RingBytes(memoryBufferLength);
	}

	@Override
	public void stop() {
		// Interrupting the wait thread makes process.waitFor throw, so listeners get lostControl;
		// the join waits at most stopJoinTimeout milliseconds (0 means no limit), and the child
		// process itself is not destroyed here.
		if (this.waitExitThread != null) {
			this.waitExitThread.interrupt();
			try {
				this.waitExitThread.join(this.stopJoinTimeout);// 尝试正常结束
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void setStopJoinTimeout(long joinTimeout) {
		this.stopJoinTimeout = joinTimeout;
	}

	public void setInputStreamAvailablePoller(
			InputStreamAvailablePoller inputStreamAvailablePoller) {
		this.inputStreamAvailablePoller = inputStreamAvailablePoller;
	}

	public interface ProcessExitProcessor {// 定义进程结束后的动作
		void exit();
	}

	@Override
	public void addListener(WorkerProcess.Listener listener) {// 将监听器加入监听事件
		SimpleEventHelper.addListener(listenerDelegate, listener);
	}

	public void setNormalTerminationExitValue(int exitValue) {
		this.normalTerminationExitValue = exitValue;
	}

	/**
	 * 等待退出线程
	 * 
	 */
	private class WaitExitThread implements Runnable {

		@Override
		public void run() {
			boolean exitNormal = true;
			try {
				// An exit value equal to normalTerminationExitValue (0 by default) reports
				// processExited at once; any other value is reported only after the remaining
				// output is drained below, so the buffered text includes it.
				int exitValue = process.waitFor();// 等待子任务运行结果
				if (normalTerminationExitValue != exitValue) {
					exitNormal = false;
				} else {
					listenerDelegate.processExited();// 进程正常退出
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				logger.warn("exit unexpected.");// 期望之外的退出
				listenerDelegate.lostControl();// 失去对进程的控制
			} finally {
				// The stream leaves the poller first, then whatever is still available is read
				// once more through the same callback, so the tail of the output reaches both the
				// sink and the ring buffer.
				inputStreamAvailablePoller.remove(processInputStream);
				try {
					int allAva = processInputStream.available();
					if (allAva != 0)
						inputStreamCallback.available(processInputStream, allAva);
				} catch (IOException e) {
					logger.debug(e.getMessage(), e);
					return;
				} finally {
					// Runs even when the drain fails with IOException, so an abnormal exit is
					// still reported; after an interrupt exitNormal is still true and only
					// lostControl has been sent.
					if (!exitNormal) {
						listenerDelegate.processExitedAbnormal(getBufferedOutput());
					}
				}
			}
		}
	}

	/**
	 * Decodes the ring buffer with the configured charset, falling back to the platform default
	 * when that name is unsupported.
	 */
	private String getBufferedOutput() {// 将缓冲的输出转为字符串
		String str = null;
		try {
			str = new String(memoryBuffer.toByteArray(), charset);
		} catch (UnsupportedEncodingException e) {
			str = new String(memoryBuffer.toByteArray());
		}
		return str;
	}

	private class ThreadInputStreamCallback implements
			InputStreamAvailablePoller.Callback {

		@Override
		public void exception(Throwable t) {

		}

		@Override
		public void stopped(InputStream inputStream) {

		}

		@Override
		public boolean available(InputStream inputStream, int allAva)
				throws IOException {
			// Reads at most allAva bytes in one call and forwards only the count actually read.
			byte[] buffer = new byte[allAva];
			int readLength = inputStream.read(buffer);
			if (readLength != 0)
				processOutputStream.write(buffer, 0, readLength);// 写入流
			return false;
		}

	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Keeps the last len bytes written. The list starts as len nulls, and each byte drops the head
	 * and appends at the tail; toByteArray skips the nulls of slots never filled. With len 4,
	 * writing abcdef leaves cdef, while writing only ab yields ab.
	 */
	static class RingBytes {
		private List<Byte> buffer;

		RingBytes(int len) {
			Byte[] bbb = new Byte[len];
			Arrays.fill(bbb, null);
			buffer = Lists.newLinkedList(Arrays.asList(bbb));
		}

		void writeBytes(byte[] bts, int st, int len) {
			for (int i = st; i < st + len; i++) {
				writeByte(bts[i]);
			}
		}

		void writeByte(byte bt) {
			buffer.remove(0);
			buffer.add(bt);
		}

		byte[] toByteArray() {
			return ArrayUtils.toPrimitive(Iterables.toArray(Iterables.filter(
					buffer, new Predicate<Byte>() {
						@Override
						public boolean apply(Byte input) {
							if (input == null)
								return false;
							else
								return true;
						}
					}), Byte.class));
		}
	}
}
