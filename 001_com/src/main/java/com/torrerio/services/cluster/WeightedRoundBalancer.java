package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.List;

/**
 * 加权轮询算法：每轮降低当前权重阈值，依次选择权重不小于该阈值的服务。
 */
public class WeightedRoundBalancer extends AbstractBalancer {

	//当前选中服务的下标
	private int currentIndex = -1;
	// 当前权重阈值
	private double currentWeight = 0.0;

	/**
	 * 选择服务
	 * @param serviceInfos 均衡服务列表信息
	 * @param type 服务类型
	 * @param info service-type
	 * @return 选择的服务详细信息
	 */
	@Override
	public ServiceInfo getMinLoadService(List<ServiceInfo> serviceInfos, String type, String info) {
		List<ServiceInfo> normalList = getMatchedServices(serviceInfos, type, info);
		ServiceInfo result = null;
		if (normalList.size() > 0) {
			// 轮询
			while (true) {
				// When the index wraps to 0, the threshold drops by one step. Once it reaches 0 or
				// less it resets to the maximum weight among services with load greater than 0.
				currentIndex = (currentIndex + 1) % normalList.size();  //移至下一服务
				if (currentIndex == 0) {  //降低权重阈值
					currentWeight =  currentWeight - gcdOfWeights(normalList);
					if (currentWeight <= 0.0) {
						currentWeight = getMaxWeight(normalList);
						// If no service has both a positive weight and a positive load, the
						// maximum stays 0 and the method returns null.
						if (Math.abs(currentWeight) < 0.001) { //无可用服务
							break;
						}
					}
				}

				ServiceInfo item = normalList.get(currentIndex);
				if (item.weight >= currentWeight) { //找到符合条件的
					result = item;
					break;
				}
			}
		}
		return result;
	}

	//获取最大可用权重
	private double getMaxWeight(List<ServiceInfo> services) {
		double maxWeight = 0.0;
		for (ServiceInfo item : services) {
			if ( (item.weight > maxWeight) && (item.load > 0)) {
				maxWeight = item.weight;
			}
		}
		return maxWeight;
	}

	//获取每轮权重阈值的递减步长
	private int gcdOfWeights(List<ServiceInfo> services) {
		// The divisor loop only ends once some rounded weight is not divisible, and then 1 is
		// always returned, so the step is always 1. A list where every rounded weight is 0 skips
		// the loop.
		int theGcd = 1;
		int divisor = theGcd;
		boolean isCommonDivisor = false;
		for (ServiceInfo item : services) {
			if (Math.round(item.weight) != 0) {
				isCommonDivisor = true;
			}
		}

		while (isCommonDivisor) {
			divisor++;
			for (ServiceInfo item : services) {
				if (Math.round(item.weight) % divisor != 0) {
					isCommonDivisor = false;
					break;
				}
			}
		}
		return theGcd;
	}
}
