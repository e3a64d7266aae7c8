/*
 * Runs one static consistency pass for a service item against the reachable items of the cluster,
 * grouping entries by addition and counting how many report each digest. Per addition, a tie
 * between digests is stored in ContrastResult as a disputed pair of service groups; a clear
 * majority makes every minority-digest service a suspect, returned to the caller, and clears the
 * stored entry; a single digest needs no action. Keys have the form type + protocol + addition.
 * With no reachable items, entries for all of the checked item's additions are cleared.
 */
package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.ClusteredServiceItem;
import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 静态对比,按 addition 统计各 digest 的出现次数然后对比，有三种情况
 * 1. 各 digest 出现次数相同时，记录两组结果的不一致信息
 * 2. 各 digest 出现次数不同时，清除对应标识结果并返回出现次数较少的服务作为异常服务
 * 3. 其他情况时，清除对应标识结果
 */
public class StaticCheck {

    private ResultContrastUtils utils;

    public StaticCheck(){
        this.utils = new ResultContrastUtils();
    }

    /**
     * 静态一致性相关主函数
     * @param contrastResult 一致性比较结果缓存
     * @param normalServices  心跳探测能正常访问到的服务
     * @param toBeChecked  待验证的指定服务标识服务
     * @return 待排除的异常服务
     */
    public List<ServiceInfo> execute(ContrastResult contrastResult, List<ClusteredServiceItem> normalServices, ClusteredServiceItem toBeChecked){

        // Null inputs give an empty modifiable list, never null.
        if(toBeChecked != null && normalServices != null){
            return checkStaticContrast(contrastResult, normalServices, toBeChecked);
        }
        return new ArrayList<ServiceInfo>();
    }

    /**
     * 静态结果一致性验证核心方法，按 additions 与 digests 进行一致性验证
     * @param normalServices  注册到心跳探测的能正常访问到的服务
     * @param toBeChecked  待检测服务
     * @return  可能为异常的服务组
     */
    private List<ServiceInfo> checkStaticContrast(ContrastResult result, List<ClusteredServiceItem> normalServices, ClusteredServiceItem toBeChecked){
        List<ServiceInfo> abandonServices = new ArrayList<ServiceInfo>();
        //1、待检测项目数据检查
        if(toBeChecked.additions == null || toBeChecked.digests == null){
            // Without additions or digests nothing can be counted and the cache is left untouched.
            return abandonServices;
        }

        //2、服务为零的情况下清除相关的制定一致性验证结果
        if(normalServices.size() == 0){
            // Same type + protocol + addition shape as the keys built from matched services below,
            // so these deletes reach entries stored by earlier passes.
            String key = toBeChecked.type + toBeChecked.protocol;
            for(int i = 0; i < toBeChecked.additions.length; i++){
                result.deleteStaticContrastResult(key + toBeChecked.additions[i]);
            }
            return abandonServices;
        }

        //3、按addition统计各digest出现次数
        Map<String, Map<String, Integer>> countMap = countDigestsByAddition(normalServices, toBeChecked);

        //4、提取结果
        for(Map.Entry<String, Map<String, Integer>> entry : countMap.entrySet()){
            String serviceName = entry.getKey();
            Map<String, Integer> serviceCountInfos = entry.getValue();
            // Each count map is seeded with one digest, so Collections.max and min never see an
            // empty collection.
            int max = Collections.max(serviceCountInfos.values());
            int min = Collections.min(serviceCountInfos.values());

            if(serviceCountInfos.size() == 1){      //只有一个结果，不需进行验证
                continue;
            }

            List<String> maxServices = new ArrayList<String>();
            List<String> minServices = new ArrayList<String>();
            List<String> inconsistentServices = new ArrayList<String>();
            List<String> allServices = new ArrayList<String>();
            // Example: the checked item and two reachable items report addition A with d1, d1, d2,
            // giving {d1:2, d2:1}; max is 2, min is 1, and d2 is suspect.
            for(Map.Entry<String, Integer> countInfo : serviceCountInfos.entrySet()){
                //各结果出现次数相同时，取第一个结果与其余结果进行对比
                if(max == min){
                    if(maxServices.size() == 0){
                        maxServices.add(serviceName + "_" + countInfo.getKey());
                    }else{
                        minServices.add(serviceName + "_" + countInfo.getKey());
                    }
                }else if (countInfo.getValue() != max){
                    // With unequal counts every digest below the maximum is suspect, and digests
                    // sharing the maximum are not: {d1:2, d2:2, d3:1} marks only d3.
                    inconsistentServices.add(serviceName + "_" + countInfo.getKey());
                }
                allServices.add(serviceName + "_" + countInfo.getKey());
            }
            // Both groups collect services from the checked item and every reachable item;
            // containsMinName decides which group is stored first, and the entry is stored as
            // static.
            if(maxServices.size() > 0 && minServices.size() > 0){
                List<ServiceInfo> first = new ArrayList<ServiceInfo>();
                List<ServiceInfo> second = new ArrayList<ServiceInfo>();
                collectMatchedServices(toBeChecked, maxServices, first);
                for (ClusteredServiceItem item : normalServices) {
                    collectMatchedServices(item, maxServices, first);
                }
                collectMatchedServices(toBeChecked, minServices, second);
                for (ClusteredServiceItem item : normalServices) {
                    collectMatchedServices(item, minServices, second);
                }
                String key = getTypeProtocolKey(first) + serviceName;
                if(utils.containsMinName(first, second)) {
                    result.updateContrastResults(key, first, second, false);
                }else{
                    result.updateContrastResults(key, second, first, false);
                }
            }else if(inconsistentServices.size() > 0){
                // A majority now exists, so suspects are returned for exclusion and any stored
                // dispute for this key is removed.
                List<ServiceInfo> minServiceList = new ArrayList<ServiceInfo>();
                collectMatchedServices(toBeChecked, inconsistentServices, minServiceList);
                for (ClusteredServiceItem item : normalServices) {
                    collectMatchedServices(item, inconsistentServices, minServiceList);
                }
                String key = getTypeProtocolKey(minServiceList) + serviceName;
                result.deleteStaticContrastResult(key);
                abandonServices.addAll(minServiceList);
            }else{
                List<ServiceInfo> service = new ArrayList<ServiceInfo>();
                collectMatchedServices(toBeChecked, allServices, service);
                for (ClusteredServiceItem item : normalServices) {
                    collectMatchedServices(item, allServices, service);
                }
                String key = getTypeProtocolKey(service) + serviceName;
                result.deleteStaticContrastResult(key);
            }
        }
        return abandonServices;
    }

    /**
     * An empty list gives null, which the callers' string concatenation turns into a key starting
     * with "null".
     */
    private String getTypeProtocolKey(List<ServiceInfo> service) {
        String serviceType = null;
        if(service.size() > 0) {
            serviceType = service.get(0).type + service.get(0).protocol;
        }
        return serviceType;
    }


    /**
     * 按addition统计各digest的出现次数
     * @param normalServices 心跳探测能正常访问到的服务
     * @param toBeChecked  待验证的服务
     * @return <additions, Map(digests, count)>
     */
    private Map<String, Map<String, Integer>> countDigestsByAddition(List<ClusteredServiceItem> normalServices, ClusteredServiceItem toBeChecked){
        // The result maps each addition to a map from digest to the number of entries, over the
        // checked item and every reachable item, that pair the addition with that digest.
        Map<String, Map<String, Integer>> countMap = new HashMap<String, Map<String, Integer>>();
        List<ClusteredServiceItem> allServices = new ArrayList<ClusteredServiceItem>();
        ClusteredServiceItem compareItem = mergeItems(normalServices, toBeChecked);

        allServices.add(toBeChecked);
        allServices.addAll(normalServices);

        // Counting stops at the first merged entry whose digest is empty or null, so no later
        // addition is counted.
        for(int i = 0; i < compareItem.additions.length && StringUtils.isNotEmpty(compareItem.digests[i]); i++){
            Map<String, Integer> countInfo = new HashMap<String, Integer>();
            // The seed at 0 keeps the map non-empty; the scan then adds one per matching pair, the
            // checked item included.
            countInfo.put(compareItem.digests[i], 0);
            for(ClusteredServiceItem item : allServices){
                for(int k = 0; k < item.additions.length; k++){
                    if(compareItem.additions[i].equals(item.additions[k])){
                        if(countInfo.containsKey(item.digests[k])){
                            int count = countInfo.get(item.digests[k]);
                            count++;
                            countInfo.put(item.digests[k], count);
                        }else{
                            countInfo.put(item.digests[k], 1);
                        }
                    }
                }
            }
            // Several merged entries can share an addition; each recounts that addition and the
            // last put wins.
            countMap.put(compareItem.additions[i], countInfo);
        }
        return countMap;
    }

    /**
     * 合并各服务的 additions 与 digests
     * @param normalServices  心跳探测能正常访问到的服务
     * @param toBeChecked  待验证的服务
     * @return < additions, digests>
     */
    ClusteredServiceItem mergeItems(List<ClusteredServiceItem> normalServices, ClusteredServiceItem toBeChecked){
        // Merging starts from the copy of the checked item, then each reachable item in list
        // order; the copy then receives the merged arrays.
        ClusteredServiceItem resultItem = new ClusteredServiceItem(toBeChecked);
        List<String> addition = new ArrayList<String>();
        List<String> digests = new ArrayList<String>();
        mergeAdditionsAndDigests(addition, digests, resultItem);
        for(ClusteredServiceItem item : normalServices){
            mergeAdditionsAndDigests(addition, digests, item);
        }
        resultItem.additions = addition.toArray(new String[addition.size()]);
        resultItem.digests = digests.toArray(new String[digests.size()]);
        return resultItem;
    }

    private void mergeAdditionsAndDigests(List<String> addition, List<String> digests, ClusteredServiceItem item){
        for(int i = 0; i < item.additions.length; i++){
            // A pair is added when its addition is new or its digest differs from the entry
            // indexOf finds, which is the newest since pairs go to the front. Example: d1, d2, d1
            // for addition A give A:d1, A:d2, A:d1.
            if(!addition.contains(item.additions[i]) ||
                    !digests.get(addition.indexOf(item.additions[i])).equals(item.digests[i])){
                addition.add(0, item.additions[i]);           //新的addition与digest插入到列表首部
                digests.add(0, item.digests[i]);
            }
        }
    }

    private void collectMatchedServices(ClusteredServiceItem item,
                                                List<String> issuedServiceInfos,
                                                List<ServiceInfo> matchedServices) {
        for(int i = 0; i < item.additions.length; i++){
            // The addition + "_" + digest form matches the strings checkStaticContrast builds from
            // the count maps.
            String tempServiceInfo = item.additions[i] + "_" + item.digests[i];
            if(issuedServiceInfos.contains(tempServiceInfo)){
                // Each match yields a new ServiceInfo named serverId_name and marked valid;
                // List.contains filters repeats by ServiceInfo's equals.
                ServiceInfo serviceInfo = new ServiceInfo(item);
                serviceInfo.name = item.serverId + "_" + serviceInfo.name;
                serviceInfo.isValid = true;
                if(!matchedServices.contains(serviceInfo)){
                    matchedServices.add(serviceInfo);
                }
            }
        }
    }

}
