/*
 * Produces comparable sequence values that order by a time and then by a counter. newInstance is
 * the only way to create one, and it gives every instance the same time, fixed when the class
 * loads, plus the next value of a shared counter, so instances made in one run sort in creation
 * order. equals and hashCode use the same two fields as compareTo.
 */
package com.torrerio.server.commontypes;

import com.torrerio.services.util.Cloneable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Sequence implements Cloneable<Sequence>, Serializable, Comparable<Sequence> {

	/**
	 * Fixed once at class initialization; it separates runs, not instances.
	 */
	private static final Date DATE = Calendar.getInstance().getTime();
	private static final AtomicLong COUNT = new AtomicLong(0L);
	
	private static final long serialVersionUID = 2053763322802776862L;

	private Date time;
	private long index;

	private Sequence() {
	}

	@Override
	public int compareTo(Sequence o) {
		// Any instance sorts after null.
		if (o == null) {
			return 1;
		}
		int compareTo = time.compareTo(o.time);
		if (compareTo == 0) {
			// Compares the indexes directly rather than subtracting them, so large counts cannot
			// overflow; for example, indexes 1 and 2 give -1.
			return this.index > o.index ? 1 : (this.index == o.index ? 0 : -1);
		}
		return compareTo;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		return obj instanceof Sequence && compareTo((Sequence) obj) == 0;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(time).append(index).toHashCode();
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	@Override
	public Sequence clone() {
		try {
			return (Sequence) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public static Sequence newInstance() {
		Sequence instance = new Sequence();
		instance.time = DATE;
		instance.index = COUNT.incrementAndGet();
		return instance;
	}
}
