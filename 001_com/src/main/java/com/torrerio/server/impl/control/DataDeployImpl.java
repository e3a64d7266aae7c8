/*
 * Keeps one MemberController per cluster member id, creating it only when a member is both
 * controllable and connectable and disposing it when the member is deleted or loses
 * controllability. Each member change arrives through addMember, updateMember or deleteMember, and
 * addController builds a ConfigureProxy and DeployTaskExecutor for the new controller. All changes
 * to and walks over the controller map happen while holding `lock`, so queries, config pushes and
 * membership changes run one at a time. synchronizeConfig stores a copy of the config and the
 * instance names, so controllers added later deploy those instances as soon as they are created.
 * Registered listeners hear about each new controller through the `listener` delegate.
 */
package com.torrerio.server.impl.control;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.google.common.collect.Lists;
import com.torrerio.server.api.DataDeploy;
import com.torrerio.server.api.Server;
import com.torrerio.server.commontypes.ClusterDeployTaskInfo;
import com.torrerio.server.config.Config;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.IterableUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DataDeployImpl implements DataDeploy, Disposable {
    private static final String PATH_SEPARATOR = "/";
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(DataDeployImpl.class);
    /**
     * Keyed by member id; every read-modify-write on this map is done while holding `lock`.
     */
    private ConcurrentHashMap<String, MemberController> controllers = new ConcurrentHashMap<String, MemberController>();
    private Object lock = new Object();
    private Server server;
    private MemberControllerFactory controllerFactory = new DefaultMemberControllerFactory();
    /**
     * Event delegate that forwards each call to every listener added through addListener.
     */
    private Listener listener = SimpleEventHelper.createDelegate(Listener.class);
    /**
     * Null until synchronizeConfig runs; while it is null, new controllers deploy nothing and
     * deployInstance passes null on.
     */
    private Config config;
    /**
     * Instance names from the last synchronizeConfig, copied into a set so duplicates collapse.
     */
    private Set<String> instanceNames = Collections.emptySet();

    @Override
    public List<ClusterDeployTaskInfo> getDeployInfos() {
        // Each deploy info is gathered while holding the lock, so the list is a snapshot of the
        // controllers present at that moment.
        final List<ClusterDeployTaskInfo> infos = new LinkedList<ClusterDeployTaskInfo>();
        forEachController(new ControlAction() {
            public boolean act(MemberController controller) {
                infos.add(controller.getDeployInfo());
                return false;
            }
        });
        return infos;
    }

    @Override
    public ClusterDeployTaskInfo getDeployInfo(final String serverId) {
        final IterableUtil.Container<ClusterDeployTaskInfo> holder = new IterableUtil.Container<ClusterDeployTaskInfo>();
        // The action returns true on the first matching server id to end the walk, and false
        // otherwise to keep searching.
        forEachController(new ControlAction() {
            public boolean act(MemberController controller) {
                ClusterDeployTaskInfo deployInfo = controller.getDeployInfo();
                if (deployInfo.serverID.equals(serverId)) {
                    holder.set(deployInfo);
                    return true;
                } else {
                    return false;
                }
            }
        });
        // An unknown server id yields an empty ClusterDeployTaskInfo rather than null.
        return holder.get() == null ? new ClusterDeployTaskInfo() : holder.get();
    }


    @Override
    public void addMember(Member member) {
        logger.debug("add member id:{}.", member);
        // A member missing either flag is ignored here; updateMember adds its controller once both
        // flags become true.
        if (member.isControllable && member.isConnectable) {
            addController(member);
        }
    }

    @Override
    public void updateMember(Member originMember, Member newMember) {
        logger.debug("update member from:{} to {}", originMember, newMember);
        // Only one of these three branches runs. Losing controllability deletes the controller;
        // gaining it while connectable, or becoming connectable while controllable, adds one.
        if (!originMember.isControllable && newMember.isControllable && newMember.isConnectable) {
            //   如果之前是不可控的集群成员，现在可控，应该添加控制器
            addController(newMember);
        } else if (!originMember.isConnectable && newMember.isConnectable && newMember.isControllable) {
            //   如果之前是不可连接的集群成员，现在可以连接，并且是可控的，此时应该添加控制器
            addController(newMember);
        } else if (originMember.isControllable && !newMember.isControllable) {
            // The controller is looked up by the original member's id, so an id change in
            // newMember is not handled here.
            deleteMember(originMember);
        }

        // addController on an existing id only swaps the token and keeps the old proxy address, so
        // a changed token or port needs delete then add to build a fresh proxy; for example, port
        // 8080 changing to 8090 disposes the old controller and creates a new one.
        if (originMember.isControllable && newMember.isControllable) {
            if (!originMember.controlToken.equals(newMember.controlToken) || originMember.port != newMember.port) {
                //  如果控制的密钥或者端口已经发生改变，需要重新构建控制代理，所以要新建控制器
                deleteMember(originMember);
                addController(newMember);
            }
        }
    }


    @Override
    public void deleteMember(Member member) {
        // Removing and disposing happen while holding the lock; an id with no controller is a
        // no-op.
        synchronized (lock) {
            MemberController controller = controllers.remove(member.id);
            if (controller != null) {
                controller.dispose();
            }
        }
    }

    @Override
    public void updateWorkspace(final String relativeWorkspacePath) {
        forEachController(new ControlAction() {
            public boolean act(MemberController controller) {
                controller.updateWorkspace(relativeWorkspacePath);
                return false;
            }
        });
    }

    private void addController(Member member) {
        synchronized (lock) {
            // An existing controller is reused and only its control token is replaced; its proxy
            // keeps the old address.
            MemberController controller = controllers.get(member.id);
            if (controller != null) {
                logger.debug("controller exists, member id:{}, update control token.", member.id);
                controller.setControlToken(member.controlToken);
                return;
            }
            logger.debug("create controller, member id:{}", member.id);
            MemberController newController = controllerFactory.newMemberController(member.id);
            // The freshly made controller is disposed and never stored, so a later add for this
            // member tries again.
            if (StringUtils.isEmpty(member.uriRoot)) {
                logger.debug("address is empty string,member id:{}", member.id);
                newController.dispose();
                return;
            }
            ConfigureProxy proxy = buildConfigureProxy(member.uriRoot, member.controlToken);
            newController.setConfigureProxy(proxy);
            newController.setServerImpl(server);
            DeployTaskExecutor executor = new DeployTaskExecutor();
            // The executor is initialised before being handed to the controller, so the controller
            // gets a ready executor.
            executor.init();
            newController.setDeployTaskExecutorExecutor(executor);
            // Listeners run while the lock is held and before the controller is in the map, so a
            // listener calling back into this class waits on the lock.
            this.listener.onFoundControllableMember(member, newController);

            // A controller created after synchronizeConfig immediately deploys every instance
            // named in that call.
            if (this.config != null) {
                newController.deployAllInstance(this.config, this.instanceNames);
            }
            // The controller is stored only after setup succeeds, so a failure above leaves no
            // half-built entry in the map.
            controllers.put(member.id, newController);
        }
    }

    ConfigureProxy buildConfigureProxy(String serviceUriRoot, String controlToken) {
        if (serviceUriRoot.endsWith(PATH_SEPARATOR)) {
            serviceUriRoot = serviceUriRoot.substring(0, serviceUriRoot.length() - 1);
        }
        String adminPath = serviceUriRoot.substring(0, serviceUriRoot.lastIndexOf(PATH_SEPARATOR));
        return new ConfigureProxy(adminPath, controlToken);
    }

    @Override
    public void dispose() {
        // Listeners go first so none hear about this instance during teardown; controllers are
        // copied and the map cleared under the lock, then disposed outside it.
        SimpleEventHelper.removeAllListener(this.listener);
        List<MemberController> controllerList = Lists.newArrayList();
        synchronized (lock) {
            controllerList.addAll(controllers.values());
            controllers.clear();
        }
        for (MemberController controller : controllerList) {
            controller.dispose();
        }
    }

    /**
     * Replaces the whole map, so any controllers in the old map are no longer tracked or disposed
     * by this instance.
     */
    void setControllers(ConcurrentHashMap<String, MemberController> controllers) {
        this.controllers = controllers;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public Server getServerImpl() {
        return server;
    }

    /**
     * Lets another factory supply controllers; addController calls it for every new member.
     */
    void setControllerFactory(MemberControllerFactory controllerFactory) {
        this.controllerFactory = controllerFactory;
    }

    @Override
    public void synchronizeConfig(final Config newConfig, Collection<String> names) {
        final Collection<String> instances = names;    //   需要部署或者更新的实例
        synchronized (this.lock) {
            // The stored config is a copy, while the running controllers below receive newConfig
            // itself.
            this.config = newConfig.copy();
            this.instanceNames = new HashSet<String>(instances);
            this.forEachController(new ControlAction() {
                public boolean act(MemberController controller) {
                    controller.synchronizeConfig(newConfig, instances);
                    return false;
                }
            });
        }
    }

    /**
     * An unknown server id is ignored; the instances are deployed with the stored config, which is
     * null before any synchronizeConfig.
     */
    @Override
    public void deployInstance(String serverId, String[] instances) {
        synchronized (this.lock) {
            MemberController controller = controllers.get(serverId);
            if (controller != null) {
                controller.deployInstance(this.config, instances);
            }
        }
    }

    /**
     * The lock is held for the whole walk, so every action runs while no member can be added or
     * deleted; each action's result is passed on as the visitor's result.
     */
    private void forEachController(final ControlAction action) {
        synchronized (this.lock) {
            IterableUtil.iterate(this.controllers.values(), new IterableUtil.Visitor<MemberController>() {
                public boolean visit(MemberController controller) {
                    return action.act(controller);
                }
            });
        }
    }

    public void addListener(Listener newListener) {
        SimpleEventHelper.addListener(this.listener, newListener);
    }

    public void removeListener(Listener oldListener) {
        SimpleEventHelper.removeListener(this.listener, oldListener);
    }

    /**
     * Told about each controller that addController creates, while the lock is still held.
     */
    public interface Listener {
        void onFoundControllableMember(Member member, MemberController controller);
    }

    /**
     * The default builds a plain MemberController; setControllerFactory can swap in another.
     */
    interface MemberControllerFactory {
        MemberController newMemberController(String id);
    }

    private static class DefaultMemberControllerFactory implements MemberControllerFactory {
        @Override
        public MemberController newMemberController(String id) {
            return new MemberController(id);
        }
    }

    private interface ControlAction {
        boolean act(MemberController controller);
    }
}
