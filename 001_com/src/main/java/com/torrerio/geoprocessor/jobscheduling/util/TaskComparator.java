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
	public int compare(Object arg0, Object arg1) {
		// A null on either side is treated as equal to anything, which breaks consistent ordering.
		if(arg0==null||arg1==null)
		{
			return 0;
		}
		TaskEntity entity1 = (TaskEntity)arg0;
		TaskEntity entity2 = (TaskEntity)arg1;

		CustomDateFormatUtil formt = new CustomDateFormatUtil();
		String createTime1 = formt.dateFormat(1,entity1.getCreateTime());
		String createTime2 = formt.dateFormat(1,entity2.getCreateTime());
		Long t1 = Long.parseLong(createTime1);
		Long t2 = Long.parseLong(createTime2);
		// A newer time sorts first, e.g. 20240102 comes before 20240101.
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
