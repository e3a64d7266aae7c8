/*
 * Asks a ConfigureProxy to drop named components, interfaces, provider sets and providers, in that
 * order, as a Runnable. The name arrays are copied at construction, so later changes by the caller
 * do not affect the task. The thread's interrupt flag is checked before each step, and an
 * interrupt or an IOException ends the run and skips the remaining steps. Failures are only logged
 * at debug level, and an interrupt is handed back by setting the flag again.
 */
package com.torrerio.server.impl.control;

import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.text.MessageFormat;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class RemoveUselessBeansTask implements Runnable {

    private static ResourceManager resources = ResourceManager.getCommontypesResource();
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resources);
    private static LocLogger logger = loggerFactory.getLocLogger(RemoveUselessBeansTask.class);

    private ConfigureProxy proxy;
    private String[] componentNames;
    private String[] interfaceNames;
    private String[] providerSetNames;
    private String[] providerNames;

    /**
     * Null arrays stay null and their step is skipped. Non-null arrays are copied so the task
     * works on the names as they were when it was built.
     */
    public RemoveUselessBeansTask(ConfigureProxy proxy, String[] componentNames, String[] interfaceNames,
            String[] providerSetNames, String[] providerNames) {
        if (componentNames != null) {
            this.componentNames = new String[componentNames.length];
            System.arraycopy(componentNames, 0, this.componentNames, 0, componentNames.length);
        }
        if (interfaceNames != null) {
            this.interfaceNames = new String[interfaceNames.length];
            System.arraycopy(interfaceNames, 0, this.interfaceNames, 0, interfaceNames.length);
        }
        if (providerSetNames != null) {
            this.providerSetNames = new String[providerSetNames.length];
            System.arraycopy(providerSetNames, 0, this.providerSetNames, 0, providerSetNames.length);
        }
        if (providerNames != null) {
            this.providerNames = new String[providerNames.length];
            System.arraycopy(providerNames, 0, this.providerNames, 0, providerNames.length);
        }
        this.proxy = proxy;
    }

    @Override
    public void run() {
        logger.debug("run task.remove beans from {}", proxy.getAddress());
        try {
            removeAll();
            logger.debug("remove beans from {} completed", proxy.getAddress());
        } catch (IOException e) {
            logger.debug(MessageFormat.format("remove beans from {0} failed", proxy.getAddress()), e);
        } catch (InterruptedException e) {
            // restore the interrupt flag
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A null or empty array skips its call. An IOException from one call leaves the later groups
     * unremoved.
     */
    private void removeAll() throws IOException, InterruptedException {
        checkInterrupted();
        if (componentNames != null && componentNames.length != 0) {
            proxy.removeComponentSetting(componentNames);
        }

        checkInterrupted();
        if (interfaceNames != null && interfaceNames.length != 0) {
            proxy.removeInterfaceSetting(interfaceNames);
        }

        checkInterrupted();
        if (providerSetNames != null && providerSetNames.length != 0) {
            proxy.removeProviderSettingSet(providerSetNames);
        }

        checkInterrupted();
        if (providerNames != null && providerNames.length != 0) {
            proxy.removeProviderSetting(providerNames);
        }
    }

    /**
     * isInterrupted does not clear the flag, and run sets it again after catching, so whatever
     * runs the task can still see the interrupt after run returns.
     */
    private void checkInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }
}
