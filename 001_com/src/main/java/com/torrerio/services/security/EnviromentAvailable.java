/*
 * Gates use of the application environment with one read-write lock, shared by storing this object
 * as a servlet context attribute. Request code brackets its work with using() and used(), which
 * take and release the shared read lock. A reload brackets its work with disable() and enable(),
 * which take and release the exclusive write lock, so the reload waits for running work and new
 * using() calls wait for the reload.
 */
package com.torrerio.services.security;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.ServletContext;

/**
 * 显示程序当前的环境是否可用，如果资源正在重载或则重建，显示整个环境不可用
 * 提供给Filter，当显示不可用的时候，例如重载时，禁止新的访问请求，等待重载完成，重新显示真。
 * 
 * 怎么样保证重载的时候，等待的请求也不执行呢？
 * 设置为不可用后，当前执行的业务继续执行，等待点置为不可用处通过加锁实现
 * */
class EnviromentAvailable {

	private static final String attributeName = "enviromentAvailable";

	private ReentrantReadWriteLock readWriteLock;

	private Lock readLock;

	private Lock writeLock;

	public EnviromentAvailable() {
		readWriteLock = new ReentrantReadWriteLock();
		readLock = this.readWriteLock.readLock();
		writeLock = this.readWriteLock.writeLock();
	}

	/**
	 * 使用环境（一般在业务处理完成前调用，请注意在退出方法前调用{@link #used()}）
	 * 
	 * 一般在方法的开始处调用该方法，方法结束的时候使用方法 {@link #used()}
	 * */
	public void using() {
		// Many threads can hold the read lock at once, so ordinary requests never block each
		// other, only a holder of the write lock.
		this.readLock.lock();
	}

	/**
	 * 不使用环境，一般在方法的结束调用，调用前先调用 {@link #using()}
	 * */
	public void used() {
		this.readLock.unlock();
	}

	/** 不可用环境 */
	public void disable() {
		// Blocks until every using() has been matched by used(). enable() must run on the same
		// thread, because a ReentrantReadWriteLock write lock is owned by the thread that took it.
		this.writeLock.lock();
	}

	/** 可用环境 */
	public void enable() {
		this.writeLock.unlock();
	}

	public static EnviromentAvailable getEnviromentAvailable(ServletContext servletContext) {

		// Returns null when nothing was stored or the attribute holds another type.
		Object o = servletContext.getAttribute(attributeName);
		if (o instanceof EnviromentAvailable) {
			return (EnviromentAvailable) o;
		}
		return null;
	}

	public static void setEnviromentAvailable(ServletContext servletContext, EnviromentAvailable envAvailable) {
		servletContext.setAttribute(attributeName, envAvailable);
	}
}
