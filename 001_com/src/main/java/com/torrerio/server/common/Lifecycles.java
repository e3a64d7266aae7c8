/*
 * Combines several Lifecycle components into one and calls them in a configurable order. The
 * setters copy the arrays they get, and prepare() fills in any empty order. start() and stop()
 * each rearrange the components by their order and call the matching method on the Lifecycle built
 * from them, so prepare() must run first unless both orders were set.
 */
package com.torrerio.server.common;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.services.util.MethodInvokingHelper;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 实现了Lifecycle接口，用于把实现了该接口的多个组件合并为一个。该类可以指定start(),stop()调用的顺序。
 *
 */
public class Lifecycles implements Lifecycle {
	private Lifecycle[] objects;
	private int[] startOrder;
	private int[] stopOrder;

	@Override
	public void start() {
		buildOrderedProxy(startOrder).start();
	}

	/**
	 * order[i] is the index into objects of the i-th component to call, so order needs at least
	 * objects.length entries, each in range.
	 */
	private Lifecycle buildOrderedProxy(int[] order) {
		Lifecycle[] objs = new Lifecycle[objects.length];
		for (int i = 0; i < objs.length; i++) {
			objs[i] = objects[order[i]];
		}
		return MethodInvokingHelper.multiInvoke(objs, Lifecycle.class);
	}

	@Override
	public void stop() {
		buildOrderedProxy(stopOrder).stop();
	}

	/**
	 * 设定所有的Lifecycle对象。
	 *
	 */
	public void setObjects(Lifecycle[] objects) {
		this.objects = Arrays.copyOf(objects, objects.length);
	}

	public void setStartOrder(int[] startOrder) {
		this.startOrder = ArrayUtils.clone(startOrder);
	}

	public void setStopOrder(int[] stopOrder) {
		this.stopOrder = ArrayUtils.clone(stopOrder);
	}

	public void prepare() {
		if (ArrayUtils.isEmpty(startOrder)) {
			// With three objects and no orders set, startOrder becomes {0, 1, 2} and stopOrder its
			// reverse {2, 1, 0}.
			startOrder = new int[objects.length];
			for (int i = 0; i < startOrder.length; i++) {
				startOrder[i] = i;
			}
		}
		if (ArrayUtils.isEmpty(stopOrder)) {
			stopOrder = ArrayUtils.clone(startOrder);
			ArrayUtils.reverse(stopOrder);
		}
	}
}
