/*
 * Wraps a worker identifier string; equality and hashing depend only on that string, null-safe, so
 * two ids that both hold null are equal and hash to 0.
 */
package com.torrerio.server.commontypes;

import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.Cloneable;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class WorkerId implements Cloneable<WorkerId>, Serializable {
	private static final long serialVersionUID = -3409581301636314391L;
	private String id;

	public WorkerId() {
		super();
	}

	public WorkerId(String id) {
		super();
		this.id = id;
	}

	public String toExternalForm() {
		// Returns the raw string, which may be null.
		return this.id;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		return obj instanceof WorkerId && StringUtils.equals(((WorkerId) obj).id, this.id);
	}

	@Override
	public int hashCode() {
		return this.id == null ? 0 : this.id.hashCode();
	}

	@Override
	public WorkerId clone() {
		try {
			return ClassUtils.transform(super.clone());
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	@Override
	public String toString() {
		// Falls back to Object's default form when the id is null or empty, so the printed text is
		// never empty.
		return StringUtils.isEmpty(id) ? super.toString() : id;
	}

	public static WorkerId parse(String id) {
		// Does no validation; it is the same as calling the constructor.
		return new WorkerId(id);
	}
}
