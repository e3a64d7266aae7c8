/*
 * Orders TaskEntity objects by creation time, newest first. If either argument is null, the pair
 * is treated as equal.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

import com.torrerio.geoprocessor.persistence.TaskEntity;

import java.io.Serializable;
import java.util.Comparator;

public class TaskComparator  implements Serializable,Comparator{

	/**
	 * 按创建时间先后降序排列
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Object first, Object second) {
		if(first==null||second==null)
		{
			return 0;
		}
		TaskEntity entity1 = (TaskEntity)first;
		TaskEntity entity2 = (TaskEntity)second;

		CustomDateFormatUtil formt = new CustomDateFormatUtil();
		String createTime1 = formt.dateFormat(1,entity1.getCreateTime());
		String createTime2 = formt.dateFormat(1,entity2.getCreateTime());
		// Both formatted times must be all digits for parseLong to succeed. The larger value
		// returns -1 and so sorts first.
		Long t1 = Long.parseLong(createTime1);
		Long t2 = Long.parseLong(createTime2);
		if(t1>t2)
		{
			return -1;
		}else if(t1.equals(t2))
		{
			return 0;
		}else
		{
			return 1;
		}

	}

}
