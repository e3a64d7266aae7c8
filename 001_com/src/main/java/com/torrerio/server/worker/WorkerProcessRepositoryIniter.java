/*
 * Pulls the repository config once from the "host" entry of the registry and applies it to
 * TempObjRepository. Stop does nothing.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.api.RepositoryConfigSharer;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.rpc.Registry;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.util.Tool;

import java.rmi.RemoteException;

/**
 * 在worker进程启动时，从host同步一次RepositoryConfig。
 */
public class WorkerProcessRepositoryIniter implements Lifecycle {
    private Registry registry;

    @Override
    public void start() {
        try {
            syncRepositoryConfig();
        } catch (RemoteException e) {
            // Rethrowing the remote failure unchecked makes start fail rather than go on with an
            // unsynced repository.
            throw new IllegalStateException(e);
        }
    }

    private void syncRepositoryConfig() throws RemoteException {
        RepositoryConfigSharer repositoryConfigSharer = registry.get("host", RepositoryConfigSharer.class);
        // A missing sharer or a null config leaves the repository untouched and raises no error.
        if (repositoryConfigSharer == null) {
            return;
        }
        RepositoryConfig config = repositoryConfigSharer.getRepositoryConfig();
        if (config == null) {
            return;
        }
        // The configured type name is resolved to a class and passed with its config values.
        TempObjRepository.update((Class) Tool.safeClassForName(config.type), config.config);
    }

    public void stop() {
    }

    /**
     * Must be set before start, because syncRepositoryConfig uses it without a null check.
     */
    public void setRegistry(Registry registry) {
        this.registry = registry;
    }
}
