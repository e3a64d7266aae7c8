/*
 * Base for the deploy tasks. run calls deploy, falls back to isDeployed when deploy returns false,
 * and calls throwDeployFailure when both fail, so subclasses only supply those three steps. Every
 * failure leaves run as an unchecked DeployException, which the tasks waiting on future unwrap
 * from an ExecutionException.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.commontypes.DeployErrorType;
import com.torrerio.server.commontypes.DeployException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.UUID;
import java.util.concurrent.Future;

/**
 * 部署任务抽象父类 <br>
 * 成功的条件，先调用 {@link #deploy()} 返回true,或者调用 {@link #isDeployed()} 返回true,否则不成功
 * 
 */
public abstract class DeployTask implements Runnable {

	/**
	 * Random for each instance, so two tasks for the same item still have different ids.
	 */
	public final String id = UUID.randomUUID().toString();
	public Future<?> future;
	protected String description;
	protected String address;

	public DeployTask(String description, String address) {
		this.description = description;
		this.address = address;
	}

	DeployTask() {

	}

	@Override
	public final void run() {
		boolean ok;
		try {
			ok = deploy();
			if (!ok) {
				try {
					ok = isDeployed();
				} catch (IOException e) {
					// A failed check counts as not deployed, not as an I/O error.
					ok = false;
				}
			}
			if (!ok) {
				throwDeployFailure();
			}
		} catch (IOException e) {
			throw new DeployException(DeployErrorType.UNKNOWN, MessageFormat.format("deploy {0} to {1} failed.", description, address), e);
		} catch (DeployException e) {
			// DeployException is unchecked, so it is caught before RuntimeException; it then
			// passes through with its own error type instead of being wrapped as UNKNOWN.
			throw e;
		} catch (RuntimeException e) {
			throw new DeployException(DeployErrorType.UNKNOWN, MessageFormat.format("deploy {0} to {1} failed.", description, address), e);
		}
	}

	abstract void throwDeployFailure() throws DeployException;

	abstract boolean deploy() throws IOException;

	abstract boolean isDeployed() throws IOException;

}
