/*
 * Pushes the repository configuration to cluster members that opt in through
 * applyRepositorySettingOfMaster, and pushes it again to all of them when a config update event
 * carries a different config. Each push is queued on a single worker thread, so pushes run one at
 * a time in the order they were submitted. Each push uses a proxy built from the member's uriRoot
 * and token. The instance holds the opted-in members and the last config it saw. dispose drops
 * queued pushes and unregisters the listener.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.RepositoryConfigListener;
import com.torrerio.server.impl.AbstractDeploy;
import com.torrerio.services.cluster.api.RepositoryConfigDeploy;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.util.LogUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sf.ehcache.util.NamedThreadFactory;

import org.slf4j.cal10n.LocLogger;

/**
 * 将仓库配置同步到成员节点
 */
public class RepositoryDeployImpl extends AbstractDeploy implements RepositoryConfigDeploy {
    private static LocLogger logger = LogUtil.getLocLogger(RepositoryDeployImpl.class);
    private ExecutorService executor;
    private Set<Member> members;
    private RepositoryConfig repoConfig;
    private RepositoryConfigListener configListener;

    public RepositoryDeployImpl(RepositoryConfig repoConfig) {
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("RepositoryDeployer"));
        this.members = new HashSet<Member>();
        this.repoConfig = repoConfig;
        // Update events are routed to synchronize, which ignores a config equal to the one it last
        // saw.
        configListener = new RepositoryConfigListener() {
            @Override
            public void onConfigUpdated(RepositoryConfig config) {
                synchronize(config);
            }
        };
        EventUtils.registerEventListener(RepositoryConfigListener.class, configListener);
    }

    @Override
    public void addMember(Member member) {
        // Only a member that is new and opts in gets the current config; repeats and members that
        // opt out are ignored.
        if (members.contains(member)) {
            return;
        }
        if (!member.applyRepositorySettingOfMaster) {
            return;
        }
        members.add(member);
        deployToMember(repoConfig, member);
    }

    @Override
    public void deleteMember(Member member) {
        members.remove(member);
    }

    @Override
    public void updateMember(Member oldMember, Member newMember) {
        // Like addMember, this deploys the current config to the new member when it opts in.
        members.remove(oldMember);

        // If the new member opts out, removing the old entry is enough to stop later pushes to it.
        if (newMember.applyRepositorySettingOfMaster) {
            members.add(newMember);
            deployToMember(repoConfig, newMember);
        }
    }

    @Override
    public void dispose() {
        executor.shutdownNow();
        EventUtils.removeListener(RepositoryConfigListener.class, configListener);
    }

    public void synchronize(RepositoryConfig repositoryConfig) {
        if (repositoryConfig.equals(repoConfig)) {
            return;
        }

        // Each member in a copy of the set gets its own queued task carrying the new config.
        Set<Member> targets = new HashSet<Member>();
        targets.addAll(members);
        for (Member m : targets) {
            deployToMember(repositoryConfig, m);
        }

        // Stored only after queuing, so a repeat event with the same config is skipped and later
        // addMember calls deploy this one.
        repoConfig = repositoryConfig;
    }

    void deployToMember(RepositoryConfig repositoryConfig, Member member) {
        // The proxy is built here, when the task is queued, not when it runs; the returned future
        // is dropped.
        executor.submit(new RepositoryDeployTask(member, getConfigureProxy(member.uriRoot, member.token), repositoryConfig));
    }

    class RepositoryDeployTask implements Callable<Boolean> {
        private ConfigureProxy proxy;
        private RepositoryConfig config;
        private Member member;

        public RepositoryDeployTask(Member member, ConfigureProxy proxy, RepositoryConfig config) {
            this.member = member;
            this.proxy = proxy;
            this.config = config;
        }

        @Override
        public Boolean call() throws Exception {
            // The count is checked before it is incremented: 0, 1 and 2 pass and 3 ends the loop.
            int tryTime = 0;
            int maxTime = 3;

            // Tries up to 3 calls in a row with no delay between them. An exception thrown by the
            // proxy is logged and counts as a failed attempt; the returned future's result is never read.
            while (tryTime++ < maxTime) {
                try {
                    if (proxy.updateRepositoryConfig(config)) {
                        logger.debug("update repository config to " + member.uriRoot + " successfully");
                        return true;
                    }
                } catch (Exception e) {
                    logger.warn("update repository config to " + member.uriRoot + " threw an exception", e);
                }
            }

            logger.debug("update repository config to " + member.uriRoot + " failed for three times");
            // Reached only when all three attempts returned false or threw.
            return false;
        }
    }

}
