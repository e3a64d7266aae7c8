package com.torrerio.services.providers;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.spi.AttachmentCapabilities;
import com.torrerio.services.components.spi.BatchEditCapability;
import com.torrerio.services.components.spi.CoordTransferCapabilities;
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.FeatureMetadataCapabilities;
import com.torrerio.services.components.spi.GetFeatureSupportDynamicProj;
import com.torrerio.services.components.spi.GridValueCapabilities;
import com.torrerio.services.components.spi.MVTSupportedProvider;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.event.FeatureEditedListener;
import com.torrerio.services.providers.resource.UGCDataProviderResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public class UGCDataProvider implements FeatureMetadataCapabilities, CoordTransferCapabilities, DataProvider,
		ProviderContextAware, AttachmentCapabilities, Disposable, GetFeatureSupportDynamicProj, GridValueCapabilities,
		MVTSupportedProvider, WorkspaceRefreshable, BatchEditCapability {
	private static final com.torrerio.services.util.ResourceManager resourceManager = new com.torrerio.services.util.ResourceManager(
			"com.torrerio.services.providers.UGCDataProviderResource");
	private static final LocLogger logger = LogUtil.getLocLogger(UGCDataProvider.class, resourceManager);
	private static final OperationResourceManager operationResourceManager = new OperationResourceManager(
			"com.torrerio.services.providers.UGCDataProviderResource");
	private static final String providerName = "UGCDataProvider";
	private static final FeatureEditedListener featureEditedListener = (FeatureEditedListener) EventUtils
			.getDelegate(FeatureEditedListener.class);
	private List<String> names = new ArrayList<String>();
	private String providerName2 = providerName;
	private List<FilteredDatasourceInfo> filteredDatasourceInfos;

	interface DelayCommitCapabilities {
		void commitAllDelayTask();
	}

	/**
	 * This provider does not write edits straight away. Each edit is saved as a task in the
	 * DelayTaskManager under datasourceAlias, and the tasks are replayed against
	 * InnerUGCDataProvider when commitAllDelayTask runs.
	 */
	public class DelayInnerUGCDataProvider extends InnerUGCDataProvider implements DelayCommitCapabilities {
		// 最大200M
		private final static long maxBatchSize = 200l * 1024l * 1024l;
		DelayTaskManagerFactory.DelayTaskManager delayTaskManager;
		String datasourceAlias;
		private Object lock = new Object();
		/**
		 * When true, failure logs carry the full task as JSON. When false, they carry only the id,
		 * the time or the class.
		 */
		boolean dirty;

		/**
		 * Every public entry point calls this first. It throws IllegalArgumentException when no
		 * delayTaskManager has been set.
		 */
		private void buildDatasourceInfo() {
			if (delayTaskManager == null) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						UGCDataProviderResource.DELAYTASKMANAGER_NULL.name()));
			}
		}

		private EditResult createEditResult(boolean succeed, String errormsg) {
			EditResult editResult = new EditResult();
			editResult.succeed = succeed;
			editResult.message = errormsg;
			return editResult;
		}

		@Override
		public EditResult addFeatures(String datasetName, List<Feature> targetFeatures) {
			return checkAddFeatureArgs(datasetName, targetFeatures);
		}

		@Override
		public void batchAddFeatures(String datasetName, List<Feature> targetFeatures) {
			checkAddFeatureArgs(datasetName, targetFeatures);
		}

		/**
		 * The add result only reports whether the task was saved. The features are written later,
		 * at commit time.
		 */
		private EditResult checkAddFeatureArgs(String datasetName, List<Feature> targetFeatures) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayAddFeaturesTaskInfo addFeaturesTaskInfo = new DelayTaskInfo.DelayAddFeaturesTaskInfo();
			// The task id is built from the dataset name, the hash of the argument and the start
			// time. Two calls with equal arguments in the same millisecond produce the same id.
			addFeaturesTaskInfo.id = DelayTaskManagerFactory.getTaskId(datasetName,
					String.valueOf(targetFeatures.hashCode()), String.valueOf(start));
			addFeaturesTaskInfo.datasourceName = datasourceAlias;
			addFeaturesTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			addFeaturesTaskInfo.datasetName = datasetName;
			// The list is copied, so a caller that changes its list after this call does not
			// change the queued task. The features themselves are not copied.
			addFeaturesTaskInfo.targetFeatures = Lists.newArrayList(targetFeatures);

			boolean result = delayTaskManager.save(datasourceAlias, addFeaturesTaskInfo.id, addFeaturesTaskInfo);
			logDelayTaskResult(UGCDataProviderResource.DELAYADDFEATURES_TASK_SUCCESS,
					UGCDataProviderResource.DELAYADDFEATURES_TASK_FAIL, result, start);
			return createEditResult(result, result ? null : "Save delay task failed!");
		}

		@Override
		public EditResult deleteFeatures(String datasetName, int[] ids) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayDeleteFeaturesTaskInfoByIds delayTaskInfo = new DelayTaskInfo.DelayDeleteFeaturesTaskInfoByIds();
			delayTaskInfo.id = DelayTaskManagerFactory.getTaskId(datasetName, String.valueOf(Arrays.hashCode(ids)),
					String.valueOf(start));
			delayTaskInfo.datasourceName = datasourceAlias;
			delayTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			delayTaskInfo.ids = ArrayUtils.clone(ids);
			delayTaskInfo.datasetName = datasetName;

			boolean result = delayTaskManager.save(datasourceAlias, delayTaskInfo.id, delayTaskInfo);

			logDelayTaskResult(UGCDataProviderResource.DELAYDELETEFEATURES_BYIDS_TASK_SUCCESS,
					UGCDataProviderResource.DELAYDELETEFEATURES_BYIDS_TASK_FAIL, result, start);
			return createEditResult(result, result ? null : "Save delay task failed!");
		}

		@Override
		public EditResult deleteFeatures(QueryParameter queryParameter) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayDeleteFeaturesTaskInfoByQueryParam delayTaskInfo = new DelayTaskInfo.DelayDeleteFeaturesTaskInfoByQueryParam();
			// Tasks that delete by query and update datasource info have no dataset name, so null
			// is passed for that part of the id.
			delayTaskInfo.id = DelayTaskManagerFactory.getTaskId(null, String.valueOf(queryParameter.hashCode()),
					String.valueOf(start));
			delayTaskInfo.datasourceName = datasourceAlias;
			delayTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			delayTaskInfo.queryParam = queryParameter;

			boolean result = delayTaskManager.save(datasourceAlias, delayTaskInfo.id, delayTaskInfo);
			logDelayTaskResult(UGCDataProviderResource.DELAYDELETEFEATURES_BYIDS_TASK_SUCCESS,
					UGCDataProviderResource.DELAYDELETEFEATURES_BYIDS_TASK_FAIL, result, start);
			return createEditResult(result, result ? null : "Save delay task failed!");
		}

		private void logDelayTaskResult(UGCDataProviderResource successMsg, UGCDataProviderResource failMsg,
				boolean result, long start) {
			// The start time of the call is the only argument passed to the message.
			logger.debug(resourceManager.getMessage(result ? successMsg : failMsg, new Object[] { Long.valueOf(start) }));
		}

		/**
		 * The update methods that return void ignore the save result except in the debug log, so a
		 * failed save cannot be seen by the caller.
		 */
		@Override
		public void updateDatasetInfo(String datasetName, DatasetInfo datasetInfo) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayUpdateDatasetInfoTaskInfo delayTaskInfo = new DelayTaskInfo.DelayUpdateDatasetInfoTaskInfo();
			delayTaskInfo.id = DelayTaskManagerFactory.getTaskId(datasetName, String.valueOf(datasetInfo.hashCode()),
					String.valueOf(start));
			delayTaskInfo.datasourceName = datasourceAlias;
			delayTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			delayTaskInfo.datasetName = datasetName;
			delayTaskInfo.newDatasetInfo = datasetInfo;

			boolean result = delayTaskManager.save(datasourceAlias, delayTaskInfo.id, delayTaskInfo);
			logDelayTaskResult(UGCDataProviderResource.DELAYUPDATEDATASETINFOTASKINFO_TASK_SUCCESS,
					UGCDataProviderResource.DELAYUPDATEDATASETINFOTASKINFO_TASK_FAIL, result, start);
		}

		@Override
		public void updateDatasourceInfo(DatasourceInfo datasourceInfo) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayUpdateDatasourceInfoTaskInfo delayTaskInfo = new DelayTaskInfo.DelayUpdateDatasourceInfoTaskInfo();
			delayTaskInfo.id = DelayTaskManagerFactory.getTaskId(null, String.valueOf(datasourceInfo.hashCode()),
					String.valueOf(start));
			delayTaskInfo.datasourceName = datasourceAlias;
			delayTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			delayTaskInfo.newDatasourceInfo = datasourceInfo;

			boolean result = delayTaskManager.save(datasourceAlias, delayTaskInfo.id, delayTaskInfo);
			logDelayTaskResult(UGCDataProviderResource.DELAYUPDATEDATASOURCEINFOTASKINFO_TASK_SUCCESS,
					UGCDataProviderResource.DELAYUPDATEDATASOURCEINFOTASKINFO_TASK_FAIL, result, start);
		}

		@Override
		public void updateFieldInfos(String datasetName, List<FieldInfo> fieldInfoList) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayUpdateFieldInfosTaskInfo delayTaskInfo = new DelayTaskInfo.DelayUpdateFieldInfosTaskInfo();
			delayTaskInfo.id = DelayTaskManagerFactory.getTaskId(datasetName,
					String.valueOf(fieldInfoList.hashCode()), String.valueOf(start));
			delayTaskInfo.datasourceName = datasourceAlias;
			delayTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			delayTaskInfo.datasetName = datasetName;
			delayTaskInfo.newFieldInfos = Lists.newArrayList(fieldInfoList);

			boolean result = delayTaskManager.save(datasourceAlias, delayTaskInfo.id, delayTaskInfo);
			logDelayTaskResult(UGCDataProviderResource.DELAYUPDATEFIELDINFOSTASKINFO_TASK_SUCCESS,
					UGCDataProviderResource.DELAYUPDATEFIELDINFOSTASKINFO_TASK_FAIL, result, start);
		}

		@Override
		public EditResult updateFeatures(String datasetName, List<Feature> targetFeatures) {
			buildDatasourceInfo();
			long start = System.currentTimeMillis();

			// id 相关字段
			DelayTaskInfo.DelayUpdateFeaturesTaskInfo delayTaskInfo = new DelayTaskInfo.DelayUpdateFeaturesTaskInfo();
			delayTaskInfo.id = DelayTaskManagerFactory.getTaskId(datasetName,
					String.valueOf(targetFeatures.hashCode()), String.valueOf(start));
			delayTaskInfo.datasourceName = datasourceAlias;
			delayTaskInfo.addTime = System.currentTimeMillis();

			// 参数相关字段
			delayTaskInfo.datasetName = datasetName;
			delayTaskInfo.targetFeatures = Lists.newArrayList(targetFeatures);

			boolean result = delayTaskManager.save(datasourceAlias, delayTaskInfo.id, delayTaskInfo);
			logDelayTaskResult(UGCDataProviderResource.DELAYUPDATEFEATURESTASKINFO_TASK_SUCCESS,
					UGCDataProviderResource.DELAYUPDATEFEATURESTASKINFO_TASK_FAIL, result, start);
			return createEditResult(result, result ? null : "Save delay task failed!");
		}

		@Override
		public void commitAllDelayTask() {
			// Only one commit runs at a time for this provider. The edit methods that queue tasks
			// do not take this lock.
			synchronized (lock) {
				long commitAllDelayTaskStart = System.currentTimeMillis();
				logger.debug(resourceManager.getMessage(UGCDataProviderResource.COMMITALLDELAYTASK_START.name(), new String[] {
						providerName2, datasourceAlias, String.valueOf(commitAllDelayTaskStart) }));
				buildDatasourceInfo();

				// 已经是按照保存时间排好序的
				List keys = delayTaskManager.getKeysSortedBySaveTime(datasourceAlias);
				long totalSize = 0;
				Set keysForExecuteTask = Sets.newHashSet();

				DelayTaskInfo firstTask = null;
				for (Object key : keys) {
					DelayTaskManagerFactory.TaskInfo taskInfo = delayTaskManager.get(datasourceAlias, key);
					// Entries that have vanished or that hold something other than a DelayTaskInfo
					// are skipped and stay in the cache.
					if (taskInfo == null) {
						continue;
					}

					Object delayTaskObject = taskInfo.value;

					if (!(delayTaskObject instanceof DelayTaskInfo)) {
						continue;
					}

					if (firstTask == null) {
						firstTask = (DelayTaskInfo) delayTaskObject;
					}

					// A task that would push the running total past maxBatchSize closes the
					// current batch. Example: with 150 MB already gathered, a 60 MB task gives 210
					// MB > 200 MB, so the gathered keys are handed to executeBatch and the 60 MB
					// task starts a new batch.
					boolean needExecute = totalSize + taskInfo.size > maxBatchSize ? true : false;
					if (!needExecute) {
						// 如果类型不匹配，需要执行上一批了
						if (firstTask.isSameType((DelayTaskInfo) delayTaskObject)) {
							needExecute = false;
						} else {
							needExecute = true;
						}
					}

					if (!needExecute) {
						keysForExecuteTask.add(key);
						totalSize += taskInfo.size;
					} else {
						executeBatch(firstTask, keysForExecuteTask);

						// The task that closed the previous batch becomes the seed of the next
						// one: its key, its size and its type carry over, so it is not dropped.
						keysForExecuteTask = Sets.newHashSet(key);
						totalSize = taskInfo.size;
						firstTask = (DelayTaskInfo) delayTaskObject;
					}
				}

				// After the loop, the last open batch is flushed here. An empty set means no
				// usable task was found, and nothing is executed.
				if (!keysForExecuteTask.isEmpty()) {
					executeBatch(firstTask, keysForExecuteTask);
				}

				long commitAllDelayTaskEnd = System.currentTimeMillis();
				logger.debug(resourceManager.getMessage(
						UGCDataProviderResource.COMMITALLDELAYTASK_END.name(),
						new String[] { providerName2, datasourceAlias,
								String.valueOf(commitAllDelayTaskEnd - commitAllDelayTaskStart) }));
			}
		}

		/**
		 * The keys are removed from the cache after execution whether the task succeeded, returned
		 * false or threw, so a failed task is not retried on the next commit.
		 */
		private void executeBatch(DelayTaskInfo firstTask, Set<Object> keysForExecuteTask) {
			try {
				boolean result = true;
				// With no first task, nothing is executed and the result counts as success, but
				// the given keys are still removed.
				if (firstTask != null) {
					result = executeTask(firstTask);
				}
				removeFromCache(keysForExecuteTask);
				if (result) {
					logger.debug(resourceManager.getMessage(
                            UGCDataProviderResource.EXCUTEDELAYTASK_SUCCESS.name(), new String[] { providerName2, datasourceAlias }));
				} else {
					logger.warn(resourceManager.getMessage(UGCDataProviderResource.EXCUTEDELAYTASK_FAIL.name(),
							new String[] { providerName2, datasourceAlias }));
				}
			} catch (Exception e) {
				logger.warn(
						resourceManager.getMessage(UGCDataProviderResource.EXCUTEDELAYTASK_FAIL_EXCEPTION.name(),
								new String[] { providerName2, datasourceAlias, e.getMessage() }), e);
				removeFromCache(keysForExecuteTask);
			}
		}


		/**
		 * A key that cannot be removed is logged as a warning and skipped. The remaining keys are
		 * still processed.
		 */
		private void removeFromCache(Set<Object> keysForExecuteTask) {
			if (keysForExecuteTask != null) {
				for (Object key : keysForExecuteTask) {
					if (!delayTaskManager.remove(datasourceAlias, key)) {
						logger.warn(
							resourceManager.getMessage(
								UGCDataProviderResource.REMOVEFROMCACHE_FAIL.name(), new Object[] { key })
						);
					}
				}
			}
		}

		/**
		 * Dispatches on the concrete task class to the matching call on InnerUGCDataProvider. An
		 * unknown task class throws instead of returning false. The message includes the task as
		 * JSON only when dirty is set.
		 */
		private boolean executeTask(DelayTaskInfo delayTaskInfo) {
			if (delayTaskInfo instanceof DelayTaskInfo.DelayAddFeaturesTaskInfo) {
				return executeAddFeatures((DelayTaskInfo.DelayAddFeaturesTaskInfo) delayTaskInfo);
			}

			if (delayTaskInfo instanceof DelayTaskInfo.DelayDeleteFeaturesTaskInfoByQueryParam) {
				return executeDeleteByQueryParam((DelayTaskInfo.DelayDeleteFeaturesTaskInfoByQueryParam) delayTaskInfo);
			}

			if (delayTaskInfo instanceof DelayTaskInfo.DelayDeleteFeaturesTaskInfoByIds) {
				return executeDeleteByIds((DelayTaskInfo.DelayDeleteFeaturesTaskInfoByIds) delayTaskInfo);
			}

			if (delayTaskInfo instanceof DelayTaskInfo.DelayUpdateFeaturesTaskInfo) {
				return executeUpdateFeatures((DelayTaskInfo.DelayUpdateFeaturesTaskInfo) delayTaskInfo);
			}

			if (delayTaskInfo instanceof DelayTaskInfo.DelayUpdateDatasourceInfoTaskInfo) {
				return executeUpdateDatasourceInfo((DelayTaskInfo.DelayUpdateDatasourceInfoTaskInfo) delayTaskInfo);
			}

			if (delayTaskInfo instanceof DelayTaskInfo.DelayUpdateDatasetInfoTaskInfo) {
				return executeUpdateDatasetInfo((DelayTaskInfo.DelayUpdateDatasetInfoTaskInfo) delayTaskInfo);
			}

			if (delayTaskInfo instanceof DelayTaskInfo.DelayUpdateFieldInfosTaskInfo) {
				return executeUpdateFieldInfos((DelayTaskInfo.DelayUpdateFieldInfosTaskInfo) delayTaskInfo);
			}
			if (dirty) {
				throw new IllegalArgumentException(resourceManager.getMessage(
						UGCDataProviderResource.DELAYTASKINFO_TYPE_UNSUPPORTED.name(),
						new Serializable[] { delayTaskInfo.getClass(), JSON.toJSONString(delayTaskInfo) }));
			}
			throw new IllegalArgumentException(resourceManager.getMessage(
					UGCDataProviderResource.DELAYTASKINFO_TYPE_UNSUPPORTED_LOGENTIREERRORMSG_FALSE,
					new Object[] { delayTaskInfo.getClass() }));
		}

		/**
		 * A null result and a result with succeed false both count as failure. Each is logged as a
		 * warning, with the task serialized to JSON only when dirty is set.
		 */
		private boolean checkCommitResult(EditResult result, DelayTaskInfo delayTaskInfo) {

			if (result == null) {
				if (dirty) {
					logger.warn(resourceManager.getMessage(UGCDataProviderResource.LOGCOMMITFAILEDINFO.name(), JSON
							.toJSONString(delayTaskInfo)));
				} else {
					logger.warn(resourceManager
							.getMessage(UGCDataProviderResource.LOGCOMMITFAILEDINFO_LOGENTIREERRORMSG_FALSE.name()));
				}
				return false;
			}

			// 失败
			if (!result.succeed) {
				if (dirty) {
					logger.warn(resourceManager.getMessage(UGCDataProviderResource.LOGCOMMITFAILEDINFO_DETAIL.name(),
							new String[] { result.message, JSON.toJSONString(delayTaskInfo) }));
				} else {
					logger.warn(resourceManager.getMessage(
							UGCDataProviderResource.LOGCOMMITFAILEDINFO_DETAIL_LOGENTIREERRORMSG_FALSE.name(), result.message));
				}
				return false;
			}
			return true;
		}

		private boolean executeDeleteByIds(DelayTaskInfo.DelayDeleteFeaturesTaskInfoByIds delayTaskInfo) {
			try {
				EditResult result = super.deleteFeatures(delayTaskInfo.datasetName, delayTaskInfo.ids);
				return checkCommitResult(result, delayTaskInfo);
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYDELETEFEATURESTASKINFOBYIDS,
						UGCDataProviderResource.DELAYDELETEFEATURESTASKINFOBYIDS_LOGENTIREERRORMSG_FALSE,
						dirty, delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}

		/**
		 * Picks the full-JSON message or the short message according to entireErrorMsg. The task
		 * contents are always passed, and the short message may leave them out.
		 */
		private void logDelayTaskFailure(UGCDataProviderResource logEntireErrorMsgMsg, UGCDataProviderResource notLogEntireErrorMsg,
				boolean entireErrorMsg, String id, long addTime, String contents, Exception e) {
			UGCDataProviderResource resource = entireErrorMsg ? logEntireErrorMsgMsg : notLogEntireErrorMsg;
			logger.debug(resourceManager.getMessage(resource, new Object[] { id, Long.valueOf(addTime), contents }), e);
		}

		private boolean executeDeleteByQueryParam(DelayTaskInfo.DelayDeleteFeaturesTaskInfoByQueryParam delayTaskInfo) {
			try {
				EditResult result = super.deleteFeatures(delayTaskInfo.queryParam);
				return checkCommitResult(result, delayTaskInfo);
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYDELETEFEATURESTASKINFOBYQUERYPARAMS,
						UGCDataProviderResource.DELAYDELETEFEATURESTASKINFOBYQUERYPARAMS_LOGENTIREERRORMSG_FALSE,
						dirty, delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}

		/**
		 * The add, datasource-info, dataset-info and field-info tasks call methods with no result,
		 * so they count as success unless an exception is thrown.
		 */
		private boolean executeAddFeatures(DelayTaskInfo.DelayAddFeaturesTaskInfo delayTaskInfo) {
			try {
				super.batchAddFeatures(delayTaskInfo.datasetName, delayTaskInfo.targetFeatures);
				return true;
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYADDFEATURESTASKINFO,
						UGCDataProviderResource.DELAYADDFEATURESTASKINFO_LOGENTIREERRORMSG_FALSE, dirty,
						delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}

		private boolean executeUpdateFeatures(DelayTaskInfo.DelayUpdateFeaturesTaskInfo delayTaskInfo) {
			try {
				EditResult result = super.updateFeatures(delayTaskInfo.datasetName, delayTaskInfo.targetFeatures);
				return checkCommitResult(result, delayTaskInfo);
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYUPDATEFEATURESTASKINFO,
						UGCDataProviderResource.DELAYUPDATEFEATURESTASKINFO_LOGENTIREERRORMSG_FALSE, dirty,
						delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}

		private boolean executeUpdateDatasourceInfo(DelayTaskInfo.DelayUpdateDatasourceInfoTaskInfo delayTaskInfo) {
			try {
				super.updateDatasourceInfo(delayTaskInfo.newDatasourceInfo);
				return true;
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYUPDATEDATASOURCEINFOTASKINFO,
						UGCDataProviderResource.DELAYUPDATEDATASOURCEINFOTASKINFO_LOGENTIREERRORMSG_FALSE,
						dirty, delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}

		private boolean executeUpdateDatasetInfo(DelayTaskInfo.DelayUpdateDatasetInfoTaskInfo delayTaskInfo) {
			try {
				super.updateDatasetInfo(delayTaskInfo.datasetName, delayTaskInfo.newDatasetInfo);
				return true;
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYUPDATEDATASETINFOTASKINFO,
						UGCDataProviderResource.DELAYUPDATEDATASETINFOTASKINFO_LOGENTIREERRORMSG_FALSE,
						dirty, delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}

		private boolean executeUpdateFieldInfos(DelayTaskInfo.DelayUpdateFieldInfosTaskInfo delayTaskInfo) {
			try {
				super.updateFieldInfos(delayTaskInfo.datasetName, delayTaskInfo.newFieldInfos);
				return true;
			} catch (Exception e) {
				logDelayTaskFailure(UGCDataProviderResource.DELAYUPDATEFIELDINFOSTASKINFO,
						UGCDataProviderResource.DELAYUPDATEFIELDINFOSTASKINFO_LOGENTIREERRORMSG_FALSE,
						dirty, delayTaskInfo.id, delayTaskInfo.addTime, JSON.toJSONString(delayTaskInfo), e);
				return false;
			}
		}


		/**
		 * This reads and writes the dirty flag that controls how much of a failed task goes into
		 * the logs.
		 */
		public boolean isLogEntireErrorMsg() {
			return dirty;
		}

		/**
		 * 是否提交失败的时候打印整个的说明
		 */
		public void setLogEntireErrorMsg(boolean logEntireErrorMsg) {
			this.dirty = logEntireErrorMsg;
		}
	}
}
