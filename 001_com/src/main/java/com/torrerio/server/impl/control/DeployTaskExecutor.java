/*
 * Runs deployment work for instances, interfaces, component sets, components, provider sets and
 * providers on thread pools, and hands workspace work to a WorkspaceDeployer. Interface,
 * component, provider set and provider tasks are kept in per-kind maps keyed by their
 * configuration string. A second request for a string that is already there returns the existing
 * task instead of submitting another. The setNotModified methods store a placeholder under a key,
 * so later deploy calls for that key submit nothing. Either init or setExecutors has to run before
 * any deploy call, and clearTasks empties the maps so the same keys can be deployed again.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.api.Server;
import com.torrerio.server.commontypes.InstanceDeployInfo;
import com.torrerio.server.config.Config;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.NamedThreadFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *
 * 发布任务执行器，使用线程池
 *
 */
public class DeployTaskExecutor implements Disposable {

    private ExecutorService instanceExecutor;

    private ExecutorService interfaceExecutor;

    /**
     * Maps an interface config string to the task started or marked for it. Access is guarded by
     * synchronizing on the map itself, as the other task maps are.
     */
    private Map<String, DeployInterfaceTask> interfaceTasks = new HashMap<String, DeployInterfaceTask>();

    private ExecutorService componentSetExecutor;

    private ExecutorService componentExecutor;

    private Map<String, DeployComponentTask> componentTasks = new HashMap<String, DeployComponentTask>();

    private ExecutorService providerSetExecutor;

    private Map<String, DeployProviderSetTask> providerSetTasks = new HashMap<String, DeployProviderSetTask>();

    private ExecutorService providerExecutor;

    private Map<String, DeployProviderTask> providerTasks = new HashMap<String, DeployProviderTask>();

    private MemberController memberController;

    private ConfigureProxy configureProxy;

    private WorkspaceDeployer workspaceDeployer;

    private Server serverImpl;

    /**
     * Set by setExecutors so that init keeps the injected executor instead of creating six pools.
     */
    private boolean initialized = false;

    /**
     * Shared placeholder future for tasks marked not modified. It never runs anything, get returns
     * null at once without blocking, and isDone stays false.
     */
    private static final Future<?> NOT_SUBMIT_FUTURE = new NotSubmitFuture<Object>();

    static private class NotSubmitFuture<T> implements Future<T>
    {

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return false;
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            return null;
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return null;
        }

    }

    // 所有任务共用同一个线程池，并标记为已初始化
    void setExecutors(ExecutorService executor) {
        // The chained assignment points all six executor fields at one pool, so every task kind
        // competes for its threads. init then returns before initWorkspaceDeployer, so on this
        // path the workspace deployer has to be created separately.
        this.instanceExecutor = this.interfaceExecutor = this.componentSetExecutor
                = this.componentExecutor = this.providerSetExecutor = this.providerExecutor = executor;
        this.initialized = true;
    }

    public void init() {
        // A second call, or a call after setExecutors, changes nothing.
        if (initialized) {
            return;
        }
        initWorkspaceDeployer();
        instanceExecutor = createExecutor("DeployTaskExecutor-Instance");
        interfaceExecutor = createExecutor("DeployTaskExecutor-Interface");
        componentSetExecutor = createExecutor("DeployTaskExecutor-ComponentSet");
        componentExecutor = createExecutor("DeployTaskExecutor-Component");
        providerSetExecutor = createExecutor("DeployTaskExecutor-ProviderSet");
        providerExecutor = createExecutor("DeployTaskExecutor-Provider");
    }

    private ExecutorService createExecutor(String name) {
        // A ThreadPoolExecutor adds threads beyond its core only when its queue refuses a task,
        // and this unbounded LinkedBlockingQueue never refuses. So at most five threads run and
        // extra tasks wait in the queue. allowCoreThreadTimeOut lets even core threads end after
        // one idle minute.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(5, 20,
                1, TimeUnit.MINUTES,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(name));
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return threadPoolExecutor;
    }

    /**
     * Instance tasks are not recorded in a map, so each call submits a new task. The callback
     * passes the finished InstanceDeployInfo to memberController, which has to be set beforehand.
     */
    public DeployInstanceTask deployInstance(Config config, String instanceConfigStr) {
        DeployInstanceTask task = new DeployInstanceTask(config, configureProxy, this, instanceConfigStr);
        DeployInstanceTask.Callback callback = new DeployInstanceTask.Callback() {
            @Override
            public void onDeployInstanceFinished(InstanceDeployInfo instanceDeployInfo) {
                memberController.updateInstanceDeployInfo(instanceDeployInfo);
            }
        };
        task.setCallback(callback);
        task.future = instanceExecutor.submit(task);
        return task;
    }

    /**
     * 标记组件为无需修改状态
     * @param componentConfigStr
     */
    public void setNotModifiedComponentTask(String componentConfigStr) {
        // Stores an empty task with the placeholder future, replacing any entry for the key.
        // deployComponent then returns this task for the key and submits nothing until clearTasks
        // runs.
        DeployComponentTask task = new DeployComponentTask();
        task.future = NOT_SUBMIT_FUTURE;
        synchronized (componentTasks) {
            componentTasks.put(componentConfigStr, task);
        }
    }

    /**
     * 发布组件依赖
     * @param config
     * @param componentConfigStr
     * @return
     */
    public DeployComponentTask deployComponentDependence(Config config, String componentConfigStr) {
        return this.deployComponent(config, componentConfigStr, true);
    }

    /**
     *
     * @param config
     * @param componentConfigStr
     * @param dependenceOnly
     * @return
     */
    public DeployComponentTask deployComponent(Config config, String componentConfigStr, boolean dependenceOnly) {
        // The lookup, submit and put all happen under one lock, so two threads asking for the same
        // config string get the same task and it is submitted once. The dependenceOnly flag of the
        // first request wins; a later request with a different flag gets the existing task
        // unchanged.
        synchronized (componentTasks) {
            // 检查组件任务是否已开始,防止重复创建
            DeployComponentTask task = componentTasks.get(componentConfigStr);
            if (task != null) {
                return task;
            }
            task = new DeployComponentTask(config, configureProxy, this, componentConfigStr);
            task.setDeployDependenceOnly(dependenceOnly);
            task.future = componentExecutor.submit(task);
            componentTasks.put(componentConfigStr, task);
            return task;
        }
    }

    public DeployComponentTask deployComponent(Config config, String componentConfigStr) {
        return this.deployComponent(config, componentConfigStr, false);
    }

    public DeployComponentSetTask deployComponentSet(Config config, String componentSetConfigStr) {
        // Component set tasks are not deduplicated, so each call submits a new task.
        DeployComponentSetTask task = new DeployComponentSetTask(config, configureProxy, this, componentSetConfigStr);
        task.future = componentSetExecutor.submit(task);
        return task;
    }

    public void setNotModifiedInterfaceTask(String interfaceConfigStr) {
        DeployInterfaceTask task = new DeployInterfaceTask();
        task.future = NOT_SUBMIT_FUTURE;
        synchronized (interfaceTasks) {
            interfaceTasks.put(interfaceConfigStr, task);
        }
    }

    /**
     * 发布服务接口
     * @param config
     * @param interfaceConfigStr
     * @return
     */
    public DeployInterfaceTask deployInterface(Config config, String interfaceConfigStr) {
        // Uses the same check-then-submit under the map lock as deployComponent, keyed by the
        // interface config string.
        synchronized (interfaceTasks) {
            // 检查interface是否正在部署
            DeployInterfaceTask task = interfaceTasks.get(interfaceConfigStr);
            if (task != null) {
                return task;
            }
            task = new DeployInterfaceTask(config, configureProxy, interfaceConfigStr);
            task.future = interfaceExecutor.submit(task);
            interfaceTasks.put(interfaceConfigStr, task);
            return task;
        }
    }

    public void setNotModifiedProviderTask(String providerConfigStr) {
        DeployProviderTask task = new DeployProviderTask();
        task.future = NOT_SUBMIT_FUTURE;
        synchronized (providerTasks) {
            providerTasks.put(providerConfigStr, task);
        }
    }

    /**
     * 发布数据
     * @param config
     *          公共配置bean
     * @param providerConfigStr
     *          provider配置bean
     * @param workspacePath
     *          工作空间路径字符串
     * @param providerSetSource
     *          providerSetConfigure托管源
     * @return
     */
    public DeployProviderTask deployProvider(Config config,
                                             String providerConfigStr, String workspacePath, String providerSetSource) {
        return this.deployProvider(config, providerConfigStr, workspacePath, providerSetSource, true);
    }

    /**
     *
     * @param config 公共配置bean
     * @param providerConfigStr  provider配置bean
     * @param workspacePath  工作空间路径字符串
     * @param providerSetSource  providerSetConfigure托管源
     * @param isAsync 是否异步执行。
     *                true ：提交到线程池异步执行。 false ：在本方法内同步执行，方法返回时任务已执行完毕。
     * @return
     */
    public DeployProviderTask deployProvider(Config config,
                                             String providerConfigStr, String workspacePath, String providerSetSource, boolean isAsync) {
        // For a new key, isAsync chooses between the provider pool and a FutureTask run on this
        // thread. For an existing key the stored task is returned and isAsync has no effect.
        DeployProviderTask result;
        FutureTask futureTask = null;

        synchronized (providerTasks) {
            // 检查provider是否已开始部署
            DeployProviderTask task = providerTasks.get(providerConfigStr);
            if (task != null) {
                result = task;
            } else {
                final DeployProviderTask providerTask = new DeployProviderTask(config, configureProxy, this,
                        providerConfigStr, workspacePath, providerSetSource);
                if (isAsync) {
                    providerTask.future = providerExecutor.submit(providerTask);
                } else {

                    // The FutureTask is built and stored inside the lock but run after the lock is
                    // released, so the lock is not held while the provider deploys. Meanwhile,
                    // other callers for the same key get this task and can wait on its future.
                    futureTask = new FutureTask<Void>(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            providerTask.run();
                            return null;
                        };
                    });
                    providerTask.future = futureTask;
                }

                providerTasks.put(providerConfigStr, providerTask);
                result = providerTask;
            }

        }

        if (futureTask != null) {
            // Runs the deployment on the calling thread. FutureTask.run captures any exception in
            // the future rather than throwing it here, so callers learn of a failure through
            // future.get.
            futureTask.run();
        }
        return result;

    }

    /**
     * 因更新工作空间而重新部署provider
     * @param config
     * @param providerConfigStr
     * @param workspacePath
     * @param providerSetSource
     * @return
     */
    public DeployProviderTask updateProviderForWorkspace(Config config,
            String providerConfigStr, String workspacePath, String providerSetSource) {
        // Unlike deployProvider, there is no lookup. A new task is always submitted and replaces
        // whatever task was stored for the key, so later deployProvider calls for that key get
        // this update task.
        synchronized (providerTasks) {
            DeployProviderTask task = new DeployProviderTask(config, configureProxy, this,
                    providerConfigStr, workspacePath, providerSetSource);
            // 由于更新工作空间中的providers属于特殊的provider任务所以进行相关初始化设定
            task.setCauseByUpdateWorkspace(true);
            // In the code shown, only update-workspace provider tasks receive the member
            // controller.
            task.setMemberController(memberController);
            task.future = providerExecutor.submit(task);

            providerTasks.put(providerConfigStr, task);
            return task;
        }
    }

    public void setNotModifiedProviderSetTask(String providerSetConfigStr) {
        DeployProviderSetTask task = new DeployProviderSetTask();
        task.future = NOT_SUBMIT_FUTURE;
        synchronized (providerSetTasks) {
            providerSetTasks.put(providerSetConfigStr, task);
        }
    }

    /**
     * 发布providerSet依赖
     * @param config
     * @param providerSetConfigStr
     * @return
     */
    public DeployProviderSetTask deployProviderSetDependence(Config config, String providerSetConfigStr) {
        return this.deployProviderSet(config, providerSetConfigStr, true);
    }

    public DeployProviderSetTask deployProviderSet(Config config, String providerSetConfigStr, boolean dependenceOnly) {
        // Uses the same deduplication as deployComponent, and the dependenceOnly flag of the first
        // request for a key is kept.
        synchronized (providerSetTasks) {
            // 检查providerset是否已开始部署
            DeployProviderSetTask task = providerSetTasks.get(providerSetConfigStr);
            if (task != null) {
                return task;
            }
            task = new DeployProviderSetTask(config, configureProxy, this, providerSetConfigStr);
            task.setDeployDependenceOnly(dependenceOnly);
            task.future = providerSetExecutor.submit(task);
            providerSetTasks.put(providerSetConfigStr, task);
            return task;
        }
    }

    public DeployProviderSetTask deployProviderSet(Config config, String providerSetConfigStr) {
        return this.deployProviderSet(config, providerSetConfigStr, false);
    }

    /**
     * 部署workspace
     *
     * @param workspacePath 工作空间路径
     * @param folder 传输到数据管理页面上的目录
     *
     * @return
     */
    public DeployWorkspaceTask deployWorkspace(String workspacePath, String folder) {
        return workspaceDeployer.getDeployWorkspaceTask(configureProxy, workspacePath, folder, serverImpl);
    }

    void setWorkspaceDeployerMode(int mode) {
        workspaceDeployer.setMode(mode);
    }

    public void setConfigureProxy(ConfigureProxy configureProxy) {
        this.configureProxy = configureProxy;
    }

    public void setServerImpl(Server serverImpl) {
        this.serverImpl = serverImpl;
    }

    public void setMemberController(MemberController memberController) {
        this.memberController = memberController;
    }

    public void updateWorkspace(Config config, String workspacePath) {
        workspaceDeployer.updateWorkspace(config, workspacePath);
    }

    void initWorkspaceDeployer() {
        workspaceDeployer = new WorkspaceDeployer(this);
    }

    @Override
    public void dispose() {
        // shutdownNow interrupts running tasks and drops queued ones. When setExecutors shared one
        // pool, each of these calls acts on that same pool.
        instanceExecutor.shutdownNow();
        interfaceExecutor.shutdownNow();
        componentSetExecutor.shutdownNow();
        componentExecutor.shutdownNow();
        providerSetExecutor.shutdownNow();
        providerExecutor.shutdownNow();
        workspaceDeployer.dispose();
    }

    public Future<?> removeUselessBeans(String[] title1s,String[] title2s,String[] title3s,String[] title4s) {

        // Providers are removed from the workspace deployer on the calling thread before the bean
        // cleanup is queued on the instance executor. The returned future lets callers wait for
        // that cleanup.
        workspaceDeployer.removeProviders(title4s);
        return instanceExecutor.submit(new RemoveUselessBeansTask(configureProxy,title1s,title2s,title3s,title4s));
    }

    /**
     * 清理所有任务
     */
    public void clearTasks() {
        // Each map is cleared under its own lock, one after another, so a concurrent deploy call
        // may see some maps already cleared and others not. Tasks already submitted keep running;
        // only their records go, so the next deploy call for a key submits a fresh task.
        synchronized (interfaceTasks) {
            interfaceTasks.clear();
        }
        synchronized (componentTasks) {
            componentTasks.clear();
        }
        synchronized (providerSetTasks) {
            providerSetTasks.clear();
        }
        synchronized (providerTasks) {
            providerTasks.clear();
        }
    }

}
