package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasourceAliasModifyingListener extends java.util.EventListener {

	void datasourceAliasModifying(DatasourceAliasModifyingEvent arg0);
}
