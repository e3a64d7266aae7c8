/*
 * Base for repository resources. It holds a RepositoryManager taken from ManagementRestUtil and
 * exposes protected accessors so subclasses can read or replace it.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.RepositoryManager;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class RepositoryResourceBase extends ManagerResourceBase {
    /**
     * Field initializers run after the superclass constructor returns, so getRestContext() is
     * called on an already-initialized base.
     */
    private RepositoryManager repoManager = new ManagementRestUtil(getRestContext()).getRepositoryManager();

    public RepositoryResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
    }

    protected RepositoryManager getRepoManager() {
        return repoManager;
    }

    protected void setRepoManager(RepositoryManager repoManager) {
        this.repoManager = repoManager;
    }
}
