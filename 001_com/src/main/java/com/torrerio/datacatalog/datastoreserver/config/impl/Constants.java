/*
 * Names used in the data store configuration XML: element names for datastores, datasets, ML
 * models, machines and application, two manifest directory names, an id name and two config file
 * names.
 */
package com.torrerio.datacatalog.datastoreserver.config.impl;

public class Constants {
    protected static final String NODE_NAME_APPLICATION = "application";
    protected static final String NODE_NAME_DATASTORE_MACHINES = "datastoreMachines";
    protected static final String NODE_NAME_DATASTORE_MACHINE = "datastoreMachine";
    /**
     * These directory names match the ones getManifestFile builds under the config file's parent:
     * datacatalog for new config files, datastores otherwise.
     */
    protected static final String DATASTORES_MANIFESTS_FILE_NAME = "iserver-datastores-manifests";
    protected static final String DATACATALOG_MANIFESTS_FILE_NAME = "iserver-datacatalog-manifests";
    protected static final String NODE_NAME_DATASTORES = "datastores";
    protected static final String NODE_NAME_DATASTORE = "datastore";
    protected static final String NODE_NAME_DATASET = "dataset";
    protected static final String NODE_NAME_MLMODELS = "mlmodels";
    protected static final String NODE_NAME_MLMODEL = "mlmodel";
    protected static final String ID = "id";
    /**
     * Unlike the other fields, the two file names are not final, so code in the package or in a
     * subclass can reassign them.
     */
    protected static String DATASTORES_FILE_NAME = "iserver-datastores.xml";
    protected static String DATACATALOG_FILE_NAME = "iserver-datacatalog.xml";
}
