/*
 * Exposes the repository configuration over Restlet: GET returns the current settings and PUT
 * replaces them. The PUT body is read as a RepositorySetting, turned into a RepositoryConfig that
 * names a provider class, and passed to the repository manager's update.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;
import com.torrerio.services.rest.repository.EhcacheRepoProvider;
import com.torrerio.services.rest.repository.MongoDBRepoProvider;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class RepositorySettingResource extends RepositoryResourceBase {
    public RepositorySettingResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Lists.newArrayList("GET", "PUT"));
    }

    @Override
    public Object getResourceContent() {
        RepositoryConfig repositoryConfig = getRepoManager().config();
        // Returns the config field of the manager's current configuration, not the
        // RepositoryConfig wrapper.
        return repositoryConfig.config;
    }

    @Override
    public Object getRequestEntityObject() {
        RepositorySetting repositorySetting = getRequestEntityObject(RepositorySetting.class);
        // A missing body stays null instead of being converted.
        return repositorySetting == null ? null : toRepositoryConfig(repositorySetting);
    }

    /**
     * Empty, so any converted setting is accepted as it is.
     */
    public void checkRequestEntityObjectValid(Object requestEntityObject) {
    }

    @Override
    public void update(Object requestEntityObject) {
        RepositoryConfig repositoryConfig = (RepositoryConfig) requestEntityObject;
        getRepoManager().update(repositoryConfig);
    }

    protected RepositoryConfig toRepositoryConfig(RepositorySetting repositorySetting) {
        RepositoryType type = repositorySetting.type;
        Class repoClass = null;
        // MongoDB maps to MongoDBRepoProvider and every other non-null type to
        // EhcacheRepoProvider; a null type leaves repoClass null, so the config's type is set to
        // null.
        if (type != null) {
            if (type == RepositoryType.MongoDB) {
                repoClass = MongoDBRepoProvider.class;
            } else {
                repoClass = EhcacheRepoProvider.class;
            }
        }
        return new RepositoryConfig().config(repositorySetting).type(repoClass == null ? null : repoClass.getName());
    }
}
