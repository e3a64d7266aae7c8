package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasourceAliasModifiedListener extends java.util.EventListener {

	void datasourceAliasModified(DatasourceAliasModifiedEvent arg0);
}
