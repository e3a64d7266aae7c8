/*
 * Deploys one instance, named as component and interface joined by a slash, to the target behind
 * configureProxy. It first waits for the interface deployment submitted to DeployTaskExecutor,
 * then for the component deployment when config has a setting for the component. run wraps that
 * sequence and reports the outcome to the Callback as an InstanceDeployInfo, unless the thread was
 * interrupted, in which case nothing is reported. setCallback has to be called before run, because
 * the finally block calls the callback without a null check.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.commontypes.DeployErrorType;
import com.torrerio.server.commontypes.DeployException;
import com.torrerio.server.commontypes.DeployResult;
import com.torrerio.server.commontypes.DeployRunState;
import com.torrerio.server.commontypes.InstanceDeployInfo;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.services.util.ResourceManager;

import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DeployInstanceTask implements Runnable {

	private static ResourceManager commontypesResource = ResourceManager.getCommontypesResource();
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(commontypesResource);
	private static LocLogger logger = loggerFactory.getLocLogger(DeployInstanceTask.class);
	private Config config;
	private ConfigureProxy configureProxy;
	private DeployTaskExecutor taskExecutor;
	public Future<?> future;
	private String instanceName;
	private Callback callback;

	public DeployInstanceTask(Config config, ConfigureProxy configureProxy, DeployTaskExecutor taskExecutor, String instanceName) {
		this.config = config;
		this.configureProxy = configureProxy;
		this.taskExecutor = taskExecutor;
		this.instanceName = instanceName;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		logger.debug("run task.delopy instance {} to {}", instanceName, configureProxy.getAddress());
		boolean ok = false;
		boolean modified = false;
		boolean interrupted = false;
		// Stays UNKNOWN for runtime failures that are not a DeployException.
		DeployErrorType errorType = DeployErrorType.UNKNOWN;
		try {
			deployInterfaceAndComponent();
			ok = true;
		} catch (RuntimeException e) {
			logger.debug(MessageFormat.format("run task.delopy instance {0} to {1} exception.", instanceName, configureProxy.getAddress()), e);
			if (e instanceof DeployException) {
				errorType = ((DeployException) e).getErrorType();
			}
			// Rethrown after recording the error type; the finally block still runs and reports a
			// FAILED result to the callback before the exception leaves run.
			throw e;
		} catch (InterruptedException e) {
			interrupted = true;
			// Restores the flag cleared by the blocking get, so the finally check and the executor
			// both see the cancellation.
			Thread.currentThread().interrupt();
		} finally {
			// Also catches an interrupt noticed inside deployInterfaceAndComponent when it
			// returned normally, so a deployment cancelled between steps is not reported as
			// finished.
			interrupted = interrupted || Thread.currentThread().isInterrupted();
			if (!interrupted) {
				logger.debug("run task.delopy instance {} to {}, {}", new Object[] { instanceName, configureProxy.getAddress(), String.valueOf(ok) });
				InstanceDeployInfo instanceDeployInfo = new InstanceDeployInfo();
				instanceDeployInfo.instanceName = instanceName;
				instanceDeployInfo.errorType = ok ? null : errorType;
				instanceDeployInfo.runState = DeployRunState.FINISHED;
				instanceDeployInfo.result = modified ? DeployResult.UNSUPPORTED : (ok ? DeployResult.SUCCESSFUL : DeployResult.FAILED);
				if (instanceDeployInfo.result != DeployResult.UNSUPPORTED) {
					// The time is stamped for both SUCCESSFUL and FAILED results.
					instanceDeployInfo.lastDeployTime = System.currentTimeMillis();
				}
				callback.onDeployInstanceFinished(instanceDeployInfo);
			} else {
				logger.debug("delopy instance {} to {}, cancled", instanceName, configureProxy.getAddress());
			}
		}
	}

	private void deployInterfaceAndComponent() throws InterruptedException {
		// For "comp/iface" this gives ["comp","iface"]; index 0 selects the component setting and
		// index 1 the interface, so the name needs both parts.
		String[] names = StringUtils.split(instanceName, '/');
		ComponentSetting componentSetting = config.getComponentSetting(names[0]);
		// deploy interface
		DeployInterfaceTask deployInterfaceTask = null;
		try {
			deployInterfaceTask = taskExecutor.deployInterface(config, names[1]);
			// Blocks until the interface task finishes; its DeployException arrives wrapped in an
			// ExecutionException and is unwrapped below.
			deployInterfaceTask.future.get();
		} catch (InterruptedException e) {
			// Cancels the child task so it does not keep running after this instance task is
			// interrupted.
			deployInterfaceTask.future.cancel(true);
			throw e;
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof DeployException) {
				// Keeps the child's own error type instead of replacing it with CREATEINTERFACE.
				throw (DeployException) cause;
			}
			throw new DeployException(DeployErrorType.CREATEINTERFACE, "deploy instance " + instanceName + " to " + configureProxy.getAddress()
					+ " failed." + "deploy interface failed", e);
		}
		// Stops before the component step if the thread was interrupted during the interface step.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}
		// deploy component
		Future<?> deployComponentTask = null;
		try {
			// With no component setting, only the interface is deployed.
			if (componentSetting != null) {
				deployComponentTask = taskExecutor.deployComponent(config, names[0]).future;
				deployComponentTask.get();
			}
			if (Thread.currentThread().isInterrupted()) {
				// Returning normally leaves the interrupt flag set, and run's finally block treats
				// that as a cancellation.
				return;
			}
		} catch (InterruptedException e) {
			deployComponentTask.cancel(true);
			throw e;
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof DeployException) {
				throw (DeployException) cause;
			}
			throw new DeployException(DeployErrorType.CREATECOMPONENT, "deploy instance " + instanceName + " to " + configureProxy.getAddress()
					+ " failed." + "deploy component(set) failed", e);
		}
	}

	public static interface Callback {
		void onDeployInstanceFinished(InstanceDeployInfo instanceDeployInfo);
	}

	public Object getInstanceName() {
		return instanceName;
	}

}
