/*
 * Member subclass that also carries a list of worker process infos. Its copy constructor, clone,
 * equals and hashCode each build on the parent's behaviour and add that list.
 */
package com.torrerio.server.commontypes;

import com.torrerio.services.components.commontypes.Member;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 管理界面用的服务管家管理成员类，有多个工作进程。
 */
public class MultiWorkerMember extends Member {
	private static final long serialVersionUID = -3176930908773996390L;

	/**
	 * 工作进程信息列表。
	 */
	public List<WorkerInfo> workers;

	/**
	 * 无参构造函数。
	 */
	public MultiWorkerMember() {
		super();
	}

	/**
	 * 通过复制已有对象构造。
	 * 
	 * @param memberEx
	 *            原MultiWorkerMember对象。
	 */
	public MultiWorkerMember(MultiWorkerMember memberEx) {
		// A null workers list stays null. Otherwise a new list holds the same WorkerInfo objects,
		// so adding or removing entries on one list leaves the other alone, while the elements are
		// shared.
		super(memberEx);
		if (memberEx.workers != null) {
			this.workers = new ArrayList<WorkerInfo>();
			this.workers.addAll(memberEx.workers);
		}
	}

	/**
	 * 克隆服务管家信息，复制对象的值然后返回。
	 * 
	 * @return 新的MultiWorkerMember对象。
	 */
	@Override
	public MultiWorkerMember clone() {
		// Uses the copy constructor rather than super.clone, so the workers list is a new list.
		return new MultiWorkerMember(this);
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if (obj instanceof MultiWorkerMember) {
			MultiWorkerMember memberEx = (MultiWorkerMember) obj;
			EqualsBuilder b = new EqualsBuilder();
			// The parent's result is folded in first, so inherited fields must match as well.
			b.appendSuper(super.equals(obj));
			b.append(this.workers, memberEx.workers);
			ret = b.isEquals();
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Both constants are odd, as HashCodeBuilder requires. Workers are appended in list order,
		// so the hash depends on order just as List equality does.
		HashCodeBuilder hc = new HashCodeBuilder(113, 115);
		hc.appendSuper(super.hashCode());
		if (this.workers != null) {
			for (WorkerInfo worker : this.workers) {
				hc.append(worker);
			}
		}
		return hc.toHashCode();
	}
}
