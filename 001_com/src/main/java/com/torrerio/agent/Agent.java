/*
 * Runs a scaling loop for one agent host. Every two seconds a timer task fetches the cluster
 * status and turns it into a stop, start or no-op decision. It then asks the cluster service for
 * permission and changes the local worker count through WorkerManager. Call the setters before
 * start(), because start() builds the WorkerManager and ConfigReceiver from the home, id, token
 * and cluster URL. shutdown() cancels the timer and then releases both. A decision is made only
 * after several consecutive readings in the same state, counted in two AtomicIntegers.
 */
package com.torrerio.agent;

import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.services.components.commontypes.ClusterStatus;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.restlet.data.Reference;
import org.slf4j.cal10n.LocLogger;

public class Agent
{
	private class ClusterStatusTask extends TimerTask
	{

		@Override
		public void run()
		{
			// Every exception, including JSON and transport errors, is caught here, because a
			// java.util.Timer thread that sees an exception from a task stops running all later
			// polls.
			try
			{
				ClusterStatus clusterStatus = fetchClusterStatus();
				int action = evaluateWorkerAction(clusterStatus);
                switch (action) {
                    case 0:
                        // The local worker is stopped only after the service accepts the DELETE
                        // request, and even then only if one is running.
                        boolean done = requestStopWorker();
                        if (done) {
                            stopWorkerIfRunning();
                        }
                        break;
                    case 1:
                        boolean granted = requestStartWorker();
                        if (granted) {
                            startWorkerIfNeeded();
                        }
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e) {
                logException(e);
            }
        }

    }

	public static final String WORKERS_DIRECTORY = "workers";
	public static final String AGENT_WEB_DIRECTORY = "agentweb/webapps/iserver";
	public static final String DATA_DIRECTORY = "agentweb/data";
	private static final String webInfDirectory = AGENT_WEB_DIRECTORY + "/" + "WEB-INF";
	private static final ResourceManager resourceManager = new ResourceManager("resource.Agent");
	private static final LocLogger logger = LogUtil.getLocLogger(Agent.class, resourceManager);
	private static final Client client = ClientBuilder.newClient();
	private static final JsonConverter jsonConverter = new JsonConverter();
	static
	{
		// Values are in milliseconds: 3 s to connect and 20 s to read. Timer runs its tasks on one
		// thread, so a slow cluster service holds back the next poll by up to about 23 s.
		client.property("jersey.config.client.connectTimeout", 3000);
		client.property("jersey.config.client.readTimeout", 20000);
		client.property("jersey.config.client.followRedirects", false);
	}
	private Timer timer = new Timer();
	private TimerTask statusTask = new ClusterStatusTask();
	private WorkerManager workerManager;
	private String clusterService;
	/**
	 * Default used when neither constructor nor setter supplies a value; the launcher replaces
	 * non-positive values with 2 before setting it.
	 */
	private int maxWorkerCount = 2;
	private ConfigReceiver configReceiver;
	private String agentId;
	private File home;
	private String token;
	/**
	 * Number of consecutive idle polls; reset to 0 by any poll that is not idle, and after it
	 * triggers a stop.
	 */
	private AtomicInteger lowLoadCount = new AtomicInteger(0);
	/**
	 * Field defaults apply to the package-private constructor; the public constructor replaces
	 * them from system properties.
	 */
	private int stopWorkerThreshold = 10;
	private AtomicInteger highLoadCount = new AtomicInteger(0);
	private int startWorkerThreshold = 3;

	public Agent() {
        // Integer.getInteger reads the JVM property, e.g. -DstopWorkerThreshold=5, and falls back
        // to 10 when it is missing or not a number.
        this.stopWorkerThreshold = Integer.getInteger("stopWorkerThreshold", Integer.valueOf(10)).intValue();
        this.startWorkerThreshold = Integer.getInteger("startWorkerThreshold", Integer.valueOf(3)).intValue();
    }

	/**
	 * Rejects a blank cluster URL up front; thresholds keep the field defaults of 10 and 3 here,
	 * since system properties are not read.
	 */
	Agent(String clusterService, int maxWorkerCount, String home) {
        if (StringUtils.isBlank(clusterService)) {
            throw new IllegalArgumentException("start serverAgent failed, clusterURL is null.");
        }
        this.clusterService = clusterService;
        this.home = new File(home);
        this.maxWorkerCount = maxWorkerCount;
    }

	public void setClusterService(String clusterService) {
        this.clusterService = clusterService;
    }

	public void setMaxWorkerCount(int maxWorkerCount) {
        this.maxWorkerCount = maxWorkerCount;
    }

	public void start() throws Exception {
        String workersHome = new File(this.home, "workers").getAbsolutePath();

        XMLConfigImpl config = new XMLConfigImpl(new File(this.home, "agentweb/webapps/iserver/WEB-INF").getAbsolutePath());
        
        this.workerManager = new WorkerManager(this.clusterService, workersHome, this.agentId);
        this.configReceiver = new ConfigReceiver(new File(this.home, "agentweb/webapps/iserver").getAbsolutePath(), this.clusterService, Tool.getFreePort(), this.agentId, this.token);
        this.configReceiver.addConfigHandler(new SaveConfigHandler(config.getWriter()));
        this.configReceiver.start();
        // The first poll runs after 20 ms, then with a fixed delay of 2000 ms measured from when
        // each run actually began.
        this.timer.schedule(this.statusTask, 20L, 2000L);
    }

	public void setHome(File home) {
        this.home = home;
    }

	public void setId(String id) {
        this.agentId = id;
    }

	public void setToken(String token) {
        this.token = token;
    }

	void shutdown() throws Exception {
        // Cancelling first stops further polls from being scheduled before the worker manager and
        // config receiver are torn down.
        this.timer.cancel();
        this.workerManager.dispose();
        this.configReceiver.stop();
    }

	// Returns 0 to stop a worker, 1 to start one, -1 to do nothing.
	int evaluateWorkerAction(ClusterStatus clusterStatus) {
        // With stopWorkerThreshold 10, idle polls 1 to 9 return -1 and poll 10 returns 0 and
        // resets the count, so the next stop needs ten more idle polls (about 20 s). With
        // startWorkerThreshold 3, the third consecutive overloaded poll returns 1. Idle is tested
        // first, so a status that meets both tests counts as idle.
        int evaluation = -1;
        if (isIdle(clusterStatus)) {
            this.highLoadCount.set(0);
            this.lowLoadCount.incrementAndGet();
            if (this.lowLoadCount.get() >= this.stopWorkerThreshold) {
                evaluation = 0;
                this.lowLoadCount.set(0);
            }
        } else if (isOverloaded(clusterStatus)) {
            this.lowLoadCount.set(0);
            this.highLoadCount.incrementAndGet();
            if (this.highLoadCount.get() >= this.startWorkerThreshold) {
                evaluation = 1;
                this.highLoadCount.set(0);
            }
        } else {
            this.highLoadCount.set(0);
            this.lowLoadCount.set(0);
        }
        return evaluation;
    }

	/**
	 * Any failure here, including transport errors, propagates to the timer task; the response is
	 * closed in finally even when parsing fails.
	 */
	ClusterStatus fetchClusterStatus() throws JSONException {
        logger.debug("enter getClusterStatus");
        String entity = null;
        String url = this.clusterService + "/status.json";
        logger.debug("url : " + url);
        Response response = null;
        ClusterStatus status;
        try {
            response = request("GET", url, null);
            entity = response.readEntity(String.class);
            logger.debug("response entity : {}", entity);
            status = jsonConverter.toObject(entity, ClusterStatus.class);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        logger.debug("exit getClusterStatus");
        return status;
    }

	/**
	 * Asks the cluster service, with a POST, for permission to start a worker; a null or
	 * unsuccessful MethodResult counts as refused.
	 */
	boolean requestStartWorker() throws JSONException {
        String entity = null;
        logger.debug("enter applyForStartWorker");
        String url = this.clusterService + "/agent/workers.json";
        logger.debug("url : " + url);
        Response response = null;
        MethodResult result;
        try {
            response = request("POST", url, null);
            entity = response.readEntity(String.class);
            logger.debug("response entity : {}", entity);
            result = jsonConverter.toObject(entity, MethodResult.class);
        } catch (ProcessingException e) {
            logException(e);
            return true;
        } finally {
            if (response != null) {
                response.close();
            }
        }
        logger.debug("exit applyForStartWorker");
        return (result != null) && (result.isSucceed());
    }

	/**
	 * Uses DELETE on the same URL that the start request posts to; a transport failure or an
	 * unsuccessful result counts as refused.
	 */
	boolean requestStopWorker() throws JSONException {
        String entity = null;
        logger.debug("enter applyForStopWorker");
        String url = this.clusterService + "/agent/workers.json";
        logger.debug("url : " + url);
        Response response = null;
        MethodResult result;
        try {
            response = request("DELETE", url, null);
            entity = response.readEntity(String.class);
            logger.debug("response entity : {}", entity);
            result = jsonConverter.toObject(entity, MethodResult.class);
        } catch (ProcessingException e) {
            logException(e);
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
        logger.debug("exit applyForStopWorker");
        return (result != null) && (result.isSucceed());
    }

	private void startWorkerIfNeeded() throws Exception {
        // Even after permission is granted, nothing starts once the local count reaches
        // maxWorkerCount; with the default of 2 and two workers running, a granted start is a
        // no-op.
        if ((!isStartAllowed()) || (this.workerManager.getWorkerCount() >= this.maxWorkerCount)) {
            return;
        }
        logger.info("starting Worker");
        // Each worker gets the shared data directory, the WEB-INF configuration directory and the
        // config receiver.
        this.workerManager.startWorker(new File(this.home, "agentweb/data").getAbsolutePath(), new File(this.home, "agentweb/webapps/iserver/WEB-INF").getAbsolutePath(), this.configReceiver);
        logger.info("started Worker");
    }

	private void stopWorkerIfRunning() throws Exception {
        if (this.workerManager.getWorkerCount() <= 0) {
            return;
        }
        logger.info("stopping Worker");
        this.workerManager.stopWorker();
        logger.info("stopped Worker");
    }

	private boolean isOverloaded(ClusterStatus clusterStatus) {
        int avgUserCount;
        // Users are averaged per active member with integer division, e.g. 90 users over 4 members
        // gives 22; with no active members the whole count is used.
        if (clusterStatus.activeMemberCount > 0) {
            avgUserCount = clusterStatus.currentCount / clusterStatus.activeMemberCount;
        } else {
            avgUserCount = clusterStatus.currentCount;
        }
        // Overloaded as soon as either the average response time reaches maxTime or the per-member
        // user count reaches maxCount.
        return !((clusterStatus.averageTime < clusterStatus.maxTime) && (avgUserCount < clusterStatus.maxCount));
    }

	private boolean isIdle(ClusterStatus clusterStatus) {
        // Unlike the overload test, this compares the total user count, not a per-member average,
        // against minCount, and both limits must be met.
        return (clusterStatus.currentCount <= clusterStatus.minCount) && (clusterStatus.averageTime <= clusterStatus.minTime);
    }

	private boolean isStartAllowed() {
        return true;
    }

	private Response request(String method, String url, String json) {
        // The URL string is turned into a URI by Restlet's Reference; every caller here passes a
        // null body.
        URI uri = new Reference(url).toUri();
        return HttpUtil.getClientResponse(client, method, uri, json, null);
    }

	private void logException(Exception e) {
        logger.debug("Exception:", e);
    }
}
