/*
 * Drives the pool of worker processes from the MultiWorkerSetting. start resolves the worker base
 * directory and port range into the start-parameter factory. It then creates one start parameter
 * per configured worker and hands the array to the info container, the log-config factory and the
 * lifecycle manager. After start, a new setting first resizes that array and then is stored in the
 * configuration. Before start, the setting is only stored. The read-only methods delegate to the
 * info container or the configuration.
 */
package com.torrerio.server.master;

import com.google.common.base.Predicate;
import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.api.MultiWorkerConfiguration;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.commontypes.CheckedWorkerStartParam;
import com.torrerio.server.commontypes.InstanceName;
import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.commontypes.WorkerPortRange;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.services.util.Tool;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class DefaultMultiWorkerManager implements Lifecycle, MultiWorkerConfiguration,
                                              WorkersInfoContainer {

    private WorkersInfoContainerImpl workersInfoContainer;
    private WorkerLifecycleManager lifecycleManager;
    private WorkerStartParamFactory startParamFactory;
    private MultiWorkerConfiguration multiWorkerConfiguration;
    /**
     * Set only at the end of start; stop does not clear it.
     */
    private volatile boolean started = false;
    private MasterLogBasedLogConfigFactory logConfigFactory;
    /**
     * The current start parameters, one per worker. Shrinking keeps a prefix of this array, so its
     * order decides which workers survive.
     */
    private CheckedWorkerStartParam[] workerStartParams;

    public DefaultMultiWorkerManager(WorkersInfoContainerImpl workersInfoContainer,
                                     WorkerLifecycleManager workerLifecycleManager,
                                     WorkerStartParamFactory workerStartParamFactory,
                                     MultiWorkerConfiguration multiWorkerConfiguration,
                                     MasterLogBasedLogConfigFactory logConfigFactory) {
        this.workersInfoContainer = workersInfoContainer;
        this.lifecycleManager = workerLifecycleManager;
        this.startParamFactory = workerStartParamFactory;
        this.multiWorkerConfiguration = multiWorkerConfiguration;
        this.logConfigFactory = logConfigFactory;
    }

    @Override
    public List<WorkerInfo> getWorkers() {
        return workersInfoContainer.getWorkers();
    }

    @Override
    public List<WorkerInfo> getWorkers(Predicate<WorkerInfo> condition) {
        return workersInfoContainer.getWorkers(condition);
    }

    @Override
    public void setMultiInstanceNames(Set<InstanceName> instances) {
        multiWorkerConfiguration.setMultiInstanceNames(instances);
    }

    @Override
    public boolean supportMultiInstance(String name) {
        return multiWorkerConfiguration.supportMultiInstance(name);
    }

    @Override
    public MultiWorkerSetting getMultiWorkerSetting() {
        return multiWorkerConfiguration.getMultiWorkerSetting();
    }

    @Override
    public boolean updateMultiWorkerSetting(MultiWorkerSetting workerSetting) {
        boolean result = true;
        if (this.started) {
            result = resizeWorkers(workerSetting);
        }
        // Resizing must run before the new setting is stored, because resizeWorkers reads the old
        // worker count from the stored setting. resizeWorkers always returns true here, so the
        // setting is always stored.
        return result ? multiWorkerConfiguration.updateMultiWorkerSetting(workerSetting) : false;
    }

    public void start() {
        MultiWorkerSetting workerSetting = getMultiWorkerSetting();

        this.startParamFactory.setWorkerBaseDir(Tool.getApplicationPath(workerSetting.workerBaseDir));
        this.startParamFactory.setWorkerPortRange(new WorkerPortRange(workerSetting.workerPortStart,
                workerSetting.workerPortEnd));

        // The factory is asked for workerCount parameters at once, using the base directory and
        // port range set just above.
        this.workerStartParams = this.startParamFactory.create(workerSetting.workerCount);

        applyWorkerStartParams(workerStartParams);

        this.started = true;
    }

    private void applyWorkerStartParams(CheckedWorkerStartParam[] startParams) {
        // Every caller passes the field itself, so all four receivers get the same array. The
        // container is given the parameters and prepared before the log-config factory and
        // lifecycle manager are updated.
        this.workersInfoContainer.setWorkerStartParams(workerStartParams);
        this.workersInfoContainer.prepare();
        this.logConfigFactory.setWorkerStartParams(startParams);
        this.lifecycleManager.update(startParams);
    }

    public void stop() {
        // Only the lifecycle manager is told to stop; the parameter array and the started flag are
        // kept.
        this.lifecycleManager.destroy();
    }

    /**
     * With an old count of 4 and a new count of 2, copyOf keeps params 0 and 1 and the last two
     * workers are dropped. With 2 and 5, the factory creates 3 more, which are appended. Equal
     * counts change nothing and apply nothing.
     */
    boolean resizeWorkers(MultiWorkerSetting newSetting) {
        int oldWorkerCount = getMultiWorkerSetting().workerCount;
        boolean result = true;// 未变化是否缩减都算成功。
        if (oldWorkerCount > newSetting.workerCount) {
            // 缩减
            workerStartParams = Arrays.copyOf(workerStartParams, newSetting.workerCount);
            applyWorkerStartParams(workerStartParams);
        } else if (oldWorkerCount < newSetting.workerCount) {
            // 增加
            CheckedWorkerStartParam[] addedWokers = this.startParamFactory.create(newSetting.workerCount
                    - oldWorkerCount);

            // ArrayUtils.addAll returns a new array with the existing parameters first and the new
            // ones after.
            workerStartParams = ArrayUtils.addAll(workerStartParams, addedWokers);
            applyWorkerStartParams(workerStartParams);
        }

        return result;
    }

    /**
     * Intentionally empty; parameters are passed to the container through applyWorkerStartParams
     * instead.
     */
    @Override
    public void setWorkerStartParams(CheckedWorkerStartParam[] checkedWorkerStartParams) {

    }

    /**
     * Configuration changes are ignored here; worker-count changes arrive through
     * updateMultiWorkerSetting.
     */
    @Override
    public void handleChange(Config newConfig) {

    }

}
