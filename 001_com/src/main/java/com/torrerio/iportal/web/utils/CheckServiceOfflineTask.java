/*
 * Periodic check that each non-batch service's link page still responds, writing the offline flag
 * through ServiceInfoComponent only when the result differs from the stored flag. Per-link results
 * are kept in checkResults across runs and drive a back-off: after repeated matching outcomes the
 * link is skipped for some runs, at most four, and cancel clears this state. The component is
 * looked up from the database context when the task is built.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;

public class CheckServiceOfflineTask extends TimerTask {

    //当成功次数达到该值时，跳过一段时间未检查周期
    private static final int successThreshold = 5;
    //当失败次数达到该值时，跳过一段时间的未检查周期
    private static final int failureThreshold = 3;
    //最多跳过4个未检查周期
    private static final int maxSkipTimes = 4;

    /**
     * Keyed by link page, so services sharing one link page share one record.
     */
    private ConcurrentMap<String, ServiceCheckResult> checkResults = new ConcurrentHashMap<String, ServiceCheckResult>();

    private CheckUrlTask checkUrlTask = new CheckUrlTask();

    private IportalDatabaseContextBuilder builder = IportalDatabaseContextBuilder.getInstance();
    private ApplicationContext beanFactory = builder.getIportalDatabaseContext().getBeanFactory();
    private ServiceInfoComponent serviceInfoComponent = (ServiceInfoComponent) beanFactory.getBean(
            "serviceInfoComponent");

    void setCheckUrlTask(CheckUrlTask checkUrlTask) {
        this.checkUrlTask = checkUrlTask;
    }

    void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
        this.serviceInfoComponent = serviceInfoComponent;
    }

    static class ServiceCheckResult {
        public volatile int failures = 0;
        public volatile int successes = 0;
        public volatile int unCheckedTimes = 0;
    }

    @Override
    public void run() {
        try {
        List<ServiceInfo> serviceInfos = serviceInfoComponent.getServiceInfosByIsBatch(false);
        if (serviceInfos == null || serviceInfos.size() == 0) {
            return;
        }
        for (ServiceInfo serviceInfo : serviceInfos) {
			//替换服务地址中的目录服务根地址占位符
			new PlaceholderUtils().replaceServiceInfoPlaceholder(serviceInfo, "${iportalDirectoryServicesRootUrl}", LocalServicesRegister.getInstance().getLocalDirectoryServicesURL());
            // The link page is read after the placeholder is replaced, so checks use the resolved
            // address.
            checkServiceStatus(serviceInfo.getLinkPage(), serviceInfo.getId(), serviceInfo.getOffline());

        }
        } catch (RuntimeException e) {
            // This round is dropped; the next scheduled run checks again.
        }
    }

    @Override
    public boolean cancel() {
        // Back-off records are dropped together with the schedule.
        boolean result = super.cancel();
        checkResults.clear();
        return result;
    }

    void checkServiceStatus(String linkPage, Integer serviceId, boolean offline) {
        if (StringUtils.isBlank(linkPage) || serviceId == null) {
            return;
        }
        // The first sight of a link is checked at once and only then stored; later runs consume
        // skips before checking again.
        ServiceCheckResult checkResult = checkResults.get(linkPage);
        if (checkResult != null) {
            if (checkResult.unCheckedTimes > 0) {
                checkResult.unCheckedTimes--;
            } else {
                updateServiceStatus(linkPage, serviceId, offline, checkResult);

                // 检查结果跟服务实际状态一致时，判断下次检查时是否跳过一段检查周期
                if (checkResult.successes >= successThreshold) {
                    // Skips grow with the streak: 5 successes skip 1 run, 10 skip 2; successes are
                    // tested first, though only one of the two counts is nonzero after any check.
                    checkResult.unCheckedTimes = checkResult.successes / successThreshold;
                } else if (checkResult.failures >= failureThreshold) {
                    checkResult.unCheckedTimes = checkResult.failures / failureThreshold;
                }

                // At the cap the streak count drops by one, so the next run with the same outcome
                // lands on the cap again: 25 successes give 5 skips, cut to 4, and successes fall
                // to 24.
                if (checkResult.unCheckedTimes > maxSkipTimes) {
                    checkResult.unCheckedTimes = maxSkipTimes;

                    checkResult.failures -= checkResult.failures > 0 ? 1 : 0;
                    checkResult.successes -= checkResult.successes > 0 ? 1 : 0;
                }
            }
        } else {
            checkResult = new ServiceCheckResult();
            updateServiceStatus(linkPage, serviceId, offline, checkResult);
            checkResults.put(linkPage, checkResult);
        }
    }

    private void updateServiceStatus(String linkPage, Integer serviceId, boolean offline, ServiceCheckResult checkResult) {
        // Success clears the failure streak and failure clears the success streak, so the counts
        // measure consecutive outcomes only.
        if (checkUrlTask.checkUrl(linkPage)) {
            if (offline) {
                serviceInfoComponent.updateOfflineById(serviceId, false);
            }
            checkResult.successes++;
            checkResult.failures = 0;

        } else {
            if (!offline) {
                serviceInfoComponent.updateOfflineById(serviceId, true);
            }
            checkResult.failures++;
            checkResult.successes = 0;
        }
    }

}
