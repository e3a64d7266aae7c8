/*
 * Talks to one remote tile worker over HTTP through a Restlet client and tracks that worker's
 * connection state. setConnectionInfo fixes the address and creates an UpdateableWorkerState in
 * FOUND. Once an executor is also set, a self-rescheduling Heartbeat polls
 * /whatAreYouDoingResult.json and drives the state through small updater objects, each of which
 * installs itself on the shared state when constructed. deployJob and addTask POST bodies of the
 * form {"arg0": ...} and throw ConnectTileWorkerException on any status other than 201. quit and
 * dispose stop the heartbeat and reset the state.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.ConnectionState;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobDeploymentState;
import com.torrerio.services.components.commontypes.JobExecutingStates;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskState;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.commontypes.TileWorkerState;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.ext.json.JsonRepresentation;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class TileWorkerClient implements Disposable {
    /**
     * Delay between the end of one probe and the start of the next, because each run schedules the
     * following one itself.
     */
    private static final long HEARTBEAT_PERIOD_SECONDS = 4L; 
    private Client client = new Client();
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.tileserverresource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
            resourceManager);
    private static LocLogger logger = loggerFactory
            .getLocLogger(TileWorkerClient.class);

    // 在 setConnectionInfo 时设置
    private String id;
    private String address;
    /**
     * Live state shared by the heartbeat, deployJob and quit; each setConnectionInfo call replaces
     * it with a new object.
     */
    private UpdateableWorkerState workerState;
    /**
     * Besides answering getInfo, a non-null value here is what allows startHeartbeat to run.
     */
    private TileWorkerInfo info;

    private JsonConverter jsonConverter = new JsonConverter();
    
    public interface WorkerConnectionStateListener {
        void connectException(TileWorkerClient worker);
    }

    /**
     * ConnectionExceptionUpdater calls connectException on this delegate to reach the listeners
     * registered through addListener.
     */
    private WorkerConnectionStateListener connectionStateListener = SimpleEventHelper
            .createDelegate(WorkerConnectionStateListener.class);

    /**
     * Runs the first heartbeat and schedules every later one.
     */
    private ScheduledExecutorService executor;

    /**
     * The state must exist and be in FOUND before startHeartbeat, because the Heartbeat
     * constructor immediately calls nextConnectionState on it. If the IP lookup fails, ip stays
     * null and rewriteMasterAddress tries again later.
     */
    public void setConnectionInfo(TileWorkerInfo worker) {
        address = worker.address;
        id = worker.id;
        info = new TileWorkerInfo(worker);

        TileWorkerState state = new TileWorkerState(worker);
        workerState = new UpdateableWorkerState(state);
        new FoundUpdater(workerState);
        startHeartbeat();
        ip = fetchIp();
    }
    
    /**
     * Body of the worker's /IP answer, used by rewriteMasterAddress as the replacement host; null
     * until a lookup gets status 200.
     */
    private String ip;
    
    /**
     * Returns the body on status 200 and null on any other status; only the non-200 response is
     * released here.
     */
    private String fetchIp() {
        String result = null;
        final String command = "/IP";
        final Request request = new Request(Method.GET, address + command);
        Response res = client.handle(request);
        if (res.getStatus().getCode() == 200) {
            result = res.getEntityAsText();
        } else {
            res.release();
        }
        return result;
    }

    /**
     * A non-200 status throws. A 200 body that fails to parse is only logged at debug level and
     * gives null, so a reachable worker with an unreadable answer yields null rather than an
     * exception.
     */
    public JobExecutingStates whatAreYouDoing()
            throws ConnectTileWorkerException {
        JobExecutingStates result = null;
        final String command = "/whatAreYouDoingResult.json";
        final Request request = new Request(Method.GET, address + command);
        Response res = client.handle(request);
        if (res.getStatus().getCode() == 200) {
            String resultJson = res.getEntityAsText();
            try {
                result = jsonConverter.to(resultJson,
                        JobExecutingStates.class);
            } catch (JSONException e) {
                logger.debug("ping worker " + id + " failed.", e);
            }
        } else {
            res.release();
            throw new ConnectTileWorkerException(address + command);
        }
        return result;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public TileWorkerState getState() {
        return new TileWorkerState(workerState);
    }

    public void addListener(WorkerConnectionStateListener listener) {
        SimpleEventHelper.addListener(connectionStateListener, listener);
    }

    /**
     * Only a 201 whose body parses as JobExecutingStates counts as success; another status or a
     * parse error throws. The finally block stores the parsed states only on success, so a failed
     * deployment leaves the recorded job states as they were.
     */
    public void deployJob(JobBuildConfig jobConfig) throws ConnectTileWorkerException {
        JobExecutingStates result = null;
        JobDeploymentState failed = new JobDeploymentState();
        failed.jobId = jobConfig.jobId;
        String resultJson = null;
        try {
            final Request request = new Request(
                    Method.POST, address + "/deployJobResults.json");
            String requestJson = "{\"arg0\":"
                    + jsonConverter.toFormatedObject(jobConfig)
                            .toString() + "}";
            request.setEntity(new JsonRepresentation(requestJson));

            Response res = client.handle(request);
            resultJson = res.getEntityAsText();
            if (res.getStatus().getCode() == 201) {
                try {
                    result = jsonConverter.to(resultJson,
                            JobExecutingStates.class);
                } catch (JSONException e) {
                    throw new ConnectTileWorkerException(
                            address + "/deployJobResults.json");
                }
            } else {
                throw new ConnectTileWorkerException(
                        address + "/deployJobResults.json");
            }
        } finally {
            if (result != null) {
                workerState.updateJobExecutingStates(result);
                failed.successful = true;
            } else {
                failed.successful = false;
                failed.exceptionResponse = resultJson;
            }
        }
    }

    /**
     * The master address is rewritten before the task is serialized, so the worker receives the
     * host from its own /IP answer. The response is released whatever its status.
     */
    public void addTask(TileTask task) throws ConnectTileWorkerException {
        rewriteMasterAddress(task);
        final Request request = new Request(
                Method.POST, address + "/addTaskResults.json");
        String resultJson = "{\"arg0\":" + jsonConverter.toFormatedObject(task)
                .toString() + "}";
        request.setEntity(new JsonRepresentation(resultJson));

        Response res = client.handle(request);
        try {
            if (res.getStatus().getCode() != 201) {
                throw new ConnectTileWorkerException(address + "/addTaskResults.json");
            }
        } finally {
            res.release();
        }
    }
    
    // 用 worker 所见的 master IP 替换任务中 master 地址的主机部分
    private void rewriteMasterAddress(TileTask task) {
        // Each task retries the lookup for as long as earlier ones have failed.
        if (ip == null) {
            ip = fetchIp();
        }
        // With no master address or no IP the task is sent unchanged, and a malformed URL also
        // leaves it as it is.
        if (task.masterAddress != null && ip != null) {
            URL masterAddressURL = null;
            try {
                masterAddressURL = new URL(task.masterAddress);
            } catch (MalformedURLException e) {
                return;
            }
            task.masterAddress = StringUtils.replace(task.masterAddress, masterAddressURL.getHost(), ip);
        }
    }

    public TileWorkerInfo getInfo() {
        return new TileWorkerInfo(info);
    }

    public String getId() {
        return id;
    }

    /**
     * Its message is the URL that was requested.
     */
    public static class ConnectTileWorkerException extends Exception {
        private static final long serialVersionUID = 5992972255740587529L;

        public ConnectTileWorkerException() {
        }

        public ConnectTileWorkerException(Throwable e) {
            super(e);
        }

        public ConnectTileWorkerException(String message) {
            super(message);
        }
    }

    /**
     * Every failure gives null rather than an exception: a non-200 status, a null body or invalid
     * JSON. taskId goes into the query string exactly as given.
     */
    public TileTaskState getTaskState(String taskId) {
        TileTaskState result = null;
        Request request = new Request(
                Method.GET, address + "/getTaskStateResult.json?arg0=" + taskId);
        Response res = client.handle(request);
        try {
            if (res.getStatus().getCode() == 200) {
                String taskStateJson = res.getEntityAsText();
                result = taskStateJson == null ? null : new JsonConverter().to(
                        taskStateJson, TileTaskState.class);
            }
        } catch (JSONException e) {
            result = null;
        } finally {
            res.release();
        }
        return result;
    }

    /**
     * Holds the current ConnectionStateUpdater, and each transition replaces it. Every method that
     * changes the connection state relies on an updater being attached, which setConnectionInfo
     * ensures by creating FoundUpdater first.
     */
    public class UpdateableWorkerState extends TileWorkerState {
        public UpdateableWorkerState(TileWorkerState workerState) {
            super(workerState);
        }

        private ConnectionStateUpdater connectionStateupdater;
        private Object updateJobExecutingStatesLock = new Object();

        /**
         * Forces DISCONNECTED from any state; the next nextConnectionState then goes to
         * CONNECTING.
         */
        public void disconnetced() {
            new DisconnectedUpdater(this);
        }

        public void nextConnectionState() {
            connectionStateupdater.nextState();
        }

        public void connectException() {
            connectionStateupdater.nextExceptionState();
        }

        /**
         * Keeps only the newest snapshot. An incoming value replaces the held one only when its
         * updateTime is strictly greater: with 100 held, an incoming 100 is ignored and 101
         * replaces it. The lock orders the heartbeat and deployJob, which both call this.
         */
        public void updateJobExecutingStates(JobExecutingStates jobExecutingStates) {
            synchronized (updateJobExecutingStatesLock) {
                if (this.jobExecutingStates == null) {
                    this.jobExecutingStates = jobExecutingStates;
                } else {
                    if (this.jobExecutingStates.updateTime < jobExecutingStates.updateTime) {
                        this.jobExecutingStates = jobExecutingStates;
                    }
                }
            }
        }
    }

    /**
     * Each subclass stands for one connection state, and constructing it is the transition: the
     * base constructor registers the new updater and writes its ConnectionState. nextState and
     * nextExceptionState move on by constructing the next updater. getConnectionState runs inside
     * the base constructor, so an override must not depend on subclass fields.
     */
    private static abstract class ConnectionStateUpdater {
        protected UpdateableWorkerState state;

        public ConnectionStateUpdater(UpdateableWorkerState state) {
            this.state = state;
            this.state.connectionStateupdater = this;
            this.state.connectionState = getConnectionState();
        }

        protected abstract ConnectionState getConnectionState();

        public abstract void nextState();

        public abstract void nextExceptionState();
    }

    /**
     * Failed probes are ignored here, so no exception is reported until the state has moved on to
     * CONNECTING.
     */
    private class DisconnectedUpdater extends ConnectionStateUpdater {

        public DisconnectedUpdater(UpdateableWorkerState state) {
            super(state);
        }

        @Override
        public void nextState() {
            new ConnectingUpdater(state);
        }

        @Override
        protected ConnectionState getConnectionState() {
            return ConnectionState.DISCONNECTED;
        }

        @Override
        public void nextExceptionState() {
            // do nothing
        }
    }

    /**
     * Starting state set by setConnectionInfo; the Heartbeat constructor advances it to
     * CONNECTING.
     */
    private class FoundUpdater extends ConnectionStateUpdater {

        public FoundUpdater(UpdateableWorkerState state) {
            super(state);
        }

        @Override
        public void nextState() {
            new ConnectingUpdater(state);
        }

        @Override
        protected ConnectionState getConnectionState() {
            return ConnectionState.FOUND;
        }

        @Override
        public void nextExceptionState() {
            new ConnectionExceptionUpdater(state);
        }
    }

    private class ConnectingUpdater extends ConnectionStateUpdater {

        public ConnectingUpdater(UpdateableWorkerState state) {
            super(state);
        }

        @Override
        protected ConnectionState getConnectionState() {
            return ConnectionState.CONNECTING;
        }

        @Override
        public void nextState() {
            new ConnectedUpdater(state);
        }
        
        public void nextExceptionState() {
            new ConnectionExceptionUpdater(state);
        }        
    }        

    /**
     * Repeated successes keep this same updater and state; only a failure leaves it.
     */
    private class ConnectedUpdater extends ConnectionStateUpdater {

        public ConnectedUpdater(UpdateableWorkerState state) {
            super(state);
        }

        @Override
        protected ConnectionState getConnectionState() {
            return ConnectionState.CONNECTED;
        }

        @Override
        public void nextState() {
            // do nothing
        }

        @Override
        public void nextExceptionState() {
            new ConnectionExceptionUpdater(state);
        }

    }

    /**
     * super runs first, so the state already reads CONNECTION_EXCEPTION when the job states are
     * cleared and listeners are told. A run of failed probes notifies listeners once, and the next
     * success goes straight to CONNECTED without passing CONNECTING.
     */
    private class ConnectionExceptionUpdater extends ConnectionStateUpdater {

        public ConnectionExceptionUpdater(UpdateableWorkerState state) {
            super(state);
            
            // While the worker is in this state, getState shows no job states.
            state.jobExecutingStates = null;
            connectionStateListener.connectException(TileWorkerClient.this);
        }

        @Override
        protected ConnectionState getConnectionState() {
            return ConnectionState.CONNECTION_EXCEPTION;
        }

        @Override
        public void nextState() {
            new ConnectedUpdater(state);
        }

        @Override
        public void nextExceptionState() {
            // do nothing
        }
    }

    /**
     * Only a thrown ConnectTileWorkerException counts as dead; a 200 answer whose body cannot be
     * parsed still gives true.
     */
    public boolean areYouAlive() {
        boolean result = true;
        try {
            whatAreYouDoing();
        } catch (ConnectTileWorkerException e) {
            result = false;
        }
        return result;
    }

    /**
     * Starts the heartbeat now if setConnectionInfo has already run; otherwise setConnectionInfo
     * starts it.
     */
    public void setExecutor(ScheduledExecutorService executor) {
        this.executor = executor;
        startHeartbeat();
    }

    /**
     * submit runs the first probe at once, and each later probe is scheduled by the run before it.
     */
    private void startHeartbeat() {
        if (executor != null && info != null) {
            heartbeat = new Heartbeat();
            executor.submit(heartbeat);
        }
    }

    private Heartbeat heartbeat;

    private class Heartbeat implements Runnable {
        
        private TileWorkerClient worker;
        private boolean stopped = false;
    
        /**
         * Creating the heartbeat advances the state, normally from FOUND to CONNECTING, before any
         * probe is sent.
         */
        public Heartbeat() {
            this.worker = TileWorkerClient.this;
            workerState.nextConnectionState();
        }
    
        /**
         * On success the job states are stored before the state advances. On failure the inner
         * return still passes through the outer finally, so the loop is rescheduled after an
         * exception too and goes on probing.
         */
        @Override
        public void run() {
            if (!stopped) {
                try {
                    try {
                        workerState.updateJobExecutingStates(worker.whatAreYouDoing());
                        workerState.nextConnectionState();
                    } catch (ConnectTileWorkerException e) {
                        workerState.connectException();
                        return;
                    }
                } finally {
                    // If quit came while this probe was in flight, the reset overwrites what the
                    // probe just wrote and the loop is not rescheduled.
                    if (stopped) {
                        resetConnectionState();
                    } else {
                        executor.schedule(this, HEARTBEAT_PERIOD_SECONDS, TimeUnit.SECONDS);
                    }
                }
            }
        }
    
        public void stop() {
            stopped  = true;
        }
    }

    /**
     * An already scheduled run sees the flag, does nothing and is not rescheduled, which ends the
     * loop; the state is reset at once here.
     */
    public void quit() {
        if (heartbeat != null) {
            heartbeat.stop();
            heartbeat = null;
        }
        resetConnectionState();
    }

    /**
     * CONNECTION_EXCEPTION is kept, and any other state becomes QUIT. connectionState is written
     * directly, so the attached updater stays and still decides the next transition.
     */
    private void resetConnectionState() {
        if (!ConnectionState.CONNECTION_EXCEPTION.equals(workerState.connectionState)) {
            workerState.connectionState = ConnectionState.QUIT;
        }        
        workerState.jobExecutingStates = null;
    }

    @Override
    public void dispose() {
        SimpleEventHelper.removeAllListener(connectionStateListener);
        quit();
    }

    public void removeListener(WorkerConnectionStateListener connectionStateListener) {
        SimpleEventHelper.removeListener(this.connectionStateListener, connectionStateListener);
    }
}
