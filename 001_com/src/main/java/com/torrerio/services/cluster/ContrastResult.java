/*
 * Caches, per service key, the two conflicting groups of service results found by a cross-cluster
 * consistency check, plus a counter used only by dynamic checks. updateContrastResults stores
 * copied arrays under the key. Static callers drop an entry directly, while dynamic callers call
 * deleteDynamicContrastResult repeatedly and the entry goes only after its counter reaches ten.
 * Reads return copies of every stored entry. Every method except destroy synchronizes on
 * contrastInfos, which also guards dynamicCounts.
 */
package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.ControversialInfo;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.util.IterableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 多集群中同能力服务对比结果
 */
public class ContrastResult {
	//服务标识对应的一致性验证次数,若为动态一致性验证的结果，每个服务标识不一致时，累加1，一致时置0，最大无变化值为10，超过认为结果不存在
	private Map<String, Integer> dynamicCounts = new HashMap<String, Integer>();
	//服务标识对应的能力结果一致性验证结果，静态时在服务变化或者出现不一致时清除，动态时认为多次运行结果不一致时清除
	private Map<String, ControversialInfo> contrastInfos = new HashMap<String, ControversialInfo>();

	/**
	 * Builds a fresh list under the lock, filled with copy() of each stored value rather than the
	 * cached objects.
	 */
	public List<ControversialInfo> getControversialInfos(){
		synchronized (contrastInfos){
			final List<ControversialInfo> result = new ArrayList<ControversialInfo>();
			IterableUtil.Visitor<Map.Entry<String, ControversialInfo>> visitor = new IterableUtil.Visitor<Map.Entry<String, ControversialInfo>>() {
				@Override
				public boolean visit(Map.Entry<String, ControversialInfo> entry) {
					result.add(entry.getValue().copy());
					return false;
				}
			};
			IterableUtil.iterate(contrastInfos.entrySet(), visitor);
			return result;
		}
	}

	/**
	 * 操作结果验证的结果集list
	 * @param digest     服务标识
	 * @param firstContrastResults 待保存的服务 结果对比不一致信息
	 * @param secondContrastResults   待保存的服务 结果对比不一致信息
	 * @param isDynamic 是否为动态一致性验证
	 */
	public void updateContrastResults(String digest, List<ServiceInfo> firstContrastResults, List<ServiceInfo> secondContrastResults, boolean isDynamic){
		synchronized (contrastInfos) {
			// Nothing is stored unless the key is non-empty and both groups hold at least one
			// service; an entry already under the key is replaced.
			if (StringUtils.isNotEmpty(digest) && firstContrastResults != null && secondContrastResults != null && firstContrastResults.size() > 0 && secondContrastResults.size() > 0) {
				ControversialInfo controversialInfo = new ControversialInfo();
				controversialInfo.id = digest;
				int length = firstContrastResults.size();
				controversialInfo.firstResults = new ServiceInfo[length];
				for (int i = 0; i < length; i++) {
					controversialInfo.firstResults[i] = firstContrastResults.get(i).copy();
				}
				int secondLength = secondContrastResults.size();
				controversialInfo.secondResults = new ServiceInfo[secondLength];
				for (int i = 0; i < secondLength; i++) {
					controversialInfo.secondResults[i] = secondContrastResults.get(i).copy();
				}
				// A dynamic store restarts the counter at 0; a static store leaves any counter for
				// the key as it was.
				if (isDynamic) {
					dynamicCounts.put(digest, 0);
				}
				contrastInfos.put(digest, controversialInfo);
			}
		}
	}

	/**
	 * 静态一致性服务变化或者验证结果一致时调用此方法清除服务结果
	 * @param digest 服务标识
	 */
	public void deleteStaticContrastResult(String digest){
		if (StringUtils.isNotEmpty(digest)) {
			synchronized(contrastInfos) {
				if (contrastInfos.containsKey(digest)) {
					contrastInfos.remove(digest);
				}
			}
		}
	}

	/**
	 * 动态结果验证时，多次结果不一致时调用此方法以清除服务内容
	 * @param digest 服务标识
	 */
	public void deleteDynamicContrastResult(String digest){
		if (StringUtils.isNotEmpty(digest)) {
			synchronized(contrastInfos){
				ControversialInfo controversialInfo = contrastInfos.get(digest);
				if (controversialInfo != null) {
					// Counting applies only to keys with a stored entry; a key without a counter,
					// such as one stored statically, starts at 1.
					if (!dynamicCounts.containsKey(digest)) {
						dynamicCounts.put(digest, 1);
					} else {
						int t = dynamicCounts.get(digest);
						// Example: after a dynamic store sets 0, ten calls raise it to 10, and the
						// eleventh removes both the entry and its counter.
						if (t < 10) {
							dynamicCounts.put(digest, t + 1);
						} else {
							contrastInfos.remove(digest);
							dynamicCounts.remove(digest);
						}
					}
				}
			}
		}

	}

	public void destroy(){
		contrastInfos.clear();
		dynamicCounts.clear();
	}

}
