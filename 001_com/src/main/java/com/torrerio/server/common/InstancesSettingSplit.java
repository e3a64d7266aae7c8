/*
 * Spreads the parts of an instance setting over workers and remembers the outcome, so later calls
 * can keep the same data on the same worker. separate splits a setting and merges the parts whose
 * data identities match. It then returns each part to a worker that held matching data before, and
 * hands the rest, largest first, to the least loaded worker. It reports per-worker settings to add
 * (ins) and the old settings each previous worker keeps (outs). reassign works from the layout
 * that separate stored in dataSettings, pairs and sequence: it moves settings off workers no
 * longer listed, then shifts settings from heavier to lighter workers, and returns an empty result
 * until separate has stored settings.
 */
package com.torrerio.server.common;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.server.api.InstancesSettingSeparator;
import com.torrerio.server.commontypes.AssignSetting;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.InstancesSettingAssignResult;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerServiceAssignInfo;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.util.CloneableUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class InstancesSettingSplit implements InstancesSettingSeparator {

    /**
     * Worker-to-data holdings from the latest call. separate reads it to keep matching data on its
     * old worker, and reassign takes its workers as the current set. Both methods rebuild it at
     * the end.
     */
    private List<WorkerIdDataIdentifiedPair> pairs = Lists.newLinkedList();
    /**
     * Clones of the merged settings with their assigned workers, stored by separate. reassign
     * changes their workerId in place when it moves them, and it is null before the first
     * separate.
     */
    private List<DataIdentifiedSetting>      dataSettings;
    /**
     * Clone of the sequence passed to the latest separate; reassign copies it onto every
     * afterReassign it returns.
     */
    private Sequence                         sequence;

    @Override
    public synchronized InstancesSettingAssignResult separate(InstancesSetting setting, WorkerId... workerIds) {
        sequence = CloneableUtil.clone(setting.sequence);
        InstancesSetting[] sets = setting.split();
        // 拆分数据并且合并相同数据的设置
        List<DataIdentifiedSetting> settings = Lists.newArrayListWithExpectedSize(sets.length);
        for (int i = 0; i < sets.length; i++) {
            DataIdentifiedSetting dataIdentifiedSetting = new DataIdentifiedSetting();
            dataIdentifiedSetting.instancesSetting = sets[i];
            // The identity is built from the part's provider data paths or names and decides which
            // parts count as the same data.
            dataIdentifiedSetting.dataIdentity = buildDataIdentity(sets[i]);
            settings.add(dataIdentifiedSetting);
        }
        // Merges until stable: each pass merges the first matching pair it finds, removes the
        // absorbed entry and restarts the scan, since removal shifts indices and the merge may
        // change the root's identity. Example: parts A, B, C where A matches C; pass one merges C
        // into A, and pass two finds nothing and ends with two entries.
        boolean merged = true;
        do {
            merged = true;
            for (int i = 0; i < settings.size(); i++) {
                DataIdentifiedSetting rootSetting = settings.get(i);
                for (int j = i + 1; j < settings.size(); j++) {
                    DataIdentifiedSetting toMergeSetting = settings.get(j);
                    if (rootSetting.dataIdentity.matches(toMergeSetting.dataIdentity)) {
                        rootSetting.merge(toMergeSetting);
                        settings.remove(j);
                        merged = false;
                        break;
                    }
                }
                if (!merged) {
                    break;
                }
            }
        } while (!merged);

        // 清理相同数据的持有信息
        DataIdentity dataIdentity = DataIdentity.NULL_FOR_MERGE;
        // The combined identity of all data in this request is folded from the NULL_FOR_MERGE
        // sentinel, and each old holding kept below is then cleaned by it.
        for (DataIdentifiedSetting identifiedSetting : settings) {
            dataIdentity = dataIdentity.merge(identifiedSetting.dataIdentity);
        }
        final Set<WorkerId> idSet = Sets.newHashSet(Arrays.asList(workerIds));
        // Drops null entries and old holdings of workers not passed in this call, so only listed
        // workers can get data back in the sticky pass.
        pairs = Lists.newLinkedList(Iterables.filter(pairs, new Predicate<WorkerIdDataIdentifiedPair>() {
            @Override
            public boolean apply(WorkerIdDataIdentifiedPair input) {
                if (input == null) {
                    return false;
                }
                return idSet.contains(input.workerId);
            }
        }));

        for (WorkerIdDataIdentifiedPair workerIdDataIdentifiedPair : pairs) {
            workerIdDataIdentifiedPair.dataIdentity.cleanBy(dataIdentity);
        }

        // Per-worker instance counts and fresh holdings, keyed by the given ids; a duplicate id in
        // workerIds overwrites its own entry.
        Map<WorkerId, WorkerServiceCount> countMap = Maps.newHashMapWithExpectedSize(workerIds.length);
        Map<WorkerId, WorkerIdDataIdentifiedPair> pairMap = Maps.newHashMap();
        for (WorkerId workerId : workerIds) {
            WorkerServiceCount count = new WorkerServiceCount();
            count.workerId = workerId;
            countMap.put(workerId, count);

            WorkerIdDataIdentifiedPair pair = new WorkerIdDataIdentifiedPair();
            pair.workerId = workerId.clone();
            pair.dataIdentity = DataIdentity.NULL_FOR_MERGE;
            pairMap.put(workerId, pair);
        }

        LinkedList<DataIdentifiedSetting> toAssignList = Lists.newLinkedList(settings);
        // Sticky pass: a setting whose identity matches a worker's previous holding goes back to
        // that worker, and its instance count is charged there. countMap has the worker because
        // pairs was filtered to the given ids.
        for (WorkerIdDataIdentifiedPair workerDataPair : pairs) {
            if (toAssignList.isEmpty()) {
                break;
            }
            Iterator<DataIdentifiedSetting> iterator = toAssignList.iterator();
            while (iterator.hasNext()) {
                DataIdentifiedSetting toAssign = iterator.next();
                if (workerDataPair.dataIdentity.matches(toAssign.dataIdentity)) {
                    toAssign.workerId = workerDataPair.workerId;
                    WorkerServiceCount count = countMap.get(toAssign.workerId);
                    count.count += toAssign.instancesSetting.instanceNames.size();
                    iterator.remove();
                }
            }
        }

        // Settings still without a worker after the sticky pass.
        List<DataIdentifiedSetting> noAssignSettings = Lists.newLinkedList(Iterables.filter(settings,
                new Predicate<DataIdentifiedSetting>() {
                    @Override
                    public boolean apply(DataIdentifiedSetting input) {
                        return input.workerId == null;
                    }
                }));
        WorkerServiceCount[] hostServiceCounts = Iterables
                .toArray(countMap.values(), WorkerServiceCount.class);
        // Greedy placement, largest first: the part with most instances goes to the currently
        // least loaded worker. Example: loads W1=4 and W2=0 with parts of 3 and 2; the 3 goes to
        // W2 (now 3), then the 2 also goes to W2 since 3 < 4, ending at 4 and 5.
        while (!noAssignSettings.isEmpty()) {
            DataIdentifiedSetting toAssign = removeLargestSetting(noAssignSettings);
            WorkerServiceCount minCount = findLeastLoaded(hostServiceCounts);
            toAssign.workerId = minCount.workerId;
            minCount.count += toAssign.instancesSetting.instanceNames.size();
        }

        Map<WorkerId, WorkerServiceAssignInfo> interfaceRemainMap = Maps.newHashMap();
        Map<WorkerId, WorkerServiceAssignInfo> removeMap = Maps.newHashMap();
        // outs are built only when an earlier layout exists. removeList holds the old settings
        // whose identity matches a new setting, where the last match in the list wins, and whose
        // worker is unchanged.
        if (!CollectionUtils.isEmpty(dataSettings)) {
            final LinkedList<DataIdentifiedSetting> oldCopyLinkList = Lists.newLinkedList(settings);
            List<DataIdentifiedSetting> removeList = Lists.newLinkedList(Iterables.filter(dataSettings,
                    new Predicate<DataIdentifiedSetting>() {
                        @Override
                        public boolean apply(DataIdentifiedSetting input) {
                            if (input == null) {
                                return false;
                            }
                            DataIdentifiedSetting old = null;
                            for (DataIdentifiedSetting temp : oldCopyLinkList) {
                                if (input.dataIdentity.matches(temp.dataIdentity)) {
                                    old = temp;
                                }
                            }
                            if (old == null) {
                                return false;
                            }
                            if (!input.workerId.equals(old.workerId)) {
                                return false;
                            }
                            return true;
                        }
                    }));
            // Each worker that held settings before gets an out entry whose afterReassign starts
            // as an empty InstancesSetting, so a worker that keeps nothing is reported with an
            // empty setting.
            for (DataIdentifiedSetting oldDataIdentifiedSetting : dataSettings) {
                WorkerServiceAssignInfo assignInfo = new WorkerServiceAssignInfo();
                assignInfo.workerId = oldDataIdentifiedSetting.workerId.clone();
                assignInfo.afterReassign = new InstancesSetting();
                assignInfo.afterReassign.sequence = getSequenceCopy(setting);
                removeMap.put(assignInfo.workerId, assignInfo);
            }

            // Merges each retained old setting into its worker's out entry and sets a fresh
            // sequence copy after every merge.
            for (DataIdentifiedSetting removeSetting : removeList) {
                WorkerServiceAssignInfo assignInfo = removeMap.get(removeSetting.workerId);
                if (assignInfo == null) {
                    assignInfo = new WorkerServiceAssignInfo();
                    assignInfo.workerId = removeSetting.workerId.clone();
                    if (removeSetting.instancesSetting != null) {
                        assignInfo.afterReassign = removeSetting.instancesSetting.clone();
                        assignInfo.afterReassign.sequence = getSequenceCopy(setting);
                    }
                    removeMap.put(assignInfo.workerId, assignInfo);
                } else {
                    assignInfo.afterReassign = assignInfo.afterReassign.merge(removeSetting.instancesSetting);
                    assignInfo.afterReassign.sequence = getSequenceCopy(setting);
                }
            }
        }

        // dataSettings takes a clone of each new setting, while ins hold the new setting objects
        // themselves. Settings sharing a worker are merged into one in entry, and each setting's
        // identity is folded into that worker's new holding.
        dataSettings = Lists.newArrayListWithExpectedSize(settings.size());
        for (DataIdentifiedSetting settingToAssign : settings) {
            dataSettings.add(settingToAssign.clone());
            WorkerServiceAssignInfo assignInfo = interfaceRemainMap.get(settingToAssign.workerId);
            if (assignInfo == null) {
                assignInfo = new WorkerServiceAssignInfo();
                assignInfo.afterReassign = settingToAssign.instancesSetting;
                assignInfo.workerId = settingToAssign.workerId.clone();
                interfaceRemainMap.put(settingToAssign.workerId, assignInfo);
            } else {
                assignInfo.afterReassign = assignInfo.afterReassign.merge(settingToAssign.instancesSetting);
                interfaceRemainMap.put(settingToAssign.workerId, assignInfo);
            }

            // pairMap has an entry for every assigned worker, because each workerId came either
            // from a filtered pair or from findLeastLoaded over countMap.
            WorkerIdDataIdentifiedPair pair = pairMap.get(settingToAssign.workerId);
            pair.dataIdentity = pair.dataIdentity.merge(settingToAssign.dataIdentity);
        }

        // Reference comparison with the shared sentinel: a worker whose holding was never merged
        // still holds NULL_FOR_MERGE and is left out of pairs.
        Predicate<WorkerIdDataIdentifiedPair> predicate = new Predicate<WorkerIdDataIdentifiedPair>() {
            @Override
            public boolean apply(WorkerIdDataIdentifiedPair input) {
                return input.dataIdentity != DataIdentity.NULL_FOR_MERGE;
            }
        };
        pairs = Lists.newLinkedList(Iterables.filter(pairMap.values(), predicate));
        Iterator<WorkerServiceAssignInfo> iterator = interfaceRemainMap.values().iterator();
        // Each in entry gets its own clone of the request's sequence; when the request has none,
        // no sequence is set here.
        if (setting.sequence != null) {
            while (iterator.hasNext()) {
                WorkerServiceAssignInfo next = iterator.next();
                next.afterReassign.sequence = setting.sequence.clone();
            }
        }

        // ins map each worker to everything it now runs; outs map each previous worker to what it
        // keeps from the old layout.
        InstancesSettingAssignResult result = new InstancesSettingAssignResult();
        result.ins = Iterables.toArray(interfaceRemainMap.values(), WorkerServiceAssignInfo.class);
        result.outs = Iterables.toArray(removeMap.values(), WorkerServiceAssignInfo.class);
        return result;
    }

    @Override
    public synchronized InstancesSettingAssignResult reassign(WorkerId... workerIds) {
        // With no stored layout the call returns an empty result and leaves all state unchanged.
        if (CollectionUtils.isEmpty(dataSettings)) {
            return new InstancesSettingAssignResult();
        }
        // Compares the requested workers with those holding data: added workers only receive, and
        // removed workers lose all their settings.
        Set<WorkerId> toUpSet = Sets.newHashSet(workerIds);
        Set<WorkerId> existSet = Sets.newHashSet(Iterables.transform(pairs,
                new Function<WorkerIdDataIdentifiedPair, WorkerId>() {
                    @Override
                    public WorkerId apply(WorkerIdDataIdentifiedPair input) {
                        return input.workerId;
                    }
                }));
        Set<WorkerId> added = com.torrerio.services.util.CollectionUtils.subtract(toUpSet, existSet);
        Set<WorkerId> removed = com.torrerio.services.util.CollectionUtils.subtract(existSet, toUpSet);

        // mustUnassignSet collects workers that have given settings away, and these may not
        // receive. canUnassignSet collects workers that are new or have received settings, and
        // these may not give. This keeps every worker on one side of the moves.
        Set<WorkerId> mustUnassignSet = Sets.newHashSetWithExpectedSize(workerIds.length);
        Set<WorkerId> canUnassignSet = Sets.newHashSetWithExpectedSize(workerIds.length);
        canUnassignSet.addAll(added);

        Map<WorkerId, WorkerServiceCount> workerMap = Maps.newHashMapWithExpectedSize(workerIds.length);
        for (WorkerId workerId : workerIds) {
            WorkerServiceCount count = new WorkerServiceCount();
            count.workerId = workerId;
            workerMap.put(workerId, count);
        }

        // Separates orphans held by removed workers from the load of the remaining ones. A holder
        // that is not removed appears in pairs but is not in removed, so it is expected among
        // workerIds, and the map lookup relies on that.
        Iterator<DataIdentifiedSetting> iterator = dataSettings.iterator();
        List<DataIdentifiedSetting> counts = Lists.newLinkedList();
        while (iterator.hasNext()) {
            DataIdentifiedSetting setting = iterator.next();
            if (removed.contains(setting.workerId)) {
                counts.add(setting);
                continue;
            } else {
                WorkerServiceCount count = workerMap.get(setting.workerId);
                count.count += setting.instancesSetting.instanceNames.size();
            }
        }

        final Map<WorkerId, WorkerServiceAssignInfo> outMaps = Maps.newHashMap();
        Map<WorkerId, WorkerServiceAssignInfo> inMaps = Maps.newHashMap();
        WorkerServiceCount[] leastToMost = Iterables.toArray(workerMap.values(), WorkerServiceCount.class);
        // Orphans go one by one, in stored order, to the least loaded worker. Each is recorded as
        // incoming from its old worker, and the receiver is then barred from giving in the
        // balancing loop.
        for (DataIdentifiedSetting countSetting : counts) {
            WorkerServiceCount count = findLeastLoaded(leastToMost);
            addReassignSetting(inMaps, count.workerId, countSetting.workerId, countSetting.instancesSetting);
            countSetting.workerId = count.workerId;
            count.count += countSetting.instancesSetting.instanceNames.size();
            canUnassignSet.add(count.workerId);
        }

        // Sorts by count descending, so after each sort leastToMost runs from the heaviest worker
        // to the lightest despite its name.
        final Comparator<WorkerServiceCount> comparator = new Comparator<WorkerServiceCount>() {
            @Override
            public int compare(WorkerServiceCount o1, WorkerServiceCount o2) {
                return o2.count - o1.count;
            }
        };
        // Orders a worker's settings by instance count, largest first.
        final Comparator<DataIdentifiedSetting> identifiedSettingComparator = new Comparator<DataIdentifiedSetting>() {
            @Override
            public int compare(DataIdentifiedSetting o1, DataIdentifiedSetting o2) {
                return o2.instancesSetting.instanceNames.size() - o1.instancesSetting.instanceNames.size();
            }
        };

        // Balancing loop: the heaviest worker allowed to give is paired with the lightest allowed
        // to receive, and its largest setting smaller than their load gap moves. After one move
        // the loop re-sorts and starts over, ending when a full pass moves nothing. Example: giver
        // at 10 holding settings of 6 and 4, receiver at 2; the gap 8 exceeds 6, so the 6 moves,
        // leaving 4 and 8.
        boolean unAssigned = true;
        do {
            // 按服务数量降序排序
            unAssigned = true;
            Arrays.sort(leastToMost, comparator);
            for (int i = 0; i < leastToMost.length; i++) {
                final WorkerServiceCount least = leastToMost[i];
                if (canUnassignSet.contains(least.workerId)) {
                    continue;
                }
                WorkerServiceCount most = null;
                // Scans from the light end toward i for the first worker that has not given
                // anything; j > i keeps the receiver no heavier than the giver.
                for (int j = leastToMost.length - 1; j > i && most == null; j--) {
                    if (!mustUnassignSet.contains(leastToMost[j].workerId)) {
                        most = leastToMost[j];
                    }
                }
                if (most == null) {
                    continue;
                }
                List<DataIdentifiedSetting> identifiedSettings = Lists.newLinkedList(Iterables.filter(dataSettings,
                        new Predicate<DataIdentifiedSetting>() {

                            @Override
                            public boolean apply(DataIdentifiedSetting input) {
                                return input.workerId.equals(least.workerId);
                            }
                        }));
                // 服务从大到小排序
                Collections.sort(identifiedSettings, identifiedSettingComparator);
                for (DataIdentifiedSetting hand : identifiedSettings) {
                    // The test is strict, so a gap of 5 skips a setting of 5 and takes a smaller
                    // one. A moved setting lands on a worker that may no longer give, so it does
                    // not move again in this call.
                    if ((least.count - most.count > hand.instancesSetting.instanceNames.size())) {
                        hand.workerId = most.workerId;

                        mustUnassignSet.add(least.workerId);
                        canUnassignSet.add(most.workerId);
                        least.count -= hand.instancesSetting.instanceNames.size();
                        most.count += hand.instancesSetting.instanceNames.size();

                        // The move is logged twice: as outgoing under the giver and as incoming
                        // under the receiver, each naming the other worker.
                        addReassignSetting(outMaps, least.workerId, most.workerId, hand.instancesSetting);
                        addReassignSetting(inMaps, most.workerId, least.workerId, hand.instancesSetting);
                        unAssigned = false;
                        break;
                    }
                }
                if (!unAssigned) {
                    break;
                }
            }
        } while (!unAssigned);

        InstancesSettingAssignResult result = new InstancesSettingAssignResult();
        result.outs = Iterables.toArray(outMaps.values(), WorkerServiceAssignInfo.class);
        result.ins = Iterables.toArray(inMaps.values(), WorkerServiceAssignInfo.class);

        // Rebuilds afterReassign for each changed worker as the merge of all settings it now
        // holds, starting from the NullInstancesSettingForMerge instance. Merged settings leave
        // the working list, and the scan stops once that list is empty.
        Iterable<WorkerServiceAssignInfo> inOutIterable = Iterables.concat(outMaps.values(), inMaps.values());
        final List<DataIdentifiedSetting> toMergeSettings = Lists.newLinkedList(dataSettings);
        for (WorkerServiceAssignInfo inOut : inOutIterable) {
            inOut.afterReassign = NullInstancesSettingForMerge.INSTANCE;
            Iterator<DataIdentifiedSetting> toMergeIterator = toMergeSettings.iterator();
            while (toMergeIterator.hasNext()) {
                DataIdentifiedSetting toMergeSetting = toMergeIterator.next();
                if (inOut.workerId.equals(toMergeSetting.workerId)) {
                    inOut.afterReassign = inOut.afterReassign.merge(toMergeSetting.instancesSetting);
                    toMergeIterator.remove();
                }
            }
            inOut.afterReassign.sequence = CloneableUtil.clone(sequence);
            if (toMergeSettings.isEmpty()) {
                break;
            }
        }

        // 维护实例持有关系
        Map<WorkerId, WorkerIdDataIdentifiedPair> pairMap = Maps.newHashMap();
        // Rebuilds pairs from the final layout in the same way separate does, so the next call
        // sees the current holdings.
        for (WorkerId workerId : workerIds) {
            WorkerIdDataIdentifiedPair pair = new WorkerIdDataIdentifiedPair();
            pair.workerId = workerId.clone();
            pair.dataIdentity = DataIdentity.NULL_FOR_MERGE;
            pairMap.put(workerId, pair);
        }
        for (DataIdentifiedSetting setting : dataSettings) {
            WorkerIdDataIdentifiedPair pair = pairMap.get(setting.workerId);
            pair.dataIdentity = pair.dataIdentity.merge(setting.dataIdentity);
        }
        Predicate<WorkerIdDataIdentifiedPair> predicate = new Predicate<WorkerIdDataIdentifiedPair>() {
            @Override
            public boolean apply(WorkerIdDataIdentifiedPair input) {
                return input.dataIdentity != DataIdentity.NULL_FOR_MERGE;
            }
        };
        pairs = Lists.newLinkedList(Iterables.filter(pairMap.values(), predicate));
        return result;
    }

    /**
     * Returns a clone of the setting's sequence, or null when the setting or its sequence is null.
     */
    private Sequence getSequenceCopy(InstancesSetting setting) {
        return setting != null && setting.sequence != null ? setting.sequence.clone() : null;
    }

    /**
     * Records in maps, under workerId, that sub moves between it and reassignWorkerId. It finds or
     * creates the worker's info with an empty reassignSettings list, then finds or creates the
     * AssignSetting whose relatedWorkerId equals reassignWorkerId and merges sub into it. Several
     * moves between the same two workers therefore collect in one entry.
     */
    private void addReassignSetting(Map<WorkerId, WorkerServiceAssignInfo> maps, WorkerId workerId,
                                    final WorkerId reassignWorkerId, InstancesSetting sub) {
        WorkerServiceAssignInfo workerAssignInfo = maps.get(workerId);
        if (workerAssignInfo == null) {
            workerAssignInfo = new WorkerServiceAssignInfo();
            workerAssignInfo.workerId = workerId.clone();
            workerAssignInfo.reassignSettings = Lists.newLinkedList();
            maps.put(workerId, workerAssignInfo);
        }
        AssignSetting assignSetting = Iterables.find(workerAssignInfo.reassignSettings,
                new Predicate<AssignSetting>() {
                    @Override
                    public boolean apply(AssignSetting input) {
                        return reassignWorkerId.equals(input.relatedWorkerId);
                    }
                }, null);
        if (assignSetting == null) {
            assignSetting = new AssignSetting();
            workerAssignInfo.reassignSettings.add(assignSetting);
            assignSetting.relatedWorkerId = reassignWorkerId.clone();
            assignSetting.instancesSetting = sub.clone();
        }

        assignSetting.instancesSetting = assignSetting.instancesSetting.merge(sub);
    }

    /**
     * Linear scan for the lowest count, starting from the NULL_FOR_GET_MIN sentinel; the strict <
     * keeps the earliest of equal counts, so ties go to the worker that comes first in the array.
     */
    private WorkerServiceCount findLeastLoaded(WorkerServiceCount[] hostServiceCounts) {
        WorkerServiceCount minCount = WorkerServiceCount.NULL_FOR_GET_MIN;
        for (int i = 0; i < hostServiceCounts.length; i++) {
            if (hostServiceCounts[i].count < minCount.count) {
                minCount = hostServiceCounts[i];
            }
        }
        return minCount;
    }

    /**
     * Removes and returns the setting with the most instance names. The first of equal maxima
     * wins, and max starts at -1 so a setting with no names is still picked. The list must not be
     * empty, or remove(-1) throws.
     */
    private DataIdentifiedSetting removeLargestSetting(List<DataIdentifiedSetting> noAssignSettings) {
        int max = -1;
        int maxIndex = -1;
        for (int i = 0; i < noAssignSettings.size(); i++) {
            DataIdentifiedSetting setting = noAssignSettings.get(i);
            if (setting.instancesSetting.instanceNames.size() > max) {
                max = setting.instancesSetting.instanceNames.size();
                maxIndex = i;
            }
        }
        return noAssignSettings.remove(maxIndex);
    }

    // 通过实例构建相同数据验证
    private DataIdentity buildDataIdentity(InstancesSetting setting) {
        DataIdentity dataIdentity = new DataIdentity();
        // Each provider adds its published data path as a File when PublishedDataUtil finds one,
        // otherwise its name, so parts whose providers use the same path share an identity
        // element.
        for (ProviderSetting providerSetting : setting.providerSettings.toList()) {
            String path = PublishedDataUtil.get(providerSetting.config);
            if (path != null) {
                dataIdentity.add(new File(path));
            } else {
                dataIdentity.add(providerSetting.name);
            }
        }
        return dataIdentity;
    }

}
