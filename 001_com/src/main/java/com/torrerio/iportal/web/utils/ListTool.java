/*
 * Static helpers for removing duplicates from lists, checking set membership, copying JSON into
 * maps, and replacing or deleting files resolved against the application path.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.restlet.data.Status;

public final class ListTool {

	/**
	 * 去掉类型为T list集合中的重复数据，数据的比较调用T的equal()方法比较
	 * 
	 * @param list
	 */
	public static <T> void distinctListSelf(List<T> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		// Scans from the end and compares each element with the earlier ones. List.remove(Object)
		// drops the first equal element, so for [x, y, x] the result is [y, x].
		for (int i = list.size() - 1; i >= 0; i--) {
			T a = list.get(i);
			for (int j = 0; j < i; j++) {
				T b = list.get(j);
				if (a.equals(b)) {
					list.remove(a);
					break;
				}
			}
		}
	}

	public static <T> List<T> distinctList(List<T> list) {
		if (list == null) {
			return null;
		}
		// Works on a copy, so the caller's list is left unchanged.
		List<T> result = new ArrayList<T>();
		result.addAll(list);
		distinctListSelf(result);
		return result;
	}

	public static Boolean checkSetInList(Set<String> sourceSet,
			List<String> targetList) {
		// An empty sourceSet returns true.
		for (String e : sourceSet) {
			if (!targetList.contains(e)) {
				return false;
			}
		}
		return true;
	}

	public static Map<String, Object> buildMap(String jsonStr) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		// Copies only the top-level entries; nested values stay fastjson objects.
		JSONObject jsonObject = (JSONObject) JSONObject.parse(jsonStr);
		Set<Map.Entry<String, Object>> set = jsonObject.entrySet();
		Iterator<Map.Entry<String, Object>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			retMap.put(entry.getKey(), entry.getValue());
		}
		return retMap;
	}

	public static void replaceFile(String sourceFile) {
		// Removes every "_new": "conf/a_new.xml" targets "conf/a.xml".
		String destFile = sourceFile.replace("_new", "");

		File desFile = new File(destFile);
		if (!desFile.isAbsolute()) {
			desFile = new File(Tool.getApplicationPath(destFile));
		}

		if (desFile.isDirectory()) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					"toFile parameter should be a file.");
		}

		// An existing target is deleted before the rename.
		if (desFile.exists()) {
			desFile.delete();
		}
		File srcfile = new File(Tool.getApplicationPath(sourceFile));
		srcfile.renameTo(new File(Tool.getApplicationPath(destFile)));
	}

	/**
	 * Relative paths resolve against the application path; directories raise a 400 HttpException,
	 * and a missing file does nothing.
	 */
	public static void deleteFile(String toFile) {
		File desFile = new File(toFile);
		if (!desFile.isAbsolute()) {
			desFile = new File(Tool.getApplicationPath(toFile));
		}

		if (desFile.isDirectory()) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					"toFile parameter should be a file.");
		}

		if (desFile.exists()) {
			desFile.delete();
		}
	}
}
