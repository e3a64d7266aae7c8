/*
 * Orders strings naturally, with null sorting before any non-null string and two nulls comparing
 * equal. One shared instance serves as the comparator.
 */
package com.torrerio.services.util;

import java.util.Comparator;

public class NullSupportStringComparator implements Comparator<String> {
	private static NullSupportStringComparator instance = new NullSupportStringComparator();
	
	private NullSupportStringComparator() {}
	
	public static NullSupportStringComparator getInstance() {
		return instance;
	}
	
	@Override
	public int compare(String s1, String s2) {
		return doCompare(s1, s2);
	}
	
	public static int doCompare(String s1, String s2){
	    try {
            // Null cases are detected by catching the NullPointerException from compareTo. For
            // example, (null, "a") gives -1, ("a", null) gives 1, and (null, null) gives 0.
            return s1.compareTo(s2);
        } catch (NullPointerException e) {
            // s1 为null时
            if (s1 == null) {
                return (s2 == null ? 0: -1);
            } else {
                // s1 不为null，而s2为null
                return 1;
            }
        }
	}
}
