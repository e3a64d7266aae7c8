/*
 * Reads the datastoreMachines section of a config document, given as a file or a named stream,
 * into a list of DataStoreMachine objects. parse must run before getDataStores. Each
 * datastoreMachine node that fails conversion is skipped, and a missing section leaves the list
 * empty. Calling parse again appends the machines a second time.
 */
package com.torrerio.datacatalog.datastoreserver.config.impl;

import com.torrerio.services.components.commontypes.DataStoreMachine;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataStoreMachineParser extends AbstractDataStoreConfigParser {
    private List<DataStoreMachine> dataStoreMachines = Lists.newArrayList();

    public DataStoreMachineParser(File configFile) {
        super(configFile);
    }

    public DataStoreMachineParser(InputStream configIs, String configName) {
        super(configIs, configName);
    }

    public void parse() throws InvalidConfigException {
        Document document = loadDocument();
        parseDataStoreMachines(document);
    }

    private void parseDataStoreMachines(Document document) {
        Node[] datastoreMachines;
        NodeList nodelist = document.getElementsByTagName("datastoreMachines");
        if ((nodelist == null) || (nodelist.getLength() == 0)) {
            return;
        }
        // Only the first datastoreMachines element is read, even if the document has several.
        datastoreMachines = XMLTool.getChildNodes(nodelist.item(0), "datastoreMachine");
        for (int i = 0; i < datastoreMachines.length; i++) {
            DataStoreMachine dataStoreMachine = nodeToObject(datastoreMachines[i], "datastoreMachine", DataStoreMachine.class);
            if (dataStoreMachine != null) {
                this.dataStoreMachines.add(dataStoreMachine);
            }
        }
    }

    /**
     * Returns the parser's own list, so changes a caller makes are also seen through the parser.
     */
    public List<DataStoreMachine> getDataStores() {
        return this.dataStoreMachines;
    }
}
