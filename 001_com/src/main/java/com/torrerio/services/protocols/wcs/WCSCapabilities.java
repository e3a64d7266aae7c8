/*
 * Gathers a ServiceIdentification, a ServiceProvider and a list of CoverageSummary entries. The
 * copy constructor copies each part through its own copy constructor and builds a new summary list
 * of copied summaries in the same order. The equals and hashCode methods walk the same three
 * fields. Equality therefore rests on the nested types' equals and on summary order.
 */
package com.torrerio.services.protocols.wcs;

import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.ogc.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WCSCapabilities {
	public ServiceIdentification serviceIdentification;
	public ServiceProvider serviceProvider;
	public List<CoverageSummary> coverageSummaryList;

	public WCSCapabilities() {
	}

	public WCSCapabilities(WCSCapabilities other) {
		if (other == null) {
			throw new IllegalArgumentException();
		}

		// A null part in the source is left null in the copy; an empty summary list stays an empty
		// list rather than becoming null.
		if (other.serviceIdentification != null) {
			serviceIdentification = new ServiceIdentification(other.serviceIdentification);
		}

		if (other.serviceProvider != null) {
			serviceProvider = new ServiceProvider(other.serviceProvider);
		}

		if (other.coverageSummaryList != null) {
			coverageSummaryList = new ArrayList<CoverageSummary>();
			for (final CoverageSummary v : other.coverageSummaryList) {
				coverageSummaryList.add(new CoverageSummary(v));
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		return o == this || equalsSuper(o) && equalsFields(o);
	}

	private boolean equalsSuper(Object o) {
		return WCSCapabilities.class.getSuperclass().equals(Object.class) || super.equals(o);
	}

	private boolean equalsFields(Object o) {
		WCSCapabilities rhs = o instanceof WCSCapabilities ? (WCSCapabilities)o : null;
		if (null == rhs) {
			return false;
		}

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(serviceIdentification, rhs.serviceIdentification);
		equalsBuilder.append(serviceProvider, rhs.serviceProvider);
		equalsBuilder.append(coverageSummaryList, rhs.coverageSummaryList);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		// The constants must stay odd and nonzero; an even value makes the builder constructor
		// throw IllegalArgumentException.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(12037, 12039);
		hashCodeBuilder.append(serviceIdentification);
		hashCodeBuilder.append(serviceProvider);
		hashCodeBuilder.append(coverageSummaryList);

		return hashCodeBuilder.toHashCode();
	}
}
