/*
 * A plain value object that holds Elasticsearch connection settings. Its equals and hashCode let
 * EsClientContainer treat equal settings as one cached client.
 */
package com.torrerio.services.providers.es;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class EsConnectionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String indexName;
	public String[] serverAdresses;
	public String clusterName;
	public String username;
	public String password;

	

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		if (!(o instanceof EsConnectionInfo)) {
			return false;
		}
		EsConnectionInfo object = (EsConnectionInfo) o;
		// All five fields must match. EqualsBuilder compares the address arrays element by element
		// and in order, so {"a","b"} equals a separate {"a","b"} array but not {"b","a"}.
		return new EqualsBuilder().append(clusterName, object.clusterName).append(indexName, object.indexName)
				.append(username, object.username).append(password, object.password)
				.append(serverAdresses, object.serverAdresses)
				.isEquals();

	}

	@Override
	public int hashCode() {
		// Hashes the same fields as equals, including the array contents, so objects that are
		// equal also hash equally.
		return new HashCodeBuilder().append(clusterName).append(indexName).append(username).append(password)
				.append(serverAdresses).toHashCode();
	}
}
