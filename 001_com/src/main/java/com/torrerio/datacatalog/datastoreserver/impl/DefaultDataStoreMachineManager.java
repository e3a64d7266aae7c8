/*
 * Keeps the registry of data store machines: each added machine is queried over HTTP for its data
 * store list, stored as a DataStoreMachineInfo, handed to a DefaultDataStoreMachineMonitor for
 * polling, and announced to every DataStoreMachineListener along with the data store types it
 * offers. init must run first, because it creates the monitor, registers an inner
 * MachineMonitorListenerImpl on it and obtains the RequestTool; only then does it register the
 * machines given to the constructor, without writing them to the config. State changes found by
 * the monitor come back through that inner listener. It refreshes a machine that turns ALIVE and
 * swaps one that turns DEAD for a DEAD copy. machineInfos is the shared list that callers,
 * listeners and the monitor callbacks all read.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Lists;
import com.torrerio.datacatalog.datastoreserver.DataStoreMachineListener;
import com.torrerio.datacatalog.datastoreserver.DataStoreMachineManager;
import com.torrerio.datacatalog.datastoreserver.DataStoreMachineMonitor;
import com.torrerio.datacatalog.datastoreserver.MachineMonitorListener;
import com.torrerio.datacatalog.datastoreserver.config.DataStoreConfigWriter;
import com.torrerio.server.impl.RequestTool;
import com.torrerio.services.components.commontypes.BinaryDatastoreInfo;
import com.torrerio.services.components.commontypes.DataStoreMachine;
import com.torrerio.services.components.commontypes.DataStoreMachineInfo;
import com.torrerio.services.components.commontypes.DataStoreMachineState;
import com.torrerio.services.components.commontypes.RelationShipDataStoreInfo;
import com.torrerio.services.components.commontypes.SpatioDatastoreInfo;
import com.torrerio.services.components.commontypes.TilesDatastoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultDataStoreMachineManager implements DataStoreMachineManager {
    /**
     * Live registry handed out by getDataStoreMachineInfos and getMachineInfoSet and passed to
     * listeners; it is copy-on-write so callers can iterate it while monitor callbacks on the poll
     * thread change it.
     */
    private List<DataStoreMachineInfo> machineInfos = new CopyOnWriteArrayList<DataStoreMachineInfo>();
    private List<DataStoreMachineListener> listeners = new CopyOnWriteArrayList<>();
    private DataStoreMachineMonitor monitor;
    /**
     * Machines that init registers; a non-null list from the constructor is kept as that same list
     * object, not copied.
     */
    private List<DataStoreMachine> machines = new CopyOnWriteArrayList<DataStoreMachine>();
    private DataStoreConfigWriter configWriter;
    /**
     * The three factories default to the inner Impl classes and can be replaced through the
     * setters, but init is the only place that reads them, so a replacement made after init does
     * not reach the running monitor, listener or RequestTool.
     */
    private DataStoreMachineMonitorFactory monitorFactory;
    private MachineMonitorListenerImplFactory listenerImplFactory;
    private BigDataRequestToolFactory requestToolFactory;
    private RequestTool requestTool;

    public DefaultDataStoreMachineManager(List<DataStoreMachine> dataStoreMachines, DataStoreConfigWriter configWriter, List<DataStoreMachineListener> listeners) {
        this.monitorFactory = new DataStoreMachineMonitorFactoryImpl();
        this.listenerImplFactory = new MachineMonitorListenerImplFactoryImpl();
        this.requestToolFactory = new BigDataRequestToolFactoryImpl();
        if (dataStoreMachines != null) {
            this.machines = dataStoreMachines;
        }

        this.configWriter = configWriter;
        this.listeners = listeners;
    }

    @Override
    public void init() {
        // The monitor and request tool must exist before the loop below, because
        // addDataStoreMachine hands each machine to the monitor and fetchDataStoreInfos uses
        // requestTool.
        this.monitor = this.monitorFactory.newDefaultDataStoreMachineMonitor();
        this.monitor.start();
        DefaultDataStoreMachineManager.MachineMonitorListenerImpl impl = this.listenerImplFactory.newMachineMonitorListenerImpl();
        this.monitor.addMonitorListener(impl);
        this.requestTool = this.requestToolFactory.newBigDataRequestTool();
        Iterator machineIterator = this.machines.iterator();

        while (machineIterator.hasNext()) {
            DataStoreMachine machine = (DataStoreMachine) machineIterator.next();
            // Passing false registers these machines without a config write; only the public
            // addDataStoreMachine writes to the config writer.
            this.addDataStoreMachine(machine, false);
        }

    }

    @Override
    public boolean addDataStoreMachine(DataStoreMachine datastoreMachine) {
        // Public registrations are also persisted through the config writer.
        return this.addDataStoreMachine(datastoreMachine, true);
    }

    @Override
    public List<DataStoreMachineInfo> getDataStoreMachineInfos() {
        // Returns the live list, not a copy, so callers see later additions and removals.
        return this.machineInfos;
    }

    @Override
    public boolean updateDataStoreMachine(DataStoreMachine datastoreMachine) {
        return false;
    }

    /**
     * Returns false only for a null machine and true on success; any exception raised while
     * registering is rethrown as IllegalArgumentException, whether it comes from the monitor, a
     * listener or the config writer.
     */
    protected boolean addDataStoreMachine(DataStoreMachine datastoreMachine, boolean shouldGenerateConfig) {
        if (datastoreMachine == null) {
            return false;
        } else {
            try {
                DataStoreMachineInfo info = new DataStoreMachineInfo();
                info.name = datastoreMachine.name;
                info.url = datastoreMachine.url;
                // If the machine cannot be reached or answers badly, fetchDataStoreInfos returns
                // null rather than throwing, so registration still goes ahead with no data stores
                // and collectDataStoreTypes later yields an empty list.
                info.dataStoreInfos = this.fetchDataStoreInfos(info.url);

                // Removes any older entry with the same url that is marked DEAD.
                this.removeDeadMachine(info);
                // The info is added before listeners run, so the list they receive already holds
                // it; its state stays whatever a new DataStoreMachineInfo starts with until the
                // monitor reports one.
                this.machineInfos.add(info);
                this.monitor.addDataStoreMacheine(info);
                Iterator listenerIterator = this.listeners.iterator();

                while (listenerIterator.hasNext()) {
                    DataStoreMachineListener listener = (DataStoreMachineListener) listenerIterator.next();
                    // Each listener receives the whole registry but only the types of the machine
                    // just added.
                    listener.onDataStoreMachineInfoChanged(this.machineInfos, this.collectDataStoreTypes(info));
                }

                if (shouldGenerateConfig) {
                    this.configWriter.addDataStoreMachine(datastoreMachine);
                }

                return true;
            } catch (Exception ex) {
                throw new IllegalArgumentException("register datastore  failed!");
            }
        }
    }

    /**
     * Returns the distinct data store types of one machine in no defined order; for infos typed
     * RELATIONSHIP, BINARY and RELATIONSHIP, the HashSet leaves two entries. A null info or null
     * info list yields an empty list.
     */
    private List<DataStoreType> collectDataStoreTypes(DataStoreMachineInfo info) {
        if (info == null || info.dataStoreInfos == null) {
            return Lists.newArrayList();
        } else {
            List<DataStoreInfo> dataStoreInfos = info.dataStoreInfos;
            Set<DataStoreType> typeSet = new HashSet();
            Iterator infoIterator = dataStoreInfos.iterator();

            while (infoIterator.hasNext()) {
                DataStoreInfo dataStoreInfo = (DataStoreInfo) infoIterator.next();
                typeSet.add(dataStoreInfo.getDatastoreType());
            }

            List<DataStoreType> results = Lists.newArrayList();
            results.addAll(typeSet);
            return results;
        }
    }

    private void removeDeadMachine(DataStoreMachineInfo info) {
        Iterator infoIterator = this.machineInfos.iterator();

        while (infoIterator.hasNext()) {
            DataStoreMachineInfo machineInfo = (DataStoreMachineInfo) infoIterator.next();
            // The url comparison ignores case, so registering the same url again replaces the DEAD
            // copy that removeMachine leaves behind.
            if (machineInfo.url.equalsIgnoreCase(info.url) && DataStoreMachineState.DEAD == machineInfo.state) {
                // machineInfos is copy-on-write, so the iterator walks a snapshot and removing
                // from the list here is safe.
                this.machineInfos.remove(machineInfo);
            }
        }

    }

    /**
     * Returns the first entry whose name matches ignoring case. The do-while keeps advancing until
     * a name matches and returns null once the iterator runs out, and an empty list also gives
     * null.
     */
    @Override
	public DataStoreMachineInfo getDataStoreMachine(String name) {
        if (this.machineInfos != null && this.machineInfos.size() >= 1) {
            Iterator infoIterator = this.machineInfos.iterator();

            DataStoreMachineInfo info;
            do {
                if (!infoIterator.hasNext()) {
                    return null;
                }

                info = (DataStoreMachineInfo) infoIterator.next();
            } while (!info.name.equalsIgnoreCase(name));

            return info;
        } else {
            return null;
        }
    }

    @Override
    public void deleteDataStoreMachine(String nodeName) {
        this.removeMachine(nodeName, true);
    }

    /**
     * With shouldRemoveFromConfig false, as used when the monitor reports DEAD, the entry is
     * replaced by a copy marked DEAD and stays in the monitor, so a later ALIVE report finds the
     * copy by name and revives it. With true, the entry is dropped everywhere. The name must
     * belong to a registered machine, since its info is looked up and copied first.
     */
    private void removeMachine(String nodeName, boolean shouldRemoveFromConfig) {
        DataStoreMachineInfo dataStoreMachine = this.getDataStoreMachine(nodeName);
        DataStoreMachineInfo info = dataStoreMachine.copy();
        info.state = DataStoreMachineState.DEAD;
        this.machineInfos.remove(dataStoreMachine);
        if (shouldRemoveFromConfig) {
            this.monitor.removeDataStoreMachine(dataStoreMachine);
            this.configWriter.deleteDataStoreMachine(dataStoreMachine);
        } else {
            this.machineInfos.add(info);
        }

        Iterator listenerIterator = this.listeners.iterator();

        while (listenerIterator.hasNext()) {
            DataStoreMachineListener listener = (DataStoreMachineListener) listenerIterator.next();
            // Listeners receive the types the removed machine offered, taken from the original
            // entry rather than the copy.
            listener.onDataStoreMachineInfoChanged(this.machineInfos, this.collectDataStoreTypes(dataStoreMachine));
        }

    }

    public boolean isDataStoreMachineALive(String nodeName) {
        return false;
    }

    /**
     * Requests the machine's url, expects a JSON array, and turns each element into the
     * DataStoreInfo subclass named by its storeFeature field; elements with any other feature are
     * skipped. For [{storeFeature: TILES}, {storeFeature: X}] the result holds one
     * TilesDatastoreInfo. Any exception, such as a failed request, content that is not an array or
     * an element without storeFeature, makes the call return null instead of a partial list.
     */
    private List<DataStoreInfo> fetchDataStoreInfos(String url) {
        List<DataStoreInfo> results = Lists.newArrayList();

        try {
            String content = this.requestTool.request(url);
            JSONArray jarray = new JSONArray(content);

            for (int i = 0; i < jarray.length(); ++i) {
                JSONObject object = new JSONObject(jarray.get(i).toString());
                if (object.get("storeFeature").equals(DataStoreType.RELATIONSHIP.name())) {
                    RelationShipDataStoreInfo info = JsonConverter.parseJson(object.toString(), RelationShipDataStoreInfo.class);
                    results.add(info);
                }

                if (object.get("storeFeature").equals(DataStoreType.BINARY.name())) {
                    BinaryDatastoreInfo info = JsonConverter.parseJson(object.toString(), BinaryDatastoreInfo.class);
                    results.add(info);
                }

                if (object.get("storeFeature").equals(DataStoreType.TILES.name())) {
                    TilesDatastoreInfo info = JsonConverter.parseJson(object.toString(), TilesDatastoreInfo.class);
                    results.add(info);
                }

                if (object.get("storeFeature").equals(DataStoreType.SPATIOTEMPORAL.name())) {
                    SpatioDatastoreInfo info = JsonConverter.parseJson(object.toString(), SpatioDatastoreInfo.class);
                    results.add(info);
                }
            }

            return results;
        } catch (Exception ex) {
            return null;
        }
    }

    public void addDataStoreMachineLister(DataStoreMachineListener listener) {
        this.listeners.add(listener);
    }

    public void removeDataStoreMachineLister(DataStoreMachineListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void dispose() {
        if (this.machines != null) {
            this.machines.clear();
        }

        this.listeners.clear();
        this.machineInfos.clear();
        this.monitor.dispose();
    }

    public void setBigDataRequestToolFactory(BigDataRequestToolFactory bigDataRequestToolFactory) {
        this.requestToolFactory = bigDataRequestToolFactory;
    }

    public void setMachineMonitorListenerImplFactory(MachineMonitorListenerImplFactory machineMonitorListenerImplFactory) {
        this.listenerImplFactory = machineMonitorListenerImplFactory;
    }

    public void setDataStoreMachineMonitorFactory(DataStoreMachineMonitorFactory dataStoreMachineMonitorFactory) {
        this.monitorFactory = dataStoreMachineMonitorFactory;
    }

    public List<DataStoreMachineInfo> getMachineInfoSet() {
        return this.machineInfos;
    }

    /**
     * These factories let the setters supply another RequestTool, monitor listener or monitor; the
     * Impl classes below are the defaults created in the constructor.
     */
    interface BigDataRequestToolFactory {
        RequestTool newBigDataRequestTool();
    }

    interface MachineMonitorListenerImplFactory {
        MachineMonitorListenerImpl newMachineMonitorListenerImpl();
    }

    interface DataStoreMachineMonitorFactory {
        DefaultDataStoreMachineMonitor newDefaultDataStoreMachineMonitor();
    }

    class DataStoreMachineMonitorFactoryImpl implements DataStoreMachineMonitorFactory {
        DataStoreMachineMonitorFactoryImpl() {
        }

        @Override
        public DefaultDataStoreMachineMonitor newDefaultDataStoreMachineMonitor() {
            return new DefaultDataStoreMachineMonitor();
        }
    }

    class MachineMonitorListenerImplFactoryImpl implements MachineMonitorListenerImplFactory {
        MachineMonitorListenerImplFactoryImpl() {
        }

        @Override
        public MachineMonitorListenerImpl newMachineMonitorListenerImpl() {
            return new DefaultDataStoreMachineManager.MachineMonitorListenerImpl();
        }
    }

    class BigDataRequestToolFactoryImpl implements BigDataRequestToolFactory {
        BigDataRequestToolFactoryImpl() {
        }

        @Override
        public RequestTool newBigDataRequestTool() {
            // Every manager built with this default shares the single RequestTool.instance.
            return RequestTool.instance;
        }
    }

    /**
     * A non-static inner class so it can reach the manager's registry and listeners; init
     * registers one instance with the monitor, whose poll thread calls it.
     */
    public class MachineMonitorListenerImpl implements MachineMonitorListener {
        public MachineMonitorListenerImpl() {
        }

        @Override
        public void onMachineStateChanged(String machineName, DataStoreMachineState changedState) {
            // The machine is looked up by the name the monitor reported, and the monitor keys its
            // states by DataStoreMachineInfo.name, so the lookup finds either the live entry or
            // its DEAD copy.
            DataStoreMachineInfo dataStoreMachine = DefaultDataStoreMachineManager.this.getDataStoreMachine(machineName);
            if (DataStoreMachineState.ALIVE == changedState) {
                dataStoreMachine.state = DataStoreMachineState.ALIVE;
                Iterator listenerIterator = DefaultDataStoreMachineManager.this.listeners.iterator();

                while (listenerIterator.hasNext()) {
                    DataStoreMachineListener listener = (DataStoreMachineListener) listenerIterator.next();

                    try {
                        // The data store list is fetched again inside the loop, once per listener,
                        // and the stored value is replaced each time; fetchDataStoreInfos returns
                        // null on failure rather than throwing.
                        dataStoreMachine.dataStoreInfos = DefaultDataStoreMachineManager.this.fetchDataStoreInfos(dataStoreMachine.url);
                    } catch (Exception ex) {
                        throw new IllegalArgumentException("datastore connection failed!");
                    }

                    listener.onDataStoreMachineInfoChanged(DefaultDataStoreMachineManager.this.machineInfos, DefaultDataStoreMachineManager.this.collectDataStoreTypes(dataStoreMachine));
                }
            } else if (DataStoreMachineState.DEAD == changedState) {
                // A DEAD report keeps the machine registered as a DEAD copy, while an UNKNOW
                // report matches neither branch and changes nothing.
                DefaultDataStoreMachineManager.this.removeMachine(machineName, false);
            }

        }
    }
}
